// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.querys;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * A SELECT giving one bean per row.
 */
public class ArrayListQuery<T> extends BaseQuery {

	private final BeanResultSetPopulator<? extends T> populator;

	public ArrayListQuery(Connection connection, boolean closeConnectionOnExit, String sql, BeanResultSetPopulator<? extends T> populator) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
		this.populator = populator;
	}

	/**
	 * Returns the beans in row order, or null when there are no rows.
	 */
	public ArrayList<T> executeQuery() throws SQLException {

		try (ResultSet rs = statement.executeQuery()) {

			ArrayList<T> list = null;

			while (rs.next()) {
				if (list == null) {
					list = new ArrayList<T>();
				}
				list.add(populator.populate(rs));
			}
			return list;
		} finally {
			close();
		}
	}
}
