/*
 * The tax rate defined for a budget: an allowed range from minValue to maxValue and a chosen
 * value, identified by a UUID and written out as a "taxrate" element. TaxRateValue wraps one of
 * these to add a user's own value while reusing this range and this XML form.
 */
package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.TaxRateInterface;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.XMLUtils;

public class TaxRate implements TaxRateInterface {

	private final UUID id;
	private BudgetInterface budget;

	private float minValue;
	private float maxValue;
	private float value;

	public TaxRate(UUID id, BudgetInterface budget) {
		this.id = id;
		this.budget = budget;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}
	
	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public BudgetInterface getBudget() {
		return budget;
	}

	public void setBudget(Budget budget) {
		this.budget = budget;
	}

	/**
	 * Returns null, whereas TaxRateValue returns the TaxRate it wraps.
	 */
	@Override
	public TaxRateInterface getTaxRate() {
		return null;
	}

	@Override
	public Element toXML(Document doc) {
		Element taxRateElement = doc.createElement("taxrate");
		// String.valueOf writes floats in Java form, so 0.25f becomes "0.25", and a null id
		// becomes the text "null".
		taxRateElement.appendChild(XMLUtils.createElement("id", String.valueOf(id), doc));
		taxRateElement.appendChild(XMLUtils.createElement("minvalue", String.valueOf(minValue), doc));
		taxRateElement.appendChild(XMLUtils.createElement("maxvalue", String.valueOf(maxValue), doc));
		taxRateElement.appendChild(XMLUtils.createElement("value", String.valueOf(value), doc));
		return taxRateElement;
	}

}
