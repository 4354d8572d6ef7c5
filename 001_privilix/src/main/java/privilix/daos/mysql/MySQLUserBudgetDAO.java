/*
 * Stores and loads user budgets in the user_budgets table through a DataSource, together with
 * their capex and income bindings, tax-rate values and comments, which four sibling DAOs built in
 * the constructor handle. add and update run the main statement and every sibling write inside one
 * TransactionHandler, which is committed last and aborted in finally if anything threw before
 * that. Reads build SQL with an optional user filter from getFilter, bind its ids in list order
 * and then fill each loaded budget from the sibling DAOs on the same open connection. A null
 * allies list means no filter, while an empty list yields no results at all.
 */
package privilix.daos.mysql;

import privilix.IsolationFilterException;
import privilix.beans.TaxRateValue;
import privilix.beans.UserBudget;
import privilix.daos.factories.CapexBindingsDAOFactory;
import privilix.daos.factories.CommentDAOFactory;
import privilix.daos.factories.IncomeBindingsDAOFactory;
import privilix.daos.factories.TaxrateValueDAOFactory;
import privilix.daos.interfaces.CapexBindingsDAO;
import privilix.daos.interfaces.CommentDAO;
import privilix.daos.interfaces.IncomeBindingsDAO;
import privilix.daos.interfaces.TaxrateValueDAO;
import privilix.daos.interfaces.UserBudgetDAO;
import privilix.daos.mysql.factories.MySQLCapexBindingsDAOFactory;
import privilix.daos.mysql.factories.MySQLCommentDAOFactory;
import privilix.daos.mysql.factories.MySQLIncomeBindingsDAOFactory;
import privilix.daos.mysql.factories.MySQLTaxrateValueDAOFactory;
import privilix.enums.UserBudgetSort;
import privilix.interfaces.BudgetInterface;
import privilix.populators.BudgetPopulator;
import privilix.populators.UserBudgetResultSetPopulator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.populators.UserTypePopulator;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.IntegerKeyCollector;
import se.norrotra.standardutils.dao.querys.ObjectQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;
import se.norrotra.standardutils.db.DBUtils;
import se.norrotra.standardutils.populators.IntegerPopulator;

/**
 * Implements the {@link UserBudgetDAO} interface.
 *
 */
public class MySQLUserBudgetDAO extends BaseDAO implements UserBudgetDAO {

	public static final String TABLE_USER_BUDGETS = "user_budgets";

	public static final String COLUMN_FK_BUDGET = "fk_budget";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER = "user";
	public static final String COLUMN_TEMPLATE = "template";

	/**
	 * Turns result rows into UserBudget objects, using a BudgetPopulator for the linked budget and
	 * a UserTypePopulator for the owning user.
	 */
	private final UserBudgetResultSetPopulator populator;
	private final CapexBindingsDAO capexBindingsDAO;
	private final IncomeBindingsDAO incomeBindingsDAO;
	private final TaxrateValueDAO taxrateValueDao;
	private final CommentDAO commentDAO;

