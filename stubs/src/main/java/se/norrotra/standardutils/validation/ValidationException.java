// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.Elementable;

/**
 * Carries the validation errors of a form or bean.
 */
public class ValidationException extends Exception implements Elementable {

	private static final long serialVersionUID = 1L;

	private final List<ValidationError> errors;

	public ValidationException(ValidationError... errors) {
		this(Arrays.asList(errors));
	}

	public ValidationException(Collection<? extends ValidationError> errors) {
		super(String.valueOf(errors));
		this.errors = new ArrayList<ValidationError>(errors);
	}

	/**
	 * The wildcard lets the older subclass narrow the element type.
	 */
	public List<? extends ValidationError> getErrors() {
		return errors;
	}

	/**
	 * Writes &lt;validationException&gt; holding one &lt;validationError&gt; per error.
	 */
	public Element toXML(Document doc) {

		Element exceptionElement = doc.createElement("validationException");

		for (ValidationError error : errors) {
			exceptionElement.appendChild(error.toXML(doc));
		}
		return exceptionElement;
	}
}
