// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.populators.annotated;

/**
 * Thrown when a bean cannot be created or one of its fields cannot be set.
 */
public class BeanResultSetPopulationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BeanResultSetPopulationException(Throwable cause) {
		super(cause);
	}
}
