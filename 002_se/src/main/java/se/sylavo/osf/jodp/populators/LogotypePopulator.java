package se.sylavo.osf.jodp.populators;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.fileupload.FileItem;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.http.CommonMultipartRequestWrapper;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.Logotype;

/**
 * Reads a logotype from the upload form (an image, name, height and width), from the edit form
 * (name, height and width) or from a row of logotypes. Height and width are numbers of
 * centimetres, the size the logotype gets in a document before its group setting scales it.
 */
public class LogotypePopulator implements BeanResultSetPopulator<Logotype> {

	/**
	 * The thumbnail keeps the image's format, since getLogotypeImage names its type after the
	 * filename.
	 */
	public Logotype populate(CommonMultipartRequestWrapper requestWrapper) throws ValidationException, IOException, SQLException {

		FileItem file = BackgroundPopulator.getFile(requestWrapper);
		Logotype logotype = populate(requestWrapper.getParameter("name"), requestWrapper.getParameter("height"), requestWrapper.getParameter("width"));
		String filename = new File(file.getName()).getName();
		byte[] image = file.get();

		logotype.setThumb(BackgroundPopulator.getThumbnail(image, filename.substring(filename.lastIndexOf('.') + 1)));
		logotype.setFilename(filename);
		logotype.setLogotype(new SerialBlob(image));

		return logotype;
	}

	public Logotype populate(HttpServletRequest req) throws ValidationException {

		return populate(req.getParameter("name"), req.getParameter("height"), req.getParameter("width"));
	}

	private Logotype populate(String name, String height, String width) throws ValidationException {

		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();

		if(StringUtils.isEmpty(name)){
			errors.add(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		Logotype logotype = new Logotype();
		logotype.setName(name);
		logotype.setHeight(getDouble("height", height, errors));
		logotype.setWidth(getDouble("width", width, errors));

		if(!errors.isEmpty()){
			throw new ValidationException(errors);
		}

		return logotype;
	}

	/**
	 * The value as a number; a missing value adds a RequiredField error and a malformed one an
	 * InvalidFormat error, and give null.
	 */
	static Double getDouble(String fieldName, String value, ArrayList<ValidationError> errors) {

		if(StringUtils.isEmpty(value)){
			errors.add(new ValidationError(fieldName, ValidationErrorType.RequiredField));
			return null;
		}

		try {
			return Double.valueOf(value);

		} catch (NumberFormatException e) {

			errors.add(new ValidationError(fieldName, ValidationErrorType.InvalidFormat));
			return null;
		}
	}

	@Override
	public Logotype populate(ResultSet rs) throws SQLException {

		Logotype logotype = new Logotype();
		logotype.setLogotypeID(rs.getInt("logotypeID"));
		logotype.setLogotypeGroupID(rs.getInt("logotypeGroupID"));
		logotype.setName(rs.getString("name"));
		logotype.setFilename(rs.getString("filename"));
		logotype.setLogotype(new SerialBlob(rs.getBytes("logotype")));
		logotype.setThumb(new SerialBlob(rs.getBytes("thumb")));
		logotype.setHeight(rs.getDouble("height"));
		logotype.setWidth(rs.getDouble("width"));

		return logotype;
	}
}
