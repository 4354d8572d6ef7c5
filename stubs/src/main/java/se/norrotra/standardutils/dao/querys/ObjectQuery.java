// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.querys;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * A SELECT giving one bean.
 */
public class ObjectQuery<T> extends BaseQuery {

	private final BeanResultSetPopulator<? extends T> populator;

	public ObjectQuery(Connection connection, boolean closeConnectionOnExit, String sql, BeanResultSetPopulator<? extends T> populator) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
		this.populator = populator;
	}

	/**
	 * Returns the bean of the first row, or null when there are no rows.
	 */
	public T executeQuery() throws SQLException {

		try (ResultSet rs = statement.executeQuery()) {
			return rs.next() ? populator.populate(rs) : null;
		} finally {
			close();
		}
	}
}
