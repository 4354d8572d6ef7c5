package privilix.beans;

import java.util.UUID;

import privilix.interfaces.BudgetInterface;

/**
 * A capital expenditure item of a budget.
 */
public class Capex extends FixedCost {

	public Capex(UUID id, BudgetInterface budget) {
		super(id, budget, "capex");
	}
}
