// Stand-in for the framework's module descriptor (older vintage), written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ModuleDescriptor {

	Integer getModuleID();

	String getAlias();

	String getName();

	String getDescription();

	SettingHandler getSettingHandler();

	Element toXML(Document doc);
}
