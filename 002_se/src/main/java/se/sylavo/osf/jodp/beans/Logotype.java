/*
 * Holds a logotype's identity, group link, dimensions, image blobs and a list of mapping strings,
 * and turns the identifying and mapping data into a <logotype> DOM element. The image blobs,
 * height and width stay in the bean and are not written by toXML. LogotypeGroup embeds this
 * element under its own <logotypes> list.
 */
package se.sylavo.osf.jodp.beans;

import java.io.Serializable;
import java.sql.Blob;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class Logotype implements Serializable {

	private Integer					logotypeID;
	private String					name;
	private String					filename;
	private Blob					logotype;
	private ArrayList<String>		logotypeMappings;
	private Integer					logotypeGroupID;
	private Double					height;
	private Double					width;
	private Blob					thumb;

	public void setLogotypeID(Integer logotypeID) {
		this.logotypeID = logotypeID;
	}

	public Integer getLogotypeID() {
		return logotypeID;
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

	public void setLogotype(Blob logotype) {
		this.logotype = logotype;
	}

	public Blob getLogotype() {
		return logotype;
	}

	public void setLogotypeMappings(ArrayList<String> logotypeMappings) {
		this.logotypeMappings = logotypeMappings;
	}

	public ArrayList<String> getLogotypeMappings() {
		return logotypeMappings;
	}

	public void setLogotypeGroupID(Integer logotypeGroupID) {
		this.logotypeGroupID = logotypeGroupID;
	}

	public Integer getLogotypeGroupID() {
		return logotypeGroupID;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getHeight() {
		return height;
	}

	public void setWidth(Double width) {
		this.width = width;
	}

	public Double getWidth() {
		return width;
	}

	public void setThumb(Blob thumb) {
		this.thumb = thumb;
	}

	public Blob getThumb() {
		return thumb;
	}

	public Node toXML(Document doc) {

		Element logotypeElement = doc.createElement("logotype");

		if (logotypeID != null) {
			logotypeElement.appendChild(XMLUtils.createElement("logotypeID", logotypeID.toString(), doc));
		}

		// The name goes into a CDATA section, while filename and the ids use plain text elements.
		if (name != null) {
			logotypeElement.appendChild(XMLUtils.createCDATAElement("name", name, doc));
		}

		if (filename != null) {
			logotypeElement.appendChild(XMLUtils.createElement("filename", filename, doc));
		}

		if (logotypeGroupID != null) {
			logotypeElement.appendChild(XMLUtils.createElement("logotypeGroupID", logotypeGroupID.toString(), doc));
		}

		// A non-null list always yields a <logotypeMappings> wrapper, even when empty, unlike
		// Category, which skips empty lists. Each string becomes its own
		// <logotypeMapping><value>…</value></logotypeMapping>, so a list of a and b gives two
		// entries in list order.
		if (logotypeMappings != null) {
			Element logotypeMappingsElement = doc.createElement("logotypeMappings");
			logotypeElement.appendChild(logotypeMappingsElement);

			// One variable is reused across the loop, but a fresh element is still created on
			// every pass.
			Element logotypeMappingElement;
			for (String mappingValue : logotypeMappings) {
				logotypeMappingElement = doc.createElement("logotypeMapping");
				logotypeMappingElement.appendChild(XMLUtils.createElement("value", mappingValue, doc));
				logotypeMappingsElement.appendChild(logotypeMappingElement);
			}
		}

		return logotypeElement;
	}
}
