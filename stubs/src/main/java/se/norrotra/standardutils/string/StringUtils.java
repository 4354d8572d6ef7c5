// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.string;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

public class StringUtils {

	private static final String UUID_PATTERN = "(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	/**
	 * True for null, "" and whitespace only.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * True for the 8-4-4-4-12 hex form of a UUID, in either case.
	 */
	public static boolean isValidUUID(String value) {
		return value != null && value.matches(UUID_PATTERN);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String readStreamAsString(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Cuts value to maxLength characters and adds suffix when it is longer; null stays null.
	 */
	public static String substring(String value, int maxLength, String suffix) {

		if (value != null && value.length() > maxLength) {
			return value.substring(0, maxLength) + suffix;
		}
		return value;
	}

	/**
	 * Makes a filename safe for an unquoted Content-Disposition header: accents are dropped
	 * ("å" becomes "a") and anything but letters, digits, '.', '-' and '_' becomes '_'.
	 */
	public static String toValidHttpFilename(String filename) {

		if (filename == null) {
			return null;
		}
		return Normalizer.normalize(filename, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
