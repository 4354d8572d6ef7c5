// Stand-in for the framework's access settings, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import java.util.Collection;

public interface AccessInterface {

	boolean allowsAdminAccess();

	boolean allowsAnonymousAccess();

	boolean allowsUserAccess();

	Collection<Integer> getAllowedGroupIDs();

	Collection<Integer> getAllowedUserIDs();
}
