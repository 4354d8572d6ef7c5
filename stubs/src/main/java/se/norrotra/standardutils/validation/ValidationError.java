// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.validation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.Elementable;
import se.norrotra.standardutils.xml.XMLUtils;

/**
 * One validation problem: a field with an error type, a bare message key, or both.
 */
public class ValidationError implements Elementable {

	private final String fieldName;
	private final ValidationErrorType validationErrorType;
	private final String messageKey;

	public ValidationError(String messageKey) {
		this(null, null, messageKey);
	}

	public ValidationError(String fieldName, ValidationErrorType validationErrorType) {
		this(fieldName, validationErrorType, null);
	}

	public ValidationError(String fieldName, ValidationErrorType validationErrorType, String messageKey) {
		this.fieldName = fieldName;
		this.validationErrorType = validationErrorType;
		this.messageKey = messageKey;
	}

	/**
	 * Writes &lt;validationError&gt; with fieldName, validationErrorType and messageKey; null ones are left out.
	 */
	public Element toXML(Document doc) {

		Element errorElement = doc.createElement("validationError");

		if (fieldName != null) {
			errorElement.appendChild(XMLUtils.createElement("fieldName", fieldName, doc));
		}
		if (validationErrorType != null) {
			errorElement.appendChild(XMLUtils.createElement("validationErrorType", validationErrorType.name(), doc));
		}
		if (messageKey != null) {
			errorElement.appendChild(XMLUtils.createElement("messageKey", messageKey, doc));
		}
		return errorElement;
	}

	@Override
	public String toString() {
		return fieldName + " " + validationErrorType + " " + messageKey;
	}
}
