// Stand-in for the framework's user handler, written from the project's calls: it answers from the users and groups that the host configures.
package se.norrotra.hierarchy.core.handlers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.interfaces.Group;

public class UserHandler {

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();

	public void addUser(User user) {
		users.put(user.getUserID(), user);
	}

	public void addGroup(Group group) {
		groups.put(group.getGroupID(), group);
	}

	public User getUser(Integer userID, boolean withGroups) throws SQLException {
		return users.get(userID);
	}

	public List<User> getUsers(boolean withGroups) throws SQLException {
		return new ArrayList<User>(users.values());
	}

	/** The group, with its members when withUsers is set, or null when unknown. */
	public Group getGroup(Integer groupID, boolean withUsers) throws SQLException {
		Group group = groups.get(groupID);
		if (group == null || !withUsers) {
			return group;
		}
		List<User> members = new ArrayList<User>();
		for (User user : users.values()) {
			if (user.getGroups() != null && user.getGroups().contains(group)) {
				members.add(user);
			}
		}
		return new SimpleGroup(group.getGroupID(), group.getName(), members);
	}

	public List<Group> getGroups(boolean withUsers) throws SQLException {
		List<Group> list = new ArrayList<Group>();
		for (Integer groupID : groups.keySet()) {
			list.add(getGroup(groupID, withUsers));
		}
		return list;
	}
}
