package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.utils.xml.XMLUtils;

/**
 * One status change of an issue. The statuses and the transition are kept by name, as they were
 * when the change was made, and the user's name is kept as text beside the user.
 */
public class IssueAudit {

	private Integer auditID;
	private Timestamp registered;
	private Integer issueID;
	private User user;
	private String toStatus;
	private String fromStatus;
	private String transition;
	private String poster;

	public void setAuditID(Integer auditID) {
		this.auditID = auditID;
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

	public String getToStatus() {
		return toStatus;
	}

	public void setToStatus(String toStatus) {
		this.toStatus = toStatus;
	}

	public String getFromStatus() {
		return fromStatus;
	}

	public void setFromStatus(String fromStatus) {
		this.fromStatus = fromStatus;
	}

	public String getTransition() {
		return transition;
	}

	public void setTransition(String transition) {
		this.transition = transition;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * The stored names only, with no nested user element. fromStatus is left out for the initial
	 * transition.
	 */
	public Element toXMLLight(Document doc) {
		Element audit = doc.createElement("audit");
		audit.appendChild(XMLUtils.createElement("auditID", this.auditID.toString(), doc));
		audit.appendChild(XMLUtils.createElement("registered", String.valueOf(this.registered), doc));
		if (this.fromStatus != null) {
			audit.appendChild(XMLUtils.createElement("fromStatus", this.fromStatus, doc));
		}
		audit.appendChild(XMLUtils.createElement("toStatus", this.toStatus, doc));
		audit.appendChild(XMLUtils.createElement("transition", this.transition, doc));
		audit.appendChild(XMLUtils.createElement("poster", this.poster, doc));
		return audit;
	}
}
