// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.http;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.fileuploadutils.MultipartRequestUtils;
import se.norrotra.standardutils.xml.XMLUtils;

/**
 * The older request helpers: the newer ones, with &lt;currentURI&gt; added to the request info.
 */
public class RequestUtils extends se.norrotra.webutils.http.RequestUtils {

	/**
	 * The newer &lt;requestinfo&gt; plus &lt;currentURI&gt;.
	 */
	public static Element getRequestInfoAsXML(Document doc, HttpServletRequest req, URIParser uriParser) {

		Element infoElement = se.norrotra.webutils.http.RequestUtils.getRequestInfoAsXML(doc, req, uriParser);
		infoElement.appendChild(XMLUtils.createElement("currentURI", uriParser.getCurrentURI(), doc));

		return infoElement;
	}

	public static Element getMultipartRequestParameters(CommonMultipartRequestWrapper req, Document doc) {
		return MultipartRequestUtils.getMultipartRequestParameters(req, doc);
	}
}
