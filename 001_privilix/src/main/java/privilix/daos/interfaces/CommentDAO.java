/*
 * Declares comment storage for a user budget. Bulk read and add work through a caller's Connection
 * or TransactionHandler, while single comments are added, updated, fetched by Integer id and
 * deleted without one.
 */
package privilix.daos.interfaces;

import privilix.beans.Comment;
import privilix.beans.UserBudget;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import se.norrotra.standardutils.dao.TransactionHandler;

public interface CommentDAO {

	public Collection<Comment> getComments(Connection connection, UserBudget userBudget) throws SQLException;

	public void addComments(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException;

	public void addComment(Comment comment) throws SQLException;

	public void updateComment(Comment comment) throws SQLException;

	public Comment getComment(Integer id) throws SQLException;

	public void deleteComment(Comment comment) throws SQLException;
	
}
