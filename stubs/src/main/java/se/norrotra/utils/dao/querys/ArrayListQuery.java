// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao.querys;

import java.sql.Connection;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * The older list query, the same as the newer one (null for no rows).
 */
public class ArrayListQuery<T> extends se.norrotra.standardutils.dao.querys.ArrayListQuery<T> {

	public ArrayListQuery(Connection connection, boolean closeConnectionOnExit, String sql, BeanResultSetPopulator<? extends T> populator) throws SQLException {
		super(connection, closeConnectionOnExit, sql, populator);
	}
}
