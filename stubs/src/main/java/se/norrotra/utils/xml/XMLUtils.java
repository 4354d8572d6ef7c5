// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The older XML helpers: the newer ones plus CDATA elements and parsing.
 */
public class XMLUtils extends se.norrotra.standardutils.xml.XMLUtils {

	/**
	 * Returns a detached &lt;name&gt;&lt;![CDATA[value]]&gt;&lt;/name&gt;; a null value gives an empty element.
	 */
	public static Element createCDATAElement(String name, String value, Document doc) {

		Element element = doc.createElement(name);

		if (value != null) {
			element.appendChild(doc.createCDATASection(value));
		}
		return element;
	}

	/**
	 * Parses the stream, not namespace-aware, so prefixed names such as "text:text-input" stay as written.
	 */
	public static Document parseXmlFile(InputStream in, boolean validating) throws SAXException, IOException, ParserConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);

		return factory.newDocumentBuilder().parse(in);
	}
}
