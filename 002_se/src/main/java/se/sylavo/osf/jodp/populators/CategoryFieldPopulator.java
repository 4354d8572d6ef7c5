/*
 * Builds CategoryField beans either from request parameters or from category_fields rows. Both
 * form entry points go through populate(categoryField, req), which checks the name before changing
 * anything.
 */
package se.sylavo.osf.jodp.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.CategoryField;

/**
 * Reads a category field from the form (name required, value) or from a row of category_fields.
 * populate(req) makes a new one; populate(categoryField, req) edits the one given.
 */
public class CategoryFieldPopulator implements BeanResultSetPopulator<CategoryField> {

	public CategoryField populate(HttpServletRequest req) throws ValidationException {

		return populate(new CategoryField(), req);
	}

	/**
	 * A missing or empty name throws before any setter runs, so an edited field keeps its old
	 * values.
	 */
	public CategoryField populate(CategoryField categoryField, HttpServletRequest req) throws ValidationException {

		String name = req.getParameter("name");

		if(StringUtils.isEmpty(name)){
			throw new ValidationException(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		categoryField.setName(name);
		// Value is optional and is copied as sent, so it is null when the parameter is absent.
		categoryField.setValue(req.getParameter("value"));

		return categoryField;
	}

	@Override
	public CategoryField populate(ResultSet rs) throws SQLException {

		// Reads the ID, categoryID, name and value by column name, so the query must select all
		// four.
		CategoryField categoryField = new CategoryField();
		categoryField.setCategoryFieldID(rs.getInt("categoryFieldID"));
		categoryField.setCategoryID(rs.getInt("categoryID"));
		categoryField.setName(rs.getString("name"));
		categoryField.setValue(rs.getString("value"));

		return categoryField;
	}
}
