package se.sylavo.osf.jodp.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.Logotype;
import se.sylavo.osf.jodp.populators.LogotypePopulator;

/**
 * @table logotypes, logotype_mappings
 * A logotype always comes with its image and thumbnail; the flag of the getters says whether its
 * mappings (authority codes) come too. The filename is unique, as thumbnails are looked up by it.
 */
public class LogotypeDao extends BaseDAO {

	private static LogotypePopulator populator = new LogotypePopulator();

	private static BeanResultSetPopulator<String> mappingPopulator = rs -> rs.getString("mapping");

	public LogotypeDao(DataSource ds) {
		super(ds);
	}

	public Logotype get(Integer logotypeID, boolean withMappings) throws SQLException {

		ObjectQuery<Logotype> query = new ObjectQuery<Logotype>(dataSource.getConnection(), true, "SELECT * FROM logotypes WHERE logotypeID = ?", populator);
		query.setInt(1, logotypeID);

		return setMappings(query.executeQuery(), withMappings);
	}

	public Logotype getByFilename(String filename, boolean withMappings) throws SQLException {

		ObjectQuery<Logotype> query = new ObjectQuery<Logotype>(dataSource.getConnection(), true, "SELECT * FROM logotypes WHERE filename = ?", populator);
		query.setString(1, filename);

		return setMappings(query.executeQuery(), withMappings);
	}

	/**
	 * The logotypes of a group ordered by name; null when it has none.
	 */
	public ArrayList<Logotype> getByLogotypeGroupID(int logotypeGroupID, boolean withMappings) throws SQLException {

		ArrayListQuery<Logotype> query = new ArrayListQuery<Logotype>(dataSource.getConnection(), true, "SELECT * FROM logotypes WHERE logotypeGroupID = ? ORDER BY name", populator);
		query.setInt(1, logotypeGroupID);

		ArrayList<Logotype> logotypes = query.executeQuery();

		if(logotypes != null){
			for(Logotype logotype : logotypes){
				setMappings(logotype, withMappings);
			}
		}

		return logotypes;
	}

	/**
	 * An empty list when the logotype has no mappings, so its page shows an empty list.
	 */
	private Logotype setMappings(Logotype logotype, boolean withMappings) throws SQLException {

		if(logotype != null && withMappings){

			ArrayListQuery<String> query = new ArrayListQuery<String>(dataSource.getConnection(), true, "SELECT mapping FROM logotype_mappings WHERE logotypeID = ? ORDER BY logotypeMappingID", mappingPopulator);
			query.setInt(1, logotype.getLogotypeID());

			ArrayList<String> mappings = query.executeQuery();
			logotype.setLogotypeMappings(mappings == null ? new ArrayList<String>() : mappings);
		}

		return logotype;
	}

	/**
	 * Writes the logotype and its mappings, if any, in one transaction.
	 */
	public void add(Logotype logotype) throws SQLException {

		Connection connection = dataSource.getConnection();

		try {
			connection.setAutoCommit(false);

			UpdateQuery query = new UpdateQuery(connection, false, "INSERT INTO logotypes VALUES (null,?,?,?,?,?,?,?)");
			query.setInt(1, logotype.getLogotypeGroupID());
			query.setString(2, logotype.getName());
			query.setString(3, logotype.getFilename());
			query.setBlob(4, logotype.getLogotype());
			query.setBlob(5, logotype.getThumb());
			query.setObject(6, logotype.getHeight());
			query.setObject(7, logotype.getWidth());
			logotype.setLogotypeID(query.executeUpdate());

			if(logotype.getLogotypeMappings() != null){
				for(String mapping : logotype.getLogotypeMappings()){
					addMapping(connection, false, logotype.getLogotypeID(), mapping);
				}
			}

			connection.commit();

		} catch (SQLException e) {

			connection.rollback();
			throw e;

		} finally {

			connection.close();
		}
	}

	/**
	 * Name, height and width only: the update form carries no image and no group.
	 */
	public void update(Logotype logotype) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE logotypes SET name = ?, height = ?, width = ? WHERE logotypeID = ?");
		query.setString(1, logotype.getName());
		query.setObject(2, logotype.getHeight());
		query.setObject(3, logotype.getWidth());
		query.setInt(4, logotype.getLogotypeID());
		query.executeUpdate();
	}

	/**
	 * The mappings go with the logotype, through the foreign key.
	 */
	public void delete(Logotype logotype) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM logotypes WHERE logotypeID = ?");
		query.setInt(1, logotype.getLogotypeID());
		query.executeUpdate();
	}

	public void addMapping(Integer logotypeID, String mapping) throws SQLException {

		addMapping(dataSource.getConnection(), true, logotypeID, mapping);
	}

	private static void addMapping(Connection connection, boolean closeConnection, Integer logotypeID, String mapping) throws SQLException {

		UpdateQuery query = new UpdateQuery(connection, closeConnection, "INSERT INTO logotype_mappings VALUES (null,?,?)");
		query.setInt(1, logotypeID);
		query.setString(2, mapping);
		query.executeUpdate();
	}

	/**
	 * Deletes every mapping of the logotype with this value.
	 */
	public void deleteMapping(Integer logotypeID, String mapping) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM logotype_mappings WHERE logotypeID = ? AND mapping = ?");
		query.setInt(1, logotypeID);
		query.setString(2, mapping);
		query.executeUpdate();
	}
}
