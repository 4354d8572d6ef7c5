// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.querys;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * A SELECT giving one map entry per row.
 */
public class HashMapQuery<K, V> extends BaseQuery {

	private final BeanResultSetPopulator<? extends Map.Entry<K, V>> populator;

	public HashMapQuery(Connection connection, boolean closeConnectionOnExit, String sql, BeanResultSetPopulator<? extends Map.Entry<K, V>> populator) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
		this.populator = populator;
	}

	/**
	 * Returns the entries as a map, or null when there are no rows.
	 */
	public HashMap<K, V> executeQuery() throws SQLException {

		try (ResultSet rs = statement.executeQuery()) {

			HashMap<K, V> map = null;

			while (rs.next()) {
				if (map == null) {
					map = new HashMap<K, V>();
				}
				Map.Entry<K, V> entry = populator.populate(rs);
				map.put(entry.getKey(), entry.getValue());
			}
			return map;
		} finally {
			close();
		}
	}
}
