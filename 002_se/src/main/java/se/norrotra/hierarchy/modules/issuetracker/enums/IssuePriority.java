package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * The fixed list of issue priorities, stored by constant name.
 */
public enum IssuePriority {

	BLOCKER,
	CRITICAL,
	MAJOR,
	MINOR,
	TRIVIAL;
}
