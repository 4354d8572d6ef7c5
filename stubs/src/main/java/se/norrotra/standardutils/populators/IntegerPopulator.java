// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

/**
 * Reads column 1 as an int.
 */
public class IntegerPopulator implements BeanResultSetPopulator<Integer> {

	public Integer populate(ResultSet rs) throws SQLException {
		return rs.getInt(1);
	}
}
