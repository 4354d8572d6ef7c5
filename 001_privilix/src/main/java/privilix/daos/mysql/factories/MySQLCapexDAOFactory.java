/*
 * Creates the MySQL capex DAO from the data source passed to init and returns that same instance
 * from the getter, which gives null before init.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.CapexDAOFactory;
import privilix.daos.interfaces.CapexDAO;
import privilix.daos.mysql.MySQLCapexDAO;

import javax.sql.DataSource;

public class MySQLCapexDAOFactory extends CapexDAOFactory {

	private MySQLCapexDAO capexDAO;
	
	@Override
	public CapexDAO getCapexDAO() {
		return capexDAO;
	}

	@Override
	public void init(DataSource dataSource) {
		this.capexDAO = new MySQLCapexDAO(dataSource);
	}	
}
