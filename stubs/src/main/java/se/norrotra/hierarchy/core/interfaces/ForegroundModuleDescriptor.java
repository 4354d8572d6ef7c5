// Stand-in for the framework's foreground module descriptor, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

public interface ForegroundModuleDescriptor extends ModuleDescriptor, AccessInterface {
}
