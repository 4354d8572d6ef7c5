/*
 * Declares storage of user budgets: lookup by id, listing, paged listing with a UserBudgetSort
 * order, counting, and add, update and delete.
 */
package privilix.daos.interfaces;

import privilix.beans.UserBudget;
import privilix.enums.UserBudgetSort;
import privilix.interfaces.BudgetInterface;

import java.sql.SQLException;
import java.util.List;

import se.norrotra.hierarchy.core.beans.User;

public interface UserBudgetDAO {

	public UserBudget getUserBudget(int id) throws SQLException;
	
	/**
	 * Lookups, unpaged and paged listings and counts each come with and without a list of group
	 * ids; listing by User has no such variant.
	 */
	public UserBudget getUserBudget(int id, List<Integer> groups) throws SQLException;

	public List<? extends BudgetInterface> getUserBudgets(User user) throws SQLException;

	public List<? extends BudgetInterface> getUserBudgets() throws SQLException;
	public List<? extends BudgetInterface> getUserBudgets(List<Integer> groups) throws SQLException;

	/**
	 * startIndex and limit select one page of the list; orderBy chooses the sort.
	 */
	public List<UserBudget> getUserBudgets(int startIndex, int limit, UserBudgetSort orderBy) throws SQLException;

	public List<UserBudget> getUserBudgets(int startIndex, int limit, UserBudgetSort orderBy, List<Integer> groups) throws SQLException;

	public void add(UserBudget userBudget) throws SQLException;

	public void update(UserBudget userBudget) throws SQLException;

	public void deleteBudget(int id) throws SQLException;

	public int getBudgetCount() throws SQLException;

	public int getBudgetCount(List<Integer> groups) throws SQLException;

}
