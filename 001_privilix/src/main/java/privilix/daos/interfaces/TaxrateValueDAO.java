/*
 * Declares reading and writing the tax rate values of a user budget through a caller's Connection
 * or TransactionHandler.
 */
package privilix.daos.interfaces;

import privilix.beans.TaxRateValue;
import privilix.beans.UserBudget;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface TaxrateValueDAO {

	public Collection<? extends TaxRateValue> getTaxrateValues(Connection connection, UserBudget userBudget) throws SQLException;

	/**
	 * Both writes take the handler of the surrounding user budget save rather than opening their
	 * own.
	 */
	public void setTaxrateValues(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

	public void addTaxrateValues(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

}
