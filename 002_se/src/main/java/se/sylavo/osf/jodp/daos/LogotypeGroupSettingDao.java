/*
 * Reads and writes logotype_group_settings rows through one shared populator, each method on its
 * own connection for a single statement. LogotypeGroupDao calls getByLogotypeGroupID for every
 * group it loads, so each group's settings come from here and are null when the group has none.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.LogotypeGroupSetting;
import se.sylavo.osf.jodp.populators.LogotypeGroupSettingPopulator;

/**
 * @table logotype_group_settings
 * A setting is a named size, in percent, for the logotypes of its group.
 */
public class LogotypeGroupSettingDao extends BaseDAO {

	private static LogotypeGroupSettingPopulator populator = new LogotypeGroupSettingPopulator();

	public LogotypeGroupSettingDao(DataSource ds) {
		super(ds);
	}

	public LogotypeGroupSetting get(Integer logotypeGroupSettingID) throws SQLException {

		// Matches on the primary key.
		ObjectQuery<LogotypeGroupSetting> query = new ObjectQuery<LogotypeGroupSetting>(dataSource.getConnection(), true, "SELECT * FROM logotype_group_settings WHERE logotypeGroupSettingID = ?", populator);
		query.setInt(1, logotypeGroupSettingID);

		return query.executeQuery();
	}

	/**
	 * The settings of a group ordered by name; null when it has none.
	 */
	public ArrayList<LogotypeGroupSetting> getByLogotypeGroupID(int logotypeGroupID) throws SQLException {

		// Rows are matched on the group's ID, so only that group's settings are returned.
		ArrayListQuery<LogotypeGroupSetting> query = new ArrayListQuery<LogotypeGroupSetting>(dataSource.getConnection(), true, "SELECT * FROM logotype_group_settings WHERE logotypeGroupID = ? ORDER BY name", populator);
		query.setInt(1, logotypeGroupID);

		return query.executeQuery();
	}

	public void add(LogotypeGroupSetting logotypeGroupSetting) throws SQLException {

		// The ID is passed as null for the database to assign; then come the group ID, the name
		// and the value, in table order.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "INSERT INTO logotype_group_settings VALUES (null,?,?,?)");
		query.setInt(1, logotypeGroupSetting.getLogotypeGroupID());
		query.setString(2, logotypeGroupSetting.getName());
		// The value is bound with setString, so the percent size is stored as the text the bean
		// gives it, with no check that it is a number.
		query.setString(3, logotypeGroupSetting.getValue());
		// The value executeUpdate returns becomes the bean's logotypeGroupSettingID.
		logotypeGroupSetting.setLogotypeGroupSettingID(query.executeUpdate());
	}

	/**
	 * Name and value only: the update form carries no group.
	 */
	public void update(LogotypeGroupSetting logotypeGroupSetting) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE logotype_group_settings SET name = ?, value = ? WHERE logotypeGroupSettingID = ?");
		query.setString(1, logotypeGroupSetting.getName());
		query.setString(2, logotypeGroupSetting.getValue());
		// Matched on the setting's own ID, so only that one row changes.
		query.setInt(3, logotypeGroupSetting.getLogotypeGroupSettingID());
		query.executeUpdate();
	}

	public void delete(LogotypeGroupSetting logotypeGroupSetting) throws SQLException {

		// Removes this setting row only; its group and the group's logotypes are left as they are.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM logotype_group_settings WHERE logotypeGroupSettingID = ?");
		query.setInt(1, logotypeGroupSetting.getLogotypeGroupSettingID());
		query.executeUpdate();
	}
}
