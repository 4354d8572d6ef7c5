package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * Message keys of the validation errors that a transition raises.
 */
public enum MessageKeys {

	InvalidTransition,
	TransitionAccessDenied;
}
