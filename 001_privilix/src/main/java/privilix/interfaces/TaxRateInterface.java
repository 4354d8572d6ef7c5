/*
 * Read-only tax rate with UUID, minimum, maximum and current value, a nested tax rate and an
 * owning budget.
 */
package privilix.interfaces;

import java.util.UUID;

import se.norrotra.standardutils.xml.Elementable;

public interface TaxRateInterface extends Elementable{

	UUID getId();
	float getMinValue();
	float getMaxValue();
	float getValue();
	TaxRateInterface getTaxRate();
	BudgetInterface getBudget();
}
