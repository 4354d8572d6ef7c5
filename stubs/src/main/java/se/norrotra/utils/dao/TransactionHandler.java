// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.dao;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The older transaction handler, the same as the newer one.
 */
public class TransactionHandler extends se.norrotra.standardutils.dao.TransactionHandler {

	public TransactionHandler(DataSource dataSource) throws SQLException {
		super(dataSource);
	}
}
