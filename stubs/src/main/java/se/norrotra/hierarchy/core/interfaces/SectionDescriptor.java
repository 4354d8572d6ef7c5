// Stand-in for the framework's section descriptor, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface SectionDescriptor {

	/** The section's path below the context path, "" for the root section. */
	String getFullAlias();

	Element toXML(Document doc);
}
