// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

public enum ValidationErrorType {

	RequiredField,
	InvalidFormat,
	TooShort,
	TooLong,
	Other
}
