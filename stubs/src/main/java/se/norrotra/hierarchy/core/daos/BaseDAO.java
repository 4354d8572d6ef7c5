// Stand-in for the framework's base DAO, written from the project's calls.
package se.norrotra.hierarchy.core.daos;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class BaseDAO {

	protected Logger log = Logger.getLogger(this.getClass());

	protected DataSource dataSource;

	public BaseDAO(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
