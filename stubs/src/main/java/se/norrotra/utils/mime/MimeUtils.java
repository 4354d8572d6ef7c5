// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.mime;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MimeUtils {

	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("odt", "application/vnd.oasis.opendocument.text");
		TYPES.put("doc", "application/msword");
		TYPES.put("pdf", "application/pdf");
		TYPES.put("rtf", "application/rtf");
	}

	/**
	 * The MIME type for the filename's extension (any case), or application/octet-stream.
	 */
	public static String getMimeType(String filename) {

		String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		String type = TYPES.get(extension);

		return type == null ? "application/octet-stream" : type;
	}

	public static String getMimeType(File file) {
		return getMimeType(file.getName());
	}
}
