package com.raizlabs.android.dbflow.config;

import com.jallalor.brilliant.base.AppDatabase;
import com.jallalor.brilliant.control.timer.TimerDB_Table;
import com.jallalor.brilliant.device.MeshDevice_Table;
import com.jallalor.brilliant.group.GroupDB_Table;

/**
 * AppDatabase's definition with its three tables, written by hand in place of DBFlow's processor
 * output. FlowManager.init loads this class by its fixed name.
 */
public final class GeneratedDatabaseHolder extends DatabaseDefinition {
  public GeneratedDatabaseHolder() {
    addModelAdapter(new MeshDevice_Table(this));
    addModelAdapter(new GroupDB_Table(this));
    addModelAdapter(new TimerDB_Table(this));
  }

  @Override
  public final String getDatabaseName() {
    return AppDatabase.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return AppDatabase.VERSION;
  }
}
