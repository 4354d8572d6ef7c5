/*
 * Holds one issue's side of a link: the other issue, the direction and the reference type. toXML
 * writes these as a link element, with the other issue shown by its ID and summary only.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.modules.issuetracker.enums.LinkDirection;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkReferenceType;
import se.norrotra.utils.xml.XMLUtils;

/**
 * A link between two issues, seen from one of them: issue is the other end.
 */
public class Link {

	private Issue issue;
	/**
	 * Has no getter and is read only by toXML, which writes the constant name, To or From.
	 */
	private LinkDirection linkDirection;
	private LinkReferenceType referenceType;

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	public void setLinkDirection(LinkDirection linkDirection) {
		this.linkDirection = linkDirection;
	}

	public LinkReferenceType getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(LinkReferenceType referenceType) {
		this.referenceType = referenceType;
	}

	/**
	 * linkDirection, referenceType and issue must all be set, and the issue must have an ID,
	 * because each is dereferenced. The linked issue's own XML is not nested, so its links and
	 * attachments are never written here.
	 */
	public Element toXML(Document doc) {
		Element link = doc.createElement("link");
		link.appendChild(XMLUtils.createElement("direction", this.linkDirection.toString(), doc));
		link.appendChild(XMLUtils.createElement("referenceType", this.referenceType.toString(), doc));
		link.appendChild(XMLUtils.createElement("issueID", this.issue.getIssueID().toString(), doc));
		link.appendChild(XMLUtils.createElement("summary", this.issue.getSummary(), doc));
		return link;
	}
}
