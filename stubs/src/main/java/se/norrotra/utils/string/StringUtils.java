// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.string;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * The older String helpers: the newer ones plus filename and list helpers.
 */
public class StringUtils extends se.norrotra.standardutils.string.StringUtils {

	/**
	 * An ASCII-only filename for a Content-Disposition header ("å", "ä" and "ö" become "a", "a" and "o").
	 */
	public static String toAsciiFilename(String filename) {
		return toValidHttpFilename(filename);
	}

	/**
	 * Joins the values with "," and no spaces, for example "1,2,3".
	 */
	public static String toCommaSeparatedString(Collection<?> values) {
		return values.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	public static String toCommaSeparatedString(Object[] values) {
		return toCommaSeparatedString(Arrays.asList(values));
	}
}
