/*
 * Carries a background image record (numeric id, display name, file name and two SQL Blob image
 * payloads) and exposes it as a <background> DOM element. Only the id, name and filename reach the
 * XML; toXML never writes the orgImage and thumbImage blobs.
 */
package se.sylavo.osf.jodp.beans;

import java.io.Serializable;
import java.sql.Blob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class Background implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer backgroundID;
	private String name;
	private String filename;
	private Blob orgImage;
	private Blob thumbImage;

	/**
	 * Goes through setName, so the two-argument constructor and the setter assign the name the
	 * same way.
	 */
	public Background(Integer backgroundID, String name) {
		this.backgroundID = backgroundID;

		this.setName(name);
	}

	public Background() {

	}

	public Integer getBackgroundID() {
		return backgroundID;
	}

	public void setBackgroundID(Integer backgroundID) {
		this.backgroundID = backgroundID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setOrgImage(Blob orgImage) {
		this.orgImage = orgImage;
	}

	public Blob getOrgImage() {
		return orgImage;
	}

	public void setThumbImage(Blob thumbImage) {
		this.thumbImage = thumbImage;
	}

	public Blob getThumbImage() {
		return thumbImage;
	}

	/**
	 * Each child is added only when its field is non-null, in the order backgroundID, name,
	 * filename; an id of 12 becomes the text 12 through Integer.toString.
	 */
	public Node toXML(Document doc) {

		Element backgroundElement = doc.createElement("background");

		if (this.backgroundID != null) {
			backgroundElement.appendChild(XMLUtils.createElement("backgroundID", this.backgroundID.toString(), doc));
		}

		if (this.name != null) {
			backgroundElement.appendChild(XMLUtils.createElement("name", this.name, doc));
		}

		if (this.filename != null) {
			backgroundElement.appendChild(XMLUtils.createElement("filename", this.filename, doc));
		}

		return backgroundElement;
	}

}
