package se.sylavo.osf.jodp.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.Category;

/**
 * Reads a category from the form (name required, description, checkbox global) or from a row of
 * categories. Stateless, so one instance serves everyone.
 */
public class CategoryPopulator implements BeanResultSetPopulator<Category> {

	public Category populate(HttpServletRequest req) throws ValidationException {

		return populate(new Category(), req);
	}

	/**
	 * The category is left unchanged when the name is missing.
	 */
	public Category populate(Category category, HttpServletRequest req) throws ValidationException {

		String name = req.getParameter("name");

		if(StringUtils.isEmpty(name)){
			throw new ValidationException(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		category.setName(name);
		category.setDescription(req.getParameter("description"));
		category.setGlobal(req.getParameter("global") != null);

		return category;
	}

	@Override
	public Category populate(ResultSet rs) throws SQLException {

		Category category = new Category(rs.getInt("categoryID"), rs.getString("name"), rs.getString("description"), rs.getBoolean("global"));
		category.setCategoryIndex(rs.getInt("categoryIndex"));

		return category;
	}
}
