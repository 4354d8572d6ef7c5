package se.sylavo.osf.jodp;

import static org.junit.Assert.assertEquals;
import static se.sylavo.osf.jodp.Odt.input;
import static se.sylavo.osf.jodp.Odt.odt;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.utils.FieldFinder;

/**
 * The document rule the template jobs rest on: which inputs of an .odt are fields.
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
}
