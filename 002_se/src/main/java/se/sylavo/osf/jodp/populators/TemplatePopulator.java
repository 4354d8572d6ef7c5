package se.sylavo.osf.jodp.populators;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.FileItem;
import org.xml.sax.SAXException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.http.CommonMultipartRequestWrapper;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.Template;
import se.sylavo.osf.jodp.utils.FieldFinder;

/**
 * Reads a template from the upload form (an .odt file and a name, both required, a description
 * and the three allow checkboxes), from the edit form (the same without the file) or from a row of
 * templates.
 */
public class TemplatePopulator implements BeanResultSetPopulator<Template> {

	/**
	 * The file is copied into memory, since the upload's temporary files are deleted once the
	 * request is done and the template may wait in the session. Its fields are the named text
	 * inputs of the document; a file that is no readable .odt is an InvalidFormat error on "file".
	 */
	public Template populate(CommonMultipartRequestWrapper requestWrapper) throws ValidationException, IOException, SQLException {

		FileItem file = BackgroundPopulator.getFile(requestWrapper);
		Template template = populate(new Template(), requestWrapper::getParameter);
		String filename = new File(file.getName()).getName();

		if(!filename.toLowerCase().endsWith(".odt")){
			throw new ValidationException(new ValidationError("file", ValidationErrorType.InvalidFormat));
		}

		template.setFilename(filename);
		template.setSize(file.getSize());
		template.setBlob(new SerialBlob(file.get()));

		File tempFile = File.createTempFile("template", ".odt");

		try {
			Files.write(tempFile.toPath(), file.get());
			template.setFields(FieldFinder.getFields(tempFile));

		} catch (IOException | SAXException | ParserConfigurationException e) {

			throw new ValidationException(new ValidationError("file", ValidationErrorType.InvalidFormat));

		} finally {

			tempFile.delete();
		}

		return template;
	}

	/**
	 * Leaves the file and the fields as they are.
	 */
	public Template populate(Template template, HttpServletRequest req) throws ValidationException {

		return populate(template, req::getParameter);
	}

	private Template populate(Template template, Function<String, String> parameters) throws ValidationException {

		String name = parameters.apply("name");

		if(StringUtils.isEmpty(name)){
			throw new ValidationException(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		template.setName(name);
		template.setDescription(parameters.apply("description"));
		template.setAllowBackground(parameters.apply("allowBackground") != null);
		template.setAllowIndentation(parameters.apply("allowIndentation") != null);
		template.setAllowLogoswitch(parameters.apply("allowLogoswitch") != null);

		return template;
	}

	/**
	 * A data column left out of the query comes back as null and leaves the blob null.
	 */
	@Override
	public Template populate(ResultSet rs) throws SQLException {

		Template template = new Template();
		template.setTemplateID(rs.getInt("templateID"));
		template.setCategoryID(rs.getInt("categoryID"));
		template.setName(rs.getString("name"));
		template.setDescription(rs.getString("description"));
		template.setFilename(rs.getString("filename"));
		template.setSize((Long) rs.getObject("size"));
		template.setAllowBackground(rs.getBoolean("allowBackground"));
		template.setAllowIndentation(rs.getBoolean("allowIndentation"));
		template.setAllowLogoswitch(rs.getBoolean("allowLogoswitch"));

		byte[] data = rs.getBytes("data");

		if(data != null){
			template.setBlob(new SerialBlob(data));
		}

		return template;
	}
}
