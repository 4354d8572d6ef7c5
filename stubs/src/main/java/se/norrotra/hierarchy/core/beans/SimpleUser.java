// Stand-in for the framework's simple user, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import java.util.List;

import se.norrotra.hierarchy.core.interfaces.Group;

public class SimpleUser extends User {

	private static final long serialVersionUID = 1L;

	private Integer userID;
	private String username;
	private String firstname;
	private String lastname;
	private String email;
	private boolean admin;
	private List<Group> groups;

	public SimpleUser() {
	}

	@Override
	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	@Override
	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	@Override
	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
}
