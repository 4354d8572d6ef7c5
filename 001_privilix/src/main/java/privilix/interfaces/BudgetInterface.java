/*
 * Read-only budget contract covering owner, public flag, name, description, tax rate, tax base,
 * and lists of capex and income items. It also extends Elementable.
 */
package privilix.interfaces;

import java.util.List;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.standardutils.xml.Elementable;

public interface BudgetInterface extends Elementable{

	Integer getId();
	User getUser();
	boolean isPublic();
	String getName();
	String getDescription();
	TaxRateInterface getTaxRate();
	long getTaxBase();
	List<? extends FixedCostInterface> getCapexes();
	List<? extends FixedCostInterface> getIncomes();
}
