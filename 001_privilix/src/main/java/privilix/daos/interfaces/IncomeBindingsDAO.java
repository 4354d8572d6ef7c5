/*
 * Declares storage of a user budget's income map, each income paired with a boolean, read through
 * a caller's Connection and written through a caller's TransactionHandler.
 */
package privilix.daos.interfaces;

import privilix.beans.Income;
import privilix.beans.UserBudget;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface IncomeBindingsDAO {

	void addIncomeBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

	Map<Income, Boolean> getIncomeBindings(Connection connection, UserBudget budget) throws SQLException;

	void setIncomeBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;
	
}
