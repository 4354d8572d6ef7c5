// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.webutils.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The request path after the context path, split on '/' with empty segments dropped, each segment
 * decoded from UTF-8 percent-encoding (a '+' stays a '+').
 */
public class URIParser {

	private final List<String> parts = new ArrayList<String>();

	public URIParser(HttpServletRequest req) {
		this(req.getContextPath(), req.getRequestURI());
	}

	public URIParser(String contextPath, String requestURI) {

		String path = requestURI;

		if (contextPath != null && path.startsWith(contextPath)) {
			path = path.substring(contextPath.length());
		}

		for (String part : path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
	}

	public int size() {
		return parts.size();
	}

	/**
	 * Returns segment i, or null when i is out of range.
	 */
	public String get(int i) {
		return i >= 0 && i < parts.size() ? parts.get(i) : null;
	}
}
