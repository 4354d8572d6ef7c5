// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtils {

	/**
	 * Returns a new, empty document (no root element), not namespace-aware.
	 */
	public static Document createDomDocument() {

		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a detached &lt;name&gt;value&lt;/name&gt;; a null value gives an empty element.
	 */
	public static Element createElement(String name, Object value, Document doc) {

		Element element = doc.createElement(name);

		if (value != null) {
			element.appendChild(doc.createTextNode(String.valueOf(value)));
		}
		return element;
	}
}
