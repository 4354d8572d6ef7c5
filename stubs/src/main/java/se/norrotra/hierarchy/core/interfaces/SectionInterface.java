// Stand-in for the framework's section interface, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

public interface SectionInterface {

	SectionDescriptor getSectionDescriptor();

	SystemInterface getSystemInterface();
}
