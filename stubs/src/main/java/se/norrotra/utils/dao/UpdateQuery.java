// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The oldest update query: as se.norrotra.utils.dao.querys.UpdateQuery, plus Blob values.
 */
public class UpdateQuery extends se.norrotra.utils.dao.querys.UpdateQuery {

	public UpdateQuery(Connection connection, boolean closeConnectionOnExit, String sql) throws SQLException {
		super(connection, closeConnectionOnExit, sql);
	}

	public void setBlob(int index, Blob value) throws SQLException {
		statement.setBlob(index, value);
	}
}
