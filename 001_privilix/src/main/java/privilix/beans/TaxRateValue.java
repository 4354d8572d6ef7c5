/*
 * A user's own value for a budget's tax rate, tied to a user budget; the minimum and maximum come
 * from the wrapped TaxRate, so only the value is kept here.
 */
package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.TaxRateInterface;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.XMLUtils;

public class TaxRateValue implements TaxRateInterface {

	private final UUID id;
	private final TaxRate taxrate;
	private final UserBudget userBudget;
	private float value;

	public TaxRateValue(UUID id, TaxRate taxrate, UserBudget userBudget) {
		this.id = id;
		this.taxrate = taxrate;
		this.userBudget = userBudget;
	}

	@Override
	public BudgetInterface getBudget() {
		return userBudget;
	}

	@Override
	public float getMaxValue() {
		return taxrate.getMaxValue();
	}

	@Override
	public float getMinValue() {
		return taxrate.getMinValue();
	}

	public float getValue() {
		return this.value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public TaxRateInterface getTaxRate() {
		return this.taxrate;
	}

	@Override
	public Element toXML(Document doc) {
		// Reuses the TaxRate element, which already holds the template's value, and adds the
		// user's value as customvalue, so both values appear in the output.
		Element taxrateElement = this.taxrate.toXML(doc);
		taxrateElement.appendChild(XMLUtils.createElement("customvalue", String.valueOf(this.value), doc));
		return taxrateElement;
	}

}
