// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The oldest boolean query, the same as se.norrotra.utils.dao.querys.BooleanQuery.
 */
public class BooleanQuery extends se.norrotra.utils.dao.querys.BooleanQuery {

	public BooleanQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
	}
}
