// Stand-in for the framework's module base class of the older vintage, written from the project's calls.
package se.norrotra.hierarchy.modules;

import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.utils.http.URIParser;

public abstract class AnnotatedModule extends BaseModule<ModuleDescriptor, URIParser> {
}
