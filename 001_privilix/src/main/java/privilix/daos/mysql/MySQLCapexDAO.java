/*
 * Reads and writes the capex rows of a budget in a MySQL table. Lookups by id or by budget use
 * connections drawn from the data source, and each capex loaded per budget is linked back to the
 * budget object passed in. Writes run inside a caller's TransactionHandler. setCapexes first
 * deletes stored rows that the budget no longer holds, then calls addCapexes, which inserts new
 * capexes and overwrites existing ones by id, so the stored rows match the budget's in-memory
 * list.
 */
package privilix.daos.mysql;

import privilix.beans.Budget;
import privilix.beans.Capex;
import privilix.daos.interfaces.CapexDAO;
import privilix.populators.CapexPopulator;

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

public class MySQLCapexDAO extends BaseDAO implements CapexDAO {
    public static final String TABLE_CAPEXES = "capexes";
    public static final String COLUMN_FK_BUDGET = "fk_budget";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_CHECKED = "checked";

    public static final String COLUMN_VALUE = "value";

    public static final String COLUMN_BASE = "base";

    public static final String COLUMN_UNIT = "unit";
    /**
     * One mapper instance shared by every read query in this class.
     */
    private static final CapexPopulator POPULATOR = new CapexPopulator();

    public MySQLCapexDAO(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public Capex getCapex(UUID id) throws SQLException {
        // The UUID is bound as its string form, which is the same form addCapexes writes into the
        // id column.
        String sql = "SELECT * FROM " + TABLE_CAPEXES + " WHERE " + COLUMN_ID + " = ? ORDER BY " + COLUMN_NAME;

        Connection connection = null;
        connection = dataSource.getConnection();
        ObjectQuery<Capex> query = new ObjectQuery<>(connection, true, sql, POPULATOR);

        query.setString(1, id.toString());

        return query.executeQuery();
    }

    @Override
    public Collection<? extends Capex> getCapexes(Connection connection, Budget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_CAPEXES + " WHERE " + COLUMN_FK_BUDGET + " = ? ORDER BY " + COLUMN_NAME;

        // The query runs on a connection taken from the data source, which replaces the connection
        // argument.
        connection = dataSource.getConnection();
        ArrayListQuery<Capex> query = new ArrayListQuery<>(connection, true, sql, POPULATOR);

        query.setInt(1, budget.getId());

        ArrayList<Capex> capexes = query.executeQuery();

        // Each loaded capex gets the passed budget as its owner. A null result becomes an empty
        // list, so callers never receive null.
        if (capexes != null) {
            for (Capex capex : capexes) {
                capex.setBudget(budget);
            }
        }

        return capexes == null ? new ArrayList<>() : capexes;
    }

    @Override
    public void setCapexes(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_CAPEXES + " WHERE " + COLUMN_FK_BUDGET + " = ?";

        ArrayListQuery<Capex> query = transactionHandler.getArrayListQuery(sql, POPULATOR);

        query.setInt(1, budget.getId());

        ArrayList<Capex> capexes = query.executeQuery();

        // Collects the ids of stored rows that are missing from the budget's current list. The
        // membership test uses the list's contains, so it depends on how Capex defines equality.
        List<String> removeTheseCapexes = new ArrayList<>();
        if (capexes != null) {
            for (Capex capex : capexes) {
                if (! budget.getCapexes().contains(capex)) {
                    removeTheseCapexes.add(capex.getId().toString());
                }
            }
        }

        // This step is skipped when nothing is removed, because an IN list with no entries is not
        // valid SQL. For two stale ids the statement ends in IN (?,?), and the loop binds them to
        // parameters 1 and 2.
        if (!removeTheseCapexes.isEmpty()) {
            // One placeholder per id to delete
            sql = "DELETE FROM " + TABLE_CAPEXES + " WHERE " + COLUMN_ID + " IN (" + String.join(",", Collections.nCopies(removeTheseCapexes.size(), "?")) + ")";
            UpdateQuery updateQuery = transactionHandler.getUpdateQuery(sql);

            for (int i = 0; i < removeTheseCapexes.size(); i++) {
                updateQuery.setString(i + 1, removeTheseCapexes.get(i));
            }

            updateQuery.executeUpdate();
        }

        // The upsert runs after the delete and uses the same transaction handler.
        addCapexes(transactionHandler, budget);
    }

    @Override
    public void addCapexes(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        // Parameters 1 to 8 fill every column by position, so they must follow the table's column
        // order, with the budget id last. On a duplicate id, parameters 9 to 14 repeat name,
        // description, value, checked, base and unit, leaving id and fk_budget unchanged.
        String sql = "INSERT INTO " + TABLE_CAPEXES + " VALUES (?,?,?,?,?,?,?,?)" + " ON DUPLICATE KEY UPDATE " +
                "`" + COLUMN_NAME + "`=?," + "`" + COLUMN_DESCRIPTION + "`=?," +
                "`" + COLUMN_VALUE + "`=?," + "`" + COLUMN_CHECKED + "`=?," +
                "`" + COLUMN_BASE + "`=?," + "`" + COLUMN_UNIT + "`=?";
        for (Capex capex : budget.getCapexes()) {
            // Each capex gets a fresh statement from the transaction handler. A budget with no
            // capexes executes nothing.
            UpdateQuery query = transactionHandler.getUpdateQuery(sql);
            query.setString(1, capex.getId().toString());
            query.setString(2, capex.getName());
            query.setString(3, capex.getDescription());
            query.setLong(4, capex.getValue());
            query.setBoolean(5, capex.getChecked());
            query.setLong(6, capex.getBase());
            query.setString(7, capex.getUnit());
            query.setInt(8, budget.getId()); // fk_budget

            query.setString(9, capex.getName());
            query.setString(10, capex.getDescription());
            query.setLong(11, capex.getValue());
            query.setBoolean(12, capex.getChecked());
            query.setLong(13, capex.getBase());
            query.setString(14, capex.getUnit());

            query.executeUpdate();
        }
    }
}
