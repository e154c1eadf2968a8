/*
 * Declares the DbFlow database's name and schema version for the @Database annotation.
 */
package com.jallalor.brilliant.base;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase {

    public static final String NAME = "AppDatabase";

    public static final int VERSION = 1;

}
