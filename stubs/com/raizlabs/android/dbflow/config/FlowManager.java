// Stand-in for DBFlow 4's FlowManager: opens the app's database definition, the class DBFlow's processor would
// write as config.GeneratedDatabaseHolder, and hands out its table adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static DatabaseDefinition database;

    public static void init(Context context) {
        try {
            database = (DatabaseDefinition) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No database definition found", e);
        }
        database.open(context.getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        return (ModelAdapter<T>) database.adapters.get(modelClass);
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        return database;
    }
}
