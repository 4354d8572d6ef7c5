package se.sylavo.osf.jodp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentFormatRegistry;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeException;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.StreamOpenOfficeDocumentConverter;

import se.sylavo.osf.jodp.enums.DocumentType;

/**
 * Converts an OpenDocument text through the office host at one address and port. The documents
 * travel as streams, so the office may run on another machine.
 */
public class DocumentConverter {

	private final String host;
	private final int port;

	public DocumentConverter(String host, Integer port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Converts the .odt to the format named by a DocumentType constant and returns a new temporary
	 * file with that format's extension. An office host that can't be reached, or a failed
	 * conversion, throws OpenOfficeException, so the caller may try another host.
	 */
	public File convertUsingStreams(File odtFile, String format) throws IOException {

		String extension = DocumentType.getExtension(format);
		OpenOfficeConnection connection = new SocketOpenOfficeConnection(host, port);
		try {
			connection.connect();
		} catch (ConnectException e) {
			throw new OpenOfficeException("could not connect to office host " + host + ":" + port, e);
		}

		File convertedFile = File.createTempFile("converted", extension);
		InputStream in = new FileInputStream(odtFile);
		OutputStream out = new FileOutputStream(convertedFile);

		try {
			DocumentFormatRegistry registry = new DefaultDocumentFormatRegistry();
			new StreamOpenOfficeDocumentConverter(connection, registry).convert(in, registry.getFormatByFileExtension("odt"), out, registry.getFormatByFileExtension(extension.substring(1)));
		} catch (OpenOfficeException e) {
			convertedFile.delete();
			throw e;
		} finally {
			in.close();
			out.close();
			connection.disconnect();
		}
		return convertedFile;
	}
}
