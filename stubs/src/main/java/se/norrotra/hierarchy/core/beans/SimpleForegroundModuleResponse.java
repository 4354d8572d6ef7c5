// Stand-in for the framework's foreground module response, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import org.w3c.dom.Document;

public class SimpleForegroundModuleResponse extends ModuleResponse {

	public SimpleForegroundModuleResponse(Document document, Breadcrumb... breadcrumbs) {
		super(document, breadcrumbs);
	}

	public SimpleForegroundModuleResponse(Document document, String title, Breadcrumb... breadcrumbs) {
		super(document, title, breadcrumbs);
	}
}
