/*
 * Converts submitted income form rows into Income beans and maps stored income rows from a result
 * set. A row is the group of income_name_, income_descr_, income_value_, income_checked_,
 * income_base_ and income_unit_ parameters that share one UUID suffix. It counts only when the
 * name parameter exists with a valid UUID suffix. Each request method validates every row, gathers
 * all errors and throws them together at the end in one ValidationException, so a caller gets
 * either fully valid beans or no result. The single-argument method always creates new beans; the
 * list method updates beans the caller already holds and adds new ones.
 */
package privilix.populators;

import privilix.beans.Income;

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

public class IncomePopulator implements BeanRequestPopulator<List<Income>>, BeanResultSetPopulator<Income> {

	/**
	 * Returns one new bean per row, in the enumeration order of the request's parameter names;
	 * with no matching rows the list is empty.
	 */
	public List<Income> populate(HttpServletRequest req) throws ValidationException {
		List<Income> incomes = new ArrayList<Income>();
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
		Income income;
		while (parameterNames.hasMoreElements()) {
			 parameterName = parameterNames.nextElement();
			 if (parameterName.startsWith("income_name_")) {
				 uuid = parameterName.substring("income_name_".length());
				 // A suffix that is not a valid UUID is skipped with no error recorded.
				 if (StringUtils.isValidUUID(uuid)) {
					 base = req.getParameter("income_base_" + uuid);
					 checked = req.getParameter("income_checked_" + uuid);
					 description = req.getParameter("income_descr_" + uuid);
					 name = req.getParameter("income_name_" + uuid);
					 unit = req.getParameter("income_unit_" + uuid);
					 value = req.getParameter("income_value_" + uuid);
					 // The id is generated here rather than taken from the form, so the returned
					 // beans do not keep the submitted ids.
					 income = new Income(UUID.randomUUID(), null);
					 if (!StringUtils.isEmpty(name)) {
						 income.setName(name);
					 } else {
						 errorList.add(new ValidationError("incomeName", ValidationErrorType.RequiredField));
					 }
					 income.setDescription(description);
					 // Value must be present and parse as a long: a missing field gives
					 // RequiredField, and text such as "12a" gives InvalidFormat.
					 if (!StringUtils.isEmpty(value)) {
						 if (NumberUtils.isLong(value)) {
							 income.setValue(Long.parseLong(value));
						 } else {
							 errorList.add(new ValidationError("incomeValue", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("incomeValue", ValidationErrorType.RequiredField));
					 }
					 // A missing or empty checked field is an error, but any non-empty text other
					 // than "true" in any letter case becomes false without an error.
					 if (!StringUtils.isEmpty(checked)) {
						 income.setChecked(Boolean.parseBoolean(checked));
					 } else {
						 errorList.add(new ValidationError("incomeChecked", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(base)) {
						 if (NumberUtils.isLong(base)) {
							 income.setBase(Long.parseLong(base));
						 } else {
							 errorList.add(new ValidationError("incomeBase", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("incomeBase", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(unit)) {
						 income.setUnit(unit);
					 } else {
						 errorList.add(new ValidationError("incomeUnit", ValidationErrorType.RequiredField));
					 }
					 // The format checks alone allow zero or negative numbers, so a base or value
					 // of "0" or "-5" is flagged as TooShort here.
					 if (income.getBase() < 1) {
						 errorList.add(new ValidationError("incomeBase", ValidationErrorType.TooShort));
					 }
					 if (income.getValue() < 1) {
						 errorList.add(new ValidationError("incomeValue", ValidationErrorType.TooShort));
					 }
					 // The bean is added even if invalid, since the error list decides the result
					 // only after all rows are seen.
					 incomes.add(income);
				 }
			 }
		}
		if (!errorList.isEmpty()) {
			throw new ValidationException(errorList);
		} else {
			return incomes;
		}
	}

	/**
	 * Applies submitted rows to the caller's incomes. Each bean's id is compared as exact text,
	 * through UUID.toString, which is lowercase, with the row suffix. A match is updated in place.
	 * No match creates a new bean with a generated id, which is appended to the given list once
	 * its row is processed. The returned list holds only the rows present in the request: given
	 * [A, B] and rows for B and a new one, it returns [B, new] and the given list ends as [A, B,
	 * new].
	 */
	public List<Income> populate(List<Income> incomes, HttpServletRequest req) throws ValidationException {
		List<ValidationError> errorList = new ArrayList<ValidationError>();
		List<Income> incomesToKeep= new ArrayList<Income>();
		Income income = null;
		boolean existingIncome = true;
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
			 if (parameterName.startsWith("income_name_")) {
				 uuid = parameterName.substring("income_name_".length());
				 if (StringUtils.isValidUUID(uuid)) {
					 base = req.getParameter("income_base_" + uuid);
					 checked = req.getParameter("income_checked_" + uuid);
					 description = req.getParameter("income_descr_" + uuid);
					 name = req.getParameter("income_name_" + uuid);
					 unit = req.getParameter("income_unit_" + uuid);
					 value = req.getParameter("income_value_" + uuid);
					 // The flag must be cleared for each row; otherwise a match on an earlier row
					 // would make the next unmatched row overwrite that earlier bean.
					 existingIncome = false;
					 for (Income needle : incomes) {
						 if (needle.getId().toString().equals(uuid)) {
							 income = needle;
							 existingIncome = true;
							 incomesToKeep.add(income);
							 break;
						 }
					 }
					 if (!existingIncome) {
						 income = new Income(UUID.randomUUID(), null);
						 incomesToKeep.add(income);
					 }
					 // Edits land directly on the caller's beans, so if a ValidationException is
					 // thrown later, earlier rows have already been changed.
					 if (!StringUtils.isEmpty(name)) {
						 income.setName(name);
					 } else {
						 errorList.add(new ValidationError("incomeName", ValidationErrorType.RequiredField));
					 }
					 income.setDescription(description);
					 if (!StringUtils.isEmpty(value)) {
						 if (NumberUtils.isLong(value)) {
							 income.setValue(Long.parseLong(value));
						 } else {
							 errorList.add(new ValidationError("incomeValue", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("incomeValue", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(checked)) {
						 income.setChecked(Boolean.parseBoolean(checked));
					 } else {
						 errorList.add(new ValidationError("incomeChecked", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(base)) {
						 if (NumberUtils.isLong(base)) {
							 income.setBase(Long.parseLong(base));
						 } else {
							 errorList.add(new ValidationError("incomeBase", ValidationErrorType.InvalidFormat));
						 }
					 } else {
						 errorList.add(new ValidationError("incomeBase", ValidationErrorType.RequiredField));
					 }
					 if (!StringUtils.isEmpty(unit)) {
						 income.setUnit(unit);
					 } else {
						 errorList.add(new ValidationError("incomeUnit", ValidationErrorType.RequiredField));
					 }
					 if (income.getBase() < 1) {
						 errorList.add(new ValidationError("incomeBase", ValidationErrorType.TooShort));
					 }
					 if (income.getValue() < 1) {
						 errorList.add(new ValidationError("incomeValue", ValidationErrorType.TooShort));
					 }
					 // The bean is appended after the id search loop ends, so the list is not
					 // changed while it is being iterated.
					 if (!existingIncome) {
						 incomes.add(income);
					 }
				 }
			 }
		}
		if (!errorList.isEmpty()) {
			throw new ValidationException(errorList);
		} else {
			return incomesToKeep;
		}
	}

	/**
	 * Builds one bean per row. The id column must hold a UUID string; a NULL base or value reads
	 * as 0 through getLong, while NULL text columns stay null.
	 */
	public Income populate(ResultSet rs) throws SQLException {
		Income income = new Income(UUID.fromString(rs.getString("id")), null);
		income.setBase(rs.getLong("base"));
		income.setChecked(rs.getBoolean("checked"));
		income.setDescription(rs.getString("description"));
		income.setName(rs.getString("name"));
		income.setUnit(rs.getString("unit"));
		income.setValue(rs.getLong("value"));
		return income;
	}
}
