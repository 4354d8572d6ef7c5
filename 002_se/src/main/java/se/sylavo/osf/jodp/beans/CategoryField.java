package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

/**
 * A constant text of a category, such as an address; template fields mapped to it are filled with
 * its value. A name occurs once per category.
 */
public class CategoryField {

	private Integer	categoryFieldID;
	private Integer	categoryID;
	private String	name;
	private String	value;

	public Integer getCategoryFieldID() {
		return categoryFieldID;
	}

	public void setCategoryFieldID(Integer categoryFieldID) {
		this.categoryFieldID = categoryFieldID;
	}

	public Integer getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Integer categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Writes the two IDs, name and value in that order, skipping any that are null.
	 */
	public Node toXML(Document doc) {

		Element categoryFieldElement = doc.createElement("categoryField");

		if (categoryFieldID != null) {
			categoryFieldElement.appendChild(XMLUtils.createElement("categoryFieldID", categoryFieldID.toString(), doc));
		}

		if (categoryID != null) {
			categoryFieldElement.appendChild(XMLUtils.createElement("categoryID", categoryID.toString(), doc));
		}

		if (name != null) {
			categoryFieldElement.appendChild(XMLUtils.createCDATAElement("name", name, doc));
		}

		if (value != null) {
			categoryFieldElement.appendChild(XMLUtils.createCDATAElement("value", value, doc));
		}

		return categoryFieldElement;
	}
}
