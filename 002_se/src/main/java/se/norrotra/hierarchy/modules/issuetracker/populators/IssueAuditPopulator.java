/*
 * Maps one audit row of an issue's history onto an IssueAudit bean. The status, transition and
 * poster values are copied as stored text, and only the user is resolved through the UserHandler.
 */
package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.IssueAudit;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;

public class IssueAuditPopulator implements BeanResultSetPopulator<IssueAudit> {

	private final UserHandler userHandler;

	public IssueAuditPopulator(UserHandler userHandler) {
		this.userHandler = userHandler;
	}

	public IssueAudit populate(ResultSet rs) throws SQLException {
		IssueAudit audit = new IssueAudit();
		audit.setAuditID(rs.getInt("auditID"));
		audit.setRegistered(rs.getTimestamp("registered"));
		audit.setIssueID(rs.getInt("issueID"));
		// One user lookup runs per row, so a history of n audits makes n calls.
		audit.setUser(userHandler.getUser(rs.getInt("userID"), false));
		audit.setToStatus(rs.getString("toStatus"));
		audit.setFromStatus(rs.getString("fromStatus"));
		audit.setTransition(rs.getString("transition"));
		audit.setPoster(rs.getString("poster"));
		return audit;
	}
}
