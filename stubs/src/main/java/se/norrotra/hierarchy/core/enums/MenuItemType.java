// Stand-in for the framework's enum, written from the project's calls.
package se.norrotra.hierarchy.core.enums;

public enum MenuItemType {
	MENUITEM
}
