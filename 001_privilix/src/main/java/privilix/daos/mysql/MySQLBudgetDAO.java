/*
 * Stores budgets in the budgets table and assembles each one with its tax rate, capexes and
 * incomes by delegating those parts to DAOs obtained from factories over the same data source.
 * Reads run one budget query and then, per returned budget, three child lookups on the same
 * connection. Writes put the budget row and the three child writes in one TransactionHandler, so
 * they commit or abort together. A separate isolation table holds a list of group ids that is read
 * whole and replaced whole.
 */
package privilix.daos.mysql;

import privilix.beans.Budget;
import privilix.beans.TaxRate;
import privilix.daos.factories.CapexDAOFactory;
import privilix.daos.factories.IncomeDAOFactory;
import privilix.daos.factories.TaxrateDAOFactory;
import privilix.daos.interfaces.BudgetDAO;
import privilix.daos.interfaces.CapexDAO;
import privilix.daos.interfaces.IncomeDAO;
import privilix.daos.interfaces.TaxrateDAO;
import privilix.daos.mysql.factories.MySQLCapexDAOFactory;
import privilix.daos.mysql.factories.MySQLIncomeDAOFactory;
import privilix.daos.mysql.factories.MySQLTaxrateDAOFactory;
import privilix.interfaces.BudgetInterface;
import privilix.populators.BudgetPopulator;
import privilix.populators.BudgetResultSetPopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.populators.UserTypePopulator;
import se.norrotra.standardutils.collections.CollectionUtils;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.IntegerKeyCollector;
import se.norrotra.standardutils.dao.querys.ObjectQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;
import se.norrotra.standardutils.db.DBUtils;
import se.norrotra.standardutils.populators.IntegerPopulator;

public class MySQLBudgetDAO extends BaseDAO implements BudgetDAO {

	public static final String TABLE_BUDGETS = "budgets";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TAXBASE = "taxbase";
	public static final String COLUMN_USER = "user";
	public static final String TABLE_ISOLATION = "isolation";

	/**
	 * Used only as the target column of the multi-row insert in setIsolatedGroups.
	 */
	private static final String COLUMN_FK_GROUP = "fk_group";

	/**
	 * Maps each isolation row to an Integer for getIsolatedGroups.
	 */
	private final IntegerPopulator integerPopulator = new IntegerPopulator();

	/**
	 * Turns budget rows into Budget objects; it wraps a BudgetPopulator and a UserTypePopulator,
	 * both given the UserHandler passed to the constructor.
	 */
	private final BudgetResultSetPopulator populator;
	private final CapexDAO capexDAO;
	private final IncomeDAO incomeDAO;
	private final TaxrateDAO taxrateDAO;

	public MySQLBudgetDAO(DataSource ds, UserHandler userHandler) throws InstantiationException, IllegalAccessException {

		super(ds);
		this.populator = new BudgetResultSetPopulator(Budget.class, new BudgetPopulator(this.dataSource, userHandler), new UserTypePopulator(userHandler, true));

		// All three child DAOs are built over the same data source, so the getters can hand them
		// the connection already opened for the budget query.
		capexDAO = CapexDAOFactory.getInstance(MySQLCapexDAOFactory.class, ds).getCapexDAO();
		incomeDAO = IncomeDAOFactory.getInstance(MySQLIncomeDAOFactory.class, ds).getIncomeDAO();
		taxrateDAO = TaxrateDAOFactory.getInstance(MySQLTaxrateDAOFactory.class, ds).getTaxrateDAO();
	}

	/**
	 * Returns null when no row has this id; the tax rate, capex and income lookups run only for a
	 * found budget.
	 */
	public Budget getBudget(int id) throws SQLException {

		Connection connection = null;

		connection = this.dataSource.getConnection();

		ObjectQuery<Budget> query = new ObjectQuery<Budget>(connection, true, "SELECT * FROM " + TABLE_BUDGETS + " WHERE " + COLUMN_ID + " = ?", this.populator);
		query.setInt(1, id);

		Budget budget = query.executeQuery();

		if (budget != null) {

			// Only the first tax rate returned is kept; with none, the budget's tax rate is set to
			// null.
			Iterator<? extends TaxRate> iterator = taxrateDAO.getTaxrates(connection, budget).iterator();
			budget.setTaxRate(iterator.hasNext() ? iterator.next() : null);
			// Capexes and incomes are appended to the budget's own collections, not assigned,
			// using the connection of the budget query.
			budget.getCapexes().addAll(capexDAO.getCapexes(connection, budget));
			budget.getIncomes().addAll(incomeDAO.getIncomes(connection, budget));

		}

		return budget;

	}

