/*
 * Holds a user attribute's ID, name and enabled flag, and writes them as a userAttribute XML
 * element built from the given document.
 */
package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

/**
 * A user attribute key that admins may offer for template field and category mappings; only
 * enabled ones are meant to be offered.
 */
public class UserAttribute {

	private Integer	userAttributeID;
	private String	name;
	private boolean	enabled;

	public Integer getUserAttributeID() {
		return userAttributeID;
	}

	public void setUserAttributeID(Integer userAttributeID) {
		this.userAttributeID = userAttributeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Builds the element in doc but does not attach it; the caller appends the returned node. The
	 * ID and name children are left out when null, while enabled is always written, as "true" or
	 * "false", since a primitive boolean has no unset state.
	 */
	public Node toXML(Document doc) {

		Element userAttributeElement = doc.createElement("userAttribute");

		if (userAttributeID != null) {
			userAttributeElement.appendChild(XMLUtils.createElement("userAttributeID", userAttributeID.toString(), doc));
		}

		if (name != null) {
			userAttributeElement.appendChild(XMLUtils.createElement("name", name, doc));
		}

		userAttributeElement.appendChild(XMLUtils.createElement("enabled", Boolean.toString(enabled), doc));

		return userAttributeElement;
	}
}
