package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * Reads the transition row only; TransitionDao fills in the statuses and groups afterwards.
 */
public class IssueTransitionPopulator implements BeanResultSetPopulator<Transition> {

	public Transition populate(ResultSet rs) throws SQLException {
		Transition transition = new Transition();
		transition.setTransitionID(rs.getInt("transitionID"));
		transition.setName(rs.getString("name"));
		return transition;
	}
}
