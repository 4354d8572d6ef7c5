/*
 * Models a category of templates and serializes it, with its nested templates, mappings and
 * category fields, into a <category> DOM tree. toXML writes the scalar fields first and then calls
 * each list element's own toXML, placing the results under one wrapper element per list. The list
 * fields hold whatever ArrayList the constructor or setter was given, not a copy, so later changes
 * the caller makes to it appear in the next serialization.
 */
package se.sylavo.osf.jodp.beans;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class Category {

	private Integer			categoryID;
	private String			name;
	private String			description;
	/**
	 * Unlike the object fields, global and categoryIndex are primitives, so they are false and 0
	 * when never set rather than null.
	 */
	private boolean			global;
	/**
	 * categoryIndex is never written by toXML.
	 */
	private int				categoryIndex;

	private ArrayList<Template>			templates;
	private ArrayList<CategoryMapping>	mappings;
	private ArrayList<CategoryField>	categoryFields;

	public Category(Integer categoryID, String name, String description, boolean global, ArrayList<Template> templates) {
		this.categoryID = categoryID;
		this.name = name;
		this.description = description;
		this.global = global;
		this.templates = templates;
	}

	/**
	 * Leaves templates, mappings and categoryFields null, so toXML emits none of their wrapper
	 * elements until they are set.
	 */
	public Category(Integer categoryID, String name, String description, boolean global) {
		this.categoryID = categoryID;
		this.name = name;
		this.description = description;
		this.global = global;
	}

	public Category() {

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Template> getTemplates() {
		return templates;
	}

	public void setTemplates(ArrayList<Template> templates) {
		this.templates = templates;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}

	public void setCategoryIndex( int categoryIndex ) {
		this.categoryIndex = categoryIndex;
	}

	public int getCategoryIndex() {
		return this.categoryIndex;
	}

	public ArrayList<CategoryMapping> getMappings() {
		return mappings;
	}

	public void setMappings(ArrayList<CategoryMapping> mappings) {
		this.mappings = mappings;
	}

	public void setCategoryFields(ArrayList<CategoryField> categoryFields) {
		this.categoryFields = categoryFields;
	}

	public ArrayList<CategoryField> getCategoryFields() {
		return categoryFields;
	}

	public Node toXML(Document doc) {

		Element categoryElement = doc.createElement("category");

		if (categoryID != null) {
			categoryElement.appendChild(XMLUtils.createElement("categoryID", categoryID.toString(), doc));
		}

		if (name != null) {
			categoryElement.appendChild(XMLUtils.createElement("name", name, doc));
		}

		if (description != null) {
			categoryElement.appendChild(XMLUtils.createElement("description", description, doc));
		}

		// global is always written, as the text true or false, even when every other field is
		// unset.
		categoryElement.appendChild(XMLUtils.createElement("global", Boolean.toString(global), doc));

		// A wrapper is created only for a list that is both non-null and non-empty, so an empty
		// list produces no <templates> element at all rather than an empty one.
		if (templates != null && !templates.isEmpty()) {

			Element templatesElement = doc.createElement("templates");

			categoryElement.appendChild(templatesElement);

			for (Template template : templates) {

				templatesElement.appendChild(template.toXML(doc));
			}
		}

		if (mappings != null && !mappings.isEmpty()) {

			Element mappingsElement = doc.createElement("mappings");

			categoryElement.appendChild(mappingsElement);

			for (CategoryMapping categoryMapping : mappings) {

				mappingsElement.appendChild(categoryMapping.toXML(doc));
			}
		}

		// Each nested bean builds its element with the same doc, which keeps every node of the
		// tree in one document.
		if (categoryFields != null && !categoryFields.isEmpty()) {

			Element categoryFieldsElement = doc.createElement("categoryFields");

			categoryElement.appendChild(categoryFieldsElement);

			for (CategoryField categoryField : categoryFields) {

				categoryFieldsElement.appendChild(categoryField.toXML(doc));
			}
		}

		return categoryElement;
	}
}
