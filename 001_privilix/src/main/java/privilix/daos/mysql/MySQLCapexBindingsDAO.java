/*
 * Persists, for each user budget, a checked flag per capex in the capex_bindings table, and ranks
 * a budget's capexes by how often they are checked. Writes run on a TransactionHandler supplied by
 * the caller and never commit it, so they join a larger save. setCapexBindings clears a user
 * budget's rows and then calls addCapexBindings to insert the current map. Reads turn rows into a
 * Capex-to-Boolean map or a TopCapex list.
 */
package privilix.daos.mysql;

import privilix.beans.Budget;
import privilix.beans.Capex;
import privilix.beans.TopCapex;
import privilix.beans.UserBudget;
import privilix.daos.interfaces.CapexBindingsDAO;
import privilix.populators.CapexBindingsPopulator;
import privilix.populators.CapexPopulator;
import privilix.populators.TopCapexPopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.HashMapQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;
import se.norrotra.standardutils.db.DBUtils;

public class MySQLCapexBindingsDAO extends BaseDAO implements CapexBindingsDAO {
	
	public static final String TABLE_CAPEX_BINDINGS = "capex_bindings";

	public static final String COLUMN_FK_USER_BUDGET = "fk_user_budget";
	public static final String COLUMN_FK_CAPEX = "fk_capex";
	public static final String COLUMN_CHECKED = "checked";
	public static final String COLUMN_RATING = "rating";
	
	/**
	 * Maps each binding row to a capex key and its checked flag; it is built with this DAO's data
	 * source.
	 */
	private final CapexBindingsPopulator populator;
	/**
	 * Reads a capex row through a CapexPopulator plus the computed rating column.
	 */
	private final TopCapexPopulator topCapexPopulator;
	
	public MySQLCapexBindingsDAO(DataSource dataSource) {
		super(dataSource);
		
		populator = new CapexBindingsPopulator(dataSource);
		topCapexPopulator = new TopCapexPopulator(new CapexPopulator());
	}
	
	/**
	 * Issues one INSERT per map entry, with values in table column order: user budget id, capex
	 * UUID as text, checked flag. An empty map writes nothing.
	 */
	@Override
	public void addCapexBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {

		UpdateQuery query;
		
		String sql = "INSERT INTO " + TABLE_CAPEX_BINDINGS + " VALUES (?,?,?)";
		
		for(Map.Entry<Capex, Boolean> binding : userBudget.getCapexMappings().entrySet()) {
			
			query = transactionHandler.getUpdateQuery(sql);
		
			query.setInt(1, userBudget.getId());
			query.setString(2, binding.getKey().getId().toString());
			query.setBoolean(3, binding.getValue());
			
			query.executeUpdate();
		}
		
		
	}
	

	
	/**
	 * Returns an empty map instead of null when no row matches the user budget id.
	 */
	@Override
	public Map<Capex, Boolean> getCapexBindings(Connection connection, UserBudget budget) throws SQLException {
		
		String sql = "SELECT * FROM " + TABLE_CAPEX_BINDINGS + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";
		
		connection = this.dataSource.getConnection();
		
		HashMapQuery<Capex, Boolean> query = new HashMapQuery<Capex, Boolean>(connection, true, sql, populator);
		query.setInt(1, budget.getId());
		
		HashMap<Capex, Boolean> capexBindings = query.executeQuery();
		
		return capexBindings == null ? new HashMap<Capex, Boolean>() : capexBindings;
	}
	
	/**
	 * The delete must run before addCapexBindings, so the re-added rows do not sit beside the old
	 * ones. Both go through the caller's handler, which commits or aborts them together.
	 */
	@Override
	public void setCapexBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {

		String sql = "DELETE FROM " + TABLE_CAPEX_BINDINGS + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";
		
		UpdateQuery query = transactionHandler.getUpdateQuery(sql);
		query.setInt(1, userBudget.getId());
		
		query.executeUpdate();
		
		addCapexBindings(transactionHandler, userBudget);
		
	}

	/**
	 * The LEFT JOIN keeps capexes without any binding; their sum is NULL, which MySQL places after
	 * all numbers in a descending sort. Checked flags sum as 1 or 0, so a capex checked in two
	 * user budgets and unchecked in one rates 2.
	 */
	@Override
	public List<TopCapex> getTopCapexes(Budget budget) throws SQLException {
		
		Connection connection = null;
		
		// Capexes of the budget ranked by how many user budgets checked them
		String sql = "SELECT capexes.*, sum(" + TABLE_CAPEX_BINDINGS + "." + COLUMN_CHECKED + ") as " + COLUMN_RATING + " FROM capexes LEFT JOIN " + TABLE_CAPEX_BINDINGS + " ON capexes.id = " + TABLE_CAPEX_BINDINGS + "." + COLUMN_FK_CAPEX  + " WHERE fk_budget = ? GROUP BY capexes.id ORDER BY " + COLUMN_RATING + " DESC";
		
		try {
			connection = this.dataSource.getConnection();
			
			ArrayListQuery<TopCapex> query = new ArrayListQuery<TopCapex>(connection, true, sql, topCapexPopulator);
			query.setInt(1, budget.getId());
			
			ArrayList<TopCapex> topCapexes = query.executeQuery();
			
			if(topCapexes != null) {
				
				// Each returned capex is given the passed budget object, so callers can reach it
				// from the ranking.
				for(TopCapex topCapex : topCapexes) {
					
					topCapex.getCapex().setBudget(budget);
				}
			}
			
			return topCapexes == null ? new ArrayList<TopCapex>() : topCapexes;
			
		} finally {
			
			// Runs whether the query succeeds or throws, so this method's own connection is always
			// closed.
			DBUtils.closeConnection(connection);
		}
		
		
	}
	
}
