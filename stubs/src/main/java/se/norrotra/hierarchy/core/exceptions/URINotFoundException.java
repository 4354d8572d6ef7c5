// Stand-in for the framework's exception, written from the project's calls. The URI parser is of either vintage.
package se.norrotra.hierarchy.core.exceptions;

import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionDescriptor;

public class URINotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public URINotFoundException(SectionDescriptor sectionDescriptor, ModuleDescriptor moduleDescriptor, Object uriParser) {
		super("Not found in module " + (moduleDescriptor == null ? null : moduleDescriptor.getAlias()) + ": " + uriParser);
	}
}
