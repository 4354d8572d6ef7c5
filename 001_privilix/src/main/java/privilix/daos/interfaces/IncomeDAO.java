/*
 * Declares loading, writing and single lookup by UUID of the incomes that belong to a budget.
 */
package privilix.daos.interfaces;

import privilix.beans.Budget;
import privilix.beans.Income;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface IncomeDAO {

	public Collection<? extends Income> getIncomes(Connection connection, Budget budget) throws SQLException;

	/**
	 * Bulk operations take a caller-supplied transaction or connection so they run inside the
	 * budget's own save or load.
	 */
	public void setIncomes(TransactionHandler transactionHandler, Budget budget) throws SQLException;

	public void addIncomes(TransactionHandler transactionHandler, Budget budget) throws SQLException;
	
	public Income getIncome(UUID id) throws SQLException;
	
}
