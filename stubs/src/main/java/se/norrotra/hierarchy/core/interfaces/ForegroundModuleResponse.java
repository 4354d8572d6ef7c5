// Stand-in for the framework's module response, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import org.w3c.dom.Document;

public interface ForegroundModuleResponse {

	Document getDocument();
}
