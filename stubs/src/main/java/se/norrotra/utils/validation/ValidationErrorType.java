// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.validation;

/**
 * The older error types; the names match the newer enum's, which ValidationError converts to.
 */
public enum ValidationErrorType {

	RequiredField,
	InvalidFormat,
	TooShort,
	TooLong,
	Other
}
