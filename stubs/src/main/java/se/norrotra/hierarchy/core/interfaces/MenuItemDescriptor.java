// Stand-in for the framework's menu item, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

public interface MenuItemDescriptor {

	String getName();

	String getDescription();

	String getUrl();

	String getUniqueID();

	AccessInterface getAccess();
}
