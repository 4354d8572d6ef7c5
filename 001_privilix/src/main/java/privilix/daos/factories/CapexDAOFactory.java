/*
 * Caches one factory for each combination of concrete subclass and DataSource, so repeated
 * requests reuse the same object. On a miss, getInstance builds the subclass reflectively, calls
 * init with the DataSource, and records the result under both keys. Callers reach the DAO through
 * getCapexDAO on the returned factory.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.CapexDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class CapexDAOFactory {

    private static Logger log = Logger.getLogger(CapexDAOFactory.class);

    /**
     * Because the keys are weak, this cache does not keep a subclass or a DataSource alive, but
     * the maps still hold the factory values strongly.
     */
    private static WeakHashMap<Class<? extends CapexDAOFactory>, WeakHashMap<DataSource, CapexDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends CapexDAOFactory>, WeakHashMap<DataSource, CapexDAOFactory>>();

    protected CapexDAOFactory() {
        super();
    }

    public static final synchronized <T extends CapexDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        WeakHashMap<DataSource, CapexDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, CapexDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            // The subclass needs an accessible no-argument constructor. Otherwise newInstance
            // throws InstantiationException or IllegalAccessException, and getInstance passes that
            // on to the caller.
            daoFactory = implementation.newInstance();
            daoFactory.init(dataSource);
            dataSourceMap.put(dataSource, daoFactory);

            log.info("Created instance of " + implementation
                    + " for data source " + dataSource);

            if (addDSMap) {
                instanceTypeMap.put(implementation, dataSourceMap);
            }
        }

        return daoFactory;
    }

    public abstract void init(DataSource dataSource);

    public abstract CapexDAO getCapexDAO();

}
