/*
 * Creates the MySQL tax-rate-value DAO in init, which may propagate InstantiationException or
 * IllegalAccessException as declared. getTaxrateValueDAO returns null until init has run.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.TaxrateValueDAOFactory;
import privilix.daos.interfaces.TaxrateValueDAO;
import privilix.daos.mysql.MySQLTaxrateValueDAO;

import javax.sql.DataSource;

public class MySQLTaxrateValueDAOFactory extends TaxrateValueDAOFactory {

	private MySQLTaxrateValueDAO taxrateValueDAO;

	@Override
	public TaxrateValueDAO getTaxrateValueDAO() {
		return taxrateValueDAO;
	}

	@Override
	public void init(DataSource dataSource) throws InstantiationException,
			IllegalAccessException {
		this.taxrateValueDAO = new MySQLTaxrateValueDAO(dataSource);
	}
}
