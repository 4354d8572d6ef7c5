// Stand-in for the framework's menu item, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import se.norrotra.hierarchy.core.enums.URLType;

public interface MenuItemDescriptor {

	String getName();

	String getDescription();

	String getUrl();

	URLType getUrlType();

	String getUniqueID();

	AccessInterface getAccess();
}
