// Stand-in for the framework's module response, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import java.util.List;

import org.w3c.dom.Document;

import se.norrotra.hierarchy.core.beans.Breadcrumb;

public interface ForegroundModuleResponse {

	Document getDocument();

	String getTitle();

	List<Breadcrumb> getBreadcrumbs();
}
