/*
 * Records which versions fix an issue, working only on a Connection the caller passes in.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.Version;
import se.norrotra.utils.dao.UpdateQuery;

/**
 * @table fixes
 */
public class FixesDao extends BaseDAO {
	
	
	
	public FixesDao(DataSource ds) {
		super(ds);		
	}
	

	/**
	 * Writes one row per version with a generated first column. An empty list inserts nothing, and
	 * each version needs a non-null ID because it is unboxed for setInt.
	 */
	public void add(Connection connection, ArrayList<Version> fixVersions, int issueId) throws SQLException {

		UpdateQuery query = null;						
		String sql = "INSERT INTO fixes VALUES (null,?,?)";
		
		for(Version version : fixVersions) {
		
			query = new UpdateQuery(connection,false, sql);
			query.setInt(1, issueId);
			query.setInt(2, version.getVersionID());		
			query.executeUpdate();
			
		}		
	}
	
	/**
	 * Clears every fixes row for the issue's ID. Replacing an issue's set therefore takes this
	 * call and then add.
	 */
	public void delete(Connection connection, Issue issue) throws SQLException {
		
		String sql = "DELETE FROM fixes WHERE issueID = ?";
		
		UpdateQuery query = new UpdateQuery(connection,false,sql);
		query.setInt(1, issue.getIssueID());		
		query.executeUpdate();
		
	}
	
}
