/*
 * Adapts Comment to the TypePopulator contract by turning a string value into a stored Comment.
 * validateFormat accepts only integer strings. getValue parses such a string as the comment id and
 * loads the comment through the MySQL comment DAO, which it builds on each call from the held data
 * source and user handler.
 */
package privilix.populators;

import privilix.beans.Comment;
import privilix.daos.factories.CommentDAOFactory;
import privilix.daos.mysql.factories.MySQLCommentDAOFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.populators.TypePopulator;

public class CommentPopulator implements TypePopulator<Comment> {

	private final DataSource dataSource;
	private final UserHandler userHandler;

	public CommentPopulator(DataSource dataSource, UserHandler userHandler) {
		this.dataSource = dataSource;
		this.userHandler = userHandler;
	}

	/**
	 * Ignores size and returns a new empty list.
	 */
	public List<Comment> getList(int size) {
		return new ArrayList<Comment>();
	}

	public String getPopulatorID() {
		return null;
	}

	public Class<? extends Comment> getType() {
		return Comment.class;
	}

	/**
	 * Any checked failure, and a NumberFormatException for non-integer input, is rethrown wrapped
	 * in a RuntimeException; calling validateFormat first avoids the parse failure.
	 */
	public Comment getValue(String value) {
		try {
			return CommentDAOFactory.getInstance(MySQLCommentDAOFactory.class, dataSource, userHandler).getCommentDAO().getComment(new Integer(value));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean validateFormat(String value) {
		return NumberUtils.isInt(value);
	}
}
