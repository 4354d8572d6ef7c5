package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * The fixed list of issue types, stored by constant name.
 */
public enum IssueType {

	BUG,
	IMPROVEMENT,
	FEATURE,
	TASK;
}
