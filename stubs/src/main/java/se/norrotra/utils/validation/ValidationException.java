// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.validation;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The older validation exception; it is a newer one whose errors are of the older type.
 */
public class ValidationException extends se.norrotra.standardutils.validation.ValidationException {

	private static final long serialVersionUID = 1L;

	public ValidationException(ValidationError... errors) {
		this(Arrays.asList(errors));
	}

	public ValidationException(Collection<? extends ValidationError> errors) {
		super(errors);
	}

	/**
	 * The constructors take only errors of the older type.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ValidationError> getErrors() {
		return (List<ValidationError>) super.getErrors();
	}
}
