/*
 * Keeps one initialized factory for each pair of concrete subclass and DataSource, built on first
 * request from a DataSource and a UserHandler. getInstance finds the subclass's DataSource map,
 * returns a cached factory on a hit, and otherwise builds one through the no-argument constructor,
 * runs init, and stores it. Callers then get the DAO from getBudgetDAO on the result.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.BudgetDAO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.handlers.UserHandler;

public abstract class BudgetDAOFactory {

    private static Logger log = Logger
            .getLogger(BudgetDAOFactory.class);

    /**
     * The outer map is keyed by subclass and the inner map by DataSource, both with weak keys, so
     * an entry can be dropped once its key is no longer strongly reachable elsewhere.
     */
    private static WeakHashMap<Class<? extends BudgetDAOFactory>, WeakHashMap<DataSource, BudgetDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends BudgetDAOFactory>, WeakHashMap<DataSource, BudgetDAOFactory>>();

    protected BudgetDAOFactory() {
        super();
    }

    /**
     * The UserHandler is used only when the factory is first created. A later call with the same
     * subclass and DataSource returns the cached factory, whatever handler that call passes.
     */
    public static final synchronized <T extends BudgetDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource,
            UserHandler userHandler) throws InstantiationException, IllegalAccessException,
            SQLException, IOException {

        WeakHashMap<DataSource, BudgetDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, BudgetDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            daoFactory = implementation.newInstance();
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

    public abstract void init(DataSource dataSource, UserHandler userHandler) throws SQLException,
            IOException, InstantiationException, IllegalAccessException;

    public abstract BudgetDAO getBudgetDAO();
}
