// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

/**
 * One connection with auto-commit off; its queries share it until commit or abort closes it.
 */
public class TransactionHandler {

	private final Connection connection;
	private boolean closed;

	public TransactionHandler(DataSource dataSource) throws SQLException {

		connection = dataSource.getConnection();
		connection.setAutoCommit(false);
	}

	public UpdateQuery getUpdateQuery(String sql) throws SQLException {
		return new UpdateQuery(connection, false, sql);
	}

	public <T> ArrayListQuery<T> getArrayListQuery(String sql, BeanResultSetPopulator<? extends T> populator) throws SQLException {
		return new ArrayListQuery<T>(connection, false, sql, populator);
	}

	/**
	 * Commits and closes. If the commit fails, the handler stays open so that abort can roll back.
	 */
	public void commit() throws SQLException {

		connection.commit();
		closed = true;
		connection.close();
	}

	public boolean closed() {
		return closed;
	}

	/**
	 * Rolls back and closes; errors are swallowed, as this runs in finally blocks.
	 */
	public void abort() {

		closed = true;

		try {
			connection.rollback();
		} catch (SQLException e) {
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Aborts the handler unless it is null or already closed.
	 */
	public static void autoClose(TransactionHandler transactionHandler) {

		if (transactionHandler != null && !transactionHandler.closed()) {
			transactionHandler.abort();
		}
	}
}
