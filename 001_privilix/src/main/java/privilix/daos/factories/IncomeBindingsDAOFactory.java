/*
 * Hands out one shared factory for each pair of concrete subclass and DataSource, creating it
 * lazily. getInstance resolves the subclass to its map of DataSource to factory. On a miss it
 * instantiates the subclass, runs init with the DataSource, and stores the instance.
 * getIncomeBindingsDAO is then called on the result.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.IncomeBindingsDAO;

import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class IncomeBindingsDAOFactory {

    private static Logger log = Logger.getLogger(IncomeBindingsDAOFactory.class);

    private static WeakHashMap<Class<? extends IncomeBindingsDAOFactory>, WeakHashMap<DataSource, IncomeBindingsDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends IncomeBindingsDAOFactory>, WeakHashMap<DataSource, IncomeBindingsDAOFactory>>();

    protected IncomeBindingsDAOFactory() {
        super();
    }

    public static final synchronized <T extends IncomeBindingsDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource)
            throws InstantiationException, IllegalAccessException {

        // For example, after calls for (ImplA, ds1) and (ImplA, ds2) the map holds ImplA -> {ds1
        // -> f1, ds2 -> f2}, and a repeated (ImplA, ds1) returns f1 without running init again.
        WeakHashMap<DataSource, IncomeBindingsDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, IncomeBindingsDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            // The cast is unchecked, but it holds because only this method writes the map, and it
            // stores under each subclass key only instances that the subclass's own newInstance
            // created.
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

    public abstract IncomeBindingsDAO getIncomeBindingsDAO();

}
