/*
 * Declares storage of a user budget's capex map, each capex paired with a boolean, and a ranked
 * TopCapex list for a budget.
 */
package privilix.daos.interfaces;

import privilix.beans.Budget;
import privilix.beans.Capex;
import privilix.beans.TopCapex;
import privilix.beans.UserBudget;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface CapexBindingsDAO {

	/**
	 * Writes take the caller's TransactionHandler so they can join a larger save; the read takes
	 * an open Connection.
	 */
	void addCapexBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

	Map<Capex, Boolean> getCapexBindings(Connection connection, UserBudget budget) throws SQLException;

	void setCapexBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

	List<TopCapex> getTopCapexes(Budget budget) throws SQLException;
	
}
