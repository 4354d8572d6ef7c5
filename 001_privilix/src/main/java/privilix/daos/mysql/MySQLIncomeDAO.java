/*
 * Reads and writes the income rows of a budget in a MySQL table. Lookups by id or by budget open a
 * connection from the data source and map rows with one shared populator, and the per-budget read
 * links every loaded income to the given budget. Saving happens in a caller's TransactionHandler.
 * setIncomes removes stored incomes that the budget no longer contains, then addIncomes upserts
 * each remaining income by id, leaving the table matching the budget's list.
 */
package privilix.daos.mysql;

import privilix.beans.Budget;
import privilix.beans.Income;
import privilix.daos.interfaces.IncomeDAO;
import privilix.populators.IncomePopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.ObjectQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

public class MySQLIncomeDAO extends BaseDAO implements IncomeDAO {
    public static final String TABLE_INCOMES = "incomes";
    public static final String COLUMN_FK_BUDGET = "fk_budget";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_CHECKED = "checked";

    public static final String COLUMN_VALUE = "value";

    public static final String COLUMN_BASE = "base";

    public static final String COLUMN_UNIT = "unit";
    private static final IncomePopulator POPULATOR = new IncomePopulator();

    public MySQLIncomeDAO(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public Income getIncome(UUID id) throws SQLException {
        // The UUID is bound as text, the same form addIncomes writes into the id column.
        String sql = "SELECT * FROM " + TABLE_INCOMES + " WHERE " + COLUMN_ID + " = ? ORDER BY " + COLUMN_NAME;

        Connection connection = null;
        connection = dataSource.getConnection();
        ObjectQuery<Income> query = new ObjectQuery<>(connection, true, sql, POPULATOR);

        query.setString(1, id.toString());

        return query.executeQuery();
    }

    @Override
    public Collection<? extends Income> getIncomes(Connection connection, Budget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_INCOMES + " WHERE " + COLUMN_FK_BUDGET + " = ? ORDER BY " + COLUMN_NAME;

        // Uses a connection drawn from the data source, which replaces the connection argument.
        connection = dataSource.getConnection();
        ArrayListQuery<Income> query = new ArrayListQuery<>(connection, true, sql, POPULATOR);

        query.setInt(1, budget.getId());

        ArrayList<Income> incomes = query.executeQuery();

        // Points each income at the budget object passed in. A null result is turned into an empty
        // list.
        if (incomes != null) {
            for (Income income : incomes) {
                income.setBudget(budget);
            }
        }

        return incomes == null ? new ArrayList<>() : incomes;
    }

    @Override
    public void setIncomes(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_INCOMES + " WHERE " + COLUMN_FK_BUDGET + " = ?";

        ArrayListQuery<Income> query = transactionHandler.getArrayListQuery(sql, POPULATOR);

        query.setInt(1, budget.getId());

        ArrayList<Income> incomes = query.executeQuery();

        // A stored income is kept only if the budget's income list contains it, so the result
        // depends on how Income defines equality. The others are collected for deletion by id.
        List<String> removeTheseIncomes = new ArrayList<>();
        if (incomes != null) {
            for (Income income : incomes) {
                if (! budget.getIncomes().contains(income)) {
                    removeTheseIncomes.add(income.getId().toString());
                }
            }
        }

        // No statement is built when the list is empty, because IN () is invalid SQL. With three
        // stale ids the clause is IN (?,?,?), and the loop binds parameters 1, 2 and 3.
        if (!removeTheseIncomes.isEmpty()) {
            // One placeholder per id to delete
            sql = "DELETE FROM " + TABLE_INCOMES + " WHERE " + COLUMN_ID + " IN (" + String.join(",", Collections.nCopies(removeTheseIncomes.size(), "?")) + ")";
            UpdateQuery updateQuery = transactionHandler.getUpdateQuery(sql);

            for (int i = 0; i < removeTheseIncomes.size(); i++) {
                updateQuery.setString(i + 1, removeTheseIncomes.get(i));
            }

            updateQuery.executeUpdate();
        }

        // The upsert follows the delete, using the same transaction handler.
        addIncomes(transactionHandler, budget);
    }

    @Override
    public void addIncomes(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        // Values 1 to 8 are positional, in the order id, name, description, value, checked, base,
        // unit, then fk_budget, so they must match the table's column order. On a duplicate id,
        // parameters 9 to 14 overwrite the same six data fields, while id and fk_budget keep their
        // stored values.
        String sql = "INSERT INTO " + TABLE_INCOMES + " VALUES (?,?,?,?,?,?,?,?)" + " ON DUPLICATE KEY UPDATE " +
                "`" + COLUMN_NAME + "`=?," + "`" + COLUMN_DESCRIPTION + "`=?," +
                "`" + COLUMN_VALUE + "`=?," + "`" + COLUMN_CHECKED + "`=?," +
                "`" + COLUMN_BASE + "`=?," + "`" + COLUMN_UNIT + "`=?";
        for (Income income : budget.getIncomes()) {
            // Each income gets its own statement from the transaction handler. An empty income
            // list writes nothing.
            UpdateQuery query = transactionHandler.getUpdateQuery(sql);
            query.setString(1, income.getId().toString());
            query.setString(2, income.getName());
            query.setString(3, income.getDescription());
            query.setLong(4, income.getValue());
            query.setBoolean(5, income.getChecked());
            query.setLong(6, income.getBase());
            query.setString(7, income.getUnit());
            query.setInt(8, budget.getId()); // fk_budget

            query.setString(9, income.getName());
            query.setString(10, income.getDescription());
            query.setLong(11, income.getValue());
            query.setBoolean(12, income.getChecked());
            query.setLong(13, income.getBase());
            query.setString(14, income.getUnit());

            query.executeUpdate();
        }
    }
}
