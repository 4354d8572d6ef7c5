/*
 * Keeps one initialized factory for each combination of concrete subclass and DataSource.
 * getInstance looks up the subclass's map, then the DataSource. If nothing is there, it creates
 * the subclass through its no-argument constructor, runs init, and caches the object for later
 * calls. getTaxrateValueDAO on the result yields the DAO.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.TaxrateValueDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class TaxrateValueDAOFactory {

    private static Logger log = Logger.getLogger(TaxrateValueDAOFactory.class);

    private static WeakHashMap<Class<? extends TaxrateValueDAOFactory>, WeakHashMap<DataSource, TaxrateValueDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends TaxrateValueDAOFactory>, WeakHashMap<DataSource, TaxrateValueDAOFactory>>();

    protected TaxrateValueDAOFactory() {
        super();
    }

    public static final synchronized <T extends TaxrateValueDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        WeakHashMap<DataSource, TaxrateValueDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, TaxrateValueDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            daoFactory = implementation.newInstance();
            // init here may throw InstantiationException or IllegalAccessException. Either one
            // reaches the caller unchanged and leaves the cache as it was.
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

    /**
     * Implementations must set the factory up fully here, because getInstance hands the object out
     * right after this call and never calls init again for the same pair.
     */
    public abstract void init(DataSource dataSource)
            throws InstantiationException, IllegalAccessException;

    public abstract TaxrateValueDAO getTaxrateValueDAO();

}
