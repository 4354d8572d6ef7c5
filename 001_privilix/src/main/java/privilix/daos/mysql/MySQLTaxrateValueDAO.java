/*
 * Stores the tax rate value chosen for a user budget in a MySQL table, each row pointing at both
 * the user budget and its tax rate. getTaxrateValues loads a budget's rows through a populator
 * given the data source. setTaxrateValues runs in a caller's TransactionHandler: it deletes the
 * budget's rows, then calls addTaxrateValues to insert the single value from
 * userBudget.getTaxRate().
 */
package privilix.daos.mysql;

import privilix.beans.TaxRateValue;
import privilix.beans.UserBudget;
import privilix.daos.interfaces.TaxrateValueDAO;
import privilix.populators.TaxRateValuePopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

public class MySQLTaxrateValueDAO extends BaseDAO implements TaxrateValueDAO {
    public static final String TABLE_TAXRATE_VALUES = "taxrate_values";
    public static final String COLUMN_FK_USER_BUDGET = "fk_user_budget";
    public static final String COLUMN_FK_TAXRATE = "fk_taxrate";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VALUE = "value";
    private final TaxRateValuePopulator populator;

    public MySQLTaxrateValueDAO(DataSource dataSource) throws InstantiationException, IllegalAccessException {
        super(dataSource);
        populator = new TaxRateValuePopulator(dataSource);
    }

    @Override
    public void addTaxrateValues(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {
        // Inserts one row from userBudget.getTaxRate(), whose own getTaxRate() supplies the linked
        // rate id, so both must be non-null. The column order is id, value, tax rate id, user
        // budget id.
        String sql = "INSERT INTO " + TABLE_TAXRATE_VALUES + " VALUES (?,?,?,?)";

        UpdateQuery query = transactionHandler.getUpdateQuery(sql);

        query.setString(1, userBudget.getTaxRate().getId().toString());
        query.setFloat(2, userBudget.getTaxRate().getValue());
        query.setString(3, userBudget.getTaxRate().getTaxRate().getId().toString());
        query.setInt(4, userBudget.getId());
        query.executeUpdate();

    }

    @Override
    public Collection<? extends TaxRateValue> getTaxrateValues(Connection connection, UserBudget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_TAXRATE_VALUES + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";

        // The connection argument is replaced by one from the data source. A null result is
        // returned as an empty list.
        connection = dataSource.getConnection();
        ArrayListQuery<TaxRateValue> query = new ArrayListQuery<>(connection, true, sql, populator);

        query.setInt(1, budget.getId());

        ArrayList<TaxRateValue> taxrateValues = query.executeQuery();

        return taxrateValues == null ? new ArrayList<>() : taxrateValues;
    }

    @Override
    public void setTaxrateValues(TransactionHandler transactionHandler, UserBudget userBudget) throws SQLException {
        // Clearing the budget's rows before the insert leaves it with exactly one stored value.
        String sql = "DELETE FROM " + TABLE_TAXRATE_VALUES + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";
        UpdateQuery query = transactionHandler.getUpdateQuery(sql);

        query.setInt(1, userBudget.getId());
        query.executeUpdate();

        addTaxrateValues(transactionHandler, userBudget);
    }
}
