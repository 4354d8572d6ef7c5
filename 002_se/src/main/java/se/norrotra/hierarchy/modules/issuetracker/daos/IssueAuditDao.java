/*
 * Stores and loads the audit records made when an issue changes status, in the audits table. add
 * comes in two forms: one writes on a caller's Connection so it can share that connection with
 * other writes, and the other opens its own connection, delegates to the first, and closes it.
 * Reads take a connection from the DataSource and build IssueAudit objects through a populator
 * made from the UserHandler.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.IssueAudit;
import se.norrotra.hierarchy.modules.issuetracker.populators.IssueAuditPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;

public class IssueAuditDao extends BaseDAO {
	
	private IssueAuditPopulator issueAuditPopulator;
	
	
	public IssueAuditDao(DataSource ds, UserHandler userHandler) {
		super(ds);
		this.issueAuditPopulator = new IssueAuditPopulator(userHandler);
	}
	
	/**
	 * The audit's issue ID and user must be set. The from-status may be null, as for audits built
	 * from a transition with no starting status. The value returned by executeUpdate becomes the
	 * audit ID.
	 */
	public void add(Connection connection, IssueAudit issueAudit) throws SQLException {

		UpdateQuery query = new UpdateQuery(connection,false,"INSERT INTO audits VALUES (null,?,?,?,?,?,?,?)");
		query.setTimestamp(1, issueAudit.getRegistered());
		query.setInt(2, issueAudit.getIssueID());
		query.setInt(3, issueAudit.getUser().getUserID());
		query.setString(4, issueAudit.getToStatus());
		query.setString(5, issueAudit.getFromStatus());
		query.setString(6, issueAudit.getTransition());
		query.setString(7, issueAudit.getUser().getFirstname() + " " + issueAudit.getUser().getLastname());
		
		issueAudit.setAuditID(query.executeUpdate());
		
	}
	
	/**
	 * The connection is closed in finally even when the insert throws. An SQLException from close
	 * is ignored, so the caller sees only the insert's outcome.
	 */
	public void add(IssueAudit issueAudit) throws SQLException {

		Connection connection = null;
		
		try {
			connection = this.dataSource.getConnection();
			
			this.add(connection, issueAudit);
			
		} finally {
			try {
				if(connection != null){
					connection.close();
				}					
			} catch (SQLException e) {}	
		}	
	}

	public IssueAudit get(int auditId) throws SQLException {
		String sql = "SELECT * FROM audits WHERE auditID = ?";					
		ObjectQuery<IssueAudit> query = new ObjectQuery<IssueAudit>(this.dataSource.getConnection(), true, sql ,this.issueAuditPopulator);	
		query.setInt(1, auditId);
		return query.executeQuery();
	}
	
	public ArrayList<IssueAudit> get(Issue issue) throws SQLException {
		// The SQL has no ORDER BY, so the database decides the order of the audits.
		String sql = "SELECT * FROM audits WHERE issueID = ?";
		ArrayListQuery<IssueAudit> query = new ArrayListQuery<IssueAudit>(this.dataSource.getConnection(), true, sql ,this.issueAuditPopulator);
		query.setInt(1, issue.getIssueID());		
		return query.executeQuery();
	}
}
