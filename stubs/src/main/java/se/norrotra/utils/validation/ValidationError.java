// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.validation;

/**
 * The older validation error; it is a newer one with the type converted by name.
 */
public class ValidationError extends se.norrotra.standardutils.validation.ValidationError {

	public ValidationError(String messageKey) {
		super(messageKey);
	}

	public ValidationError(String fieldName, ValidationErrorType validationErrorType) {
		this(fieldName, validationErrorType, null);
	}

	public ValidationError(String fieldName, ValidationErrorType validationErrorType, String messageKey) {
		super(fieldName, se.norrotra.standardutils.validation.ValidationErrorType.valueOf(validationErrorType.name()), messageKey);
	}
}
