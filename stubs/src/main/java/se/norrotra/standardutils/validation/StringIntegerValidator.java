// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

import se.norrotra.standardutils.numbers.NumberUtils;

/**
 * Accepts an int within [minValue, maxValue]; a null bound means no bound.
 */
public class StringIntegerValidator implements StringFormatValidator {

	private final Integer minValue;
	private final Integer maxValue;

	public StringIntegerValidator(Integer minValue, Integer maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public boolean validateFormat(String value) {

		if (!NumberUtils.isInt(value)) {
			return false;
		}

		int intValue = Integer.parseInt(value);

		return (minValue == null || intValue >= minValue) && (maxValue == null || intValue <= maxValue);
	}
}
