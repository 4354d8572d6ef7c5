/*
 * Builds CategoryMapping beans either from request parameters or from category_mappings rows. Both
 * form entry points share populate(categoryMapping, req), which validates both fields before
 * writing to the bean.
 */
package se.sylavo.osf.jodp.populators;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.CategoryMapping;

/**
 * Reads a category mapping from the form, where mapping (a user attribute name) and value are both
 * required, or from a row of category_mappings. The category comes from the URI, not the form.
 */
public class CategoryMappingPopulator implements BeanResultSetPopulator<CategoryMapping> {

	public CategoryMapping populate(HttpServletRequest req) throws ValidationException {

		return populate(new CategoryMapping(), req);
	}

	/**
	 * Both checks run before throwing. If mapping and value are both empty, the exception carries
	 * two RequiredField errors, one for each parameter, and the bean is left unchanged.
	 */
	public CategoryMapping populate(CategoryMapping categoryMapping, HttpServletRequest req) throws ValidationException {

		String mapping = req.getParameter("mapping");
		String value = req.getParameter("value");
		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();

		if(StringUtils.isEmpty(mapping)){
			errors.add(new ValidationError("mapping", ValidationErrorType.RequiredField));
		}

		if(StringUtils.isEmpty(value)){
			errors.add(new ValidationError("value", ValidationErrorType.RequiredField));
		}

		// Setters run only after every check has passed, so an edit either changes both fields or
		// neither.
		if(!errors.isEmpty()){
			throw new ValidationException(errors);
		}

		categoryMapping.setMapping(mapping);
		categoryMapping.setValue(value);

		return categoryMapping;
	}

	@Override
	public CategoryMapping populate(ResultSet rs) throws SQLException {

		// The row path reads the category ID from the row, whereas the form path sets none.
		CategoryMapping categoryMapping = new CategoryMapping();
		categoryMapping.setCategoryMappingID(rs.getInt("categoryMappingID"));
		categoryMapping.setCategoryID(rs.getInt("categoryID"));
		categoryMapping.setMapping(rs.getString("mapping"));
		categoryMapping.setValue(rs.getString("value"));

		return categoryMapping;
	}
}
