// Stand-in for DBFlow 4's OperatorGroup: conditions joined by AND, each value kept as a bound parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public OperatorGroup(String condition, Object value) {
        sql.append(condition);
        args.add(String.valueOf(value));
    }

    private OperatorGroup() {
    }

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(OperatorGroup other) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(other.sql).append(')');
        args.addAll(other.args);
        return this;
    }
}
