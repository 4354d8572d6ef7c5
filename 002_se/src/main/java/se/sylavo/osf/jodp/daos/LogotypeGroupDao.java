package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.LogotypeGroup;
import se.sylavo.osf.jodp.populators.LogotypeGroupPopulator;

/**
 * @table logotype_groups
 * A group always comes with its settings, as every page that shows a group lets the admin pick or
 * edit one. The flags of the getters say whether its logotypes come too, and whether those come
 * with their mappings. Deleting a group deletes its logotypes and settings, through the foreign
 * keys.
 */
public class LogotypeGroupDao extends BaseDAO {

	private static LogotypeGroupPopulator populator = new LogotypeGroupPopulator();

	private final LogotypeDao logotypeDao;
	private final LogotypeGroupSettingDao logotypeGroupSettingDao;

	public LogotypeGroupDao(DataSource ds, LogotypeDao logotypeDao, LogotypeGroupSettingDao logotypeGroupSettingDao) {
		super(ds);
		this.logotypeDao = logotypeDao;
		this.logotypeGroupSettingDao = logotypeGroupSettingDao;
	}

	public LogotypeGroup get(Integer logotypeGroupID, boolean withLogotypes, boolean withLogotypeMappings) throws SQLException {

		ObjectQuery<LogotypeGroup> query = new ObjectQuery<LogotypeGroup>(dataSource.getConnection(), true, "SELECT * FROM logotype_groups WHERE logotypeGroupID = ?", populator);
		query.setInt(1, logotypeGroupID);

		LogotypeGroup logotypeGroup = query.executeQuery();

		if(logotypeGroup != null){
			setRelations(logotypeGroup, withLogotypes, withLogotypeMappings);
		}

		return logotypeGroup;
	}

	/**
	 * Ordered by name. Never null: an empty table gives an empty list, which the template forms loop
	 * over.
	 */
	public ArrayList<LogotypeGroup> getAll(boolean withLogotypes, boolean withLogotypeMappings) throws SQLException {

		ArrayList<LogotypeGroup> logotypeGroups = new ArrayListQuery<LogotypeGroup>(dataSource.getConnection(), true, "SELECT * FROM logotype_groups ORDER BY name", populator).executeQuery();

		if(logotypeGroups == null){
			return new ArrayList<LogotypeGroup>();
		}

		for(LogotypeGroup logotypeGroup : logotypeGroups){
			setRelations(logotypeGroup, withLogotypes, withLogotypeMappings);
		}

		return logotypeGroups;
	}

	private void setRelations(LogotypeGroup logotypeGroup, boolean withLogotypes, boolean withLogotypeMappings) throws SQLException {

		logotypeGroup.setLogotypeGroupSettings(logotypeGroupSettingDao.getByLogotypeGroupID(logotypeGroup.getLogotypeGroupID()));

		if(withLogotypes){
			logotypeGroup.setLogotypes(logotypeDao.getByLogotypeGroupID(logotypeGroup.getLogotypeGroupID(), withLogotypeMappings));
		}
	}

	public void add(LogotypeGroup logotypeGroup) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "INSERT INTO logotype_groups VALUES (null,?,?)");
		query.setString(1, logotypeGroup.getName());
		query.setString(2, logotypeGroup.getDescription());
		logotypeGroup.setLogotypeGroupID(query.executeUpdate());
	}

	public void update(LogotypeGroup logotypeGroup) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE logotype_groups SET name = ?, description = ? WHERE logotypeGroupID = ?");
		query.setString(1, logotypeGroup.getName());
		query.setString(2, logotypeGroup.getDescription());
		query.setInt(3, logotypeGroup.getLogotypeGroupID());
		query.executeUpdate();
	}

	public void delete(LogotypeGroup logotypeGroup) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM logotype_groups WHERE logotypeGroupID = ?");
		query.setInt(1, logotypeGroup.getLogotypeGroupID());
		query.executeUpdate();
	}
}
