package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * Actions guarded by the groups listed for them in table privilegegroups, stored by constant name.
 */
public enum Privilege {

	ADD_ISSUE,
	ASSIGN_ISSUE,
	UPDATE_ISSUE,
	DELETE_ISSUE,
	ADD_COMMENT,
	UPDATE_COMMENT;
}
