/*
 * Manages the components table and each component's links to issues through the targets table.
 * Every call takes its own connection from the DataSource, and rows become Component objects
 * through one static ComponentPopulator. inUse and getDeletable both judge a component by whether
 * any targets row refers to its ID. delete itself does not check this.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.modules.issuetracker.beans.Component;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.populators.ComponentPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.BooleanQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;

public class ComponentDao extends BaseDAO {
	
	/**
	 * Static, so every ComponentDao instance shares this one populator.
	 */
	private static ComponentPopulator populator = new ComponentPopulator();
	
	public ComponentDao(DataSource ds) {
		super(ds);
	}

	public Component get(int componentID) throws SQLException {
		
		String sql = "SELECT * FROM components WHERE componentID = ?";
		
		ObjectQuery<Component> query = new ObjectQuery<Component>(this.dataSource.getConnection(), true ,sql,populator);
		query.setInt(1,componentID);
		
		return query.executeQuery();
	}

	public ArrayList<Component> get(Issue issue) throws SQLException {
		// Both tables have a componentID column, so it is qualified and aliased back to
		// componentID. Only componentID and name are selected, unlike the SELECT * queries.
		String sql = "SELECT components.componentID as componentID, name FROM components, targets WHERE issueID = ? AND targets.componentID = components.componentID";
		
		ArrayListQuery<Component> query = new ArrayListQuery<Component>(this.dataSource.getConnection(), true ,sql,populator);
		query.setInt(1, issue.getIssueID());
		
		return query.executeQuery();
	}

	/**
	 * Sorted by name.
	 */
	public ArrayList<Component> getAll() throws SQLException {
		
		String sql = "SELECT * FROM components ORDER BY name";
		
		return new ArrayListQuery<Component>(this.dataSource.getConnection(), true ,sql,populator).executeQuery();
		
	}
	
	public void add(Component component) throws SQLException {
		
		String sql = "INSERT INTO components VALUES (null,?)";
		
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(),true,sql);
		query.setString(1, component.getName());
		// The value returned by executeUpdate is taken as the new component ID.
		component.setComponentID(query.executeUpdate());
		
	}

	/**
	 * Looks up by exact name. The declared return type is Object, so callers must cast to
	 * Component.
	 */
	public Object get(String name) throws SQLException {
		
		String sql = "SELECT * FROM components WHERE name = ?";
		ObjectQuery<Component> query = new ObjectQuery<Component>(this.dataSource.getConnection(), true ,sql,populator);
		query.setString(1, name);		
		return query.executeQuery();
		
	}

	public void update(Component component) throws SQLException {
		
		// Only the name changes; the row is found by componentID.
		String sql = "UPDATE components SET name = ? WHERE componentID = ?";
		
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true ,sql);
		query.setString(1, component.getName());
		query.setInt(2, component.getComponentID());
		query.executeUpdate();
		
	}

	public ArrayList<Component> getDeletable() throws SQLException {
		
		
		// Example: with components 1, 2 and 3 and targets referring only to 2, this returns 1 and
		// 3. Under SQL NOT IN rules, a null componentID in targets makes the list empty.
		String sql = "SELECT DISTINCT components.* FROM components WHERE components.componentID NOT IN (SELECT componentID FROM targets)";
		
		ArrayListQuery<Component> query = new ArrayListQuery<Component>(this.dataSource.getConnection(), true ,sql,populator);
		
		return query.executeQuery();
		
	}

	public boolean inUse(Component component) throws SQLException {
		// A row comes back only when the component exists and at least one targets row refers to
		// it.
		String sql = "SELECT * FROM components WHERE componentID = ? AND componentID IN (SELECT componentID FROM targets)";
		
		BooleanQuery query = new BooleanQuery(this.dataSource.getConnection(), true, sql);
		query.setInt(1, component.getComponentID());
		
		return query.executeQuery();
	}

	/**
	 * Removes the component row without checking targets, so callers use inUse or getDeletable
	 * first.
	 */
	public void delete(Component component) throws SQLException {
		
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(),true,"DELETE FROM components WHERE componentID = ?");
		query.setInt(1,component.getComponentID());
		query.executeUpdate();
	}

}
