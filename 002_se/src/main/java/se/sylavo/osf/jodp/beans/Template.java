/*
 * Represents a template file with its category link, size, binary content, descriptive text, three
 * permission flags and an ordered set of fields. toXML serializes it as a <template> DOM tree,
 * which Category nests under <templates>: it writes the scalar values first, then calls each
 * Field's toXML under a <fields> wrapper. The blob itself is never written to XML; only its
 * recorded size is.
 */
package se.sylavo.osf.jodp.beans;

import java.io.Serializable;
import java.sql.Blob;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class Template implements Serializable {

	private static final long				serialVersionUID	= 1L;
	private Integer							templateID;
	private Integer							categoryID;
	private String							filename;
	private Long							size;
	private Blob							blob;
	private String							description;
	private String							name;
	private boolean							allowBackground;
	private boolean							allowIndentation;
	private boolean							allowLogoswitch;
	/**
	 * A LinkedHashSet keeps the fields in insertion order, so toXML writes them in the order they
	 * were added, and it drops duplicates as Field's equality defines them.
	 */
	private LinkedHashSet<Field>			fields;

	public Integer getTemplateID() {
		return templateID;
	}

	public void setTemplateID(Integer templateID) {
		this.templateID = templateID;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Blob getBlob() {
		return blob;
	}

	public void setBlob(Blob blob) {
		this.blob = blob;
	}

	public LinkedHashSet<Field> getFields() {
		return fields;
	}

	public void setFields(LinkedHashSet<Field> fields) {
		this.fields = fields;
	}

	public Integer getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Integer categoryID) {
		this.categoryID = categoryID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAllowBackground(boolean allowBackground) {
		this.allowBackground = allowBackground;
	}

	public boolean allowBackground() {
		return allowBackground;
	}

	public void setAllowIndentation(boolean allowIndentation) {
		this.allowIndentation = allowIndentation;
	}

	public boolean allowIndentation() {
		return allowIndentation;
	}

	public void setAllowLogoswitch(boolean allowLogoswitch) {
		this.allowLogoswitch = allowLogoswitch;
	}

	public boolean allowLogoswitch() {
		return allowLogoswitch;
	}

	public Node toXML(Document doc) {

		Element template = doc.createElement("template");

		if (this.templateID != null) {
			template.appendChild(XMLUtils.createElement("templateID", this.templateID.toString(), doc));
		}

		if (this.categoryID != null) {
			template.appendChild(XMLUtils.createElement("categoryID", this.categoryID.toString(), doc));
		}

		// Filename, description and name use CDATA sections; the ids and size are plain text.
		if (this.filename != null) {
			template.appendChild(XMLUtils.createCDATAElement("filename", this.filename, doc));
		}

		if (this.size != null) {
			template.appendChild(XMLUtils.createElement("size", this.size.toString(), doc));
		}

		if (this.description != null) {
			template.appendChild(XMLUtils.createCDATAElement("description", this.description, doc));
		}

		if (this.name != null) {
			template.appendChild(XMLUtils.createCDATAElement("name", this.name, doc));
		}

		// The three flags are always written as true or false, even for a template with no other
		// fields set.
		template.appendChild(XMLUtils.createElement("allowBackground", String.valueOf( this.allowBackground ), doc ));

		template.appendChild(XMLUtils.createElement("allowIndentation", String.valueOf( this.allowIndentation ), doc ));

		template.appendChild(XMLUtils.createElement("allowLogoswitch", String.valueOf( this.allowLogoswitch ), doc ));

		// As in Category, the <fields> wrapper appears only for a non-null, non-empty set.
		if (this.fields != null && !this.fields.isEmpty()) {

			Element fields = doc.createElement("fields");

			template.appendChild(fields);

			for (Field field : this.fields) {
				fields.appendChild(field.toXML(doc));
			}
		}

		return template;
	}

	@Override
	public String toString() {
		// String.valueOf and StringBuilder.append turn null into the text null, so a template
		// named Letter with id 7 prints Letter (7) and a blank bean prints null (null).
		return new StringBuilder(String.valueOf(getName())).append(" (").append(getTemplateID()).append(")").toString();
	}
}
