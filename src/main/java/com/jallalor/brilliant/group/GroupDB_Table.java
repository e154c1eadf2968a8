/*
 * A DBFlow model adapter that maps GroupDB to the GroupDB table, with groupId as the integer
 * primary key and sceneName as text. The Property constants serve queries elsewhere, such as the
 * groupId lookup in the dialog and the ordering in the fragment. The bind methods fill statement
 * placeholders in the order used by the SQL strings below, so the column order in each pair must
 * stay aligned.
 */
package com.jallalor.brilliant.group;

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

public final class GroupDB_Table extends ModelAdapter<GroupDB> {
  public static final Property<Integer> groupId = new Property<Integer>(GroupDB.class, "groupId");

  public static final Property<String> sceneName = new Property<String>(GroupDB.class, "sceneName");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{groupId,sceneName};

  public GroupDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<GroupDB> getModelClass() {
    return GroupDB.class;
  }

  @Override
  public final GroupDB newInstance() {
    return new GroupDB();
  }

  /**
   * The name is quoted with backticks first, so both the plain and quoted column names match; any
   * other name throws.
   */
  @Override
  public final Property getProperty(String name) {
    final String $ = QueryBuilder.quoteIfNeeded(name);
    switch ($) {
      case "`groupId`": {
        return groupId;
      }
      case "`sceneName`": {
        return sceneName;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, GroupDB model) {
    values.put("`groupId`", model.groupId);
    values.put("`sceneName`", model.sceneName);
  }

  /**
   * The start offset lets the caller shift placeholder positions; +1 and +2 match the two question
   * marks in the insert query.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GroupDB model, int start) {
    statement.bindLong(start + 1, model.groupId);
    statement.bindStringOrNull(start + 2, model.sceneName);
  }

  /**
   * The update query has three placeholders: two SET values and the WHERE key. groupId is
   * therefore bound twice and set to itself, so an update never moves a row to a new key.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, GroupDB model) {
    statement.bindLong(1, model.groupId);
    statement.bindStringOrNull(2, model.sceneName);
    statement.bindLong(3, model.groupId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, GroupDB model) {
    // Fills the single WHERE groupId placeholder of the delete query.
    statement.bindLong(1, model.groupId);
  }

  /**
   * The OrDefault getters yield 0 or null when the column is absent or null.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, GroupDB model) {
    model.groupId = cursor.getIntOrDefault("groupId");
    model.sceneName = cursor.getStringOrDefault("sceneName");
  }

  @Override
  public final boolean exists(GroupDB model, DatabaseWrapper wrapper) {
    // True when at least one row matches the primary-key clause built below.
    return SQLite.selectCountOf().from(GroupDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(GroupDB model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(groupId.eq(model.groupId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `GroupDB`(`groupId`,`sceneName`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `GroupDB`(`groupId` INTEGER, `sceneName` TEXT, PRIMARY KEY(`groupId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `GroupDB` WHERE `groupId`=?";
  }

  @Override
  public final String getTableName() {
    return "`GroupDB`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `GroupDB` SET `groupId`=?,`sceneName`=? WHERE `groupId`=?";
  }
}
