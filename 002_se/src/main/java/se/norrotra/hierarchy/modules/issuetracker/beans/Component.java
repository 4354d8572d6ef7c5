/*
 * An ID and name pair rendered as a component element, both in XmlUtility's components list and
 * inside an issue's components container.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.utils.xml.XMLUtils;

public class Component {

	private Integer componentID;
	private String name;

	public Integer getComponentID() {
		return componentID;
	}

	public void setComponentID(Integer componentID) {
		this.componentID = componentID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Element toXML(Document doc) {
		Element component = doc.createElement("component");
		// The componentID must be set, or toString throws NullPointerException.
		component.appendChild(XMLUtils.createElement("componentID", this.componentID.toString(), doc));
		component.appendChild(XMLUtils.createElement("name", this.name, doc));
		return component;
	}
}
