// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds one bean from the current row of a result set.
 */
public interface BeanResultSetPopulator<T> {

	T populate(ResultSet rs) throws SQLException;
}
