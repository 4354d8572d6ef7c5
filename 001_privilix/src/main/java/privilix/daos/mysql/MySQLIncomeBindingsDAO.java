/*
 * Persists which incomes are checked for a user budget, as rows of user budget id, income id and a
 * checked flag. getIncomeBindings reads them back into a map from Income to Boolean through a
 * populator given the data source. setIncomeBindings replaces a budget's bindings in a caller's
 * transaction by deleting all its rows, then calling addIncomeBindings to insert the current map.
 */
package privilix.daos.mysql;

import privilix.beans.Income;
import privilix.beans.UserBudget;
import privilix.daos.interfaces.IncomeBindingsDAO;
import privilix.populators.IncomeBindingsPopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.HashMapQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

public class MySQLIncomeBindingsDAO extends BaseDAO implements IncomeBindingsDAO {
    public static final String TABLE_INCOME_BINDINGS = "income_bindings";
    public static final String COLUMN_FK_USER_BUDGET = "fk_user_budget";
    public static final String COLUMN_FK_INCOME = "fk_income";
    public static final String COLUMN_CHECKED = "checked";
    private final IncomeBindingsPopulator populator;

    public MySQLIncomeBindingsDAO(DataSource dataSource) {
        super(dataSource);
        populator = new IncomeBindingsPopulator(dataSource);
    }

    @Override
    public void addIncomeBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {
        // Runs one positional insert per map entry, in column order: user budget id, income id as
        // text, checked. An empty map inserts nothing.
        String sql = "INSERT INTO " + TABLE_INCOME_BINDINGS + " VALUES (?,?,?)";

        for (Map.Entry<Income, Boolean> binding : userBudget.getIncomeMappings().entrySet()) {
            UpdateQuery query = transactionHandler.getUpdateQuery(sql);

            query.setInt(1, userBudget.getId());
            query.setString(2, binding.getKey().getId().toString());
            query.setBoolean(3, binding.getValue());
            query.executeUpdate();

        }
    }

    @Override
    public Map<Income, Boolean> getIncomeBindings(Connection connection, UserBudget budget) throws SQLException {

        String sql = "SELECT * FROM " + TABLE_INCOME_BINDINGS + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";
        // Runs on a connection drawn from the data source instead of the argument. A null result
        // becomes an empty map.
        connection = dataSource.getConnection();

        HashMapQuery<Income, Boolean> query = new HashMapQuery<>(connection, true, sql, populator);

        query.setInt(1, budget.getId());

        HashMap<Income, Boolean> incomeBindings = query.executeQuery();

        return incomeBindings == null ? new HashMap<>() : incomeBindings;
    }

    @Override
    public void setIncomeBindings(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {
        // Deleting every row for the budget first means the following inserts hold exactly the
        // current map. An empty map leaves the budget with no bindings.
        String sql = "DELETE FROM " + TABLE_INCOME_BINDINGS + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";

        UpdateQuery query = transactionHandler.getUpdateQuery(sql);

        query.setInt(1, userBudget.getId());
        query.executeUpdate();

        addIncomeBindings(transactionHandler, userBudget);
    }
}
