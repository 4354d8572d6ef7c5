/*
 * Prepares the user budget DAO. On init it checks whether the user_budgets table exists. If it
 * does not, a bundled SQL script runs through a script DAO built by reflection. It then builds the
 * MySQL user budget DAO with the given user handler. The getter returns null before init.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.UserBudgetDAOFactory;
import privilix.daos.interfaces.UserBudgetDAO;
import privilix.daos.mysql.MySQLUserBudgetDAO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.standardutils.dao.script.MySQLScriptDAO;
import se.norrotra.standardutils.db.DBUtils;

public class MySQLUserBudgetDAOFactory extends UserBudgetDAOFactory {

	private static final String SCRIPT_DIRECTORY_PATH = "/privilix/daos/mysql/dbscripts/";
	private static final String USER_BUDGETS_SCRIPT_PATH = SCRIPT_DIRECTORY_PATH	+ "medborgarbudget.sql";

	private static Logger log = Logger.getLogger(MySQLUserBudgetDAOFactory.class);

	private MySQLUserBudgetDAO userBudgetDAO;


	@Override
	public UserBudgetDAO getUserBudgetDAO() {
		return userBudgetDAO;
	}

	@Override
	public void init(DataSource dataSource, UserHandler userHandler)
			throws SQLException, IOException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, SecurityException,
			InvocationTargetException, NoSuchMethodException {

		log.debug("Checking for page tables in datasource " + dataSource);

		// Table setup runs only when user_budgets is missing, so an existing schema is left
		// untouched by repeated init calls.
		if (!DBUtils.tableExists(dataSource, "user_budgets")) {

			log.info("Creating pages table in datasource " + dataSource);
			// The script DAO is created through its DataSource constructor by reflection, which is
			// where NoSuchMethodException and InvocationTargetException on init can come from.
			MySQLScriptDAO scriptDAO = MySQLScriptDAO.class.getConstructor(
					DataSource.class).newInstance(dataSource);
			// The resource is looked up through MySQLBudgetDAOFactory's class, but the path starts
			// with a slash, so it resolves from the classpath root either way.
			scriptDAO.executeScript(MySQLBudgetDAOFactory.class.getResourceAsStream(USER_BUDGETS_SCRIPT_PATH));
		}

		userBudgetDAO = new MySQLUserBudgetDAO(dataSource,userHandler);

	}

}
