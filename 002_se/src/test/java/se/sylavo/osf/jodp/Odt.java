/*
 * Builds test input in memory: an OpenDocument text package as zip bytes, whose body and
 * master-page header hold text-input paragraphs made by input(), and one-coloured images in a
 * chosen format. odt() writes the mimetype entry first, then content.xml, styles.xml and the
 * manifest.
 */
package se.sylavo.osf.jodp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test documents made in code: a small .odt whose body and page header hold text-input fields, and
 * plain images.
 */
public class Odt {

	/**
	 * Namespace declarations placed on the root of both content.xml and styles.xml.
	 */
	private static final String NS = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
			+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:version=\"1.2\"";

	/**
	 * An input as a paragraph: description is the field name, text its default text.
	 */
	public static String input(String description, String text) {
		// The description and the text go in unescaped, so they must not contain XML markup
		// characters.
		return "<text:p>" + description + ": <text:text-input text:description=\"" + description + "\">" + text + "</text:text-input></text:p>";
	}

	/**
	 * A text document with the given paragraphs in the body and in the header of both page layouts.
	 */
	public static byte[] odt(String body, String header) throws Exception {
		String content = "<office:document-content " + NS + "><office:automatic-styles/><office:body><office:text>" + body + "</office:text></office:body></office:document-content>";
		String layouts = "";
		for (String name : new String[] { "pm1", "pm2" }) {
			// Two layouts are written, although the master page uses only pm1.
			layouts += "<style:page-layout style:name=\"" + name + "\"><style:page-layout-properties fo:margin-left=\"2cm\"/></style:page-layout>";
		}
		// The header paragraphs go inside the master page Standard, and that is where the fields
		// of a header are found.
		String styles = "<office:document-styles " + NS + "><office:automatic-styles>" + layouts + "</office:automatic-styles><office:master-styles>"
				+ "<style:master-page style:name=\"Standard\" style:page-layout-name=\"pm1\"><style:header>" + header + "</style:header></style:master-page></office:master-styles></office:document-styles>";
		// Lists the package root with its media type and both XML parts.
		String manifest = "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\"><manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
				+ "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/><manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			// The mimetype entry must come first and be stored uncompressed; a STORED entry needs
			// its size and CRC before putNextEntry, or ZipOutputStream throws.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mimetype.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			String[][] entries = { { "content.xml", content }, { "styles.xml", styles }, { "META-INF/manifest.xml", manifest } };
			for (String[] each : entries) {
				// The remaining entries use the default DEFLATED method, so no size or CRC is set.
				zip.putNextEntry(new ZipEntry(each[0]));
				zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + each[1]).getBytes(StandardCharsets.UTF_8));
			}
		}
		// Read only after the try has closed the zip, which writes the central directory.
		return bytes.toByteArray();
	}

	/**
	 * A one-coloured image of the given size and format (png, gif, jpg).
	 */
	public static byte[] image(int width, int height, String format) throws Exception {
		// RGB with no alpha channel, so the jpg writer can encode it as well as png and gif.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.ORANGE);
		graphics.fillRect(0, 0, width, height);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}
}
