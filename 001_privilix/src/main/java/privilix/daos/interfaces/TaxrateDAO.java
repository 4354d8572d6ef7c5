/*
 * Declares loading, writing and single lookup by UUID of the tax rates that belong to a budget.
 */
package privilix.daos.interfaces;

import privilix.beans.Budget;
import privilix.beans.TaxRate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface TaxrateDAO {

	/**
	 * MySQLBudgetDAO keeps only the first element of this collection as the budget's tax rate.
	 */
	public Collection<? extends TaxRate> getTaxrates(Connection connection, Budget budget) throws SQLException;

	public void setTaxRates(TransactionHandler transactionHandler, Budget budget) throws SQLException;

	public void addTaxrates(TransactionHandler transactionHandler, Budget budget) throws SQLException;

	public TaxRate getTaxRate(UUID id) throws SQLException;
	
}
