/*
 * Holds one text-input field of a template, together with how it is pre-filled: from a user
 * attribute, a category field or a component field. It also records whether the field is required
 * and keeps an optional list of values. Name and description are fixed at construction, and
 * everything else is set afterwards. toXML writes the field as a field element. equals and
 * hashCode compare only the name, so lookups treat two fields with the same name as the same field
 * even when their mappings, required flag or values differ.
 */
package se.sylavo.osf.jodp.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

/**
 * A text-input field of a template: name is the input's text:description and description its
 * default text. Two fields are equal when their names are, so a template holds each name once.
 */
public class Field implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private String				name;
	private String				description;
	/**
	 * The user attribute name that pre-fills the field, or null.
	 */
	private String				mapping;
	/**
	 * A categoryFieldID; null or 0 means no mapping.
	 */
	private Integer				categoryFieldMapping;
	private Integer				componentFieldMapping;
	private boolean				required;
	/**
	 * Null means no values element is written at all, while an empty list writes an empty values
	 * element.
	 */
	private ArrayList<String>	values;

	public Field(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	/**
	 * Same effect as setMapping(null).
	 */
	public void setMappingNull() {
		this.mapping = null;
	}

	public Integer getCategoryFieldMapping() {
		return categoryFieldMapping;
	}

	public void setCategoryFieldMapping(Integer categoryFieldMapping) {
		this.categoryFieldMapping = categoryFieldMapping;
	}

	public void setCategoryFieldMappingNull() {
		this.categoryFieldMapping = null;
	}

	public Integer getComponentFieldMapping() {
		return componentFieldMapping;
	}

	public void setComponentFieldMapping(Integer componentFieldMapping) {
		this.componentFieldMapping = componentFieldMapping;
	}

	public void setComponentFieldMappingNull() {
		this.componentFieldMapping = null;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	/**
	 * Null members are left out; required is always written and each value gets its own element.
	 */
	public Node toXML(Document doc) {

		Element fieldElement = doc.createElement("field");

		if (name != null) {
			fieldElement.appendChild(XMLUtils.createCDATAElement("name", name, doc));
		}

		if (description != null) {
			fieldElement.appendChild(XMLUtils.createCDATAElement("description", description, doc));
		}

		if (mapping != null) {
			fieldElement.appendChild(XMLUtils.createElement("mapping", mapping, doc));
		}

		if (categoryFieldMapping != null) {
			fieldElement.appendChild(XMLUtils.createElement("categoryFieldMapping", categoryFieldMapping.toString(), doc));
		}

		if (componentFieldMapping != null) {
			fieldElement.appendChild(XMLUtils.createElement("componentFieldMapping", componentFieldMapping.toString(), doc));
		}

		// Written even when false, so every field element carries a required child.
		fieldElement.appendChild(XMLUtils.createElement("required", Boolean.toString(required), doc));

		if (values != null) {

			Element valuesElement = doc.createElement("values");
			fieldElement.appendChild(valuesElement);

			for (String value : values) {
				valuesElement.appendChild(XMLUtils.createCDATAElement("value", value, doc));
			}
		}

		return fieldElement;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument or a non-Field gives false. Two fields whose names are both null count
		// as equal.
		return obj instanceof Field && (name == null ? ((Field) obj).name == null : name.equals(((Field) obj).name));
	}

	@Override
	public int hashCode() {
		// Matches equals: equal names give equal hashes, and a null name hashes to 0.
		return name == null ? 0 : name.hashCode();
	}
}
