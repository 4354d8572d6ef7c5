/*
 * A comment attached to a user budget: the message, the added and updated timestamps, and the
 * users who posted and last edited it. Its fields are mapped to database columns, filled from web
 * requests and turned into XML by XMLGenerator according to the field annotations. UserBudget
 * keeps a list of these and writes each one into its comments element.
 */
package privilix.beans;

import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.standardutils.dao.annotations.DAOManaged;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.xml.Elementable;
import se.norrotra.standardutils.xml.XMLElement;
import se.norrotra.standardutils.xml.XMLGenerator;
import se.norrotra.webutils.annotations.WebPopulate;

@XMLElement
public class Comment implements Elementable {

	/**
	 * Maps to the "id" column and stays null until the comment has been stored.
	 */
	@DAOManaged(columnName = "id")
	@WebPopulate
	@XMLElement
	private Integer commentID;
	
	/**
	 * Holds the key of the owning user budget, read from the "fk_user_budget" column.
	 */
	@DAOManaged(columnName = "fk_user_budget")
	@WebPopulate
	@XMLElement
	private Integer budgetID;
	
	@DAOManaged
	@WebPopulate(required = true, maxLength = 16777216)	//TEXT (BLOB, TEXT) 	Max length: 65,535 characters
	@XMLElement														//MEDIUMTEXT (MEDIUMBLOB, MEDIUMTEXT) 	Max length: 16,777,215 characters
																	//LONGTEXT (LONGBLOB, LONGTEXT) 	
	private String message;
												//  Max length: 4,294,967,295 characters
	
	@DAOManaged
	@WebPopulate
	@XMLElement
	private Timestamp added;
	
	@DAOManaged
	@WebPopulate
	@XMLElement
	private Timestamp updated;
	
	/**
	 * The childName values keep the two User fields apart in the generated XML, as poster and
	 * editor.
	 */
	@DAOManaged
	@WebPopulate
	@XMLElement(childName = "poster")
	private User poster;

	@DAOManaged
	@WebPopulate
	@XMLElement(childName = "editor")
	private User editor;
	
	public Integer getCommentID() {
		return commentID;
	}

	public void setCommentID(Integer commentID) {
		this.commentID = commentID;
	}

	public Integer getBudgetID() {
		return budgetID;
	}

	public void setBudgetID(Integer budgetID) {
		this.budgetID = budgetID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String content) {
		this.message = content;
	}

	public Timestamp getAdded() {
		return added;
	}

	public void setAdded(Timestamp date) {
		this.added = date;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public void setUpdated(Timestamp date) {
		this.updated = date;
	}

	public User getPoster() {
		return poster;
	}

	public void setPoster(User user) {
		this.poster = user;
	}

	public User getEditor() {
		return editor;
	}

	public void setEditor(User user) {
		this.editor = user;
	}

	@Override
	public String toString() {

		// Returns null instead of a string when there is no message. Otherwise it passes the
		// message through StringUtils.substring with limit 30 and a "..." suffix, then appends "
		// (ID: n)" with the comment id.
		if (message != null) {

			return new StringBuilder(String.valueOf(StringUtils.substring(message, 30, "..."))).append(" (ID: ").append(commentID).append(")").toString();

		} else {

			return null;

		}
	}

	@Override
	public Element toXML(Document doc) {

		return XMLGenerator.toXML(this, doc);
	}


}
