package se.sylavo.osf.jodp.enums;

/**
 * The formats a generated document can be delivered in. The constant names are the form values of
 * convertFormat, so toString() gives a value that valueOf reads back.
 */
public enum DocumentType {

	OpenDocument_Text("odt"),
	MS_WORD_97("doc");

	private final String extension;

	private DocumentType(String extension) {
		this.extension = extension;
	}

	/**
	 * The extension with its dot for a format name, e.g. ".doc" for "MS_WORD_97". An unknown name
	 * throws IllegalArgumentException.
	 */
	public static String getExtension(String format) {
		return "." + valueOf(format).extension;
	}
}
