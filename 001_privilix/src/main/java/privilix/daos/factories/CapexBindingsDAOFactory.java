/*
 * Keeps at most one initialized factory for each pair of concrete subclass and DataSource.
 * getInstance looks up the subclass's DataSource map and returns a cached factory on a hit. On a
 * miss it builds one through the no-argument constructor, runs init with the DataSource, and
 * stores it before returning. getCapexBindingsDAO is then called on the result.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.CapexBindingsDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class CapexBindingsDAOFactory {

    private static Logger log = Logger.getLogger(CapexBindingsDAOFactory.class);

    private static WeakHashMap<Class<? extends CapexBindingsDAOFactory>, WeakHashMap<DataSource, CapexBindingsDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends CapexBindingsDAOFactory>, WeakHashMap<DataSource, CapexBindingsDAOFactory>>();

    protected CapexBindingsDAOFactory() {
        super();
    }

    /**
     * The method is static synchronized and so locks on the class, which means two threads asking
     * for the same pair cannot both construct and init a factory.
     */
    public static final synchronized <T extends CapexBindingsDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        WeakHashMap<DataSource, CapexBindingsDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, CapexBindingsDAOFactory>();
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

            // A fresh inner map is stored only after init has returned, so a creation that throws
            // leaves no empty entry for the subclass.
            if (addDSMap) {
                instanceTypeMap.put(implementation, dataSourceMap);
            }
        }

        return daoFactory;
    }

    public abstract void init(DataSource dataSource);

    public abstract CapexBindingsDAO getCapexBindingsDAO();

}
