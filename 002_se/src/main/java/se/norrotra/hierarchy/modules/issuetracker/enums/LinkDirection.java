package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * To is a link this issue holds to another issue, From a link another issue holds to this one.
 */
public enum LinkDirection {

	To,
	From;
}
