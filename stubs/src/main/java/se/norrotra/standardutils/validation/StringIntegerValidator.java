// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

/**
 * The bounds of an int setting, handed to the framework's setting descriptor; a null bound means no bound.
 */
public class StringIntegerValidator {

	private final Integer minValue;
	private final Integer maxValue;

	public StringIntegerValidator(Integer minValue, Integer maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
