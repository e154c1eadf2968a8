// Stand-in for DBFlow 4's QueryBuilder: backquotes a column name unless it already is.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    public static String quoteIfNeeded(String name) {
        return name.length() > 1 && name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
