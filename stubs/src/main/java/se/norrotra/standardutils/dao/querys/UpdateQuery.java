// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.querys;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * An INSERT, UPDATE or DELETE (or a whole script, when the connection allows multiple queries).
 */
public class UpdateQuery extends BaseQuery {

	public UpdateQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
	}

	public UpdateQuery(DataSource dataSource, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(dataSource.getConnection(), closeConnectionOnExit, sql);
	}

	/**
	 * Returns the number of rows affected.
	 */
	public int executeUpdate() throws SQLException {

		try {
			return statement.executeUpdate();
		} finally {
			close();
		}
	}

	/**
	 * Runs the update and hands the generated key to keyCollector; returns the number of rows affected.
	 */
	public int executeUpdate(IntegerKeyCollector keyCollector) throws SQLException {

		try {
			int count = statement.executeUpdate();

			try (ResultSet keys = statement.getGeneratedKeys()) {
				keyCollector.collect(keys);
			}
			return count;
		} finally {
			close();
		}
	}
}
