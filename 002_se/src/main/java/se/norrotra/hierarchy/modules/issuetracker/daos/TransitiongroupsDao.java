/*
 * Maintains transitiongroups, a link table where each row pairs a transition ID with a group ID
 * that may use that transition. The reads and the group-based methods open their own connection
 * from the DataSource. The overloads that take a Connection run on the caller's connection;
 * TransitionDao uses them when it writes a transition and its groups together.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.utils.dao.querys.ArrayListQuery;
import se.norrotra.utils.dao.querys.UpdateQuery;
import se.norrotra.utils.populators.IntegerPopulator;

public class TransitiongroupsDao extends BaseDAO {

	public TransitiongroupsDao(DataSource ds) {

		super(ds);
	}

	/**
	 * Returns the group IDs for one transition; IntegerPopulator maps the single selected column.
	 */
	public ArrayList<Integer> get(Integer transitionID) throws SQLException {

		String sql = "SELECT groupID FROM transitiongroups WHERE transitionID = ?";

		ArrayListQuery<Integer> query = new ArrayListQuery<Integer>(this.dataSource.getConnection(), true, sql, IntegerPopulator.getPopulator());

		query.setInt(1, transitionID);

		return query.executeQuery();
	}

	public void add(Connection connection, ArrayList<Integer> allowedGroupIDs, Integer transitionID) throws SQLException {

		// Positional insert: a leading null, then transitionID, then groupID.
		String sql = "INSERT INTO transitiongroups VALUES (null,?,?)";

		// Issues one INSERT per group ID in list order on the shared connection; an empty list
		// writes nothing.
		for(Integer groupId : allowedGroupIDs){

			UpdateQuery query = new UpdateQuery(connection, false, sql);

			query.setInt(1, transitionID);
			query.setInt(2, groupId);

			query.executeUpdate();
		}
	}

	/**
	 * Grants one group every transition in the collection, opening a fresh connection for each
	 * row.
	 */
	public void add(Group group, Collection<Transition> transitions) throws SQLException {

		String sql = "INSERT INTO transitiongroups VALUES (null,?,?)";

		for(Transition transition : transitions){

			UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true, sql);

			// The parameters are bound out of order but to the same slots as the other add: slot 1
			// is transitionID and slot 2 is groupID.
			query.setInt(2, group.getGroupID());
			query.setInt(1, transition.getTransitionID());

			query.executeUpdate();
		}
	}

	/**
	 * Removes all group links of one transition; TransitionDao.update calls it before adding the
	 * current list again.
	 */
	public void delete(Connection connection, Transition transition) throws SQLException {

		UpdateQuery query = new UpdateQuery(connection, false, "DELETE FROM transitiongroups WHERE transitionID = ?");

		query.setInt(1, transition.getTransitionID());

		query.executeUpdate();
	}

	/**
	 * Removes every link for this group across all transitions.
	 */
	public void delete(Group group) throws SQLException {

		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true, "DELETE FROM transitiongroups WHERE groupID = ?");

		query.setInt(1, group.getGroupID());

		query.executeUpdate();

	}
}
