/*
 * Gives out one factory per concrete subclass and DataSource, building it on first request and
 * reusing it afterwards. getInstance does a two-level lookup. When nothing is found it creates the
 * subclass reflectively, initializes it with the DataSource, and caches it. The DAO itself comes
 * from getIncomeDAO on the returned factory.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.IncomeDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class IncomeDAOFactory {

    private static Logger log = Logger.getLogger(IncomeDAOFactory.class);

    /**
     * The first key is the concrete subclass, so different implementations that share one
     * DataSource each get their own factory.
     */
    private static WeakHashMap<Class<? extends IncomeDAOFactory>, WeakHashMap<DataSource, IncomeDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends IncomeDAOFactory>, WeakHashMap<DataSource, IncomeDAOFactory>>();

    protected IncomeDAOFactory() {
        super();
    }

    public static final synchronized <T extends IncomeDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        WeakHashMap<DataSource, IncomeDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        // This flag is true when no map existed for the subclass yet, which also skips the lookup
        // in the newly created empty map.
        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, IncomeDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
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

    public abstract IncomeDAO getIncomeDAO();

}
