package se.norrotra.hierarchy.modules.issuetracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.utils.AccessUtils;
import se.norrotra.hierarchy.modules.issuetracker.beans.Component;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.PrivilegeGroups;
import se.norrotra.hierarchy.modules.issuetracker.beans.Status;
import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.hierarchy.modules.issuetracker.beans.Version;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssuePriority;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueType;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkReferenceType;
import se.norrotra.utils.xml.XMLUtils;
import se.norrotra.webutils.http.RequestUtils;
import se.norrotra.webutils.http.URIParser;

/**
 * Builds the issue tracker's page documents and the option lists in them, for both vintages of
 * IssuetrackerModule: the old URIParser is a URIParser and the foreground module descriptor a
 * ModuleDescriptor. Each list method gives its container element, empty for a null list.
 */
public class XmlUtility {

	private static final XmlUtility INSTANCE = new XmlUtility();

	private XmlUtility() {}

	public static XmlUtility getInstance() {
		return INSTANCE;
	}

	/**
	 * A document whose only child is the element document, holding the request info, the module,
	 * the user (none when anonymous) and the names of the privileges the user holds.
	 */
	public Document createDocument(HttpServletRequest req, URIParser uriParser, User user, ModuleDescriptor moduleDescriptor, Collection<PrivilegeGroups> privilegeGroups) {

		Document doc = XMLUtils.createDomDocument();

		Element document = doc.createElement("document");
		doc.appendChild(document);

		document.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		document.appendChild(moduleDescriptor.toXML(doc));

		if (user != null) {
			document.appendChild(user.toXML(doc));
		}

		Element privileges = doc.createElement("privileges");

		for (PrivilegeGroups privilege : privilegeGroups) {

			if (AccessUtils.checkAccess(user, privilege)) {
				privileges.appendChild(XMLUtils.createElement("privilege", privilege.getPrivilege().name(), doc));
			}
		}

		document.appendChild(privileges);

		return doc;
	}

	public Element getIssuePriorities(Document doc) {
		return getNames(doc, "priorities", "priority", IssuePriority.values());
	}

	public Element getIssueTypes(Document doc) {
		return getNames(doc, "types", "type", IssueType.values());
	}

	public Element getLinkReferenceTypes(Document doc) {
		return getNames(doc, "linkReferenceTypes", "linkReferenceType", LinkReferenceType.values());
	}

	/**
	 * The container element holding one element per constant, its name as text.
	 */
	private static Element getNames(Document doc, String listName, String name, Enum<?>[] constants) {
		Element list = doc.createElement(listName);
		for (Enum<?> constant : constants) {
			list.appendChild(XMLUtils.createElement(name, constant.name(), doc));
		}
		return list;
	}

	/**
	 * Every user the UserHandler knows.
	 */
	public Element getUsers(Document doc, UserHandler userHandler) throws SQLException {

		Element users = doc.createElement("users");

		for (User user : userHandler.getUsers(false)) {
			users.appendChild(user.toXML(doc));
		}
		return users;
	}

	public Element getComponents(Document doc, ArrayList<Component> componentList) {
		return getList(doc, "components", componentList, Component::toXML);
	}

	public Element getVersions(Document doc, ArrayList<Version> versionList) {
		return getList(doc, "versions", versionList, Version::toXML);
	}

	public Element getStatuses(Document doc, ArrayList<Status> statusList) {
		return getList(doc, "statuses", statusList, Status::toXML);
	}

	public Element getIssues(Document doc, ArrayList<Issue> issueList) {
		return getList(doc, "issues", issueList, Issue::toXML);
	}

	public Element getTransitions(Document doc, ArrayList<Transition> transitionList) {
		return getList(doc, "transitions", transitionList, Transition::toXML);
	}

	/**
	 * The container element holding each item's XML; empty for a null list.
	 */
	private static <T> Element getList(Document doc, String listName, ArrayList<T> items, BiFunction<T, Document, ? extends Node> toXML) {
		Element list = doc.createElement(listName);
		if (items != null) {
			for (T item : items) {
				list.appendChild(toXML.apply(item, doc));
			}
		}
		return list;
	}
}
