// Stand-in for the framework's group, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;

public interface Group {

	Integer getGroupID();

	String getName();

	/** The group's members, or null when they were not loaded. */
	List<User> getUsers();

	Element toXML(Document doc);
}
