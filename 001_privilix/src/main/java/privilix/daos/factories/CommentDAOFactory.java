/*
 * Keeps one initialized factory for each pair of concrete subclass and DataSource, and gives a
 * UserHandler to the factory when it is first built. getInstance first checks the map for the
 * subclass, then the entry for the DataSource. A miss creates the subclass by reflection, calls
 * init, and caches the result. getCommentDAO is then used on the returned factory.
 */
package privilix.daos.factories;

import privilix.daos.interfaces.CommentDAO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.handlers.UserHandler;

public abstract class CommentDAOFactory {

    private static Logger log = Logger.getLogger(CommentDAOFactory.class);

    private static WeakHashMap<Class<? extends CommentDAOFactory>, WeakHashMap<DataSource, CommentDAOFactory>> instanceTypeMap = new WeakHashMap<Class<? extends CommentDAOFactory>, WeakHashMap<DataSource, CommentDAOFactory>>();

    protected CommentDAOFactory() {
        super();
    }

    /**
     * The userHandler only matters on the first call for a given subclass and DataSource, because
     * cached factories keep the handler they were initialized with.
     */
    public static final synchronized <T extends CommentDAOFactory> T getInstance(
            Class<T> implementation, DataSource dataSource,
            UserHandler userHandler) throws InstantiationException,
    IllegalAccessException, SQLException, IOException {

        WeakHashMap<DataSource, CommentDAOFactory> dataSourceMap = instanceTypeMap
                .get(implementation);

        boolean addDSMap = false;

        if (dataSourceMap == null) {
            addDSMap = true;
            dataSourceMap = new WeakHashMap<DataSource, CommentDAOFactory>();
        }

        T daoFactory = null;

        if (!addDSMap) {
            daoFactory = (T) dataSourceMap.get(dataSource);
        }

        if (daoFactory == null) {
            daoFactory = implementation.newInstance();
            // init runs before the put, so if it throws SQLException or IOException nothing is
            // cached and the next call retries with a new instance.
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

    public abstract CommentDAO getCommentDAO();

}
