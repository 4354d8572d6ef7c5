// Stand-in for the framework's user, written from the project's calls. Users are equal when their IDs are.
package se.norrotra.hierarchy.core.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.standardutils.xml.Elementable;
import se.norrotra.standardutils.xml.XMLUtils;

public abstract class User implements Elementable, Serializable {

	private static final long serialVersionUID = 1L;

	public abstract Integer getUserID();

	public abstract String getUsername();

	public abstract String getFirstname();

	public abstract String getLastname();

	public abstract String getEmail();

	public abstract boolean isAdmin();

	public abstract List<Group> getGroups();

	/** Extra elements that a subclass adds to the user's XML, or null. */
	public Element getAdditionalXMLAttributes(Document doc) {
		return null;
	}

	@Override
	public Element toXML(Document doc) {
		Element user = doc.createElement("user");
		user.appendChild(XMLUtils.createElement("userID", getUserID(), doc));
		user.appendChild(XMLUtils.createElement("username", getUsername(), doc));
		user.appendChild(XMLUtils.createElement("firstname", getFirstname(), doc));
		user.appendChild(XMLUtils.createElement("lastname", getLastname(), doc));
		user.appendChild(XMLUtils.createElement("email", getEmail(), doc));
		user.appendChild(XMLUtils.createElement("admin", isAdmin(), doc));
		Element groups = doc.createElement("groups");
		if (getGroups() != null) {
			for (Group group : getGroups()) {
				groups.appendChild(group.toXML(doc));
			}
		}
		user.appendChild(groups);
		Element additional = getAdditionalXMLAttributes(doc);
		if (additional != null) {
			user.appendChild(additional);
		}
		return user;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof User && Objects.equals(getUserID(), ((User) obj).getUserID());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getUserID());
	}

	@Override
	public String toString() {
		return getUsername() + " (" + getUserID() + ")";
	}
}
