/*
 * Creates the MySQL tax rate DAO from the data source passed to init and returns that instance, or
 * null before init.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.TaxrateDAOFactory;
import privilix.daos.interfaces.TaxrateDAO;
import privilix.daos.mysql.MySQLTaxrateDAO;

import javax.sql.DataSource;

public class MySQLTaxrateDAOFactory extends TaxrateDAOFactory {

	private MySQLTaxrateDAO taxrateDAO;
	
	@Override
	public TaxrateDAO getTaxrateDAO() {
		return taxrateDAO;
	}

	@Override
	public void init(DataSource dataSource) {
		this.taxrateDAO = new MySQLTaxrateDAO(dataSource);
	}
}
