/*
 * Pairs an issue status ID with its name. IssuePopulator fills it from the joined statusName
 * column, and XmlUtility lists statuses through toXML.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.utils.xml.XMLUtils;

public class Status {

	private Integer statusID;
	private String name;

	public Integer getStatusID() {
		return statusID;
	}

	public void setStatusID(Integer statusID) {
		this.statusID = statusID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * statusID must be set before this is called, because it is turned into text with toString.
	 */
	public Element toXML(Document doc) {
		Element status = doc.createElement("status");
		status.appendChild(XMLUtils.createElement("statusID", this.statusID.toString(), doc));
		status.appendChild(XMLUtils.createElement("name", this.name, doc));
		return status;
	}
}
