// Stand-in for DBFlow 4's ModelSaver: inserts a model with its adapter's insert statement and bindings.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    public long insert(ModelAdapter<T> adapter, T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = new DatabaseStatement(
                wrapper.getDatabase().compileStatement(adapter.getInsertStatementQuery()));
        adapter.bindToInsertStatement(statement, model, 0);
        return statement.executeInsert();
    }
}
