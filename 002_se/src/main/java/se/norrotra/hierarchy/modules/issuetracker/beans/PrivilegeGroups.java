package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.util.ArrayList;
import java.util.Collection;

import se.norrotra.hierarchy.core.interfaces.AccessInterface;
import se.norrotra.hierarchy.modules.issuetracker.enums.Privilege;

/**
 * The groups granted one privilege. As with Transition, access comes only from the allowed group
 * IDs, because admin, anonymous and user access are all off and no user IDs are listed.
 */
public class PrivilegeGroups implements AccessInterface {

	private Privilege privilege;
	private ArrayList<Integer> allowedGroupIDs;

	public Privilege getPrivilege() {
		return privilege;
	}

	public void setPrivilege(Privilege privilege) {
		this.privilege = privilege;
	}

	public ArrayList<Integer> getAllowedGroupIDs() {
		return allowedGroupIDs;
	}

	public void setAllowedGroupIDs(ArrayList<Integer> allowedGroupIDs) {
		this.allowedGroupIDs = allowedGroupIDs;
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
}
