/*
 * Carries one comment's fields and renders them as a comment element. The content goes in a CDATA
 * element, while updated, status and user are appended only when they are set.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.utils.xml.XMLUtils;

/**
 * A comment on an issue, with the status the issue had when it was written.
 */
public class Comment {

	private Integer commentID;
	private String content;
	private Timestamp registered;
	private Timestamp updated;
	private Integer issueID;
	private Status status;
	private User user;

	public Integer getCommentID() {
		return commentID;
	}

	public void setCommentID(Integer commentID) {
		this.commentID = commentID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getRegistered() {
		return registered;
	}

	public void setRegistered(Timestamp registered) {
		this.registered = registered;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public void setUpdated(Timestamp updated) {
		this.updated = updated;
	}

	public Integer getIssueID() {
		return issueID;
	}

	public void setIssueID(Integer issueID) {
		this.issueID = issueID;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Element toXML(Document doc) {
		Element comment = doc.createElement("comment");
		// The commentID must be set, or toString throws NullPointerException.
		comment.appendChild(XMLUtils.createElement("commentID", this.commentID.toString(), doc));
		// CDATA carries the user-written text as it is, so its markup characters do not have to be
		// escaped.
		comment.appendChild(XMLUtils.createCDATAElement("content", this.content, doc));
		// Registered is always written, as the text "null" when unset; updated appears only once
		// the comment has a value there.
		comment.appendChild(XMLUtils.createElement("registered", String.valueOf(this.registered), doc));
		if (this.updated != null) {
			comment.appendChild(XMLUtils.createElement("updated", this.updated.toString(), doc));
		}
		if (this.status != null) {
			comment.appendChild(this.status.toXML(doc));
		}
		if (this.user != null) {
			comment.appendChild(this.user.toXML(doc));
		}
		return comment;
	}

	@Override
	public String toString() {
		// For example, ID 7 with content "Fixed" gives "[7] Fixed".
		return "[" + this.commentID + "] " + this.content;
	}
}
