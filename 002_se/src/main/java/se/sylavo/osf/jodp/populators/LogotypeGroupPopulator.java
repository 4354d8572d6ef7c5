/*
 * Builds LogotypeGroup beans either from request parameters, where the name must be non-empty, or
 * from logotype_groups rows.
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
import se.sylavo.osf.jodp.beans.LogotypeGroup;

/**
 * Reads a logotype group from the form (name required, description) or from a row of
 * logotype_groups.
 */
public class LogotypeGroupPopulator implements BeanResultSetPopulator<LogotypeGroup> {

	/**
	 * Unlike the other form populators, it always creates a new bean, so edits receive a fresh
	 * object without an ID.
	 */
	public LogotypeGroup populate(HttpServletRequest req) throws ValidationException {

		String name = req.getParameter("name");

		// Throws on a missing or empty name before any bean is created; the description may be
		// null.
		if(StringUtils.isEmpty(name)){
			throw new ValidationException(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		LogotypeGroup logotypeGroup = new LogotypeGroup();
		logotypeGroup.setName(name);
		logotypeGroup.setDescription(req.getParameter("description"));

		return logotypeGroup;
	}

	@Override
	public LogotypeGroup populate(ResultSet rs) throws SQLException {

		// Reads the ID, name and description by column name.
		LogotypeGroup logotypeGroup = new LogotypeGroup();
		logotypeGroup.setLogotypeGroupID(rs.getInt("logotypeGroupID"));
		logotypeGroup.setName(rs.getString("name"));
		logotypeGroup.setDescription(rs.getString("description"));

		return logotypeGroup;
	}
}
