/*
 * Maps a row's versionID and name columns onto a new Version bean. It ignores other columns and
 * holds no state.
 */
package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.hierarchy.modules.issuetracker.beans.Version;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;

public class VersionPopulator implements BeanResultSetPopulator<Version> {

	public Version populate(ResultSet rs) throws SQLException {
		Version version = new Version();
		// A NULL versionID reads as 0.
		version.setVersionID(rs.getInt("versionID"));
		version.setName(rs.getString("name"));
		return version;
	}
}