	/**
	 * Required Constructor
	 *
	 * @param ds
	 *            {@link DataSource}
	 * @throws IOException
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public MySQLUserBudgetDAO(final DataSource ds, UserHandler userHandler)
		throws InstantiationException, IllegalAccessException, SQLException, IOException {

		// The populator below reads the inherited dataSource field rather than the ds parameter.
		super(ds);
		populator = new UserBudgetResultSetPopulator(UserBudget.class, ds,
			new BudgetPopulator(dataSource, userHandler), new UserTypePopulator(userHandler, true));
		// Each sibling DAO comes from its factory, given the MySQL implementation class and the
		// same DataSource; only the comment factory also takes the userHandler.
		capexBindingsDAO = CapexBindingsDAOFactory.getInstance(MySQLCapexBindingsDAOFactory.class, ds)
			.getCapexBindingsDAO();
		incomeBindingsDAO = IncomeBindingsDAOFactory.getInstance(MySQLIncomeBindingsDAOFactory.class, ds)
			.getIncomeBindingsDAO();
		taxrateValueDao = TaxrateValueDAOFactory.getInstance(MySQLTaxrateValueDAOFactory.class, ds)
			.getTaxrateValueDAO();
		commentDAO = CommentDAOFactory.getInstance(MySQLCommentDAOFactory.class, ds, userHandler)
			.getCommentDAO();
	}

	@Override
	public int getBudgetCount() throws SQLException {

		// A null allies list adds no user filter, so this counts every row in the table.
		return getBudgetCount(null);
	}

	@Override
	public UserBudget getUserBudget(final int id) throws SQLException {

		return getUserBudget(id, null);
	}

	@Override
	public List<UserBudget> getUserBudgets(final User user) throws SQLException {

		// A one-element allies list limits the result to this user's budgets, and postCount 0
		// leaves out the LIMIT clause so every matching row comes back.
		return getUserBudgets(0, 0, UserBudgetSort.sort_by_name, Arrays.asList(user.getUserID()));
	}

	@Override
	public List<? extends BudgetInterface> getUserBudgets() throws SQLException {
		// Null allies means no user filter, so this returns every budget sorted by name.
		return getUserBudgets(0, 0, UserBudgetSort.sort_by_name, null);
	}

	@Override
	public List<? extends BudgetInterface> getUserBudgets(List<Integer> allies) throws SQLException {
		return getUserBudgets(0, 0, UserBudgetSort.sort_by_name, allies);
	}

	@Override
	public List<UserBudget> getUserBudgets(int startIndex, int postCount, UserBudgetSort sort)
		throws SQLException {
		return getUserBudgets(startIndex,postCount,sort,null);
	}

	@Override
	public void add(UserBudget userBudget) throws SQLException {
		TransactionHandler transactionHandler = null;

		// With no column list, the values follow the table's column order: the first null lets the
		// database assign the id, and the four placeholders take name, description, owner id and
		// linked budget id.
		String sql = "INSERT INTO " + TABLE_USER_BUDGETS + " VALUES (null,?,?,?,null,?)";

		try {
			transactionHandler = new TransactionHandler(dataSource);
			UpdateQuery query = transactionHandler.getUpdateQuery(sql);

			query.setString(1,userBudget.getName());
			query.setString(2,userBudget.getDescription());
			query.setInt(3,userBudget.getUser().getUserID());
			query.setInt(4,userBudget.getBudget().getId());

			// The generated key is stored on the bean before the sibling writes, so they receive
			// the budget with its new id already set.
			IntegerKeyCollector keyCollector = new IntegerKeyCollector();
			query.executeUpdate(keyCollector);
			userBudget.setId(keyCollector.getKeyValue());

			taxrateValueDao.setTaxrateValues(transactionHandler,userBudget);
			capexBindingsDAO.setCapexBindings(transactionHandler, userBudget);
			incomeBindingsDAO.setIncomeBindings(transactionHandler, userBudget);
			commentDAO.addComments(transactionHandler, userBudget);

			// Commit is the last step; if any earlier statement throws, finally finds the handler
			// still open and aborts it, so the main row and its related data are not left half
			// written.
			transactionHandler.commit();
		}	finally {
			if(transactionHandler != null && !transactionHandler.closed()) {
				transactionHandler.abort();
			}
		}
	}

	@Override
	public void update(UserBudget userBudget) throws SQLException {
		TransactionHandler transactionHandler = null;

		// Only name and description change here; the owner and linked budget set by add are not
		// touched, while the sibling DAOs below rewrite the related data in the same transaction.
		String sql = "UPDATE " + TABLE_USER_BUDGETS + " SET name=?,description=" +
				"? WHERE id=?";
		try {
			transactionHandler = new TransactionHandler(dataSource);
			UpdateQuery query = transactionHandler.getUpdateQuery(sql);

			query.setString(1,userBudget.getName());
			query.setString(2,userBudget.getDescription());
			query.setInt(3,userBudget.getId());
			query.executeUpdate();

			taxrateValueDao.setTaxrateValues(transactionHandler, userBudget);
			capexBindingsDAO.setCapexBindings(transactionHandler, userBudget);
			incomeBindingsDAO.setIncomeBindings(transactionHandler, userBudget);
			commentDAO.addComments(transactionHandler, userBudget);

			transactionHandler.commit();
		}	finally {
			if(transactionHandler != null && !transactionHandler.closed()) {
				transactionHandler.abort();
			}
		}
	}

	@Override
	public void deleteBudget(int id) throws SQLException {
		// Only the main row is deleted, on its own auto-closed connection with no transaction; no
		// sibling DAO is called.
		String sql = "DELETE FROM " + TABLE_USER_BUDGETS + " WHERE id = ?";

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			UpdateQuery query = new UpdateQuery(connection, true, sql);
			query.setInt(1,id);
			query.executeUpdate();

		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public int getBudgetCount(List<Integer> allies) throws SQLException {
		Connection connection = null;
		String filter;
		try {
			// An empty allies list makes getFilter throw, and the count is then reported as 0
			// instead of running the query.
			filter = getFilter(allies, " WHERE " + COLUMN_USER + " IN (");
		}catch (IsolationFilterException e){
			log.warn(e.getMessage());
			return 0;
		}

		String sql = "SELECT count(" + COLUMN_ID + ") FROM " + TABLE_USER_BUDGETS;
		if(filter != null){
			sql += filter;
		}
		try {
			connection = dataSource.getConnection();
			ObjectQuery<Integer> query = new ObjectQuery<Integer>(connection, true, sql,new IntegerPopulator());
			int i = 0;
			// Placeholders are bound from 1 in list order; for allies [4, 9] the SQL ends in "
			// WHERE user IN (?,?)" with 4 at index 1 and 9 at index 2.
			if(filter != null){
				for(Integer ally : allies){
					query.setInt(++i, ally);
				}
			}

			return query.executeQuery();
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public UserBudget getUserBudget(final int id,List<Integer> allies) throws SQLException {

		Connection connection = null;
		String filter;
		try {
			// The prefix is AND because this query already has a WHERE clause on the id; a blocked
			// filter returns null, the same as a budget that is not found.
			filter = getFilter(allies, " AND " + COLUMN_USER + " IN (");
		}catch (IsolationFilterException e){
			log.warn(e.getMessage());
			return null;
		}

		// The LEFT JOIN to the per-budget comment count keeps budgets that have no comments, whose
		// commentCount is then NULL.
		String sql = "SELECT * FROM " + TABLE_USER_BUDGETS +
				" LEFT JOIN (SELECT fk_user_budget, COUNT(fk_user_budget) as commentCount FROM comments" +
				" GROUP BY fk_user_budget) as temp ON " +
				COLUMN_ID + " = fk_user_budget" +
				" WHERE " + COLUMN_ID + " = ?";
		if(filter != null)
			sql += filter;
		try {
			connection = dataSource.getConnection();
			ObjectQuery<UserBudget> query = new ObjectQuery<UserBudget>(connection, true, sql, populator);
			int i = 0;

			// The id always takes index 1, because the ally filter is appended after the id
			// condition, so allies start at index 2.
			query.setInt(++i, id);
			if(filter != null)
				for(Integer ally : allies){
					query.setInt(++i, ally);
				}

			UserBudget result = query.executeQuery();
			if (result != null) {
				// Sibling reads reuse the still-open connection before finally closes it; of the
				// tax-rate values only the first one returned is set on the budget.
				result.getCapexMappings().putAll(capexBindingsDAO.getCapexBindings(connection, result));
				result.getIncomeMappings().putAll(incomeBindingsDAO.getIncomeBindings(connection, result));
				result.getComments().addAll(commentDAO.getComments(connection, result));
				Iterator<? extends TaxRateValue> taxRateValues = taxrateValueDao.getTaxrateValues(connection,result).iterator();
				if(taxRateValues.hasNext())
					result.setTaxRate(taxRateValues.next());
			}

			return result;
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public List<UserBudget> getUserBudgets(int startIndex, int postCount, UserBudgetSort sort, List<Integer> allies) throws SQLException {
		Connection connection = null;
		String sql = null;
		StringBuilder limit = null;

		String filter;
		try {
			// The filter names the derived table alias a, because the user column is filtered
			// after the comment-count subquery.
			filter = getFilter(allies, " WHERE a." + COLUMN_USER + " IN (");
		}catch (IsolationFilterException e){
			log.warn(e.getMessage());
			return new ArrayList<UserBudget>();
		}

		// A LIMIT is added only for a positive postCount; with 0 or less, startIndex is ignored
		// and all matching rows are returned.
		if (postCount > 0)
			limit = new StringBuilder(" LIMIT ?, ?");

		// The three branches build the same comment-count query and differ only in the ORDER BY
		// and in whether the filter is inserted.
		switch (sort) {
			case sort_by_name:
				if(filter == null)
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY " + COLUMN_NAME;
				else
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " +
						  filter +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY " + COLUMN_NAME;
				if (limit != null)
					sql += limit;
				break;

			case sort_by_rating:
				// No rating is stored: average is NULL for all, so the name decides the order.
				if(filter == null)
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount, NULL as average" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY average DESC, " + COLUMN_NAME;
				else
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount, NULL as average" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " + filter +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY average DESC, " + COLUMN_NAME;
				if (limit != null)
					sql += limit;
				break;

			// Most-commented budgets come first, and ties are ordered by name.
			case sort_by_comment_count:
				if(filter == null)
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY commentCount DESC, " + COLUMN_NAME;
				else
					sql = "SELECT a.* FROM (" +
							"SELECT " + TABLE_USER_BUDGETS + ".*, count(comments.fk_user_budget) as commentCount" +
							" FROM " + TABLE_USER_BUDGETS +
							" LEFT JOIN comments" +
							" ON " + TABLE_USER_BUDGETS + "." + COLUMN_ID + " = comments.fk_user_budget" +
						  " GROUP BY " + TABLE_USER_BUDGETS + "." + COLUMN_ID +
						  ") as a " +
						  filter +
						  " GROUP BY a." + COLUMN_ID + " ORDER BY commentCount DESC, " + COLUMN_NAME;
				if (limit != null)
					sql += limit;
				break;

			default:
				// Any other sort value falls back to sorting by name with the same paging and
				// filter.
				return getUserBudgets(startIndex, postCount, UserBudgetSort.sort_by_name, allies);
		}

		try {
			connection = dataSource.getConnection();

			ArrayListQuery<UserBudget> query = new ArrayListQuery<UserBudget>(connection, true, sql, populator);
			int i = 0;
			if(filter != null)
				for(Integer ally : allies){
					query.setInt(++i, ally);
				}

			// The LIMIT placeholders come after all ally ids; allies [4, 9] with startIndex 20 and
			// postCount 10 bind 4, 9, 20, 10 at indexes 1 to 4, skipping 20 rows and returning the
			// next 10.
			if (limit != null) {
				query.setInt(++i, startIndex);
				query.setInt(++i, postCount);
			}

			ArrayList<UserBudget> results = query.executeQuery();
			// Each budget in the page triggers its own four sibling reads, so the number of
			// queries grows with the page size.
			if (results != null) {
				for (UserBudget result : results) {
					result.getCapexMappings().putAll(capexBindingsDAO.getCapexBindings(connection, result));
					result.getIncomeMappings().putAll(incomeBindingsDAO.getIncomeBindings(connection, result));
					result.getComments().addAll(commentDAO.getComments(connection, result));
					Iterator<? extends TaxRateValue> taxRateValues = taxrateValueDao.getTaxrateValues(connection,result).iterator();
					if(taxRateValues.hasNext())
						result.setTaxRate(taxRateValues.next());
				}
			}

			// Callers never get null: a null result from the query becomes an empty list.
			return (results == null ? new ArrayList<UserBudget>() : results);
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns null when allies is null, meaning no restriction, and throws when the list is empty;
	 * otherwise it appends one comma-separated placeholder per ally and a closing parenthesis, so
	 * " WHERE user IN (" with three allies becomes " WHERE user IN (?,?,?)".
	 */
	private String getFilter(List<Integer> allies, String expression) throws IsolationFilterException {
		String filter = null;
		if(allies != null){
			//Don't allow members of isolated groups if there aren't any allies
			if(allies.isEmpty()) {
				throw new IsolationFilterException("User is a member of an isolated group, but no filter could be deducted. Absolute restrictions imposed!");
			}else{
				StringBuilder sb = new StringBuilder(expression);
				for (Iterator<Integer> i = allies.iterator(); i.hasNext(); ) {
					sb.append("?");
					i.next();
					if (i.hasNext())
						sb.append(",");
				}sb.append(")");
				filter = sb.toString();
			}
		}
		return filter;
	}

}
