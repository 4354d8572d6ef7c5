// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.webutils.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.XMLUtils;

public class RequestUtils {

	/**
	 * Writes &lt;requestparameters&gt; with one &lt;parameter&gt;&lt;name/&gt;&lt;value/&gt;...&lt;/parameter&gt;
	 * per parameter, all values in order. A multipart request gives an empty element.
	 */
	public static Element getRequestParameters(HttpServletRequest req, Document doc) {

		Element parametersElement = doc.createElement("requestparameters");

		if (req.getContentType() != null && req.getContentType().toLowerCase().startsWith("multipart/")) {
			return parametersElement;
		}

		for (String name : Collections.list(req.getParameterNames())) {
			parametersElement.appendChild(getParameter(name, Arrays.asList(req.getParameterValues(name)), doc));
		}
		return parametersElement;
	}

	/**
	 * One &lt;parameter&gt;&lt;name/&gt;&lt;value/&gt;...&lt;/parameter&gt;, the values in order.
	 */
	public static Element getParameter(String name, List<String> values, Document doc) {

		Element parameterElement = doc.createElement("parameter");
		parameterElement.appendChild(XMLUtils.createElement("name", name, doc));

		for (String value : values) {
			parameterElement.appendChild(XMLUtils.createElement("value", value, doc));
		}
		return parameterElement;
	}

	/**
	 * Writes &lt;requestinfo&gt; with method, uri, url, contextpath, servername, serverport,
	 * remoteaddress and &lt;uriparts&gt;&lt;part/&gt;...&lt;/uriparts&gt;.
	 */
	public static Element getRequestInfoAsXML(Document doc, HttpServletRequest req, URIParser uriParser) {

		Element infoElement = doc.createElement("requestinfo");

		infoElement.appendChild(XMLUtils.createElement("method", req.getMethod(), doc));
		infoElement.appendChild(XMLUtils.createElement("uri", req.getRequestURI(), doc));
		infoElement.appendChild(XMLUtils.createElement("url", req.getRequestURL(), doc));
		infoElement.appendChild(XMLUtils.createElement("contextpath", req.getContextPath(), doc));
		infoElement.appendChild(XMLUtils.createElement("servername", req.getServerName(), doc));
		infoElement.appendChild(XMLUtils.createElement("serverport", req.getServerPort(), doc));
		infoElement.appendChild(XMLUtils.createElement("remoteaddress", req.getRemoteAddr(), doc));

		Element partsElement = doc.createElement("uriparts");

		for (int i = 0; i < uriParser.size(); i++) {
			partsElement.appendChild(XMLUtils.createElement("part", uriParser.get(i), doc));
		}
		infoElement.appendChild(partsElement);

		return infoElement;
	}
}
