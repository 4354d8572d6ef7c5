package se.sylavo.osf.jodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static se.sylavo.osf.jodp.Odt.input;
import static se.sylavo.osf.jodp.Odt.odt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.Test;

import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.utils.DocumentManipulator;
import se.sylavo.osf.jodp.utils.FieldFinder;

/**
 * The document rules the template jobs rest on: which inputs of an .odt are fields, and how
 * DocumentManipulator fills them.
 */
public class DocumentRulesTest {

	@Test
	public void findsNamedInputsOfBodyThenHeaderOnce() throws Exception {
		byte[] document = odt(input("name", "Your name") + input("date", "") + "<text:p><text:text-input>no name</text:text-input></text:p>",
				input("department", "Dept") + input("name", "again"));
		File file = File.createTempFile("fields", ".odt");
		Files.write(file.toPath(), document);
		ArrayList<String> found = new ArrayList<String>();
		for (Field field : FieldFinder.getFields(file)) {
			found.add(field.getName() + "=" + field.getDescription());
		}
		// The template is closed again: no open file of the process is it
		for (File open : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), open.getCanonicalPath());
		}
		file.delete();
		// An input without text:description is no field; a name in body and header is one field
		assertEquals("[name=Your name, date=, department=Dept]", found.toString());
	}

	@Test
	public void eachInputOrFrameGetsItsOwnCopy() throws Exception {
		DocumentManipulator manipulator = new DocumentManipulator(new ByteArrayInputStream(odt(input("copy", "") + input("copy", ""), "<text:p><draw:frame/><draw:frame/></text:p>")));
		manipulator.setXMLField("copy", "<p>Copy</p>");
		manipulator.setLogotype(new ByteArrayInputStream(new byte[0]), "crest.png");
		File document = manipulator.executeManipulation();
		try (ZipFile zip = new ZipFile(document)) {
			assertEquals(2, new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes()).split("<p>Copy</p>").length - 1);
			assertEquals(2, new String(zip.getInputStream(zip.getEntry("styles.xml")).readAllBytes()).split("Pictures/1crest.png").length - 1);
		}
		document.delete();
	}

	@Test(expected = IOException.class)
	public void aDocumentThatIsNoPackageIsRefused() throws Exception {
		new DocumentManipulator(new ByteArrayInputStream("no package".getBytes()));
	}
}
