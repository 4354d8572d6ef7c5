// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.fileuploadutils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A parsed multipart/form-data request: its form fields and its uploaded files.
 */
public class MultipartRequest {

	private final List<FileItem> items;
	private final Map<String, ArrayList<String>> parameters = new LinkedHashMap<String, ArrayList<String>>();

	/**
	 * Parses the request; uploads above ramThreshold bytes are kept in temporary files, and a
	 * request larger than maxRequestSize bytes is refused.
	 */
	public MultipartRequest(int ramThreshold, long maxRequestSize, HttpServletRequest req) throws FileUploadException {

		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(ramThreshold, new File(System.getProperty("java.io.tmpdir"))));
		upload.setSizeMax(maxRequestSize);

		items = upload.parseRequest(req);

		String encoding = req.getCharacterEncoding() == null ? "UTF-8" : req.getCharacterEncoding();

		for (FileItem item : items) {

			if (item.isFormField()) {

				try {
					parameters.computeIfAbsent(item.getFieldName(), name -> new ArrayList<String>()).add(item.getString(encoding));
				} catch (UnsupportedEncodingException e) {
					throw new FileUploadException(e.getMessage(), e);
				}
			}
		}
	}

	public static boolean isMultipartRequest(HttpServletRequest req) {
		return ServletFileUpload.isMultipartContent(req);
	}

	/**
	 * The first value of the form field, or null when absent.
	 */
	public String getParameter(String name) {

		ArrayList<String> values = parameters.get(name);
		return values == null ? null : values.get(0);
	}

	/**
	 * All values of the form field in the order sent, or null when absent.
	 */
	public ArrayList<String> getParameterValueList(String name) {
		return parameters.get(name);
	}

	/**
	 * The names of the form fields in the order sent.
	 */
	public List<String> getParameterNames() {
		return new ArrayList<String>(parameters.keySet());
	}

	/**
	 * The uploaded files that are not empty; FileItem.getFieldName() tells their field.
	 */
	public List<FileItem> getFiles() {

		List<FileItem> files = new ArrayList<FileItem>();

		for (FileItem item : items) {
			if (!item.isFormField() && item.getSize() > 0) {
				files.add(item);
			}
		}
		return files;
	}

	/**
	 * Deletes the temporary storage of every part.
	 */
	public void deleteFiles() {

		for (FileItem item : items) {
			item.delete();
		}
	}
}
