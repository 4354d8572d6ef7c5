/*
 * Stores one name/value setting tied to a logotype group through logotypeGroupID and renders it as
 * a <logotypeGroupSetting> element, which LogotypeGroup.toXML nests in its settings list.
 */
package se.sylavo.osf.jodp.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class LogotypeGroupSetting {

	private Integer	logotypeGroupSettingID;
	private Integer	logotypeGroupID;
	private String	name;
	private String	value;

	public Integer getLogotypeGroupSettingID() {
		return logotypeGroupSettingID;
	}

	public void setLogotypeGroupSettingID(Integer logotypeGroupSettingID) {
		this.logotypeGroupSettingID = logotypeGroupSettingID;
	}

	public Integer getLogotypeGroupID() {
		return logotypeGroupID;
	}

	public void setLogotypeGroupID(Integer logotypeGroupID) {
		this.logotypeGroupID = logotypeGroupID;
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
	 * Each of the four fields becomes a plain-text child only when non-null, in the order setting
	 * id, group id, name, value. A setting with name color, value red and no ids yields just
	 * <name>color</name><value>red</value>.
	 */
	public Node toXML(Document doc) {

		Element logotypeGroupSettingElement = doc.createElement("logotypeGroupSetting");

		// The Integer ids are turned into decimal text with toString.
		if (logotypeGroupSettingID != null) {
			logotypeGroupSettingElement.appendChild(XMLUtils.createElement("logotypeGroupSettingID", logotypeGroupSettingID.toString(), doc));
		}

		if (logotypeGroupID != null) {
			logotypeGroupSettingElement.appendChild(XMLUtils.createElement("logotypeGroupID", logotypeGroupID.toString(), doc));
		}

		if (name != null) {
			logotypeGroupSettingElement.appendChild(XMLUtils.createElement("name", name, doc));
		}

		if (value != null) {
			logotypeGroupSettingElement.appendChild(XMLUtils.createElement("value", value, doc));
		}

		return logotypeGroupSettingElement;
	}
}
