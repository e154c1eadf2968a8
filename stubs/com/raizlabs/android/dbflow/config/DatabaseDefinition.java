// Stand-in for DBFlow 4's DatabaseDefinition: a database's tables, by model class, over Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseDefinition {
    final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();
    private DatabaseWrapper wrapper;

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        adapters.put(adapter.getModelClass(), adapter);
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /** Opens the database file and creates the tables that are not there yet. */
    void open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(getDatabaseName() + ".db", Context.MODE_PRIVATE, null);
        for (ModelAdapter<?> adapter : adapters.values()) {
            db.execSQL(adapter.getCreationQuery());
        }
        db.setVersion(getDatabaseVersion());
        wrapper = new DatabaseWrapper(db);
    }

    public DatabaseWrapper getWritableDatabase() {
        return wrapper;
    }
}
