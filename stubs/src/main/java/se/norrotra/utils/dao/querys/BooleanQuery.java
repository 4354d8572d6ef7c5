// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao.querys;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.querys.BaseQuery;

/**
 * A SELECT that tells whether any row matches.
 */
public class BooleanQuery extends BaseQuery {

	public BooleanQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
	}

	/**
	 * True when there is at least one row.
	 */
	public boolean executeQuery() throws SQLException {

		try (ResultSet rs = statement.executeQuery()) {
			return rs.next();
		} finally {
			close();
		}
	}
}
