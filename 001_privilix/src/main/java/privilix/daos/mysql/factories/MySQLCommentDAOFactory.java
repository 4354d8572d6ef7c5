/*
 * Builds a MySQL comment DAO from a data source and user handler, without any schema check.
 * getCommentDAO returns null until init has run.
 */
package privilix.daos.mysql.factories;

import privilix.daos.factories.CommentDAOFactory;
import privilix.daos.interfaces.CommentDAO;
import privilix.daos.mysql.MySQLCommentDAO;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.handlers.UserHandler;

public class MySQLCommentDAOFactory extends CommentDAOFactory{

	private MySQLCommentDAO commentDAO;
	
	@Override
	public CommentDAO getCommentDAO() {
		return commentDAO;
	}

	@Override
	public void init(DataSource dataSource, UserHandler userHandler)
			throws SQLException, IOException, InstantiationException,
			IllegalAccessException {
		// Each call replaces the DAO built by the previous call.
		this.commentDAO = new MySQLCommentDAO(dataSource, userHandler);
		
	}

}
