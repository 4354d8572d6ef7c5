/*
 * Stores and loads issue comments in the comments table, with each call taking its own connection
 * from the DataSource. Reads build Comment objects through a CommentPopulator. The list read by
 * issue then fills each comment's status through a StatusDao built on the same DataSource. Writes
 * copy fields from the Comment, and add also stores the author's ID and display name.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Comment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.populators.CommentPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;

/**
 * @table comments
 * @see se.norrotra.hierarchy.modules.issuetracker.beans.Comment
 */

public class CommentDao extends BaseDAO {

	private final CommentPopulator populator;
	/**
	 * Used only by get(Issue) to attach a status to each comment.
	 */
	private final StatusDao statusDao;
	
	public CommentDao(DataSource ds, UserHandler userHandler) {
		super(ds);
		this.statusDao = new StatusDao(ds);
		this.populator = new CommentPopulator(userHandler);
	}

	/**
	 * Returns the issue's comments oldest first by registered time. Each comment costs one extra
	 * status lookup: an issue with three comments runs one list query plus three StatusDao
	 * queries.
	 */
	public ArrayList<Comment> get(Issue issue) throws SQLException  {
		String sql = "SELECT * FROM comments WHERE issueID = ? ORDER BY registered ASC";
		ArrayListQuery<Comment> query = new ArrayListQuery<Comment>(this.dataSource.getConnection(), true, sql, this.populator);
		query.setInt(1, issue.getIssueID());
		ArrayList<Comment> comments = query.executeQuery();
		
		// A null result skips the status loop and is returned as it is.
		if(comments != null)
		{						
			for(Comment comment : comments)
			{
				comment.setStatus(this.statusDao.get(comment));
			}
						
			return comments;
		}
			
		return comments;
	}

	/**
	 * The comment's status and user must be set. The updated time is left null on insert. The value
	 * returned by executeUpdate is taken as the new comment ID.
	 */
	public void add(Comment comment) throws SQLException {
		// Column order: generated ID, content, registered, user ID, issue ID, status ID, updated,
		// and author name as first and last name joined by a space.
		String sql = "INSERT INTO comments VALUES (null,?,?,?,?,?,null,?)";
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(),true,sql);
		query.setString(1, comment.getContent());
		query.setTimestamp(2, comment.getRegistered());
		query.setInt(3, comment.getUser().getUserID());
		query.setInt(4, comment.getIssueID());
		query.setInt(5, comment.getStatus().getStatusID());
		query.setString(6, comment.getUser().getFirstname() + " " + comment.getUser().getLastname());
		comment.setCommentID(query.executeUpdate());	
	}
	
	/**
	 * Unlike get(Issue), this does not look up the comment's status.
	 */
	public Comment get(int commentID) throws SQLException {
		String sql = "SELECT * FROM comments WHERE commentID = ?";
		ObjectQuery<Comment> query = new ObjectQuery<Comment>(this.dataSource.getConnection(), true, sql, this.populator);
		query.setInt(1, commentID);		
		return query.executeQuery();

	}
	
	/**
	 * Rewrites only content, registered and updated. Author, issue and status stay as stored.
	 */
	public void update(Comment comment) throws SQLException {
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(),true,"UPDATE comments SET content = ?, registered = ?, updated = ? WHERE commentID = ?");
		query.setString(1,comment.getContent());
		query.setTimestamp(2, comment.getRegistered());
		query.setTimestamp(3, comment.getUpdated());
		query.setInt(4,comment.getCommentID());
		query.executeUpdate();
	}
	
	public void delete(Comment comment) throws SQLException {
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(),true,"DELETE FROM comments WHERE commentID = ?");
		query.setInt(1,comment.getCommentID());
		query.executeUpdate();
	}


	
}
