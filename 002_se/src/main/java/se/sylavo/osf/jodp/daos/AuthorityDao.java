package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.sylavo.osf.jodp.beans.Authority;

/**
 * @table authorities
 * Read only: the rows are seeded by the jodp script. Logotype mappings hold their codes.
 */
public class AuthorityDao extends BaseDAO {

	private static BeanResultSetPopulator<Authority> populator = rs -> new Authority(rs.getString("authorityCode"), rs.getString("authorityName"));

	public AuthorityDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Ordered by name; null when there are none.
	 */
	public ArrayList<Authority> getAll() throws SQLException {

		return new ArrayListQuery<Authority>(dataSource.getConnection(), true, "SELECT * FROM authorities ORDER BY authorityName", populator).executeQuery();
	}
}
