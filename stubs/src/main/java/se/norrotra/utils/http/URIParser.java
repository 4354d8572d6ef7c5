// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.http;

import javax.servlet.http.HttpServletRequest;

/**
 * The older parser: the same segments, plus the URI of the current section.
 */
public class URIParser extends se.norrotra.webutils.http.URIParser {

	private final String currentURI;

	public URIParser(HttpServletRequest req) {
		this(req.getContextPath(), req.getRequestURI());
	}

	/**
	 * The one section has the path "", so the current URI is the context path.
	 */
	public URIParser(String contextPath, String requestURI) {
		super(contextPath, requestURI);
		this.currentURI = contextPath;
	}

	/**
	 * Context path plus section path, with no trailing '/'.
	 */
	public String getCurrentURI() {
		return currentURI;
	}
}
