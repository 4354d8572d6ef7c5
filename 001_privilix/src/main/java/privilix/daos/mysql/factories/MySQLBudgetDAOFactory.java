/*
 * Builds the MySQL budget DAO from a data source and user handler, first creating the isolation
 * table from a bundled SQL script if that table is missing. getBudgetDAO returns null until init
 * has run.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.BudgetDAOFactory;
import privilix.daos.interfaces.BudgetDAO;
import privilix.daos.mysql.MySQLBudgetDAO;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.standardutils.dao.querys.UpdateQuery;
import se.norrotra.standardutils.db.DBUtils;
import se.norrotra.standardutils.string.StringUtils;

public class MySQLBudgetDAOFactory extends BudgetDAOFactory{

	private static final String SCRIPT_DIRECTORY_PATH = "/privilix/daos/mysql/dbscripts/";
	private static final String DB_UPDATE_1_PATH = SCRIPT_DIRECTORY_PATH + "db_update_1.sql";
	private static Logger log = Logger.getLogger(MySQLBudgetDAOFactory.class);
	
	private MySQLBudgetDAO budgetDAO;

	@Override
	public BudgetDAO getBudgetDAO() {
		return budgetDAO;
	}

	@Override
	public void init(DataSource dataSource, UserHandler userHandler)
			throws SQLException, IOException, InstantiationException,
			IllegalAccessException {
	
		// The script at DB_UPDATE_1_PATH is read from the classpath and run only when the
		// isolation table is absent, so later init calls against an existing schema skip it.
		if(!DBUtils.tableExists(dataSource,"isolation")){
			log.info("Creating isolationtable in datasource " + dataSource);
			String sql = StringUtils.readStreamAsString(MySQLBudgetDAOFactory.class.getResourceAsStream(DB_UPDATE_1_PATH));
			UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, sql);
			query.executeUpdate();
		}
		// The DAO is built only after the table check or script has finished.
		this.budgetDAO = new MySQLBudgetDAO(dataSource, userHandler);
	}
}
