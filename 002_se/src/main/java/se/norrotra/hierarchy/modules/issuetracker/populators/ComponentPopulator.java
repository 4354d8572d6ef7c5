/*
 * Maps a row's componentID and name columns onto a new Component bean. It ignores any other
 * columns and holds no state.
 */
package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.hierarchy.modules.issuetracker.beans.Component;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;

public class ComponentPopulator implements BeanResultSetPopulator<Component> {

	public Component populate(ResultSet rs) throws SQLException {
		Component component = new Component();
		// A NULL componentID reads as 0, because getInt maps SQL NULL to 0.
		component.setComponentID(rs.getInt("componentID"));
		component.setName(rs.getString("name"));
		return component;
	}
}
