/*
 * Caches one factory for each pair of concrete subclass and DataSource. getInstance returns the
 * stored factory when there is one, and otherwise constructs the subclass, calls init with the
 * DataSource, and records it. getTaxrateDAO on the returned factory supplies the DAO.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.TaxrateDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class TaxrateDAOFactory {

    private static Logger log = Logger.getLogger(TaxrateDAOFactory.class);

    private static WeakHashMap<Class<? extends TaxrateDAOFactory>, WeakHashMap<DataSource, TaxrateDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends TaxrateDAOFactory>, WeakHashMap<DataSource, TaxrateDAOFactory>>();

    protected TaxrateDAOFactory() {
        super();
    }

    /**
     * WeakHashMap accepts a null DataSource as a key, so a factory built for null is cached like
     * any other once init returns.
     */
    public static final synchronized <T extends TaxrateDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        WeakHashMap<DataSource, TaxrateDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, TaxrateDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            daoFactory = implementation.newInstance();
            daoFactory.init(dataSource);
            dataSourceMap.put(dataSource, daoFactory);

            // The log line is written only on creation and not on cache hits, so each entry marks
            // one new factory.
            log.info("Created instance of " + implementation
                    + " for data source " + dataSource);

            if (addDSMap) {
                instanceTypeMap.put(implementation, dataSourceMap);
            }
        }

        return daoFactory;
    }

    public abstract void init(DataSource dataSource);

    public abstract TaxrateDAO getTaxrateDAO();

}
