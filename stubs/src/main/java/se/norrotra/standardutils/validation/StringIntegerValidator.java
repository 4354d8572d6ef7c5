// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

/**
 * The bounds of an int setting, handed to the framework's setting descriptor, which keeps none.
 */
public class StringIntegerValidator {

	public StringIntegerValidator(Integer minValue, Integer maxValue) {
	}
}
