// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.annotations;

/**
 * Thrown when an annotated field has a type that no built-in rule or given TypePopulator handles.
 */
public class UnsupportedFieldTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedFieldTypeException(String message) {
		super(message);
	}
}
