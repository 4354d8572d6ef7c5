/*
 * Holds an issue with its related lists, filled through the setters, and renders the whole issue
 * as one issue element. toXML writes the scalar fields in a fixed order and nests status, reporter
 * and assignee when they are set. It then passes each list to appendList, so a null list produces
 * no element while an empty list produces an empty container.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.function.BiFunction;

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
	/**
	 * On update, IssueDao inserts only the entries whose attachmentID is null; entries that
	 * already have an ID are left as stored.
	 */
	private ArrayList<Attachment> attachments;
	/**
	 * This list has a setter but no getter, so outside code reaches it only through toXML.
	 */
	private ArrayList<Comment> comments;
	private ArrayList<Component> components;
	private ArrayList<Version> affectedVersions;
	private ArrayList<Version> fixedVersions;
	/**
	 * Once loaded by IssueDao.setRelations, this holds the links in both directions. It is null
	 * rather than empty when there are none, so no links element is written.
	 */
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
		// The issueID, type and priority must all be set, because toString on any of them throws
		// NullPointerException. An issue that has not yet been stored cannot be rendered.
		issue.appendChild(XMLUtils.createElement("issueID", this.issueID.toString(), doc));
		// Summary is always written, in CDATA; description is written only when it is not null.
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
			// Reporter and assignee are each wrapped in their own element, so the two nested user
			// elements can be told apart.
			Element reporter = doc.createElement("reporter");
			reporter.appendChild(this.reporter.toXML(doc));
			issue.appendChild(reporter);
		}
		if (this.assignee != null) {
			Element assignee = doc.createElement("assignee");
			assignee.appendChild(this.assignee.toXML(doc));
			issue.appendChild(assignee);
		}
		// Written even when unset, as the text "null" produced by String.valueOf.
		issue.appendChild(XMLUtils.createElement("registered", String.valueOf(this.registered), doc));
		if (this.updated != null) {
			issue.appendChild(XMLUtils.createElement("updated", this.updated.toString(), doc));
		}
		// The containers follow this order: components, affected versions, fixed versions, links,
		// attachments, comments. For example, components = [] and links = null give an empty
		// components element and no links element.
		appendList(issue, "components", this.components, Component::toXML, doc);
		appendList(issue, "affectedVersions", this.affectedVersions, Version::toXML, doc);
		appendList(issue, "fixedVersions", this.fixedVersions, Version::toXML, doc);
		appendList(issue, "links", this.links, Link::toXML, doc);
		appendList(issue, "attachments", this.attachments, Attachment::toXML, doc);
		appendList(issue, "comments", this.comments, Comment::toXML, doc);

		return issue;
	}

	/**
	 * Appends a container element holding each item's XML, unless the list is null.
	 */
	private static <T> void appendList(Element issue, String name, ArrayList<T> items, BiFunction<T, Document, Element> toXML, Document doc) {
		// A null list means not loaded, so nothing is written; an empty list still yields its
		// container.
		if (items != null) {
			Element list = doc.createElement(name);
			for (T item : items) {
				list.appendChild(toXML.apply(item, doc));
			}
			issue.appendChild(list);
		}
	}

	@Override
	public String toString() {
		// For example, "[12] Crash on save"; before the issue is stored, the ID shows as "[null]".
		return "[" + this.issueID + "] " + this.summary;
	}
}
