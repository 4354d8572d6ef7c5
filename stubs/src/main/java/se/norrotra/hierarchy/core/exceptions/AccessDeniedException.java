// Stand-in for the framework's exception, written from the project's calls.
package se.norrotra.hierarchy.core.exceptions;

import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionDescriptor;

public class AccessDeniedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AccessDeniedException(SectionDescriptor sectionDescriptor, ModuleDescriptor moduleDescriptor) {
		this(sectionDescriptor, moduleDescriptor, null);
	}

	public AccessDeniedException(SectionDescriptor sectionDescriptor, ModuleDescriptor moduleDescriptor, String reason) {
		super("Access denied to module " + (moduleDescriptor == null ? null : moduleDescriptor.getAlias()) + (reason == null ? "" : ": " + reason));
	}
}
