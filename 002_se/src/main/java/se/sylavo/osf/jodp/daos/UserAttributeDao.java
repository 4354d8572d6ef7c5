package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.UserAttribute;

/**
 * @table user_attributes
 * The attribute names are seeded by the jodp script; admins only switch them on and off.
 */
public class UserAttributeDao extends BaseDAO {

	private static BeanResultSetPopulator<UserAttribute> populator = rs -> {

		UserAttribute userAttribute = new UserAttribute();
		userAttribute.setUserAttributeID(rs.getInt("userAttributeID"));
		userAttribute.setName(rs.getString("name"));
		userAttribute.setEnabled(rs.getBoolean("enabled"));
		return userAttribute;
	};

	public UserAttributeDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Ordered by name. Never null: an empty table gives an empty list, which updateUserAttributes
	 * loops over.
	 */
	public ArrayList<UserAttribute> getAll() throws SQLException {

		ArrayList<UserAttribute> userAttributes = new ArrayListQuery<UserAttribute>(dataSource.getConnection(), true, "SELECT * FROM user_attributes ORDER BY name", populator).executeQuery();

		return userAttributes == null ? new ArrayList<UserAttribute>() : userAttributes;
	}

	public void changeStatus(UserAttribute userAttribute, boolean enabled) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE user_attributes SET enabled = ? WHERE userAttributeID = ?");
		query.setBoolean(1, enabled);
		query.setInt(2, userAttribute.getUserAttributeID());
		query.executeUpdate();
		userAttribute.setEnabled(enabled);
	}
}
