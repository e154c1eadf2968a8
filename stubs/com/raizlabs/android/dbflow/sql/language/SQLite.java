// Stand-in for DBFlow 4's SQLite queries: SELECT with AND-ed, bound conditions; rows load via the ModelAdapter.
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SELECT queries on a table's ModelAdapter and loads each row through it. Conditions are
 * AND-ed and their values bound as parameters, whereas DBFlow writes escaped values into the SQL
 * text. A second orderBy call replaces the first, where DBFlow adds another sort column, and
 * select() takes no column list.
 */
public final class SQLite {
    private final String columns;

    private SQLite(String columns) {
        this.columns = columns;
    }

    public static SQLite select() {
        return new SQLite("*");
    }

    public static SQLite selectCountOf() {
        return new SQLite("COUNT(*)");
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(columns, FlowManager.getModelAdapter(table));
    }

    public static final class Where<T> {
        private final String columns;
        private final ModelAdapter<T> adapter;
        private final OperatorGroup conditions = OperatorGroup.clause();
        private String orderBy = "";

        Where(String columns, ModelAdapter<T> adapter) {
            this.columns = columns;
            this.adapter = adapter;
        }

        public Where<T> where(OperatorGroup condition) {
            conditions.and(condition);
            return this;
        }

        public Where<T> and(OperatorGroup condition) {
            return where(condition);
        }

        public Where<T> orderBy(Property<?> property, boolean ascending) {
            orderBy = " ORDER BY " + property + (ascending ? " ASC" : " DESC");
            return this;
        }

        private String sql() {
            return "SELECT " + columns + " FROM " + adapter.getTableName()
                    + (conditions.sql.length() > 0 ? " WHERE " + conditions.sql : "") + orderBy;
        }

        private String[] args() {
            return conditions.args.toArray(new String[0]);
        }

        public boolean hasData(DatabaseWrapper wrapper) {
            return DatabaseUtils.longForQuery(wrapper.getDatabase(), sql(), args()) > 0;
        }

        public List<T> queryList() {
            return query("");
        }

        public T querySingle() {
            List<T> rows = query(" LIMIT 1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        private List<T> query(String limit) {
            DatabaseWrapper wrapper = FlowManager.getDatabaseForTable(adapter.getModelClass()).getWritableDatabase();
            List<T> rows = new ArrayList<>();
            try (FlowCursor cursor = new FlowCursor(wrapper.getDatabase().rawQuery(sql() + limit, args()))) {
                while (cursor.moveToNext()) {
                    T model = adapter.newInstance();
                    adapter.loadFromCursor(cursor, model);
                    rows.add(model);
                }
            }
            return rows;
        }
    }
}
