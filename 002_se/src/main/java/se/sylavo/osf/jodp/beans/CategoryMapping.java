/*
 * Pairs a mapping string with a value for one category and renders them as a <categoryMapping>
 * element, with mapping and value placed in CDATA sections.
 */
package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class CategoryMapping {

	private Integer	categoryMappingID;
	private Integer	categoryID;
	private String	mapping;
	private String	value;

	public CategoryMapping() {

	}

	public Integer getCategoryMappingID() {
		return categoryMappingID;
	}

	public void setCategoryMappingID(Integer categoryMappingID) {
		this.categoryMappingID = categoryMappingID;
	}

	public Integer getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Integer categoryID) {
		this.categoryID = categoryID;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * No field is null-checked here: categoryMappingID and categoryID must be set before calling,
	 * because toString on a null Integer throws NullPointerException. All four children are always
	 * emitted, in field order.
	 */
	public Node toXML(Document doc) {

		Element categoryMapping = doc.createElement("categoryMapping");

		categoryMapping.appendChild(XMLUtils.createElement("categoryMappingID", categoryMappingID.toString(), doc));

		categoryMapping.appendChild(XMLUtils.createElement("categoryID", categoryID.toString(), doc));
		
		categoryMapping.appendChild(XMLUtils.createCDATAElement("mapping", mapping, doc));
		
		categoryMapping.appendChild(XMLUtils.createCDATAElement("value", value, doc));
		
		return categoryMapping;
	}


}
