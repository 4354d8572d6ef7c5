/*
 * Describes a component field by id and name plus content, style, validation and form-type
 * strings, and renders part of it as a <componentField> DOM element. contentXML and styleXML are
 * reachable only through their accessors; toXML never writes them, so they never appear in its
 * output.
 */
package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class ComponentField {

	private Integer componentFieldID;
	private String name;
	private String contentXML;
	private String styleXML;
	private String validationType;
	private String adminFormType;
	private String userFormType;

	/**
	 * Sets only id and name; the other five strings stay null until their setters run, so toXML
	 * first emits just these two children.
	 */
	public ComponentField(Integer componentFieldID, String name) {
		this.componentFieldID = componentFieldID;
		this.name = name;
	}

	public ComponentField() {
	}

	public Integer getComponentFieldID() {
		return componentFieldID;
	}

	public void setComponentFieldID(Integer componentFieldID) {
		this.componentFieldID = componentFieldID;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getContentXML() {
		return contentXML;
	}

	public void setContentXML(String contentXML) {
		this.contentXML = contentXML;
	}

	public String getStyleXML() {
		return styleXML;
	}

	public void setStyleXML(String styleXML) {
		this.styleXML = styleXML;
	}

	public void setValidationType( String validationType ) {
		this.validationType = validationType;
	}

	public String getValidationType() {
		return this.validationType;
	}


	public void setAdminFormType( String adminFormType ) {
		this.adminFormType = adminFormType;
	}

	public String getAdminFormType() {
		return this.adminFormType;
	}


	public void setUserFormType( String userFormType ) {
		this.userFormType = userFormType;
	}

	public String getUserFormType() {
		return this.userFormType;
	}

	/**
	 * Children are appended in a fixed order (componentFieldID, name, validationType,
	 * adminFormType, userFormType), and each is skipped when null; with only name set to text the
	 * result is <componentField><name>text</name></componentField>.
	 */
	public Node toXML(Document doc) {

		Element componentElement = doc.createElement("componentField");

		if (this.componentFieldID != null) {
			componentElement.appendChild(XMLUtils.createElement("componentFieldID", this.componentFieldID.toString(), doc));
		}

		if (this.name != null) {
			componentElement.appendChild(XMLUtils.createElement("name", this.name, doc));
		}

		if (this.validationType != null) {
			componentElement.appendChild(XMLUtils.createElement("validationType", this.validationType, doc));
		}

		if (this.adminFormType != null) {
			componentElement.appendChild(XMLUtils.createElement("adminFormType", this.adminFormType, doc));
		}

		if (this.userFormType != null) {
			componentElement.appendChild(XMLUtils.createElement("userFormType", this.userFormType, doc));
		}

		return componentElement;
	}
}
