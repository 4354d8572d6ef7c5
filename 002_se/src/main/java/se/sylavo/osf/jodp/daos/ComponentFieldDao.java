/*
 * Loads component_fields rows without writing any. Each row becomes a ComponentField built from
 * its ID and name, after which its content and style XML, validation type and admin and user form
 * types are set.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.sylavo.osf.jodp.beans.ComponentField;

/**
 * @table component_fields
 * Read only: the rows are seeded by the jodp script.
 */
public class ComponentFieldDao extends BaseDAO {

	/**
	 * This lambda populator reads every column by name, so the table must keep these column names;
	 * a missing one makes the result set's getter throw SQLException.
	 */
	private static BeanResultSetPopulator<ComponentField> populator = rs -> {

		ComponentField componentField = new ComponentField(rs.getInt("componentFieldID"), rs.getString("name"));
		componentField.setContentXML(rs.getString("contentXML"));
		componentField.setStyleXML(rs.getString("styleXML"));
		componentField.setValidationType(rs.getString("validationType"));
		componentField.setAdminFormType(rs.getString("adminFormType"));
		componentField.setUserFormType(rs.getString("userFormType"));
		return componentField;
	};

	public ComponentFieldDao(DataSource ds) {
		super(ds);
	}

	public ComponentField get(Integer componentFieldID) throws SQLException {

		ObjectQuery<ComponentField> query = new ObjectQuery<ComponentField>(dataSource.getConnection(), true, "SELECT * FROM component_fields WHERE componentFieldID = ?", populator);
		// Matches on the primary key.
		query.setInt(1, componentFieldID);

		return query.executeQuery();
	}

	public ArrayList<ComponentField> getAll() throws SQLException {

		// Ordered by ID, so the list keeps a stable order across calls.
		return new ArrayListQuery<ComponentField>(dataSource.getConnection(), true, "SELECT * FROM component_fields ORDER BY componentFieldID", populator).executeQuery();
	}
}
