/*
 * Declares how budgets are loaded, listed (for one user or all), saved, updated and deleted by
 * numeric id. It also reads and writes a list of isolated group ids kept apart from any single
 * budget.
 */
package privilix.daos.interfaces;

import privilix.beans.Budget;
import privilix.interfaces.BudgetInterface;

import java.sql.SQLException;
import java.util.List;

import se.norrotra.hierarchy.core.beans.User;

public interface BudgetDAO {

	public Budget getBudget(int id) throws SQLException;
	
	public List<? extends BudgetInterface> getBudgets(User user) throws SQLException;
	
	public List<? extends BudgetInterface> getBudgets() throws SQLException;

	public void add(Budget budget) throws SQLException;

	public void update(Budget budget) throws SQLException;

	public void deleteBudget(int id) throws SQLException;

	/**
	 * Group ids travel as a plain integer list; MySQLBudgetDAO replaces the stored list as a whole
	 * on each set.
	 */
	public List<Integer> getIsolatedGroups() throws SQLException;

	public void setIsolatedGroups(List<Integer> isolatedGroups) throws SQLException;
	
}