	/**
	 * Lists the user's budgets ordered by name, each filled in as in getBudget, and returns an
	 * empty list rather than null when the query yields nothing.
	 */
	public List<Budget> getBudgets(User user) throws SQLException {

		Connection connection = null;

		String sql = "SELECT * FROM " + TABLE_BUDGETS + " WHERE " + COLUMN_USER + " = ? ORDER BY " + COLUMN_NAME;

		connection = this.dataSource.getConnection();

		ArrayListQuery<Budget> query = new ArrayListQuery<Budget>(connection, true, sql, this.populator);
		query.setInt(1, user.getUserID());

		ArrayList<Budget> budgets = query.executeQuery();

		if (budgets != null) {

			// Each budget costs three further queries, so for example 4 budgets run 1 + 3 × 4 = 13
			// statements in total.
			for (Budget budget : budgets) {

				Collection<? extends TaxRate> taxrates = taxrateDAO.getTaxrates(connection, budget);
				Iterator<? extends TaxRate> iterator = taxrates.iterator();

				budget.setTaxRate(iterator.hasNext() ? iterator.next() : null);
				budget.getCapexes().addAll(capexDAO.getCapexes(connection, budget));
				budget.getIncomes().addAll(incomeDAO.getIncomes(connection, budget));
			}
		}

		return budgets == null ? new ArrayList<Budget>() : budgets;

	}

	/**
	 * Works like getBudgets(User) without the owner filter: every budget, ordered by name, never
	 * null.
	 */
	public List<? extends BudgetInterface> getBudgets() throws SQLException {

		Connection connection = null;

		String sql = "SELECT * FROM " + TABLE_BUDGETS + " ORDER BY " + COLUMN_NAME;

		connection = this.dataSource.getConnection();

		ArrayListQuery<Budget> query = new ArrayListQuery<Budget>(connection, true, sql, this.populator);

		ArrayList<Budget> budgets = query.executeQuery();

		if (budgets != null) {

			for (Budget budget : budgets) {

				Iterator<? extends TaxRate> iterator = taxrateDAO.getTaxrates(connection, budget).iterator();
				budget.setTaxRate(iterator.hasNext() ? iterator.next() : null);
				budget.getCapexes().addAll(capexDAO.getCapexes(connection, budget));
				budget.getIncomes().addAll(incomeDAO.getIncomes(connection, budget));
			}
		}

		return budgets == null ? new ArrayList<Budget>() : budgets;

	}

	/**
	 * Inserts the budget and its child rows in one transaction and writes the generated id back
	 * into the passed budget object.
	 */
	public void add(Budget budget) throws SQLException {

		TransactionHandler transactionHandler = null;

		// The leading null leaves the id to the database. The four placeholders must match the
		// table's remaining column order and are filled as name, description, tax base and owner
		// user id.
		String sql = "INSERT INTO " + TABLE_BUDGETS + " VALUES (null,?,?,?,?)";

		try {

			transactionHandler = new TransactionHandler(dataSource);

			UpdateQuery query = transactionHandler.getUpdateQuery(sql);

			query.setString(1, budget.getName());
			query.setString(2, budget.getDescription());
			query.setLong(3, budget.getTaxBase());
			query.setInt(4, budget.getUser().getUserID());

			IntegerKeyCollector keyCollector = new IntegerKeyCollector();
			query.executeUpdate(keyCollector);

			// The id is set before the child writes, so the budget handed to the tax rate, capex
			// and income DAOs already carries it.
			budget.setId(keyCollector.getKeyValue());

			taxrateDAO.setTaxRates(transactionHandler, budget);
			capexDAO.setCapexes(transactionHandler, budget);
			incomeDAO.setIncomes(transactionHandler, budget);

			transactionHandler.commit();

		} finally {

			// Reached on every exit; if the handler still reports itself open, as when any step
			// before commit threw, the whole insert is aborted, child writes included.
			if (transactionHandler != null && !transactionHandler.closed()) {

				transactionHandler.abort();
			}

		}
	}

