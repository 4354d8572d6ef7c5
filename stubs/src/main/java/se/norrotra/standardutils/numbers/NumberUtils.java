// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.numbers;

public class NumberUtils {

	/**
	 * True exactly when Integer.parseInt accepts the value (null gives false).
	 */
	public static boolean isInt(String value) {
		return toInt(value) != null;
	}

	/**
	 * True exactly when Long.parseLong accepts the value (null gives false).
	 */
	public static boolean isLong(String value) {

		if (value == null) {
			return false;
		}
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True exactly when Float.parseFloat accepts the value (null gives false).
	 */
	public static boolean isFloat(String value) {

		if (value == null) {
			return false;
		}
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the value as an Integer, or null when it is not an int.
	 */
	public static Integer toInt(String value) {

		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
