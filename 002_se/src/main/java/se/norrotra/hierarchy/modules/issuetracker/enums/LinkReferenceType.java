package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * How a linked issue relates to the issue holding the link, stored by constant name.
 */
public enum LinkReferenceType {

	DUPLICATE,
	DEPEND,
	INCORPORATE;
}
