// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

/**
 * Checks the format of a String value, for example a setting entered in a text field.
 */
public interface StringFormatValidator {

	boolean validateFormat(String value);
}
