/*
 * Keeps one factory for each pair of concrete subclass and DataSource, initialized on first use
 * with a DataSource and a UserHandler. getInstance checks the subclass's map and then the
 * DataSource entry. On a miss it instantiates the subclass reflectively, runs init, and caches the
 * result under both keys. Callers then obtain the DAO with getUserBudgetDAO.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.UserBudgetDAO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.handlers.UserHandler;

public abstract class UserBudgetDAOFactory {

    private static Logger log = Logger
            .getLogger(UserBudgetDAOFactory.class);

    private static WeakHashMap<Class<? extends UserBudgetDAOFactory>, WeakHashMap<DataSource, UserBudgetDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends UserBudgetDAOFactory>, WeakHashMap<DataSource, UserBudgetDAOFactory>>();

    protected UserBudgetDAOFactory() {
        super();
    }

    /**
     * The long throws list matches init. Its checked exceptions, including NoSuchMethodException
     * and InvocationTargetException, propagate unchanged, and on any of them nothing is cached.
     */
    public static final synchronized <T extends UserBudgetDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource,
            UserHandler userHandler) throws InstantiationException,
    IllegalAccessException, SQLException, IOException,
    IllegalArgumentException, SecurityException, InvocationTargetException,
    NoSuchMethodException {

        WeakHashMap<DataSource, UserBudgetDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, UserBudgetDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            daoFactory = implementation.newInstance();
            // The handler is bound once, here. Later calls for the same subclass and DataSource
            // return this factory even if they pass a different UserHandler.
            daoFactory.init(dataSource, userHandler);
            dataSourceMap.put(dataSource, daoFactory);

            log.info("Created instance of " + implementation
                    + " for data source " + dataSource);

            if (addDSMap) {
                instanceTypeMap.put(implementation, dataSourceMap);
            }
        }

        return daoFactory;
    }

    public abstract void init(DataSource dataSource, UserHandler userHandler)
            throws SQLException, IOException, InstantiationException,
    IllegalAccessException, IllegalArgumentException,
    SecurityException, InvocationTargetException,
    NoSuchMethodException;

    public abstract UserBudgetDAO getUserBudgetDAO();
}
