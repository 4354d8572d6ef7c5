// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.time;

public class TimeUtils {

	/**
	 * The number of milliseconds as text; callers add the unit.
	 */
	public static String millisecondsToString(long milliseconds) {
		return String.valueOf(milliseconds);
	}
}
