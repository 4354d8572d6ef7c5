// Stand-in for the framework's foreground module base class, written from the project's calls.
package se.norrotra.hierarchy.modules;

import java.util.List;

import se.norrotra.hierarchy.core.interfaces.ForegroundModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.webutils.http.URIParser;

public abstract class AnnotatedForegroundModule extends BaseModule<ForegroundModuleDescriptor, URIParser> {

	public List<? extends MenuItemDescriptor> getVisibleMenuItems() {
		return null;
	}

	public List<? extends MenuItemDescriptor> getAllMenuItems() {
		return null;
	}
}
