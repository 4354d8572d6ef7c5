/*
 * Reads and writes workflow transitions between issue statuses in the transitions table, along
 * with the group IDs allowed to use each one, which are stored in transitiongroups. Each read runs
 * its query through the shared static populator and then passes every row to fillIn. fillIn sets
 * the from-status, the to-status and the allowed group IDs through StatusDao and
 * TransitiongroupsDao. The add and update methods take the caller's Connection and pass that same
 * connection to TransitiongroupsDao, so a transition row and its group rows are written on one
 * connection. Reads and delete open a fresh connection from the DataSource. A null from-status
 * marks an initial transition, one that starts from no status.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.Status;
import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.hierarchy.modules.issuetracker.populators.IssueTransitionPopulator;
import se.norrotra.utils.dao.querys.ArrayListQuery;
import se.norrotra.utils.dao.querys.ObjectQuery;
import se.norrotra.utils.dao.querys.UpdateQuery;
import se.norrotra.utils.string.StringUtils;

public class TransitionDao extends BaseDAO {

	/**
	 * Shared by all instances; every read hands its rows to it, and fillIn then completes the
	 * resulting objects.
	 */
	private static IssueTransitionPopulator transitionPopulator = new IssueTransitionPopulator();

	private StatusDao statusDao = null;
	private TransitiongroupsDao transitiongroupsDao = null;

	public TransitionDao(DataSource ds) {

		super(ds);

		// Both helper DAOs use the same DataSource as this one; fillIn, add and update depend on
		// them.
		this.statusDao = new StatusDao(ds);
		this.transitiongroupsDao = new TransitiongroupsDao(ds);

	}

	/**
	 * Returns null when no row has this ID; otherwise fillIn completes the transition before it is
	 * returned.
	 */
	public Transition get(int transitionID) throws SQLException {

		String sql = "SELECT * FROM transitions WHERE transitionID = ?";

		ObjectQuery<Transition> query = new ObjectQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);
		query.setInt(1, transitionID);

		Transition transition = query.executeQuery();

		if(transition != null){

			fillIn(transition);
		}

		return transition;

	}

	/**
	 * Lists the transitions leaving the issue's current status, that is, the moves open to it now.
	 * The issue must have a non-null status, or getStatus().getStatusID() throws.
	 */
	public ArrayList<Transition> get(Issue issue) throws SQLException {

		String sql = "SELECT * FROM transitions WHERE fromStatusID = ?";

		ArrayListQuery<Transition> query = new ArrayListQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);
		query.setInt(1, issue.getStatus().getStatusID());

		ArrayList<Transition> transitions = query.executeQuery();

		if(transitions != null){

			// fillIn runs once per row, so a list of n transitions costs n rounds of three extra
			// lookups.
			for(Transition transition : transitions){

				fillIn(transition);
			}
		}

		return transitions;
	}

	/**
	 * Initial transitions are the rows with no from-status; add and update create them by storing
	 * NULL in fromStatusID.
	 */
	public ArrayList<Transition> getInitial() throws SQLException {

		String sql = "SELECT * FROM transitions WHERE fromStatusID IS NULL";

		ArrayListQuery<Transition> query = new ArrayListQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);

		ArrayList<Transition> transitions = query.executeQuery();

		if(transitions != null){

			for(Transition transition : transitions){

				fillIn(transition);
			}
		}

		return transitions;
	}

	public ArrayList<Transition> getAll() throws SQLException {

		String sql = "SELECT * FROM transitions";

		ArrayListQuery<Transition> query = new ArrayListQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);

		ArrayList<Transition> transitions = query.executeQuery();

		if(transitions != null){

			for(Transition transition : transitions){

				fillIn(transition);
			}
		}

		return transitions;

	}

	/**
	 * Inserts on the caller's connection so the group rows below share it. toStatus must be set,
	 * while fromStatus may be null.
	 */
	public void add(Connection connection, Transition transition) throws SQLException {

		// This is a positional insert: the leading null fills the first column, and name,
		// toStatusID and fromStatusID must follow the table's column order.
		String sql = "INSERT INTO transitions VALUES (null,?,?,?)";

		UpdateQuery query = new UpdateQuery(connection, false, sql);

		query.setString(1, transition.getName());
		query.setInt(2, transition.getToStatus().getStatusID());
		if(transition.getFromStatus() == null){
			// Stores SQL NULL, which is the marker that getInitial and the IS NULL lookup search
			// for.
			query.setNull(3, Types.NULL);

		}else{

			query.setInt(3, transition.getFromStatus().getStatusID());
		}

		// The value returned by executeUpdate becomes the transition's ID. The group rows below
		// are keyed by that ID, so this step must run before them.
		transition.setTransitionID(query.executeUpdate());

		// Group rows are written only when IDs exist; a null or empty list leaves the new
		// transition with no groups.
		if(transition.getAllowedGroupIDs() != null && !transition.getAllowedGroupIDs().isEmpty()){

			transitiongroupsDao.add(connection, transition.getAllowedGroupIDs(), transition.getTransitionID());
		}
	}

	/**
	 * Finds the transition from fromStatus to toStatus, or returns null. A null fromStatus asks
	 * for the initial transition into toStatus. toStatus must not be null.
	 */
	public Transition get(Status fromStatus, Status toStatus) throws SQLException {

		// "= NULL" never matches in SQL, so initial transitions need IS NULL
		String sql = fromStatus == null ? "SELECT * FROM transitions WHERE toStatusID = ? AND fromStatusID IS NULL" : "SELECT * FROM transitions WHERE toStatusID = ? AND fromStatusID = ?";

		ObjectQuery<Transition> query = new ObjectQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);

		query.setInt(1, toStatus.getStatusID());

		// Only the non-null form of the query has a second placeholder to bind.
		if(fromStatus != null){

			query.setInt(2, fromStatus.getStatusID());
		}

		Transition transition = query.executeQuery();

		if(transition != null){

			fillIn(transition);
		}

		return transition;
	}

	/**
	 * Runs a single DELETE by ID on a fresh connection.
	 */
	public void delete(Transition transition) throws SQLException {

		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true, "DELETE FROM transitions WHERE transitionID = ?");

		query.setInt(1, transition.getTransitionID());

		query.executeUpdate();
	}

	/**
	 * Rewrites the row, then replaces its groups: every transitiongroups row for the ID is deleted
	 * and the current list is added again, all on the caller's connection.
	 */
	public void update(Connection connection, Transition transition) throws SQLException {

		String sql = "UPDATE transitions SET name = ?, toStatusID = ?, fromStatusID = ? WHERE transitionID = ?";

		UpdateQuery query = new UpdateQuery(connection, false, sql);

		query.setString(1, transition.getName());
		query.setInt(2, transition.getToStatus().getStatusID());

		if(transition.getFromStatus() == null){
			query.setNull(3, Types.NULL);

		}else{

			query.setInt(3, transition.getFromStatus().getStatusID());
		}
		query.setInt(4, transition.getTransitionID());

		query.executeUpdate();

		transitiongroupsDao.delete(connection, transition);

		// A null list leaves the transition with no groups after the delete above. An empty list
		// has the same result, because the add loop runs zero times.
		if(transition.getAllowedGroupIDs() != null){

			transitiongroupsDao.add(connection, transition.getAllowedGroupIDs(), transition.getTransitionID());
		}

	}

	/**
	 * Returns the transitions whose ID is linked in transitiongroups to this group's ID, that is,
	 * the ones the group may use.
	 */
	public ArrayList<Transition> getAll(Group group) throws SQLException {

		String sql = "SELECT * FROM transitions WHERE transitionID IN (SELECT transitionID FROM transitiongroups WHERE groupID = ?)";

		ArrayListQuery<Transition> query = new ArrayListQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);

		query.setInt(1, group.getGroupID());

		ArrayList<Transition> transitions = query.executeQuery();

		if(transitions != null){

			for(Transition transition : transitions){

				fillIn(transition);
			}
		}

		return transitions;

	}

	public void add(Group group, String transitionId) {

	}

	public ArrayList<Transition> get(ArrayList<Integer> transitionIDList) throws SQLException {

		// An empty IN list is no valid SQL: no IDs, no transitions.
		if(transitionIDList.isEmpty()){
			return null;
		}

		// The IDs are Integers, so only numbers reach the SQL text. For example, a list holding 3
		// and 7 becomes a comma-separated list of those two values inside IN (...).
		String sql = new StringBuilder("SELECT * FROM transitions WHERE transitionID IN (").append(StringUtils.toCommaSeparatedString(transitionIDList)).append(")").toString();

		ArrayListQuery<Transition> query = new ArrayListQuery<Transition>(this.dataSource.getConnection(), true, sql, transitionPopulator);

		ArrayList<Transition> transitions = query.executeQuery();

		if(transitions != null){

			for(Transition transition : transitions){

				fillIn(transition);
			}
		}

		return transitions;
	}

	/**
	 * Completes a populated transition with its two statuses and its allowed group IDs, making one
	 * DAO call for each of the three fields.
	 */
	private void fillIn(Transition transition) throws SQLException {

		transition.setFromStatus(statusDao.getFromStatus(transition));
		transition.setToStatus(statusDao.getToStatus(transition));
		transition.setAllowedGroupIDs(transitiongroupsDao.get(transition.getTransitionID()));
	}
}
