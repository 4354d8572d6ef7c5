/*
 * Creates the MySQL income DAO from the data source passed to init and returns that instance, or
 * null before init.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.IncomeDAOFactory;
import privilix.daos.interfaces.IncomeDAO;
import privilix.daos.mysql.MySQLIncomeDAO;

import javax.sql.DataSource;

public class MySQLIncomeDAOFactory extends IncomeDAOFactory{

	private MySQLIncomeDAO incomeDAO;
	
	@Override
	public IncomeDAO getIncomeDAO() {
		return incomeDAO;
	}

	@Override
	public void init(DataSource dataSource) {
		this.incomeDAO = new MySQLIncomeDAO(dataSource);
	}

}
