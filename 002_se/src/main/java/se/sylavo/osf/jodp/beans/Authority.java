/*
 * Holds an authority's code and name and renders them as an <authority> DOM element, with a child
 * element only for each value that is set, so a default-constructed instance serializes to an
 * empty <authority/> element.
 */
package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class Authority {
	private String authorityCode;
	private String authorityName;

	public Authority(String authorityCode, String authorityName) {
		this.authorityCode = authorityCode;
		this.authorityName = authorityName;
	}

	public Authority() {
	}

	public String getAuthorityCode() {
		return authorityCode;
	}

	public void setAuthorityCode(String authorityCode) {
		this.authorityCode = authorityCode;
	}

	public String getAuthorityName() {
		return authorityName;
	}

	public void setAuthorityName(String authorityName) {
		this.authorityName = authorityName;
	}

	/**
	 * The returned node is owned by doc, so it can only be appended into that same document; code
	 * comes before name when both are set.
	 */
	public Node toXML(Document doc) {

		Element authorityElement = doc.createElement("authority");

		if (authorityCode != null) {
			authorityElement.appendChild(XMLUtils.createElement("authorityCode", authorityCode, doc));
		}

		if (authorityName != null) {
			authorityElement.appendChild(XMLUtils.createElement("authorityName", authorityName, doc));
		}

		return authorityElement;
	}
}
