// Stand-in for the framework's module response (older vintage), written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

import se.norrotra.hierarchy.core.interfaces.ForegroundModuleResponse;

public class ModuleResponse implements ForegroundModuleResponse {

	private final Document document;
	private final String title;
	private final List<Breadcrumb> breadcrumbs;

	public ModuleResponse(Document document, Breadcrumb... breadcrumbs) {
		this(document, null, breadcrumbs);
	}

	public ModuleResponse(Document document, String title, Breadcrumb... breadcrumbs) {
		this.document = document;
		this.title = title;
		this.breadcrumbs = breadcrumbs == null ? null : Arrays.asList(breadcrumbs);
	}

	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<Breadcrumb> getBreadcrumbs() {
		return breadcrumbs;
	}
}
