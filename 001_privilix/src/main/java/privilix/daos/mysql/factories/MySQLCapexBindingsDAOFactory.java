/*
 * Holds a MySQL capex-bindings DAO built from the data source passed to init. getCapexBindingsDAO
 * returns null until init has been called.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.CapexBindingsDAOFactory;
import privilix.daos.interfaces.CapexBindingsDAO;
import privilix.daos.mysql.MySQLCapexBindingsDAO;

import javax.sql.DataSource;

public class MySQLCapexBindingsDAOFactory extends CapexBindingsDAOFactory{

	private MySQLCapexBindingsDAO capexBindingsDAO;
	
	@Override
	public CapexBindingsDAO getCapexBindingsDAO() {
		return capexBindingsDAO;
	}

	@Override
	public void init(DataSource dataSource) {
		// Each init call replaces the DAO built by the previous call.
		this.capexBindingsDAO = new MySQLCapexBindingsDAO(dataSource);
	}

}
