// Stand-in for the framework's breadcrumb, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import se.norrotra.hierarchy.core.enums.URLType;

/**
 * The host draws no breadcrumbs, so none of their parts is kept.
 */
public class Breadcrumb {

	public Breadcrumb(String name, String url) {
	}

	public Breadcrumb(String name, String description, String url, URLType urlType) {
	}
}