	public void update(Budget budget) throws SQLException {

		TransactionHandler transactionHandler = null;

		// The owner column is not in the SET list, so an update never moves a budget to another
		// user.
		String sql = "UPDATE " + TABLE_BUDGETS + " SET " + COLUMN_NAME + "=?," + COLUMN_DESCRIPTION + "=?," + COLUMN_TAXBASE + "=? WHERE " + COLUMN_ID + "=?";

		try {

			transactionHandler = new TransactionHandler(dataSource);

			UpdateQuery query = transactionHandler.getUpdateQuery(sql);

			query.setString(1, budget.getName());
			query.setString(2, budget.getDescription());
			query.setLong(3, budget.getTaxBase());
			query.setInt(4, budget.getId());
			query.executeUpdate();

			// Child collections are rewritten through the same handler, so a failure there also
			// aborts the row update above.
			taxrateDAO.setTaxRates(transactionHandler, budget);
			capexDAO.setCapexes(transactionHandler, budget);
			incomeDAO.setIncomes(transactionHandler, budget);

			transactionHandler.commit();

		} finally {

			if (transactionHandler != null && !transactionHandler.closed()) {

				transactionHandler.abort();
			}

		}
	}

	/**
	 * Deletes the budgets row by id with a single statement on its own connection, outside any
	 * TransactionHandler; the statement names no child table.
	 */
	public void deleteBudget(int id) throws SQLException {
		String sql = "DELETE FROM " + TABLE_BUDGETS + " WHERE " + COLUMN_ID + " = ?";

		Connection connection = this.dataSource.getConnection();

		UpdateQuery query = new UpdateQuery(connection, true, sql);
		query.setInt(1, id);
		query.executeUpdate();

	}

	/**
	 * Returns every group id in the isolation table, or an empty list when the query yields null;
	 * the connection is closed in the finally block even if the query throws.
	 */
	public List<Integer> getIsolatedGroups() throws SQLException {

		Connection connection = null;

		String sql = "SELECT * FROM " + TABLE_ISOLATION;

		List<Integer> isolatedGroups = null;
		try {
			connection = this.dataSource.getConnection();

			ArrayListQuery<Integer> query = new ArrayListQuery<Integer>(connection, true, sql, integerPopulator);

			isolatedGroups = query.executeQuery();

		} finally {

			DBUtils.closeConnection(connection);

		}

		return isolatedGroups == null ? new ArrayList<Integer>() : isolatedGroups;
	}

	/**
	 * Replaces the table's whole contents in one transaction. All rows are deleted first, so an
	 * empty list leaves the table empty.
	 */
	public void setIsolatedGroups(List<Integer> isolations) throws SQLException {

		TransactionHandler transactionHandler = null;

		StringBuilder sql;

		try {

			transactionHandler = new TransactionHandler(dataSource);

			sql = new StringBuilder("DELETE FROM " + TABLE_ISOLATION);

			transactionHandler.getUpdateQuery(sql.toString()).executeUpdate();

			if (!CollectionUtils.isEmpty(isolations)) {

				// One multi-row insert with a value tuple per group id
				sql = new StringBuilder("INSERT INTO " + TABLE_ISOLATION + " ( " + COLUMN_FK_GROUP + ") VALUES ");

				Iterator<Integer> iterator = isolations.iterator();

				// The tuples are joined with commas, which are appended only when another id
				// follows: ids [3, 7] give VALUES (3),(7).
				while (iterator.hasNext()) {

					sql.append(new StringBuilder("(").append(iterator.next()).append(")"));

					if (iterator.hasNext()) {

						sql.append(",");
					}
				}

				transactionHandler.getUpdateQuery(sql.toString()).executeUpdate();

			}

			// One commit covers both the delete and the insert; if the insert throws, the finally
			// block aborts the delete along with it.
			transactionHandler.commit();

		} finally {

			if (transactionHandler != null && !transactionHandler.closed()) {

				transactionHandler.abort();
			}

		}
	}

}
