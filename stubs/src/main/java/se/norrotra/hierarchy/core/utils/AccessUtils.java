// Stand-in for the framework's access utilities, written from the project's calls. Admins get no implicit access.
package se.norrotra.hierarchy.core.utils;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.interfaces.AccessInterface;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.standardutils.xml.XMLUtils;

public class AccessUtils {

	public static boolean checkAccess(User user, AccessInterface access) {
		if (access == null) {
			return false;
		}
		if (user == null) {
			return access.allowsAnonymousAccess();
		}
		if (access.allowsUserAccess() || (user.isAdmin() && access.allowsAdminAccess())) {
			return true;
		}
		if (access.getAllowedUserIDs() != null && access.getAllowedUserIDs().contains(user.getUserID())) {
			return true;
		}
		if (access.getAllowedGroupIDs() != null && user.getGroups() != null) {
			for (Group group : user.getGroups()) {
				if (access.getAllowedGroupIDs().contains(group.getGroupID())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void appendAllowedGroupAndUserIDs(Document doc, Element target, AccessInterface access) {
		appendIDs(doc, target, "allowedGroupIDs", "groupID", access.getAllowedGroupIDs());
		appendIDs(doc, target, "allowedUserIDs", "userID", access.getAllowedUserIDs());
	}

	private static void appendIDs(Document doc, Element target, String listName, String name, Collection<Integer> ids) {
		if (ids != null) {
			Element list = doc.createElement(listName);
			for (Integer id : ids) {
				list.appendChild(XMLUtils.createElement(name, id, doc));
			}
			target.appendChild(list);
		}
	}
}
