/*
 * Looks up which group IDs are allowed a given privilege by reading table privilegegroups. It
 * wraps the privilege and those IDs in a new PrivilegeGroups bean.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.modules.issuetracker.beans.PrivilegeGroups;
import se.norrotra.hierarchy.modules.issuetracker.enums.Privilege;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.populators.IntegerPopulator;

/**
 * @table privilegegroups
 */
public class PrivilegeDao extends BaseDAO {

	public PrivilegeDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Never null: a privilege granted to no group gets an empty group list.
	 */
	public PrivilegeGroups getPrivilege(Privilege privilege) throws SQLException {

		String sql = "SELECT groupID FROM privilegegroups WHERE privilege = ?";

		ArrayListQuery<Integer> query = new ArrayListQuery<Integer>(this.dataSource.getConnection(), true, sql, IntegerPopulator.getPopulator());
		// The privilege column holds the enum constant's name, so renaming a Privilege constant
		// makes this lookup match none of the rows stored under the old name.
		query.setString(1, privilege.name());

		ArrayList<Integer> groupIDs = query.executeQuery();

		PrivilegeGroups privilegeGroups = new PrivilegeGroups();
		privilegeGroups.setPrivilege(privilege);
		// A null query result becomes an empty list, which is what makes the never-null group list
		// hold even when no rows come back.
		privilegeGroups.setAllowedGroupIDs(groupIDs == null ? new ArrayList<Integer>() : groupIDs);

		return privilegeGroups;
	}
}
