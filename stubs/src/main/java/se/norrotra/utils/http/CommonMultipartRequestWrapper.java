// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.http;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;

import se.norrotra.fileuploadutils.MultipartRequest;

/**
 * The older multipart request: the same parsing, with getParameterValues answering a list.
 */
public class CommonMultipartRequestWrapper extends MultipartRequest {

	public CommonMultipartRequestWrapper(int ramThreshold, long maxRequestSize, HttpServletRequest req) throws FileUploadException {
		super(ramThreshold, maxRequestSize, req);
	}

	/**
	 * All values of the form field in the order sent, or null when absent.
	 */
	public ArrayList<String> getParameterValues(String name) {
		return getParameterValueList(name);
	}
}
