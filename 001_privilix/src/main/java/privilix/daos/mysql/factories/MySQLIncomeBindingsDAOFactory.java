/*
 * Holds a MySQL income-bindings DAO built from the data source passed to init.
 * getIncomeBindingsDAO returns null until init has been called.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.IncomeBindingsDAOFactory;
import privilix.daos.interfaces.IncomeBindingsDAO;
import privilix.daos.mysql.MySQLIncomeBindingsDAO;

import javax.sql.DataSource;

public class MySQLIncomeBindingsDAOFactory extends IncomeBindingsDAOFactory{

	private MySQLIncomeBindingsDAO incomeBindingsDAO;
	
	@Override
	public IncomeBindingsDAO getIncomeBindingsDAO() {
		return incomeBindingsDAO;
	}

	@Override
	public void init(DataSource dataSource) {
		this.incomeBindingsDAO = new MySQLIncomeBindingsDAO(dataSource);
	}
}
