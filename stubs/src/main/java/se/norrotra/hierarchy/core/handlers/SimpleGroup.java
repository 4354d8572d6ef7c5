// Stand-in for the framework's group, as the host configures it.
package se.norrotra.hierarchy.core.handlers;

import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.standardutils.xml.XMLUtils;

public class SimpleGroup implements Group {

	private final Integer groupID;
	private final String name;
	private final List<User> users;

	public SimpleGroup(Integer groupID, String name, List<User> users) {
		this.groupID = groupID;
		this.name = name;
		this.users = users;
	}

	@Override
	public Integer getGroupID() {
		return groupID;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<User> getUsers() {
		return users;
	}

	@Override
	public Element toXML(Document doc) {
		Element group = doc.createElement("group");
		group.appendChild(XMLUtils.createElement("groupID", groupID, doc));
		group.appendChild(XMLUtils.createElement("name", name, doc));
		return group;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Group && Objects.equals(groupID, ((Group) obj).getGroupID());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(groupID);
	}
}
