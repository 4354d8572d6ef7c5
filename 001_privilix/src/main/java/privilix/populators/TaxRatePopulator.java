/*
 * Turns a tax rate form or a database row into a TaxRate bean. The request path reads three
 * parameters (min, max and the rate itself) and parses each into the bean. It then checks them
 * against each other and against 0 to 100, and collects every problem before throwing one
 * ValidationException. The request variant without a bean only creates a TaxRate with a fresh
 * random UUID and hands it to the bean variant, so both share the same checks.
 */
package privilix.populators;

import privilix.beans.TaxRate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.validation.ValidationError;
import se.norrotra.standardutils.validation.ValidationErrorType;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.http.BeanRequestPopulator;

public class TaxRatePopulator implements BeanRequestPopulator<TaxRate>, BeanResultSetPopulator<TaxRate> {

    @Override
    public TaxRate populate(HttpServletRequest req) throws ValidationException {

        // A random UUID is assigned here, so each call yields a new identity; the bean variant
        // never touches the id.
        TaxRate taxRate = new TaxRate(UUID.randomUUID(), null);
        return populate(taxRate, req);
    }

    @Override
    public TaxRate populate(TaxRate bean, HttpServletRequest req) throws ValidationException {

        List<ValidationError> errorList = new ArrayList<ValidationError>();

        String taxrateMin = req.getParameter("taxrate_min");
        String taxrateMax = req.getParameter("taxrate_max");
        String taxrate = req.getParameter("taxrate");

        // Each parameter goes through the same choice: missing or empty gives RequiredField, text
        // that NumberUtils does not accept as a float gives InvalidFormat, and only otherwise is
        // it parsed and stored on the bean.
        if (StringUtils.isEmpty(taxrateMin)) {

            errorList.add( new ValidationError("taxrate_min", ValidationErrorType.RequiredField) );
        }
        else if (!NumberUtils.isFloat(taxrateMin)) {

            errorList.add( new ValidationError("taxrate_min", ValidationErrorType.InvalidFormat) );
        }
        else {

            bean.setMinValue(Float.parseFloat(taxrateMin));
        }


        if (StringUtils.isEmpty(taxrateMax)) {

            errorList.add( new ValidationError("taxrate_max", ValidationErrorType.RequiredField) );
        }
        else if (!NumberUtils.isFloat(taxrateMax)) {

            errorList.add( new ValidationError("taxrate_max", ValidationErrorType.InvalidFormat) );
        }
        else {

            bean.setMaxValue(Float.parseFloat(taxrateMax));
        }

        if (StringUtils.isEmpty(taxrate)) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.RequiredField) );
        }
        else if (!NumberUtils.isFloat(taxrate)) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.InvalidFormat) );
        }
        else {

            bean.setValue(Float.parseFloat(taxrate));
        }

        // min value should be between 0% and 100%
        if (bean.getMinValue() < 0) {

            errorList.add( new ValidationError("taxrate_min", ValidationErrorType.TooShort));
        }

        else if (bean.getMinValue() > 100) {

            errorList.add( new ValidationError("taxrate_min", ValidationErrorType.TooLong));
        }


        // max value should be between 0% and 100%
        // and not less than the min value
        if (bean.getMaxValue() < bean.getMinValue() || bean.getMaxValue() < 0) {

            errorList.add( new ValidationError("taxrate_max", ValidationErrorType.TooShort));
        }

        else if (bean.getMaxValue() > 100) {

            errorList.add( new ValidationError("taxrate_max", ValidationErrorType.TooLong));
        }

        // value must be contained within the minimum and maximum values
        if (bean.getValue() < bean.getMinValue()) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.TooShort));
        }

        else if (bean.getValue() > bean.getMaxValue()) {

            errorList.add( new ValidationError("taxrate", ValidationErrorType.TooLong));
        }


        // Setters for the accepted fields have already run, so a bean passed in is partly updated
        // even when this throws.
        if (!errorList.isEmpty()) {

            throw new ValidationException(errorList);
        }

        return bean;
    }

    @Override
    public TaxRate populate(ResultSet rs) throws SQLException {

        // The row must hold id as UUID text plus float columns min, max and value; stored data
        // gets no range checks.
        TaxRate taxrate = new TaxRate(UUID.fromString(rs.getString("id")), null);

        taxrate.setMinValue(rs.getFloat("min"));
        taxrate.setMaxValue(rs.getFloat("max"));
        taxrate.setValue(rs.getFloat("value"));

        return taxrate;
    }
}
