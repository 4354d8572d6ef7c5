package privilix.beans;

import java.util.UUID;

import privilix.interfaces.BudgetInterface;

/**
 * An income item of a budget.
 */
public class Income extends FixedCost {

	public Income(UUID id, BudgetInterface budget) {
		super(id, budget, "income");
	}
}
