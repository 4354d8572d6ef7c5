/*
 * Builds TaxRateValue beans, each tied to a TaxRate fetched through the MySQL tax rate DAO created
 * on the injected DataSource. The fresh request path checks the tax rate id and rate parameters,
 * loads the TaxRate, sets the rate and checks it against the min and max the bean reports. The
 * update path only re-parses the rate on an existing bean. The result set path loads the linked
 * TaxRate by its foreign key for each row.
 */
package privilix.populators;

import privilix.beans.TaxRateValue;
import privilix.daos.factories.TaxrateDAOFactory;
import privilix.daos.mysql.factories.MySQLTaxrateDAOFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.validation.ValidationError;
import se.norrotra.standardutils.validation.ValidationErrorType;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.http.BeanRequestPopulator;

public class TaxRateValuePopulator implements BeanRequestPopulator<TaxRateValue>, BeanResultSetPopulator<TaxRateValue> {


    /**
     * Used only to create the tax rate DAO for lookups; the update variant never uses it.
     */
    private final DataSource dataSource;

    public TaxRateValuePopulator(DataSource dataSource) {

        this.dataSource= dataSource;
    }

    @Override
    public TaxRateValue populate(HttpServletRequest req) throws ValidationException {

        List<ValidationError> errorList = new ArrayList<ValidationError>();

        String taxrateid = req.getParameter("taxrateid");
        String taxrate = req.getParameter("taxrate");

        // Only the form of the id is checked here; the lookup by that id happens after all
        // parameter checks pass.
        if (StringUtils.isEmpty(taxrateid)) {

            errorList.add( new ValidationError("taxrateid", ValidationErrorType.RequiredField) );
        }
        else if (!StringUtils.isValidUUID(taxrateid)) {

            errorList.add( new ValidationError("taxrateid", ValidationErrorType.InvalidFormat) );
        }

        if (StringUtils.isEmpty(taxrate)) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.RequiredField) );
        }
        else if (!NumberUtils.isFloat(taxrate)) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.InvalidFormat) );
        }

        // the values below can only be parsed if the parameters are valid
        if (!errorList.isEmpty()) {

            throw new ValidationException(errorList);
        }

        TaxRateValue taxRateValue;

        // DAO creation failures and SQL errors are wrapped in RuntimeException, so callers see
        // them as unchecked failures rather than as ValidationException. The value itself gets a
        // new random UUID, distinct from the id of the tax rate it refers to.
        try {

            // get taxrate from DB by UUID
            taxRateValue = new TaxRateValue(UUID.randomUUID(), TaxrateDAOFactory.getInstance(MySQLTaxrateDAOFactory.class, this.dataSource).getTaxrateDAO().getTaxRate(UUID.fromString(taxrateid)), null);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);     // bad dao injection
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);   // bad dao injection
        } catch (SQLException e) {
            throw new RuntimeException(e); // failed retrieve taxrate from DB
        }

        // Parsing here relies on the early throw above, which guarantees that NumberUtils accepted
        // the text.
        taxRateValue.setValue(Float.parseFloat(taxrate));


        // the value must lie within the taxrate's min and max
        if (taxRateValue.getValue() < taxRateValue.getMinValue()) {

            errorList.add(new ValidationError("taxrate", ValidationErrorType.TooShort));
        }

        // The two checks are not exclusive, so both errors appear only if min exceeds max; for min
        // 5 and max 25, a rate of 30 gives only TooLong.
        if (taxRateValue.getValue() > taxRateValue.getMaxValue()) {

            errorList.add(new ValidationError("taxrate", ValidationErrorType.TooLong));
        }


        if (!errorList.isEmpty()) {

            throw new ValidationException(errorList);
        }


        return taxRateValue;
    }

    @Override
    public TaxRateValue populate(TaxRateValue bean, HttpServletRequest req) throws ValidationException {

        List<ValidationError> errorList = new ArrayList<ValidationError>();

        String taxrate = req.getParameter("taxrate");

        // Unlike the fresh path, a missing or malformed rate throws at once with that single
        // error, and the linked tax rate is left as it is.
        if (StringUtils.isEmpty(taxrate)) {

            throw new ValidationException(new ValidationError("taxrate", ValidationErrorType.RequiredField));
        }
        else if (!NumberUtils.isFloat(taxrate)) {

            throw new ValidationException(new ValidationError("taxrate", ValidationErrorType.InvalidFormat));
        }

        // The bean's value changes before the range checks, so a rejected out-of-range rate stays
        // on the bean after the throw.
        bean.setValue(Float.parseFloat(taxrate));

        // the value must lie within the taxrate's min and max
        if (bean.getValue() < bean.getMinValue()) {

            errorList.add(new ValidationError("taxrate", ValidationErrorType.TooShort));
        }

        if (bean.getValue() > bean.getMaxValue()) {

            errorList.add(new ValidationError("taxrate", ValidationErrorType.TooLong));
        }

        if (!errorList.isEmpty()) {

            throw new ValidationException(errorList);
        }

        return bean;
    }

    @Override
    public TaxRateValue populate(ResultSet rs) throws SQLException {

        TaxRateValue taxrateValue;

        // Each row triggers a separate tax rate query keyed by the fk_taxrate column. An
        // SQLException from that lookup propagates unwrapped because this method declares it,
        // while DAO creation failures become RuntimeException.
        try {

            // get taxrate from DB by UUID
            taxrateValue = new TaxRateValue(UUID.fromString(rs.getString("id")), TaxrateDAOFactory.getInstance(MySQLTaxrateDAOFactory.class, this.dataSource).getTaxrateDAO().getTaxRate(UUID.fromString(rs.getString("fk_taxrate"))), null);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);   // broken DAO injection
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);    // broken DAO injection
        }

        taxrateValue.setValue(rs.getFloat("value"));

        return taxrateValue;
    }
}
