/*
 * Declares loading, writing and single lookup by UUID of the capexes that belong to a budget.
 */
package privilix.daos.interfaces;

import privilix.beans.Budget;
import privilix.beans.Capex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface CapexDAO {

	public Collection<? extends Capex> getCapexes(Connection connection, Budget budget) throws SQLException;

	/**
	 * Bulk writes take the caller's TransactionHandler and bulk reads a Connection, so they can
	 * share one save or load with the budget itself.
	 */
	public void setCapexes(TransactionHandler transactionHandler, Budget budget) throws SQLException;

	public void addCapexes(TransactionHandler transactionHandler, Budget budget) throws SQLException;

	public Capex getCapex(UUID capexId) throws SQLException;
	
}
