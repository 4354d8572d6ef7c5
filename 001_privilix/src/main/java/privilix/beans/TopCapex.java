/*
 * Pairs a capex item with a rating. XMLGenerator writes the rating from its annotation, and the
 * capex XML is appended by hand because that field has no annotation.
 */
package privilix.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.Elementable;
import se.norrotra.standardutils.xml.XMLElement;
import se.norrotra.standardutils.xml.XMLGenerator;

@XMLElement
public class TopCapex implements Elementable{

	private Capex capex;
	
	@XMLElement
	private Integer rating;

	public Capex getCapex() {
		return capex;
	}

	public void setCapex(Capex capex) {
		this.capex = capex;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	@Override
	public Element toXML(Document doc) {

		Element topCapexElement = XMLGenerator.toXML(this, doc);
		// capex must be set before toXML runs; a null capex throws here.
		topCapexElement.appendChild(capex.toXML(doc));
		
		return topCapexElement;
	}
}
