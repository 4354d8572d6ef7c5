/*
 * Stores tax rate rows for a budget in a MySQL table. Reads return one rate by id or all rates of
 * a budget, each linked to that budget, using connections from the data source. Writing goes
 * through a caller's TransactionHandler. setTaxRates deletes every rate of the budget, then
 * addTaxrates inserts the single rate held by budget.getTaxRate(), so after a save the budget has
 * one stored rate.
 */
package privilix.daos.mysql;

import privilix.beans.Budget;
import privilix.beans.TaxRate;
import privilix.daos.interfaces.TaxrateDAO;
import privilix.populators.TaxRatePopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.ObjectQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

public class MySQLTaxrateDAO extends BaseDAO implements TaxrateDAO {
    public static final String TABLE_TAXRATES = "taxrates";
    public static final String COLUMN_FK_BUDGET = "fk_budget";

    public static final String COLUMN_MIN = "min";

    public static final String COLUMN_MAX = "max";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_VALUE = "value";
    private static final TaxRatePopulator POPULATOR = new TaxRatePopulator();

    public MySQLTaxrateDAO(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public TaxRate getTaxRate(UUID id) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_TAXRATES + " WHERE " + COLUMN_ID + " =?";

        Connection connection = null;
        connection = dataSource.getConnection();
        ObjectQuery<TaxRate> query = new ObjectQuery<>(connection, true, sql, POPULATOR);

        query.setString(1, id.toString());

        return query.executeQuery();
    }

    @Override
    public Collection<? extends TaxRate> getTaxrates(Connection connection, Budget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_TAXRATES + " WHERE " + COLUMN_FK_BUDGET + " = ?";

        // A connection from the data source replaces the argument. Each rate is linked to the
        // given budget, and a null result becomes an empty list.
        connection = dataSource.getConnection();
        ArrayListQuery<TaxRate> query = new ArrayListQuery<>(connection, true, sql, POPULATOR);

        query.setInt(1, budget.getId());

        ArrayList<TaxRate> taxrates = query.executeQuery();

        if (taxrates != null) {
            for (TaxRate taxrate : taxrates) {
                taxrate.setBudget(budget);
            }
        }

        return taxrates == null ? new ArrayList<>() : taxrates;
    }

    @Override
    public void setTaxRates(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        // Removing all of the budget's rows first means the insert that follows leaves exactly one
        // row for it.
        String sql = "DELETE FROM " + TABLE_TAXRATES + " WHERE " + COLUMN_FK_BUDGET + " = ?";
        UpdateQuery query = transactionHandler.getUpdateQuery(sql);

        query.setInt(1, budget.getId());
        query.executeUpdate();

        addTaxrates(transactionHandler, budget);
    }

    @Override
    public void addTaxrates(TransactionHandler transactionHandler, Budget budget) throws SQLException {
        // Writes only budget.getTaxRate(), which must be set. The five values follow the column
        // order id, min, max, value, then the budget id as text.
        String sql = "INSERT INTO " + TABLE_TAXRATES + " VALUES (?,?,?,?,?)";
        UpdateQuery query = transactionHandler.getUpdateQuery(sql);

        query.setString(1, budget.getTaxRate().getId().toString());
        query.setFloat(2, budget.getTaxRate().getMinValue());
        query.setFloat(3, budget.getTaxRate().getMaxValue());
        query.setFloat(4, budget.getTaxRate().getValue());
        query.setString(5, budget.getId().toString());

        query.executeUpdate();
    }
}
