/*
 * Holds a version's ID and name, treats two versions as equal when their IDs match, and writes
 * both fields as a "version" XML element.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.utils.xml.XMLUtils;

public class Version {
	
	private Integer versionID;
	private String name;
		
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersionID() {
		return versionID;
	}

	public void setVersionID(Integer id) {
		this.versionID = id;
	}

	@Override
	public boolean equals(Object obj) {
		// obj must be a non-null Version, because it is cast and dereferenced unchecked. Two
		// versions whose IDs are both null count as equal.
		Integer otherID = ((Version)obj).getVersionID();
		return this.versionID == null ? otherID == null : this.versionID.equals(otherID);
	}

	public Element toXML(Document doc) {
		Element version = doc.createElement("version");
		// versionID must be set, or toString throws.
		version.appendChild(XMLUtils.createElement("versionID", this.versionID.toString(),doc));
		version.appendChild(XMLUtils.createElement("name", this.name,doc));
		return version;
	}
	
}
