/*
 * Defines one step of an issue workflow: a move from an optional starting status to a target
 * status, with the group IDs allowed to take it. transcend first checks that the issue's current
 * status matches the starting status, then checks the user through AccessUtils. Only after both
 * pass does it build an IssueAudit and move the issue to the target status. toXML writes the ID,
 * name, allowed groups and both statuses as one element. The AccessInterface methods grant no
 * admin, anonymous or user-wide access and return a null user ID collection, which leaves
 * allowedGroupIDs as the only permission setting that varies.
 */
package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.interfaces.AccessInterface;
import se.norrotra.hierarchy.core.utils.AccessUtils;
import se.norrotra.hierarchy.modules.issuetracker.enums.MessageKeys;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationException;
import se.norrotra.utils.xml.XMLUtils;

public class Transition implements AccessInterface {

	private Integer transitionID;
	private String name;
	private Status toStatus;
	/**
	 * A null starting status means the transition applies only to an issue that has no status yet.
	 */
	private Status fromStatus;
	private ArrayList<Integer> allowedGroupIDs;
	
	public ArrayList<Integer> getAllowedGroupIDs() {
		return allowedGroupIDs;
	}

	public void setAllowedGroupIDs(ArrayList<Integer> allowedGroupIDs) {
		this.allowedGroupIDs = allowedGroupIDs;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * transitionID and toStatus must be set, since both are dereferenced without a check. The name
	 * goes into a CDATA element called "type", and the "from" element appears only when fromStatus
	 * is set.
	 */
	public Element toXML(Document doc) {
		
		Element transition = doc.createElement("transition");
		transition.appendChild(XMLUtils.createElement("transitionID", this.transitionID.toString(),doc));
		transition.appendChild(XMLUtils.createCDATAElement("type", this.name,doc));
		AccessUtils.appendAllowedGroupAndUserIDs(doc, transition, this);
		if (this.fromStatus != null) {
			Element from = doc.createElement("from");
			from.appendChild(this.fromStatus.toXML(doc));
			transition.appendChild(from);
		}
		Element to = doc.createElement("to");
		to.appendChild(this.toStatus.toXML(doc));
		transition.appendChild(to);

		return transition;

	}

	public Integer getTransitionID() {
		return transitionID;
	}

	public void setTransitionID(Integer transitionID) {
		this.transitionID = transitionID;
	}

	public Status getToStatus() {
		return toStatus;
	}

	public void setToStatus(Status toStatus) {
		this.toStatus = toStatus;
	}

	public Status getFromStatus() {
		return fromStatus;
	}

	public void setFromStatus(Status fromStatus) {
		this.fromStatus = fromStatus;
	}

	/**
	 * The status check runs before the access check. An out-of-place transition therefore reports
	 * InvalidTransition even to a user without access. Example: fromStatus ID 3 with an issue at
	 * status 3 passes, while an issue with status null fails. The returned audit has no issue ID
	 * set, so the caller must set it before IssueAuditDao.add reads it.
	 */
	public IssueAudit transcend(Issue issue, User user) throws ValidationException{
		
		// The issue's current status must match the status this transition starts from
		if((this.fromStatus != null  && (issue.getStatus() == null || !this.fromStatus.getStatusID().equals(issue.getStatus().getStatusID()))) || (this.fromStatus == null && issue.getStatus() != null)) {
			throw new ValidationException(new ValidationError(MessageKeys.InvalidTransition.toString()));
		}
		
		if(!AccessUtils.checkAccess(user, this)){
			throw new ValidationException(new ValidationError(MessageKeys.TransitionAccessDenied.toString()));
		}
		
		IssueAudit audit = new IssueAudit();

		// With no starting status, the audit's from-status stays unset.
		if(this.fromStatus != null){
			audit.setFromStatus(this.fromStatus.getName());
		}
		
		audit.setToStatus(this.getToStatus().getName());
		audit.setTransition(this.getName());
		audit.setUser(user);
		audit.setRegistered(new Timestamp(System.currentTimeMillis()));
		
		// The issue is changed last, so a thrown ValidationException leaves its status untouched.
		issue.setStatus(this.getToStatus());
		
		return audit;
	}
	
	@Override
	public boolean allowsAdminAccess() {
		return false;
	}

	@Override
	public boolean allowsAnonymousAccess() {
		return false;
	}

	@Override
	public boolean allowsUserAccess() {
		return false;
	}

	@Override
	public Collection<Integer> getAllowedUserIDs() {
		return null;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	
}
