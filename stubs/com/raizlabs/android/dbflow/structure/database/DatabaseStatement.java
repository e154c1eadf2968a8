// Stand-in for DBFlow 4's DatabaseStatement: a compiled SQLiteStatement, closed once it has run.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Wraps a compiled SQLiteStatement. Unlike DBFlow's, each execute call also closes it, so it runs
 * only once.
 */
public class DatabaseStatement {
    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindStringOrNull(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public long executeInsert() {
        long rowId = statement.executeInsert();
        statement.close();
        return rowId;
    }

    public long executeUpdateDelete() {
        long rows = statement.executeUpdateDelete();
        statement.close();
        return rows;
    }
}
