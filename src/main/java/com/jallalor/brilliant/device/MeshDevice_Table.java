/*
 * Maps MeshDevice to the MeshDevice table for DBFlow. It names the columns and binds model fields
 * into the insert, update and delete statements. It also reads rows back from cursors and builds
 * the primary-key clause that exists uses. The MAC is the primary key, so each device has at most
 * one row; both columns are text and may hold null.
 */
package com.jallalor.brilliant.device;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class MeshDevice_Table extends ModelAdapter<MeshDevice> {
  public static final Property<String> mac = new Property<String>(MeshDevice.class, "mac");

  public static final Property<String> nick = new Property<String>(MeshDevice.class, "nick");

  /**
   * The order here matches the column order in the insert query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{mac,nick};

  public MeshDevice_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MeshDevice> getModelClass() {
    return MeshDevice.class;
  }

  @Override
  public final String getTableName() {
    return "`MeshDevice`";
  }

  @Override
  public final MeshDevice newInstance() {
    return new MeshDevice();
  }

  @Override
  public final Property getProperty(String columnName) {
    // The switch compares backtick-quoted names, so the name is quoted first. Any column other
    // than mac or nick throws.
    final String name = QueryBuilder.quoteIfNeeded(columnName);
    switch(name) {
      case "`mac`":  {
        return mac;
      }
      case "`nick`":  {
        return nick;
      }
      default:  {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MeshDevice model) {
    values.put("`mac`", model.mac);
    values.put("`nick`", model.nick);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MeshDevice model,
      int start) {
    // start shifts the placeholder indexes. With start 0, mac fills the first ? of the insert
    // query and nick the second.
    statement.bindStringOrNull(1 + start, model.mac);
    statement.bindStringOrNull(2 + start, model.nick);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MeshDevice model) {
    // Indexes 1 and 2 fill the SET clause and 3 fills the WHERE clause. The row is found by
    // model.mac, and its key is written back with the same value.
    statement.bindStringOrNull(1, model.mac);
    statement.bindStringOrNull(2, model.nick);
    statement.bindStringOrNull(3, model.mac);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MeshDevice model) {
    statement.bindStringOrNull(1, model.mac);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MeshDevice model) {
    // A missing column or an SQL null gives the cursor's default value instead of an error.
    model.mac = cursor.getStringOrDefault("mac");
    model.nick = cursor.getStringOrDefault("nick");
  }

  @Override
  public final boolean exists(MeshDevice model, DatabaseWrapper wrapper) {
    // Counts the rows that match the model's MAC and reports whether there is at least one.
    return SQLite.selectCountOf()
    .from(MeshDevice.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MeshDevice model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(mac.eq(model.mac));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets creation run again without error. Because mac is the primary key,
    // EditDeviceNickDialog inserts only after finding no row for that MAC.
    return "CREATE TABLE IF NOT EXISTS `MeshDevice`(`mac` TEXT, `nick` TEXT, PRIMARY KEY(`mac`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MeshDevice`(`mac`,`nick`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `MeshDevice` SET `mac`=?,`nick`=? WHERE `mac`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MeshDevice` WHERE `mac`=?";
  }
}
