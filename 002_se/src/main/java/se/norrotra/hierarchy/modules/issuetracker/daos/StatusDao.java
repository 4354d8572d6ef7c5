/*
 * Reads rows of table statuses into Status beans through one shared populator that takes only
 * statusID and name. It lists every status, finds the status recorded on a comment, and finds a
 * transition's from- or to-status by joining transitions on the column the caller picks. Each
 * query takes a new connection from the data source.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.modules.issuetracker.beans.Comment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Status;
import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;

/**
 * @table statuses
 */
public class StatusDao extends BaseDAO {

	/**
	 * The populator holds no state, so one static instance serves every query of every StatusDao.
	 */
	private static final BeanResultSetPopulator<Status> populator = new BeanResultSetPopulator<Status>() {

		public Status populate(ResultSet rs) throws SQLException {
			Status status = new Status();
			status.setStatusID(rs.getInt("statusID"));
			status.setName(rs.getString("name"));
			return status;
		}
	};

	public StatusDao(DataSource ds) {
		super(ds);
	}

	public ArrayList<Status> getAll() throws SQLException {
		// Ordering by statusID keeps the list in a fixed order: status 1 comes before status 2
		// however the rows are stored.
		String sql = "SELECT * FROM statuses ORDER BY statusID";
		return new ArrayListQuery<Status>(this.dataSource.getConnection(), true, sql, populator).executeQuery();
	}

	/**
	 * The status the issue had when the comment was written.
	 */
	public Status get(Comment comment) throws SQLException {
		// Only a comment whose statusID matches a status row produces a result row, so a comment
		// with no matching status gives no row.
		String sql = "SELECT statuses.* FROM statuses, comments WHERE comments.commentID = ? AND statuses.statusID = comments.statusID";
		ObjectQuery<Status> query = new ObjectQuery<Status>(this.dataSource.getConnection(), true, sql, populator);
		query.setInt(1, comment.getCommentID());
		return query.executeQuery();
	}

	/**
	 * Looked up by transitionID, since the transition bean holds no status IDs of its own. Null for
	 * an initial transition.
	 */
	public Status getFromStatus(Transition transition) throws SQLException {
		return this.getStatus(transition, "fromStatusID");
	}

	/**
	 * Same lookup as getFromStatus, joining on toStatusID instead.
	 */
	public Status getToStatus(Transition transition) throws SQLException {
		return this.getStatus(transition, "toStatusID");
	}

	private Status getStatus(Transition transition, String statusColumn) throws SQLException {
		// statusColumn is joined into the SQL text, so it must only ever be one of the two fixed
		// column names passed by getFromStatus and getToStatus. The transition ID is bound as a
		// parameter.
		String sql = "SELECT statuses.* FROM statuses INNER JOIN transitions ON statuses.statusID = transitions." + statusColumn + " WHERE transitions.transitionID = ?";
		ObjectQuery<Status> query = new ObjectQuery<Status>(this.dataSource.getConnection(), true, sql, populator);
		query.setInt(1, transition.getTransitionID());
		return query.executeQuery();
	}
}
