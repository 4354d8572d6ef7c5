// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao.querys;

import java.sql.Connection;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * The older object query, the same as the newer one.
 */
public class ObjectQuery<T> extends se.norrotra.standardutils.dao.querys.ObjectQuery<T> {

	public ObjectQuery(Connection connection, boolean closeConnectionOnExit, String sql, BeanResultSetPopulator<? extends T> populator) throws SQLException {
		super(connection, closeConnectionOnExit, sql, populator);
	}
}
