/*
 * Links capexes to checked flags from two sources: a result set row holding fk_capex and checked,
 * and request parameters named capex_checked_<id>. Each capex is loaded by UUID through the MySQL
 * capex DAO factory, using the data source given at construction. Reflection failures from the
 * factory are wrapped in RuntimeException.
 */
package privilix.populators;

import privilix.beans.Capex;
import privilix.daos.factories.CapexDAOFactory;
import privilix.daos.mysql.factories.MySQLCapexDAOFactory;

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

public class CapexBindingsPopulator implements BeanRequestPopulator<Map<Capex,Boolean>>,BeanResultSetPopulator<Map.Entry<Capex,Boolean>>{

	private final DataSource dataSource;

	public CapexBindingsPopulator(DataSource ds) {
		this.dataSource = ds;
	}

	@Override
	public Map.Entry<Capex,Boolean> populate(ResultSet rs) throws SQLException {
		
		// A one-entry map is built only so that a Map.Entry can be returned from its iterator.
		// fk_capex must hold a valid UUID string or UUID.fromString throws.
		Map<Capex,Boolean> map = new HashMap<Capex,Boolean>();
		try {
			map.put(CapexDAOFactory.getInstance(MySQLCapexDAOFactory.class, dataSource).getCapexDAO().getCapex(UUID.fromString(rs.getString("fk_capex"))),rs.getBoolean("checked"));
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		return map.entrySet().iterator().next();
	}

	/**
	 * Maps every capex_checked_<id> parameter that has no matching capex_name_<id>
	 * parameter to the stored capex and its checked value.
	 */
	@Override
	public Map<Capex, Boolean> populate(HttpServletRequest req)
			throws ValidationException {

		Map<Capex,Boolean> mappings = new HashMap<Capex,Boolean>();
		
		Enumeration<String> parameterNames = req.getParameterNames();
		while(parameterNames.hasMoreElements()){

			//capex_checked_<id>
			String parameterName = parameterNames.nextElement();
			if(parameterName.startsWith("capex_checked_")){

				String uuid = parameterName.substring("capex_checked_".length());
				// Ids that are not valid UUIDs are skipped; for example capex_checked_<uuid>=true
				// with no capex_name_<uuid> maps that capex to true.
				if(StringUtils.isValidUUID(uuid) && req.getParameter("capex_name_"+uuid) == null){
					
					try {
						// Boolean.parseBoolean gives true only for "true", ignoring case, so any
						// other value, including an empty one, maps the capex to false.
						mappings.put(CapexDAOFactory.getInstance(MySQLCapexDAOFactory.class, dataSource).getCapexDAO().getCapex(UUID.fromString(uuid)),Boolean.parseBoolean(req.getParameter("capex_checked_"+uuid)));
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
		
		return mappings;
	}

	@Override
	public Map<Capex, Boolean> populate(Map<Capex, Boolean> bean,
			HttpServletRequest req) throws ValidationException {

		return null;
	}
}
