/*
 * Links stored incomes to a checked flag, taken either from a submitted form or from result-set
 * rows. Each income is loaded by its UUID through the MySQL income DAO, and factory failures are
 * rethrown as RuntimeException.
 */
package privilix.populators;

import privilix.beans.Income;
import privilix.daos.factories.IncomeDAOFactory;
import privilix.daos.mysql.factories.MySQLIncomeDAOFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.http.BeanRequestPopulator;

/**
 * Maps stored incomes to the checked state submitted for them.
 * 
 * @see privilix.beans.Income
 */
public class IncomeBindingsPopulator implements BeanRequestPopulator<Map<Income, Boolean>>, BeanResultSetPopulator<Map.Entry<Income, Boolean>> {

	private final DataSource dataSource;

	public IncomeBindingsPopulator(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Map<Income, Boolean> populate(HttpServletRequest req) throws ValidationException {
		Map<Income, Boolean> mappings = new HashMap<Income, Boolean>();
		Enumeration<String> parameterNames = req.getParameterNames();
		String parameterName;
		String uuid;
		while (parameterNames.hasMoreElements()) {
			 parameterName = parameterNames.nextElement();
			 // Only rows that send income_checked_ without an income_name_ field are bound; rows
			 // that also send a name are skipped here. For example, income_checked_<id>=true on
			 // its own loads income <id> and maps it to true.
			 if (parameterName.startsWith("income_checked_")) {
				 uuid = parameterName.substring("income_checked_".length());
				 if (StringUtils.isValidUUID(uuid)) {
					 if (null == req.getParameter("income_name_" + uuid)) {
						 try {
							 // The map keys are the loaded Income objects, so HashMap lookups
							 // depend on how Income defines equality. The flag follows
							 // Boolean.parseBoolean and is false for anything but "true".
							 mappings.put(IncomeDAOFactory.getInstance(MySQLIncomeDAOFactory.class, dataSource).getIncomeDAO().getIncome(UUID.fromString(uuid)), Boolean.parseBoolean(req.getParameter("income_checked_" + uuid)));
						} catch (SQLException e) {
							throw new RuntimeException(e);
						} catch (InstantiationException e) {
							throw new RuntimeException(e);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					 }
				 }
			 }
		}
		return mappings;
	}

	/**
	 * Returns null without reading either the request or the given map.
	 */
	public Map<Income, Boolean> populate(Map<Income, Boolean> bean, HttpServletRequest req) throws ValidationException {
		return null;
	}

	/**
	 * Reads the fk_income and checked columns; the income goes into a one-entry map only so that
	 * the pair can be returned as a Map.Entry.
	 */
	public Map.Entry<Income, Boolean> populate(ResultSet rs) throws SQLException {
		Map<Income, Boolean> map = new HashMap<Income, Boolean>();
		try {
			map.put(IncomeDAOFactory.getInstance(MySQLIncomeDAOFactory.class, dataSource).getIncomeDAO().getIncome(UUID.fromString(rs.getString("fk_income"))), rs.getBoolean("checked"));
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return map.entrySet().iterator().next();
	}
}
