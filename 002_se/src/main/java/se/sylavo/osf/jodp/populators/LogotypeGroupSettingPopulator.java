/*
 * Builds LogotypeGroupSetting beans either from request parameters or from logotype_group_settings
 * rows. The form path checks that the name is present and that the value parses as a number, using
 * LogotypePopulator.getDouble, and keeps the value as the text that was sent.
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
import se.sylavo.osf.jodp.beans.LogotypeGroupSetting;

/**
 * Reads a group setting from the form, or from a row of logotype_group_settings. The name is
 * required and the value must be a number, as it is the percentage logotypes are scaled by.
 */
public class LogotypeGroupSettingPopulator implements BeanResultSetPopulator<LogotypeGroupSetting> {

	public LogotypeGroupSetting populate(HttpServletRequest req) throws ValidationException {

		String name = req.getParameter("name");
		String value = req.getParameter("value");
		// Collects errors from both checks so that a single exception reports every problem at
		// once.
		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();

		if(StringUtils.isEmpty(name)){
			errors.add(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		// The parsed result is discarded, and the call serves only to add errors. For example, ""
		// adds RequiredField on value, "abc" adds InvalidFormat, and "12.5" adds nothing.
		LogotypePopulator.getDouble("value", value, errors);

		if(!errors.isEmpty()){
			throw new ValidationException(errors);
		}

		// Only name and value are set; the form path gives no setting ID or group ID.
		LogotypeGroupSetting logotypeGroupSetting = new LogotypeGroupSetting();
		logotypeGroupSetting.setName(name);
		// Stores the original string, not the parsed number, so "1e2" stays "1e2".
		logotypeGroupSetting.setValue(value);

		return logotypeGroupSetting;
	}

	@Override
	public LogotypeGroupSetting populate(ResultSet rs) throws SQLException {

		// Reads the setting ID, group ID, name and value by column name, with the value kept as a
		// string.
		LogotypeGroupSetting logotypeGroupSetting = new LogotypeGroupSetting();
		logotypeGroupSetting.setLogotypeGroupSettingID(rs.getInt("logotypeGroupSettingID"));
		logotypeGroupSetting.setLogotypeGroupID(rs.getInt("logotypeGroupID"));
		logotypeGroupSetting.setName(rs.getString("name"));
		logotypeGroupSetting.setValue(rs.getString("value"));

		return logotypeGroupSetting;
	}
}
