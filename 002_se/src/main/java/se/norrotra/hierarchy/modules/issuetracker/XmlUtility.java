package se.norrotra.hierarchy.modules.issuetracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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

		Element priorities = doc.createElement("priorities");

		for (IssuePriority priority : IssuePriority.values()) {
			priorities.appendChild(XMLUtils.createElement("priority", priority.name(), doc));
		}
		return priorities;
	}

	public Element getIssueTypes(Document doc) {

		Element types = doc.createElement("types");

		for (IssueType type : IssueType.values()) {
			types.appendChild(XMLUtils.createElement("type", type.name(), doc));
		}
		return types;
	}

	public Element getLinkReferenceTypes(Document doc) {

		Element types = doc.createElement("linkReferenceTypes");

		for (LinkReferenceType type : LinkReferenceType.values()) {
			types.appendChild(XMLUtils.createElement("linkReferenceType", type.name(), doc));
		}
		return types;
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

		Element components = doc.createElement("components");

		if (componentList != null) {
			for (Component component : componentList) {
				components.appendChild(component.toXML(doc));
			}
		}
		return components;
	}

	public Element getVersions(Document doc, ArrayList<Version> versionList) {

		Element versions = doc.createElement("versions");

		if (versionList != null) {
			for (Version version : versionList) {
				versions.appendChild(version.toXML(doc));
			}
		}
		return versions;
	}

	public Element getStatuses(Document doc, ArrayList<Status> statusList) {

		Element statuses = doc.createElement("statuses");

		if (statusList != null) {
			for (Status status : statusList) {
				statuses.appendChild(status.toXML(doc));
			}
		}
		return statuses;
	}

	public Element getIssues(Document doc, ArrayList<Issue> issueList) {

		Element issues = doc.createElement("issues");

		if (issueList != null) {
			for (Issue issue : issueList) {
				issues.appendChild(issue.toXML(doc));
			}
		}
		return issues;
	}

	public Element getTransitions(Document doc, ArrayList<Transition> transitionList) {

		Element transitions = doc.createElement("transitions");

		if (transitionList != null) {
			for (Transition transition : transitionList) {
				transitions.appendChild(transition.toXML(doc));
			}
		}
		return transitions;
	}
}
