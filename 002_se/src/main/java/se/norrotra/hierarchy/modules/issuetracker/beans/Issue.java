package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssuePriority;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueType;
import se.norrotra.utils.xml.XMLUtils;

/**
 * An issue. The issueID is null until the issue is stored. A null status, assignee or list means
 * none; the lists are only loaded when the whole issue is.
 */
public class Issue {

	private Integer issueID;
	private String summary;
	private String description;
	private IssueType type;
	private IssuePriority priority;
	private Status status;
	private User reporter;
	private User assignee;
	private Timestamp registered;
	private Timestamp updated;
	private ArrayList<Attachment> attachments;
	private ArrayList<Comment> comments;
	private ArrayList<Component> components;
	private ArrayList<Version> affectedVersions;
	private ArrayList<Version> fixedVersions;
	private ArrayList<Link> links;

	public Integer getIssueID() {
		return issueID;
	}

	public void setIssueID(Integer issueID) {
		this.issueID = issueID;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IssueType getType() {
		return type;
	}

	public void setType(IssueType type) {
		this.type = type;
	}

	public IssuePriority getPriority() {
		return priority;
	}

	public void setPriority(IssuePriority priority) {
		this.priority = priority;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public User getReporter() {
		return reporter;
	}

	public void setReporter(User reporter) {
		this.reporter = reporter;
	}

	public User getAssignee() {
		return assignee;
	}

	public void setAssignee(User assignee) {
		this.assignee = assignee;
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

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Component> getComponents() {
		return components;
	}

	public void setComponents(ArrayList<Component> components) {
		this.components = components;
	}

	public ArrayList<Version> getAffectedVersions() {
		return affectedVersions;
	}

	public void setAffectedVersions(ArrayList<Version> affectedVersions) {
		this.affectedVersions = affectedVersions;
	}

	public ArrayList<Version> getFixedVersions() {
		return fixedVersions;
	}

	public void setFixedVersions(ArrayList<Version> fixedVersions) {
		this.fixedVersions = fixedVersions;
	}

	public ArrayList<Link> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<Link> links) {
		this.links = links;
	}

	/**
	 * Writes the fields that are set; each list that is set becomes a container element.
	 */
	public Element toXML(Document doc) {

		Element issue = doc.createElement("issue");
		issue.appendChild(XMLUtils.createElement("issueID", this.issueID.toString(), doc));
		issue.appendChild(XMLUtils.createCDATAElement("summary", this.summary, doc));
		if (this.description != null) {
			issue.appendChild(XMLUtils.createCDATAElement("description", this.description, doc));
		}
		issue.appendChild(XMLUtils.createElement("type", this.type.toString(), doc));
		issue.appendChild(XMLUtils.createElement("priority", this.priority.toString(), doc));
		if (this.status != null) {
			issue.appendChild(this.status.toXML(doc));
		}
		if (this.reporter != null) {
			Element reporter = doc.createElement("reporter");
			reporter.appendChild(this.reporter.toXML(doc));
			issue.appendChild(reporter);
		}
		if (this.assignee != null) {
			Element assignee = doc.createElement("assignee");
			assignee.appendChild(this.assignee.toXML(doc));
			issue.appendChild(assignee);
		}
		issue.appendChild(XMLUtils.createElement("registered", String.valueOf(this.registered), doc));
		if (this.updated != null) {
			issue.appendChild(XMLUtils.createElement("updated", this.updated.toString(), doc));
		}
		if (this.components != null) {
			Element components = doc.createElement("components");
			for (Component component : this.components) {
				components.appendChild(component.toXML(doc));
			}
			issue.appendChild(components);
		}
		if (this.affectedVersions != null) {
			Element versions = doc.createElement("affectedVersions");
			for (Version version : this.affectedVersions) {
				versions.appendChild(version.toXML(doc));
			}
			issue.appendChild(versions);
		}
		if (this.fixedVersions != null) {
			Element versions = doc.createElement("fixedVersions");
			for (Version version : this.fixedVersions) {
				versions.appendChild(version.toXML(doc));
			}
			issue.appendChild(versions);
		}
		if (this.links != null) {
			Element links = doc.createElement("links");
			for (Link link : this.links) {
				links.appendChild(link.toXML(doc));
			}
			issue.appendChild(links);
		}
		if (this.attachments != null) {
			Element attachments = doc.createElement("attachments");
			for (Attachment attachment : this.attachments) {
				attachments.appendChild(attachment.toXML(doc));
			}
			issue.appendChild(attachments);
		}
		if (this.comments != null) {
			Element comments = doc.createElement("comments");
			for (Comment comment : this.comments) {
				comments.appendChild(comment.toXML(doc));
			}
			issue.appendChild(comments);
		}

		return issue;
	}

	@Override
	public String toString() {
		return "[" + this.issueID + "] " + this.summary;
	}
}
