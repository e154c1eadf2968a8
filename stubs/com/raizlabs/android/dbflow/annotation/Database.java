// Stand-in for DBFlow 4's @Database: names a database and its version.
package com.raizlabs.android.dbflow.annotation;

public @interface Database {
    String name();

    int version();
}
