/*
 * Turns submitted form rows into Capex beans and reads Capex rows back from a JDBC result set. A
 * form row is the group of parameters that share one UUID suffix: name, descr, value, checked,
 * base and unit. A row counts only if its capex_name_ parameter is present and the suffix is a
 * valid UUID. Both request methods check every row, collect all validation errors and throw them
 * together as one ValidationException at the end, so nothing is returned unless every row is
 * valid. The one-argument variant always builds fresh beans, while the list variant merges the
 * rows into beans the caller already holds.
 */
package privilix.populators;

import privilix.beans.Capex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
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

public class CapexPopulator implements BeanRequestPopulator<List<Capex>>, BeanResultSetPopulator<Capex> {

	/**
	 * Builds one new Capex per submitted row, in the order the request enumerates its parameter
	 * names; a request with no matching rows yields an empty list.
	 */
	public List<Capex> populate(HttpServletRequest req) throws ValidationException {
		List<Capex> capexes = new ArrayList<Capex>();
		List<ValidationError> errorList = new ArrayList<ValidationError>();
		Enumeration<String> parameterNames = req.getParameterNames();
		String base;
		String checked;
		String description;
		String name;
		String parameterName;
		String unit;
		String uuid;
		String value;
		Capex capex;
		while (parameterNames.hasMoreElements()) {
			 parameterName = parameterNames.nextElement();
			 // The name parameter marks a row, so fields of a row without capex_name_ are ignored,
			 // and a suffix that is not a valid UUID skips the row without recording an error.
			 if (parameterName.startsWith("capex_name_")) {
				 uuid = parameterName.substring("capex_name_".length());
				 if (StringUtils.isValidUUID(uuid)) {
					 base = req.getParameter("capex_base_" + uuid);
					 checked = req.getParameter("capex_checked_" + uuid);
					 description = req.getParameter("capex_descr_" + uuid);
					 name = req.getParameter("capex_name_" + uuid);
					 unit = req.getParameter("capex_unit_" + uuid);
					 value = req.getParameter("capex_value_" + uuid);
					 // The submitted UUID only links the six fields together; the bean gets a
					 // freshly generated id, so the returned beans never carry the form's ids.
					 capex = new Capex(UUID.randomUUID(), null);
					 if (!StringUtils.isEmpty(name)) {
						 capex.setName(name);
					 } else {
						 errorList.add(new ValidationError("capexName", ValidationErrorType.RequiredField));
					 }
					 // Description is optional and copied as is, so it may be null when the field
					 // was not sent.
					 capex.setDescription(description);
					 if (!StringUtils.isEmpty(value)) {
						 if (NumberUtils.isLong(value)) {
							 capex.setValue(Long.parseLong(value));
						 } else {
							 errorList.add(new ValidationError("capexValue", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("capexValue", ValidationErrorType.RequiredField));
					 }
					 // Boolean.parseBoolean gives true only for "true" in any letter case, so "on"
					 // or "1" become false, while a missing or empty field is an error.
					 if (!StringUtils.isEmpty(checked)) {
						 capex.setChecked(Boolean.parseBoolean(checked));
					 } else {
						 errorList.add(new ValidationError("capexChecked", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(base)) {
						 if (NumberUtils.isLong(base)) {
							 capex.setBase(Long.parseLong(base));
						 } else {
							 errorList.add(new ValidationError("capexBase", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("capexBase", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(unit)) {
						 capex.setUnit(unit);
					 } else {
						 errorList.add(new ValidationError("capexUnit", ValidationErrorType.RequiredField));
					 }
					 // This is the lower bound after parsing: a submitted base of "0" passes the
					 // format check above but is reported here as TooShort, and the same applies
					 // to value below.
					 if (capex.getBase() < 1) {
						 errorList.add(new ValidationError("capexBase", ValidationErrorType.TooShort));
					 }
					 if (capex.getValue() < 1) {
						 errorList.add(new ValidationError("capexValue", ValidationErrorType.TooShort));
					 }
					 // The bean is added even when its row has errors, because the method returns
					 // the list only if no row produced any error.
					 capexes.add(capex);
				 }
			 }
		}
		if (!errorList.isEmpty()) {
			throw new ValidationException(errorList);
		} else {
			return capexes;
		}
	}

	/**
	 * Merges submitted rows into the caller's list. A row whose UUID equals an existing bean's id
	 * updates that bean in place. Any other row becomes a new bean with a generated id, which is
	 * also appended to the passed list, so that list must be mutable when new rows are sent. The
	 * result holds only the beans named in the request: with existing A and B and a request for A
	 * plus a new X, it returns [A, new] while the passed list becomes [A, B, new].
	 */
	public List<Capex> populate(List<Capex> capexes, HttpServletRequest req) throws ValidationException {
		List<ValidationError> errorList = new ArrayList<ValidationError>();
		List<Capex> capexesToKeep= new ArrayList<Capex>();
		Capex capex = null;
		boolean existingCapex = true;
		Enumeration<String> parameterNames = req.getParameterNames();
		String base;
		String checked;
		String description;
		String name;
		String parameterName;
		String unit;
		String uuid;
		String value;
		while (parameterNames.hasMoreElements()) {
			 parameterName = parameterNames.nextElement();
			 if (parameterName.startsWith("capex_name_")) {
				 uuid = parameterName.substring("capex_name_".length());
				 if (StringUtils.isValidUUID(uuid)) {
					 base = req.getParameter("capex_base_" + uuid);
					 checked = req.getParameter("capex_checked_" + uuid);
					 description = req.getParameter("capex_descr_" + uuid);
					 name = req.getParameter("capex_name_" + uuid);
					 unit = req.getParameter("capex_unit_" + uuid);
					 value = req.getParameter("capex_value_" + uuid);
					 // The flag is reset for each row; if it kept true from an earlier match, an
					 // unmatched row would overwrite that earlier bean.
					 existingCapex = false;
					 for (Capex needle : capexes) {
						 if (needle.getId().toString().equals(uuid)) {
							 capex = needle;
							 existingCapex = true;
							 capexesToKeep.add(capex);
							 break;
						 }
					 }
					 if (!existingCapex) {
						 capex = new Capex(UUID.randomUUID(), null);
						 capexesToKeep.add(capex);
					 }
					 // Fields are written straight onto existing beans, so values set before a
					 // later error stay on them even when the method throws.
					 if (!StringUtils.isEmpty(name)) {
						 capex.setName(name);
					 } else {
						 errorList.add(new ValidationError("capexName", ValidationErrorType.RequiredField));
					 }
					 capex.setDescription(description);
					 if (!StringUtils.isEmpty(value)) {
						 if (NumberUtils.isLong(value)) {
							 capex.setValue(Long.parseLong(value));
						 } else {
							 errorList.add(new ValidationError("capexValue", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("capexValue", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(checked)) {
						 capex.setChecked(Boolean.parseBoolean(checked));
					 } else {
						 errorList.add(new ValidationError("capexChecked", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(base)) {
						 if (NumberUtils.isLong(base)) {
							 capex.setBase(Long.parseLong(base));
						 } else {
							 errorList.add(new ValidationError("capexBase", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("capexBase", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(unit)) {
						 capex.setUnit(unit);
					 } else {
						 errorList.add(new ValidationError("capexUnit", ValidationErrorType.RequiredField));
					 }
					 if (capex.getBase() < 1) {
						 errorList.add(new ValidationError("capexBase", ValidationErrorType.TooShort));
					 }
					 if (capex.getValue() < 1) {
						 errorList.add(new ValidationError("capexValue", ValidationErrorType.TooShort));
					 }
					 // The bean is appended only after the id search has finished, so the list is
					 // never modified while the loop above iterates over it.
					 if (!existingCapex) {
						 capexes.add(capex);
					 }
				 }
			 }
		}
		if (!errorList.isEmpty()) {
			throw new ValidationException(errorList);
		} else {
			return capexesToKeep;
		}
	}

	/**
	 * Maps one result-set row. Column id must hold a UUID string or UUID.fromString throws, and
	 * SQL NULL in base or value reads as 0 through getLong.
	 */
	public Capex populate(ResultSet rs) throws SQLException {
		Capex capex = new Capex(UUID.fromString(rs.getString("id")), null);
		capex.setBase(rs.getLong("base"));
		capex.setChecked(rs.getBoolean("checked"));
		capex.setDescription(rs.getString("description"));
		capex.setName(rs.getString("name"));
		capex.setUnit(rs.getString("unit"));
		capex.setValue(rs.getLong("value"));
		return capex;
	}
}
