// Stand-in for the framework's access settings, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import java.util.ArrayList;
import java.util.Collection;

import se.norrotra.hierarchy.core.interfaces.AccessInterface;

public class SimpleAccessInterface implements AccessInterface {

	private final boolean adminAccess;
	private final boolean anonymousAccess;
	private final boolean userAccess;
	private final Collection<Integer> allowedGroupIDs;
	private final Collection<Integer> allowedUserIDs;

	public SimpleAccessInterface(boolean adminAccess, boolean anonymousAccess, boolean userAccess) {
		this(adminAccess, anonymousAccess, userAccess, new ArrayList<Integer>(), new ArrayList<Integer>());
	}

	public SimpleAccessInterface(boolean adminAccess, boolean anonymousAccess, boolean userAccess, Collection<Integer> allowedGroupIDs, Collection<Integer> allowedUserIDs) {
		this.adminAccess = adminAccess;
		this.anonymousAccess = anonymousAccess;
		this.userAccess = userAccess;
		this.allowedGroupIDs = allowedGroupIDs;
		this.allowedUserIDs = allowedUserIDs;
	}

	@Override
	public boolean allowsAdminAccess() {
		return adminAccess;
	}

	@Override
	public boolean allowsAnonymousAccess() {
		return anonymousAccess;
	}

	@Override
	public boolean allowsUserAccess() {
		return userAccess;
	}

	@Override
	public Collection<Integer> getAllowedGroupIDs() {
		return allowedGroupIDs;
	}

	@Override
	public Collection<Integer> getAllowedUserIDs() {
		return allowedUserIDs;
	}
}
