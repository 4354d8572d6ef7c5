/*
 * Holds one attachment row, filled through the setters, and renders its metadata as an attachment
 * element with its children in a fixed order. The uploading user is nested only when set.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Blob;
import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.utils.xml.XMLUtils;

/**
 * A file attached to an issue. The blob is held in memory, so it can be read after the query that
 * loaded it has closed its connection.
 */
public class Attachment {

	private Integer attachmentID;
	private String filename;
	private String contentType;
	/**
	 * A primitive int, so a size that was never set is written as 0 rather than left out.
	 */
	private int size;
	private Blob blob;
	private Timestamp registered;
	private Integer issueID;
	private User user;

	public Integer getAttachmentID() {
		return attachmentID;
	}

	public void setAttachmentID(Integer attachmentID) {
		this.attachmentID = attachmentID;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Blob getBlob() {
		return blob;
	}

	public void setBlob(Blob blob) {
		this.blob = blob;
	}

	public Timestamp getRegistered() {
		return registered;
	}

	public void setRegistered(Timestamp registered) {
		this.registered = registered;
	}

	public Integer getIssueID() {
		return issueID;
	}

	public void setIssueID(Integer issueID) {
		this.issueID = issueID;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Everything but the blob, which only getFile sends.
	 */
	public Element toXML(Document doc) {
		Element attachment = doc.createElement("attachment");
		// Requires an attachmentID: toString on a null ID throws NullPointerException. Attachments
		// stay without an ID until IssueDao inserts them, so this must run only after they are
		// stored.
		attachment.appendChild(XMLUtils.createElement("attachmentID", this.attachmentID.toString(), doc));
		attachment.appendChild(XMLUtils.createElement("filename", this.filename, doc));
		attachment.appendChild(XMLUtils.createElement("contentType", this.contentType, doc));
		attachment.appendChild(XMLUtils.createElement("size", Integer.toString(this.size), doc));
		// String.valueOf writes the text "null" for a missing timestamp instead of throwing,
		// unlike the ID above.
		attachment.appendChild(XMLUtils.createElement("registered", String.valueOf(this.registered), doc));
		if (this.user != null) {
			attachment.appendChild(this.user.toXML(doc));
		}
		return attachment;
	}

	@Override
	public String toString() {
		// Only the filename, so a list of attachments prints as their names; prints "null" when no
		// filename is set.
		return this.filename;
	}
}
