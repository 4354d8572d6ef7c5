package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Comment;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;

/**
 * Reads comment rows (the status is left to StatusDao) and the request parameter "content". The
 * modules build it with a null UserHandler and use only the request side.
 */
public class CommentPopulator implements BeanResultSetPopulator<Comment> {

	private final UserHandler userHandler;

	public CommentPopulator(UserHandler userHandler) {
		this.userHandler = userHandler;
	}

	public Comment populate(ResultSet rs) throws SQLException {
		Comment comment = new Comment();
		comment.setCommentID(rs.getInt("commentID"));
		comment.setContent(rs.getString("content"));
		comment.setRegistered(rs.getTimestamp("registered"));
		comment.setUpdated(rs.getTimestamp("updated"));
		comment.setIssueID(rs.getInt("issueID"));
		comment.setUser(userHandler.getUser(rs.getInt("userID"), false));
		return comment;
	}

	/**
	 * A new comment holding the content; an empty content is refused.
	 */
	public Comment populate(HttpServletRequest req) throws ValidationException {
		Comment comment = new Comment();
		comment.setContent(getContent(req));
		return comment;
	}

	/**
	 * Sets the content and stamps the comment as updated now; an empty content is refused.
	 */
	public Comment populate(Comment comment, HttpServletRequest req) throws ValidationException {
		comment.setContent(getContent(req));
		comment.setUpdated(new Timestamp(System.currentTimeMillis()));
		return comment;
	}

	private String getContent(HttpServletRequest req) throws ValidationException {

		String content = req.getParameter("content");

		if (StringUtils.isEmpty(content)) {
			throw new ValidationException(new ValidationError("content", ValidationErrorType.RequiredField));
		}
		return content;
	}
}
