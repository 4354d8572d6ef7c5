/*
 * Read-only contract for a cost item identified by UUID, with its value, base, unit and owning
 * budget.
 */
package privilix.interfaces;

import java.util.UUID;

public interface CostInterface {

	UUID getId();
	String getName();
	String getDescription();
	long getValue();
	long getBase();
	String getUnit();
	BudgetInterface getBudget();
}
