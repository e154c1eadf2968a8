/*
 * Maps TimerDB objects to rows of the `TimerDB` SQLite table as a DBFlow ModelAdapter. The static
 * Property objects name the columns for query building, and getProperty resolves a column name to
 * one of them. The bind methods fill the `?` placeholders of the SQL strings returned at the end
 * of the class, in the exact column order those strings list. `id` is an autoincrement key: the
 * plain insert leaves it out, and the saver writes the new row id back through
 * updateAutoIncrement. loadFromCursor reads a row back by column name, and missing or null values
 * fall back to defaults.
 */
package com.jallalor.brilliant.control.timer;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class TimerDB_Table extends ModelAdapter<TimerDB> {
  public static final Property<Integer> id = new Property<Integer>(TimerDB.class, "id");

  public static final Property<Integer> timerId = new Property<Integer>(TimerDB.class, "timerId");

  public static final Property<Integer> groupId = new Property<Integer>(TimerDB.class, "groupId");

  public static final Property<Integer> repeatMode = new Property<Integer>(TimerDB.class, "repeatMode");

  public static final Property<Integer> hour = new Property<Integer>(TimerDB.class, "hour");

  public static final Property<Integer> minute = new Property<Integer>(TimerDB.class, "minute");

  public static final Property<Boolean> onoff = new Property<Boolean>(TimerDB.class, "onoff");

  public static final Property<Integer> y = new Property<Integer>(TimerDB.class, "y");

  public static final Property<Integer> w = new Property<Integer>(TimerDB.class, "w");

  /**
   * Same column order as getCompiledStatementQuery and the creation query; getAllColumnProperties
   * returns this very array, so callers share it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,timerId,groupId,repeatMode,hour,minute,onoff,y,w};

  public TimerDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TimerDB> getModelClass() {
    return TimerDB.class;
  }

  @Override
  public final TimerDB newInstance() {
    return new TimerDB();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both "hour" and "`hour`" reach the "`hour`"
    // case; an unknown name throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`":
      return id;
      case "`timerId`":
      return timerId;
      case "`groupId`":
      return groupId;
      case "`repeatMode`":
      return repeatMode;
      case "`hour`":
      return hour;
      case "`minute`":
      return minute;
      case "`onoff`":
      return onoff;
      case "`y`":
      return y;
      case "`w`":
      return w;
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }

  }

  @Override
  public final void updateAutoIncrement(TimerDB model, Number id) {
    // Receives the row id SQLite assigned on insert, so the in-memory model and its row share one
    // key afterwards.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(TimerDB model) {
    // exists and the saver read the key through this; the int is boxed to a Number.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<TimerDB> createSingleModelSaver() {
    // The saver chooses between the insert query without `id` and the compiled query with it, then
    // stores any new row id through updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, TimerDB model) {
    // Keys carry backticks to match the quoted column names in the SQL; onoff is stored as 1 or 0
    // because SQLite has no boolean type, and loadFromCursor turns it back with getBoolean.
    values.put("`timerId`", model.timerId);
    values.put("`groupId`", model.groupId);
    values.put("`repeatMode`", model.repeatMode);
    values.put("`hour`", model.hour);
    values.put("`minute`", model.minute);
    values.put("`onoff`", model.onoff ? 1 : 0);
    values.put("`y`", model.y);
    values.put("`w`", model.w);
  }

  @Override
  public final void bindToContentValues(ContentValues values, TimerDB model) {
    // The full-row variant adds the key first and reuses the insert values for every other column.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TimerDB model, int start) {
    // Placeholders are 1-based and start shifts them: the 8-slot insert query binds with start 0
    // (timerId at 1), the 9-slot compiled query with start 1 (id at 1, timerId at 2).
    statement.bindLong(1 + start, model.timerId);
    statement.bindLong(2 + start, model.groupId);
    statement.bindLong(3 + start, model.repeatMode);
    statement.bindLong(4 + start, model.hour);
    statement.bindLong(5 + start, model.minute);
    statement.bindLong(6 + start, model.onoff ? 1 : 0);
    statement.bindLong(7 + start, model.y);
    statement.bindLong(8 + start, model.w);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, TimerDB model) {
    // id fills slot 1 of getCompiledStatementQuery, so the other fields begin at slot 2 through
    // the offset.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TimerDB model) {
    // Slots 1–9 are the SET list of getUpdateStatementQuery and slot 10 is its WHERE `id`=?, so
    // the row is found and rewritten under the same id.
    statement.bindLong(1 , model.id);
    statement.bindLong(2 , model.timerId);
    statement.bindLong(3 , model.groupId);
    statement.bindLong(4 , model.repeatMode);
    statement.bindLong(5 , model.hour);
    statement.bindLong(6 , model.minute);
    statement.bindLong(7 , model.onoff ? 1 : 0);
    statement.bindLong(8 , model.y);
    statement.bindLong(9 , model.w);
    statement.bindLong(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TimerDB model) {
    // The delete query's only placeholder is its WHERE `id`=?.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TimerDB model) {
    // Lookup is by column name, so the cursor's column order does not matter; an absent column
    // yields the cursor's default instead of an error.
    model.id = cursor.getIntOrDefault("id");
    model.timerId = cursor.getIntOrDefault("timerId");
    model.groupId = cursor.getIntOrDefault("groupId");
    model.repeatMode = cursor.getIntOrDefault("repeatMode");
    model.hour = cursor.getIntOrDefault("hour");
    model.minute = cursor.getIntOrDefault("minute");
    // onoff has no OrDefault getter here: a missing column (index -1) or an SQL NULL gives false
    // rather than a failed read.
    int index_onoff = cursor.getColumnIndex("onoff");
    if(index_onoff != -1 && !cursor.isNull(index_onoff)) {
      model.onoff = cursor.getBoolean(index_onoff);
    } else {
      model.onoff = false;
    }
    model.y = cursor.getIntOrDefault("y");
    model.w = cursor.getIntOrDefault("w");
  }

  @Override
  public final boolean exists(TimerDB model, DatabaseWrapper wrapper) {
    // An id of 0 or below counts as never saved and skips the query; otherwise a COUNT filtered by
    // the primary key tells whether the row is present.
    return model.id > 0 && SQLite.selectCountOf()
    .from(TimerDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TimerDB model) {
    // The key is the id column alone, which is why exists filters on nothing else.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op; AUTOINCREMENT lets SQLite assign ids on
    // insert.
    return "CREATE TABLE IF NOT EXISTS `TimerDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timerId` INTEGER, `groupId` INTEGER, `repeatMode` INTEGER, `hour` INTEGER, `minute` INTEGER, `onoff` INTEGER, `y` INTEGER, `w` INTEGER)";
  }

  @Override
  public final String getTableName() {
    return "`TimerDB`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is omitted so SQLite assigns it; the eight placeholders match bindToInsertStatement with
    // start 0.
    return "INSERT INTO `TimerDB`(`timerId`,`groupId`,`repeatMode`,`hour`,`minute`,`onoff`,`y`,`w`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Ten placeholders in total, bound by bindToUpdateStatement.
    return "UPDATE `TimerDB` SET `id`=?,`timerId`=?,`groupId`=?,`repeatMode`=?,`hour`=?,`minute`=?,`onoff`=?,`y`=?,`w`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TimerDB` WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Nine placeholders including id, bound by bindToStatement.
    return "INSERT INTO `TimerDB`(`id`,`timerId`,`groupId`,`repeatMode`,`hour`,`minute`,`onoff`,`y`,`w`) VALUES (?,?,?,?,?,?,?,?,?)";
  }
}
