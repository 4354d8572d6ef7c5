// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The older validation exception; it is a newer one whose errors are of the older type.
 */
public class ValidationException extends se.norrotra.standardutils.validation.ValidationException {

	private static final long serialVersionUID = 1L;

	private final List<ValidationError> errors;

	public ValidationException(ValidationError... errors) {
		this(Arrays.asList(errors));
	}

	public ValidationException(Collection<? extends ValidationError> errors) {
		super(errors);
		this.errors = new ArrayList<ValidationError>(errors);
	}

	@Override
	public List<ValidationError> getErrors() {
		return errors;
	}
}
