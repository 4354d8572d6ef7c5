/*
 * Checked exception whose four constructors each pass the given message and cause unchanged to
 * Exception, adding only a serialVersionUID.
 */
package privilix;

public class IsolationFilterException extends Exception {

	private static final long serialVersionUID = 2654973265639175537L;
	
	public IsolationFilterException() {

		super();
	}

	public IsolationFilterException(String message, Throwable cause) {

		super(message, cause);
	}

	public IsolationFilterException(String message) {

		super(message);
	}

	public IsolationFilterException(Throwable cause) {

		super(cause);
	}
}
