// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.fileuploadutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.webutils.http.RequestUtils;

public class MultipartRequestUtils {

	/**
	 * Writes the form fields in the shape of RequestUtils.getRequestParameters:
	 * &lt;requestparameters&gt;&lt;parameter&gt;&lt;name/&gt;&lt;value/&gt;...&lt;/parameter&gt;...
	 */
	public static Element getMultipartRequestParameters(MultipartRequest req, Document doc) {

		Element parametersElement = doc.createElement("requestparameters");

		for (String name : req.getParameterNames()) {
			parametersElement.appendChild(RequestUtils.getParameter(name, req.getParameterValueList(name), doc));
		}
		return parametersElement;
	}
}
