// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.querys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A prepared statement on a connection. After execution the statement is closed, and the
 * connection too when closeConnectionOnExit is set. It never commits.
 */
public abstract class BaseQuery {

	protected final Connection connection;
	protected final boolean closeConnectionOnExit;
	protected final PreparedStatement statement;

	protected BaseQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {

		this.connection = connection;
		this.closeConnectionOnExit = closeConnectionOnExit;

		try {
			this.statement = connection.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
		} catch (SQLException e) {
			if (closeConnectionOnExit) {
				connection.close();
			}
			throw e;
		}
	}

	public void setString(int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		statement.setInt(index, value);
	}

	public void setLong(int index, long value) throws SQLException {
		statement.setLong(index, value);
	}

	public void setBoolean(int index, boolean value) throws SQLException {
		statement.setBoolean(index, value);
	}

	public void setFloat(int index, float value) throws SQLException {
		statement.setFloat(index, value);
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		statement.setTimestamp(index, value);
	}

	/**
	 * A null value is written as SQL NULL.
	 */
	public void setObject(int index, Object value) throws SQLException {

		if (value == null) {
			statement.setNull(index, Types.NULL);
		} else {
			statement.setObject(index, value);
		}
	}

	protected void close() throws SQLException {

		try {
			statement.close();
		} finally {
			if (closeConnectionOnExit) {
				connection.close();
			}
		}
	}
}
