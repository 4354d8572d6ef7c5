// Stand-in for the framework's menu item, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import se.norrotra.hierarchy.core.enums.MenuItemType;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.interfaces.AccessInterface;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;

public class SimpleMenuItemDescriptor implements MenuItemDescriptor {

	private String name;
	private String description;
	private String url;
	private String uniqueID;
	private AccessInterface access;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The host's menu links by URL alone, so neither the URL type nor the item type is kept.
	 */
	public void setUrlType(URLType urlType) {
	}

	@Override
	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void setItemType(MenuItemType itemType) {
	}

	@Override
	public AccessInterface getAccess() {
		return access;
	}

	public void setAccess(AccessInterface access) {
		this.access = access;
	}
}
