// Stand-in for the framework's breadcrumb, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import se.norrotra.hierarchy.core.enums.URLType;

public class Breadcrumb {

	private final String name;
	private final String description;
	private final String url;
	private final URLType urlType;

	public Breadcrumb(String name, String url) {
		this(name, name, url, URLType.RELATIVE_FROM_CONTEXTPATH);
	}

	public Breadcrumb(String name, String description, String url, URLType urlType) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.urlType = urlType;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public URLType getUrlType() {
		return urlType;
	}
}
