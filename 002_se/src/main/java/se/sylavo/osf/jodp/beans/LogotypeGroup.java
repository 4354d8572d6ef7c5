/*
 * Groups logotypes with their settings and serializes the whole group as one <logotypeGroup> DOM
 * tree, calling toXML on each Logotype and LogotypeGroupSetting. Both lists are stored by
 * reference, exactly as passed to the setters.
 */
package se.sylavo.osf.jodp.beans;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.utils.xml.XMLUtils;

public class LogotypeGroup {

	private Integer							logotypeGroupID;
	private String							name;
	private String							description;
	private ArrayList<Logotype>				logotypes;
	private ArrayList<LogotypeGroupSetting>	logotypeGroupSettings;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLogotypes(ArrayList<Logotype> logotypes) {
		this.logotypes = logotypes;
	}

	public ArrayList<Logotype> getLogotypes() {
		return logotypes;
	}

	public void setLogotypeGroupSettings(ArrayList<LogotypeGroupSetting> logotypeGroupSettings) {
		this.logotypeGroupSettings = logotypeGroupSettings;
	}

	public ArrayList<LogotypeGroupSetting> getLogotypeGroupSettings() {
		return logotypeGroupSettings;
	}

	public Node toXML(Document doc) {

		Element logotypeGroupElement = doc.createElement("logotypeGroup");

		if (logotypeGroupID != null) {
			logotypeGroupElement.appendChild(XMLUtils.createElement("logotypeGroupID", logotypeGroupID.toString(), doc));
		}

		if (name != null) {
			logotypeGroupElement.appendChild(XMLUtils.createElement("name", name, doc));
		}

		if (description != null) {
			logotypeGroupElement.appendChild(XMLUtils.createElement("description", description, doc));
		}

		// Children are built into the <logotypes> wrapper before it is attached, which gives the
		// same tree as attaching it first. A non-null but empty list still produces an empty
		// <logotypes/> element, and a null list produces none.
		if (logotypes != null) {

			Element logotypesElement = doc.createElement("logotypes");

			// Every list entry must be non-null, since toXML is called on each one.
			for (Logotype logotype : logotypes) {
				logotypesElement.appendChild(logotype.toXML(doc));
			}

			logotypeGroupElement.appendChild(logotypesElement);
		}

		// Settings follow the logotypes under the same null and empty rules, so the child order is
		// id, name, description, logotypes, settings.
		if (logotypeGroupSettings != null) {

			Element settingsElement = doc.createElement("logotypeGroupSettings");

			for (LogotypeGroupSetting logotypeGroupSetting : logotypeGroupSettings) {
				settingsElement.appendChild(logotypeGroupSetting.toXML(doc));
			}

			logotypeGroupElement.appendChild(settingsElement);
		}

		return logotypeGroupElement;
	}
}
