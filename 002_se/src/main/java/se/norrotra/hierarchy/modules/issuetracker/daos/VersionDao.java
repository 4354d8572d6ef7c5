/*
 * Stores product versions and reports which versions an issue affects or is fixed in, using the
 * affects and fixes link tables. Every method opens its own connection from the DataSource and
 * maps rows with the single static VersionPopulator. inUse and getDeletable share one rule: a
 * version is in use when its ID appears in affects or in fixes. getDeletable lists the versions
 * that appear in neither table.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.Version;
import se.norrotra.hierarchy.modules.issuetracker.populators.VersionPopulator;
import se.norrotra.utils.dao.querys.ArrayListQuery;
import se.norrotra.utils.dao.querys.BooleanQuery;
import se.norrotra.utils.dao.querys.ObjectQuery;
import se.norrotra.utils.dao.querys.UpdateQuery;

public class VersionDao extends BaseDAO {


	private static VersionPopulator populator = new VersionPopulator();

	public VersionDao(DataSource ds) {

		super(ds);
	}

	public Version get(int versionID) throws SQLException {

		String sql = "SELECT * FROM versions WHERE versionID = ?";

		ObjectQuery<Version> query = new ObjectQuery<Version>(dataSource.getConnection(), true, sql, populator);
		query.setInt(1, versionID);

		return query.executeQuery();
	}

	public ArrayList<Version> getAffectedVersions(Issue issue) throws SQLException {

		// Implicit join that matches the issue's affects rows to versions by versionID; only
		// versionID and name are selected.
		String sql = "SELECT versions.versionID, versions.name FROM versions, affects WHERE issueID = ? AND versions.versionID = affects.versionID";

		ArrayListQuery<Version> query = new ArrayListQuery<Version>(dataSource.getConnection(), true, sql, populator);
		query.setInt(1, issue.getIssueID());

		return query.executeQuery();

	}

	public ArrayList<Version> getFixedVersions(Issue issue) throws SQLException {

		// Same join as getAffectedVersions, but over the fixes table.
		String sql = "SELECT versions.versionID, versions.name FROM versions, fixes WHERE issueID = ? AND versions.versionID = fixes.versionID";

		ArrayListQuery<Version> query = new ArrayListQuery<Version>(dataSource.getConnection(), true, sql, populator);
		query.setInt(1, issue.getIssueID());

		return query.executeQuery();

	}

	public ArrayList<Version> getAll() throws SQLException {
		// Sorted by name, so the list always comes back in name order.
		String sql = "SELECT * FROM versions ORDER BY name";

		return new ArrayListQuery<Version>(dataSource.getConnection(), true, sql, populator).executeQuery();
	}

	public void add(Version version) throws SQLException {
		// Positional insert: a leading null, then the name.
		String sql = "INSERT INTO versions VALUES (null,?)";

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, sql);
		query.setString(1, version.getName());

		// The value returned by executeUpdate is stored as the new version's ID.
		version.setVersionID(query.executeUpdate());
	}

	/**
	 * Looks up a version by exact name. The declared type is Object, although the value comes from
	 * an ObjectQuery<Version>.
	 */
	public Object get(String name) throws SQLException {
		
		String sql = "SELECT * FROM versions WHERE name = ?";

		ObjectQuery<Version> query = new ObjectQuery<Version>(dataSource.getConnection(), true, sql, populator);
		query.setString(1, name);

		return query.executeQuery();
	}

	/**
	 * Renames the version with this ID; no other column changes.
	 */
	public void update(Version version) throws SQLException {
		
		String sql = "UPDATE versions SET name = ? WHERE versionID = ?";

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, sql);
		query.setString(1, version.getName());
		query.setInt(2, version.getVersionID());
		
		query.executeUpdate();
	}

	public boolean inUse(Version version) throws SQLException {


		// A row comes back only when the ID exists and occurs in affects or fixes; the UNION
		// merges the IDs from both tables into one list.
		String sql = "SELECT * FROM versions WHERE versionID = ? AND versionID IN (SELECT versionID FROM affects UNION SELECT versionID FROM fixes)";
		
		BooleanQuery query = new BooleanQuery(dataSource.getConnection(),true,sql);
		
		query.setInt(1, version.getVersionID());
		
		return query.executeQuery();
		
	}

	/**
	 * Deletes by ID alone; inUse can check beforehand whether affects or fixes still refer to the
	 * version.
	 */
	public void delete(Version version) throws SQLException {
		
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true,"DELETE FROM versions WHERE versionID = ?");
		
		query.setInt(1, version.getVersionID());
		
		query.executeUpdate();		
	}

	public ArrayList<Version> getDeletable() throws SQLException {
		
		// The complement of inUse: versions whose ID appears in neither affects nor fixes.
		String sql = "SELECT DISTINCT versions.* FROM versions WHERE versions.versionID NOT IN (SELECT versionID FROM affects UNION SELECT versionID FROM fixes)";

		ArrayListQuery<Version> query = new ArrayListQuery<Version>(dataSource.getConnection(), true, sql, populator);

		return query.executeQuery();

	}


}
