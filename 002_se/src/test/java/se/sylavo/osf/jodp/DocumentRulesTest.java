package se.sylavo.osf.jodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static se.sylavo.osf.jodp.Odt.input;
import static se.sylavo.osf.jodp.Odt.odt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.Test;

import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.utils.DocumentManipulator;
import se.sylavo.osf.jodp.utils.FieldFinder;

/**
 * The document rules the template jobs rest on: which inputs of an .odt are fields, and a
 * background reaching every page layout.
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
		file.delete();
		// An input without text:description is no field; a name in body and header is one field
		assertEquals("[name=Your name, date=, department=Dept]", found.toString());
	}

	@Test
	public void backgroundGoesIntoEveryPageLayout() throws Exception {
		DocumentManipulator manipulator = new DocumentManipulator(new ByteArrayInputStream(odt(input("name", ""), "")));
		manipulator.setBackground(new ByteArrayInputStream(Odt.image(4, 4, "png")), "bg.png");
		File result = manipulator.executeManipulation();
		try (ZipFile zip = new ZipFile(result)) {
			String styles = new String(zip.getInputStream(zip.getEntry("styles.xml")).readAllBytes(), "UTF-8");
			assertEquals(2, styles.split("<style:background-image ").length - 1);
			assertNotNull(zip.getEntry("Pictures/bg.png"));
		}
		result.delete();
	}
}
