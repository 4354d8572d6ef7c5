// Stand-in for the framework's module response (older vintage), written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import org.w3c.dom.Document;

import se.norrotra.hierarchy.core.interfaces.ForegroundModuleResponse;

/**
 * The host serves the document alone; the title and breadcrumbs are not kept.
 */
public class ModuleResponse implements ForegroundModuleResponse {

	private final Document document;

	public ModuleResponse(Document document, Breadcrumb... breadcrumbs) {
		this(document, null, breadcrumbs);
	}

	public ModuleResponse(Document document, String title, Breadcrumb... breadcrumbs) {
		this.document = document;
	}

	@Override
	public Document getDocument() {
		return document;
	}
}
