// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DBUtils {

	/**
	 * True when the current database of the data source has a table of that name.
	 */
	public static boolean tableExists(DataSource dataSource, String table) throws SQLException {

		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?")) {

			statement.setString(1, table);

			try (ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Closes the connection if there is one; an already closed connection and errors are ignored.
	 */
	public static void closeConnection(Connection connection) {

		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}
}
