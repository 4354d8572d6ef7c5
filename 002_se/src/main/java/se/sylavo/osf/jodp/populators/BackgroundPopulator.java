package se.sylavo.osf.jodp.populators;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.fileupload.FileItem;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.http.CommonMultipartRequestWrapper;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.sylavo.osf.jodp.beans.Background;

/**
 * Reads a background from the upload form (an image and a name, both required), from the edit
 * form (the name only) or from a row of backgrounds. Images are held in memory, as the upload's
 * temporary files are deleted once the request is done.
 */
public class BackgroundPopulator implements BeanResultSetPopulator<Background> {

	/**
	 * Thumbnails fit in a square of this many pixels.
	 */
	private static final int THUMB_SIZE = 100;

	public Background populate(CommonMultipartRequestWrapper requestWrapper) throws ValidationException, IOException, SQLException {

		FileItem file = getFile(requestWrapper);
		Background background = populate(requestWrapper.getParameter("name"));
		byte[] image = file.get();

		// The thumbnail is always a GIF, which is what thumbBgImage says it sends.
		background.setThumbImage(getThumbnail(image, "gif"));
		background.setFilename(new File(file.getName()).getName());
		background.setOrgImage(new SerialBlob(image));

		return background;
	}

	public Background populate(HttpServletRequest req) throws ValidationException {

		return populate(req.getParameter("name"));
	}

	private Background populate(String name) throws ValidationException {

		if(StringUtils.isEmpty(name)){
			throw new ValidationException(new ValidationError("name", ValidationErrorType.RequiredField));
		}

		Background background = new Background();
		background.setName(name);

		return background;
	}

	/**
	 * The first uploaded file; "NoFilesAttached" when the form holds none.
	 */
	static FileItem getFile(CommonMultipartRequestWrapper requestWrapper) throws ValidationException {

		List<FileItem> files = requestWrapper.getFiles();

		if(files == null || files.isEmpty()){
			throw new ValidationException(new ValidationError("NoFilesAttached"));
		}

		return files.get(0);
	}

	/**
	 * The image scaled down to fit THUMB_SIZE, written in the given format. A file that is no
	 * image, or a format with no writer, is an InvalidFormat error on "file".
	 */
	static Blob getThumbnail(byte[] image, String format) throws ValidationException, IOException, SQLException {

		BufferedImage original = ImageIO.read(new ByteArrayInputStream(image));

		if(original == null){
			throw new ValidationException(new ValidationError("file", ValidationErrorType.InvalidFormat));
		}

		double scale = Math.min(1, (double) THUMB_SIZE / Math.max(original.getWidth(), original.getHeight()));
		int width = Math.max(1, (int) (original.getWidth() * scale));
		int height = Math.max(1, (int) (original.getHeight() * scale));

		// JPEG has no alpha channel.
		boolean jpeg = format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg");
		BufferedImage thumb = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		thumb.getGraphics().drawImage(original.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		if(!ImageIO.write(thumb, format, out)){
			throw new ValidationException(new ValidationError("file", ValidationErrorType.InvalidFormat));
		}

		return new SerialBlob(out.toByteArray());
	}

	/**
	 * Columns left out of the query come back as null and leave their image null.
	 */
	@Override
	public Background populate(ResultSet rs) throws SQLException {

		Background background = new Background(rs.getInt("backgroundID"), rs.getString("name"));
		background.setFilename(rs.getString("filename"));

		byte[] orgImage = rs.getBytes("orgImage");
		byte[] thumbImage = rs.getBytes("thumbImage");

		if(orgImage != null){
			background.setOrgImage(new SerialBlob(orgImage));
		}

		if(thumbImage != null){
			background.setThumbImage(new SerialBlob(thumbImage));
		}

		return background;
	}
}
