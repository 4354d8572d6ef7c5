// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Something that can write itself as a detached element of the given document.
 */
public interface Elementable {

	Element toXML(Document doc);
}
