/*
 * Reads and writes issue attachments in the attachments table. add and delete run on a Connection
 * the caller supplies, while both get methods take a new connection from the DataSource. Rows are
 * turned into Attachment objects by one AttachmentPopulator built from the UserHandler.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Attachment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.populators.AttachmentPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;

public class AttachmentDao extends BaseDAO{

	/**
	 * Shared by both get methods, so rows read by issue and by ID are built the same way.
	 */
	private AttachmentPopulator attachmentPopulator;
	
	public AttachmentDao(DataSource ds, UserHandler userHandler) {
		super(ds);
		this.attachmentPopulator = new AttachmentPopulator(userHandler);
	}
	
	
	
	/**
	 * Writes one row per attachment, taking the issue ID from each attachment itself. The user
	 * must be set. The author is stored twice: as a display name joined with one space (first name
	 * "Ada" and last name "Lovelace" give "Ada Lovelace") and as the user ID. An empty list
	 * inserts nothing.
	 */
	public void add(Connection connection, ArrayList<Attachment> attachments) throws SQLException {
		
		UpdateQuery query = null;						
		String sql = "INSERT INTO attachments VALUES (null,?,?,?,?,?,?,?,?)";
		
		for(Attachment attachment: attachments) {
			query = new UpdateQuery(connection,false,sql);
			query.setString(1, attachment.getFilename());
			query.setString(2, attachment.getContentType());
			query.setInt(3, attachment.getSize());
			query.setBlob(4, attachment.getBlob());
			query.setTimestamp(5, attachment.getRegistered());
			query.setInt(6, attachment.getIssueID());
			query.setString(7, attachment.getUser().getFirstname() + " " + attachment.getUser().getLastname());
			query.setInt(8,attachment.getUser().getUserID());
			query.executeUpdate();
		}
				
	}
	
	/**
	 * The SQL has no ORDER BY, so the database decides the order of the list.
	 */
	public ArrayList<Attachment> get(Issue issue) throws SQLException {
		
		String sql = "SELECT * FROM attachments WHERE issueID = ?";
		ArrayListQuery<Attachment> query = new ArrayListQuery<Attachment>(dataSource.getConnection(), true, sql ,this.attachmentPopulator);
		query.setInt(1, issue.getIssueID());		
		return query.executeQuery();
	
	}
	
	public Attachment get(int attachmentID) throws SQLException {
		String sql = "SELECT * FROM attachments WHERE attachmentID = ?";				
		ObjectQuery<Attachment> query = new ObjectQuery<Attachment>(dataSource.getConnection(), true, sql ,this.attachmentPopulator);
		query.setInt(1, attachmentID);
		return query.executeQuery();
	}

	/**
	 * Matches on the attachment ID only, so the attachment object needs nothing else set.
	 */
	public void delete(Connection connection, Attachment attachment) throws SQLException {

		String sql = "DELETE FROM attachments WHERE attachmentID = ?";
				
		UpdateQuery query = new UpdateQuery(connection,false,sql);
		query.setInt(1, attachment.getAttachmentID());
		query.executeUpdate();
		
	}
	
}
