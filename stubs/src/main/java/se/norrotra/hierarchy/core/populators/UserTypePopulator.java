// Stand-in for the framework's user type populator, written from the project's calls: turns a user ID into the user.
package se.norrotra.hierarchy.core.populators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.populators.TypePopulator;

public class UserTypePopulator implements TypePopulator<User> {

	private final UserHandler userHandler;
	private final boolean withGroups;

	public UserTypePopulator(UserHandler userHandler, boolean withGroups) {
		this.userHandler = userHandler;
		this.withGroups = withGroups;
	}

	@Override
	public List<User> getList(int size) {
		return new ArrayList<User>(size);
	}

	@Override
	public String getPopulatorID() {
		return null;
	}

	@Override
	public Class<? extends User> getType() {
		return User.class;
	}

	@Override
	public User getValue(String value) {
		try {
			return userHandler.getUser(Integer.valueOf(value), withGroups);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean validateFormat(String value) {
		return NumberUtils.isInt(value);
	}
}
