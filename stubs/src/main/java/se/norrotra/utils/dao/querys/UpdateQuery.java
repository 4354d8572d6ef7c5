// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao.querys;

import java.sql.Connection;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.querys.IntegerKeyCollector;

/**
 * The older update query: executeUpdate() answers the generated key when there is one.
 */
public class UpdateQuery extends se.norrotra.standardutils.dao.querys.UpdateQuery {

	public UpdateQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
	}

	public void setNull(int index, int sqlType) throws SQLException {
		statement.setNull(index, sqlType);
	}

	/**
	 * Returns the generated key, or the number of rows affected when no key was generated.
	 */
	@Override
	public int executeUpdate() throws SQLException {

		IntegerKeyCollector keyCollector = new IntegerKeyCollector();
		int count = executeUpdate(keyCollector);

		return keyCollector.getKeyValue() != null ? keyCollector.getKeyValue() : count;
	}
}
