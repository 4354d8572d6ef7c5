/*
 * Maps one attachments row onto an Attachment bean, copying the file's bytes and resolving the
 * uploading user through the UserHandler given at construction.
 */
package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Attachment;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * The file's bytes are copied into memory, because the query closes its connection before the
 * file is sent.
 */
public class AttachmentPopulator implements BeanResultSetPopulator<Attachment> {

	/**
	 * Must not be null, since populate calls it for every row.
	 */
	private final UserHandler userHandler;

	public AttachmentPopulator(UserHandler userHandler) {
		this.userHandler = userHandler;
	}

	public Attachment populate(ResultSet rs) throws SQLException {
		Attachment attachment = new Attachment();
		attachment.setAttachmentID(rs.getInt("attachmentID"));
		attachment.setFilename(rs.getString("filename"));
		attachment.setContentType(rs.getString("contentType"));
		attachment.setSize(rs.getInt("size"));
		attachment.setBlob(new SerialBlob(rs.getBytes("data")));
		attachment.setRegistered(rs.getTimestamp("registered"));
		attachment.setIssueID(rs.getInt("issueID"));
		// One user lookup runs per row, so reading ten attachments makes ten calls to the
		// UserHandler.
		attachment.setUser(userHandler.getUser(rs.getInt("userID"), false));
		return attachment;
	}
}
