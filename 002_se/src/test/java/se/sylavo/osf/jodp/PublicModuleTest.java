/*
 * Starts one host for the class and seeds it with SQL rows: categories and their department
 * mappings, a category field, four templates whose data are .odt files built by Odt, their fields
 * and field values, a background, a logotype group with one logotype and one size setting. The
 * tests then drive the module over HTTP through host.get and host.post. XML answers are read by
 * XPath, either through Response.xpath or through the local list helper. Generated packages are
 * unzipped by entries, and content.xml and styles.xml are searched for the filled values. Word
 * output is checked by its leading bytes and its UTF-16 text. Every test reads the same seeded
 * rows.
 */
package se.sylavo.osf.jodp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.sylavo.osf.jodp.Odt.input;
import static se.sylavo.osf.jodp.Odt.odt;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

import se.norrotra.hierarchy.host.TestHost;

/**
 * PublicModule's jobs through the host: browse by user attributes, archive, search, and generate
 * (the form, the filled .odt, a .doc converted by the LibreOffice on localhost:8100 with failover).
 * Templates, categories, logotypes and backgrounds are rows written here.
 */
public class PublicModuleTest {

	/**
	 * Shared by every test; started once in start and stopped in stop, so each test sees the rows
	 * written there.
	 */
	private static TestHost host;
	/**
	 * Kept so the generate test can compare the bytes served for template 2, which has no fields,
	 * with exactly what was stored.
	 */
	private static byte[] sitePlan;

	@BeforeClass
	public static void start() throws Exception {
		// Must come first: every sql call below runs through this host.
		host = TestHost.start("002_se-public-test.properties");
		// The body holds one text input for each of template 1's six fields. The second argument's
		// subject input is the one later found filled in styles.xml.
		byte[] letter = odt(input("recipient", "To") + input("subject", "Subject") + input("address", "Address") + input("choice", "Choice")
				+ input("copy", "Copy") + input("logo", "Logo"), input("subject", "Subject"));
		sitePlan = odt("<text:p>Site plan</text:p>", "");
		byte[] permit = odt(input("applicant", "Name") + input("site", "Site"), "");
		// Two inputs with the same name, so the one logo field 9 fills both; the no-size test
		// counts the two results.
		byte[] logos = odt(input("logo", "Logo") + input("logo", "Logo"), "");
		// Only Letters is global. Planning and Building reach users through the department
		// mappings below, which the browse test checks for alice and bob.
		host.sql("INSERT INTO categories (categoryID, name, description, global, categoryIndex) VALUES (1, 'Letters', 'For all', 1, 0), (2, 'Planning', 'Plans', 0, 1), (3, 'Building', 'Permits', 0, 2)");
		host.sql("INSERT INTO category_mappings (categoryID, mapping, value) VALUES (2, 'department', 'Planning'), (3, 'department', 'Building')");
		// Category field 1 feeds the address field through categoryFieldMapping 1, giving the
		// value that both the form and the filled letter show.
		host.sql("INSERT INTO category_fields (categoryFieldID, categoryID, name, value) VALUES (1, 1, 'Address', 'Storgatan 1')");
		// The X'' literals put the .odt bytes straight into the data column. Only the letter
		// allows background and indentation, which the fill test uses through backgroundImage and
		// marginCm.
		host.sql("INSERT INTO templates (templateID, categoryID, name, description, filename, size, data, allowBackground, allowIndentation, allowLogoswitch) VALUES "
				+ "(1, 1, 'Letter', 'A letter with a copy line', 'letter.odt', 0, X'" + hex(letter) + "', 1, 1, 0), "
				+ "(2, 2, 'Site plan', 'Plan form', 'siteplan.odt', 0, X'" + hex(sitePlan) + "', 0, 0, 0), "
				+ "(3, 3, 'Permit', 'Building application', 'bygglov.odt', 0, X'" + hex(permit) + "', 0, 0, 0), "
				+ "(4, 1, 'Logos', 'A logo twice', 'logos.odt', 0, X'" + hex(logos) + "', 0, 0, 0)");
		// Component field IDs are not set here, so they are looked up by name and pasted unquoted
		// into the insert below as numbers.
		String lista = host.sql("SELECT componentFieldID FROM component_fields WHERE name = 'Lista'");
		String kopia = host.sql("SELECT componentFieldID FROM component_fields WHERE name = 'Kopia'");
		String logotyp = host.sql("SELECT componentFieldID FROM component_fields WHERE name = 'Logotyp'");
		// Subject maps to the title attribute, address to category field 1, and choice, copy and
		// logo map to the Lista, Kopia and Logotyp components. required 1 makes recipient and
		// applicant the fields that validation can trip.
		host.sql("INSERT INTO template_fields (fieldID, templateID, fieldIndex, name, description, mapping, categoryFieldMapping, componentFieldMapping, required) VALUES "
				+ "(1, 1, 0, 'recipient', 'To', NULL, NULL, NULL, 1), (2, 1, 1, 'subject', 'Subject', 'title', NULL, NULL, 0), (3, 1, 2, 'address', 'Address', NULL, 1, NULL, 0), "
				+ "(4, 1, 3, 'choice', 'Choice', NULL, NULL, " + lista + ", 0), (5, 1, 4, 'copy', 'Copy', NULL, NULL, " + kopia + ", 0), "
				+ "(6, 1, 5, 'logo', 'Logo', NULL, NULL, " + logotyp + ", 0), (7, 3, 0, 'applicant', 'Name', NULL, NULL, NULL, 1), (8, 3, 1, 'site', 'Site', NULL, NULL, NULL, 0), "
				+ "(9, 4, 0, 'logo', 'Logo', NULL, NULL, " + logotyp + ", 0)");
		// These rows give each component field its settings: the two options of choice, the source
		// field of copy, and the logo's group and size as prefixed IDs.
		host.sql("INSERT INTO template_field_values (fieldID, valueIndex, value) VALUES (4, 0, 'Yes\n'), (4, 1, 'No\n'), (5, 0, 'recipient'), "
				+ "(6, 0, 'LogotypeGroupID-1'), (6, 1, 'LogotypeGroupSettingID-1'), (9, 0, 'LogotypeGroupID-1'), (9, 1, 'LogotypeGroupSettingID-null')");
		// One 20 by 10 PNG serves as the background image, its thumbnail, the logotype and its
		// thumb.
		String png = hex(Odt.image(20, 10, "png"));
		host.sql("INSERT INTO backgrounds (backgroundID, name, filename, orgImage, thumbImage) VALUES (1, 'Paper', 'paper.png', X'" + png + "', X'" + png + "')");
		host.sql("INSERT INTO logotype_groups (logotypeGroupID, name, description) VALUES (1, 'City', 'City logos')");
		// Height 2.0 and width 4.0 are the logo's own size. The Half setting of 50 scales them to
		// 1.0cm by 2.0cm, as the fill test expects. Field 9 has no setting, so it keeps 4.0cm.
		host.sql("INSERT INTO logotypes (logotypeID, logotypeGroupID, name, filename, logotype, thumb, height, width) VALUES (1, 1, 'Crest', 'crest.png', X'" + png + "', X'" + png + "', 2.0, 4.0)");
		host.sql("INSERT INTO logotype_group_settings (logotypeGroupSettingID, logotypeGroupID, name, value) VALUES (1, 1, 'Half', '50')");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	@Test
	public void browseShowsTheCategoriesMappedToTheUsersAttributes() throws Exception {
		// Anyone, a plain user and an ExtendedUser matching no mapping get the global categories
		for (String user : new String[] { null, "carol", "admin" }) {
			// A null user sends the request as Anyone, without logging in.
			TestHost.Response r = host.get(user, "/jodp");
			// The user name is the assertion message, so a failure tells which of the three users
			// saw other categories.
			assertEquals(user, "Letters", list(r, "//prioritizedCategorys/category/name"));
			assertEquals("Letter", r.xpath("//prioritizedCategorys/category/templates/template/name"));
		}
		// alice's department is Planning, as the generate test shows. Her prioritized list holds
		// only Planning and not the global Letters.
		assertEquals("Planning", list(host.get("alice", "/jodp"), "//prioritizedCategorys/category/name"));
		// bob is checked by template inside Building rather than by the whole list, so the check
		// holds whatever else he sees.
		assertEquals("Permit", host.get("bob", "/jodp").xpath("//prioritizedCategorys/category[name='Building']/templates/template/name"));
	}

	@Test
	public void archiveListsEveryCategoryWithItsTemplates() throws Exception {
		TestHost.Response r = host.get(null, "/jodp/archive");
		// The archive does not depend on the user or the mappings. It lists all three categories
		// in categoryIndex order 0, 1, 2.
		assertEquals("Letters,Planning,Building", list(r, "//archive/category/name"));
		assertEquals("Site plan", r.xpath("//archive/category[name='Planning']/templates/template/name"));
	}

	@Test
	public void searchFindsTemplatesByNameDescriptionOrFilename() throws Exception {
		// A GET only gives the empty search form.
		assertEquals("1", host.get(null, "/jodp/search").xpath("count(//searchForm)"));
		// Lower-case permit finds the template named Permit and no other, so the match ignores
		// case here.
		TestHost.Response r = host.post(null, "/jodp/search", "searchstring", "permit");
		assertEquals("Permit", list(r, "//searchResults/template/name"));
		assertEquals("Building", r.xpath("//searchResults/template/category/name"));
		// No match still gives a searchResults element, with no children, which is what the count
		// tests.
		assertEquals("1", host.post(null, "/jodp/search", "searchstring", "no such template").xpath("count(//searchResults[not(*)])"));
	}

	@Test
	public void generateGivesTheFormOrTheStoredDocumentWithoutFields() throws Exception {
		TestHost.Response r = host.get("alice", "/jodp/generate/1");
		// The counts follow template 1's rows: six template_fields, and three component fields for
		// the components those fields map to.
		assertEquals("6", r.xpath("count(//templateForm/template/fields/field)"));
		assertEquals("Storgatan 1", r.xpath("//templateForm/categoryFields/categoryField/value"));
		assertEquals("3", r.xpath("count(//templateForm/componentFields/componentField)"));
		assertEquals("Planning", r.xpath("//templateForm/user/userAttributes/attribute[name='department']/value"));
		assertEquals("Half", r.xpath("//templateForm/logotypeGroups/logotypeGroup/logotypeGroupSettings/*/name"));
		// These are the formats offered for conversion, in order; MS_WORD_97 is the convertFormat
		// value that the Word tests post.
		assertEquals("OpenDocument_Text,MS_WORD_97", list(r, "//templateForm/documentFormat/format/value"));
		assertEquals("paper.png", r.xpath("//templateForm/backgrounds/background/filename"));
		// Anyone gets no user or logotypes
		assertEquals("0", host.get(null, "/jodp/generate/1").xpath("count(//templateForm/user) + count(//logotypeGroups)"));
		// Template 2 has no template_fields rows, so a GET returns the stored file instead of a
		// form.
		r = host.get(null, "/jodp/generate/2");
		assertEquals("application/vnd.oasis.opendocument.text", r.contentType);
		assertArrayEquals(sitePlan, r.bytes);
	}

	@Test
	public void generateFillsTheTemplateAsOdt() throws Exception {
		// Component inputs are posted as field.Component. logo.Logotyp 1 picks logotype 1, and
		// marginCm 3 gives the left margin that is checked in styles.xml.
		TestHost.Response r = host.post("alice", "/jodp/generate/1", "recipient", "Ada Lund", "subject", "Offer", "choice.Lista", "Yes", "copy.Kopia", "on",
				"logo.Logotyp", "1", "backgroundImage", "paper.png", "marginCm", "3");
		assertEquals("application/vnd.oasis.opendocument.text", r.contentType);
		// Every entry is decoded as text, so the picture entries are checked only by name.
		Map<String, String> odt = entries(r.bytes);
		String content = odt.get("content.xml"), styles = odt.get("styles.xml");
		// With no text input left, every field was replaced, including address, which was not
		// posted but came from the category field.
		assertFalse(content, content.contains("text:text-input"));
		// Kopia till: Ada Lund comes from the copy field, whose value names recipient as its
		// source.
		for (String value : new String[] { "Ada Lund", "Offer", "Storgatan 1", "Yes", "Kopia till: Ada Lund", "style:name=\"Kopia\"", "svg:width=\"2.0cm\"", "svg:height=\"1.0cm\"" }) {
			assertTrue(value, content.contains(value));
		}
		assertTrue(odt.containsKey("Pictures/1crest.png"));
		// The header's input, the background in both page layouts, the left margin
		assertTrue(styles.contains("Offer") && !styles.contains("text:text-input") && styles.contains("fo:margin-left=\"3cm\""));
		// Splitting gives one piece more than the number of occurrences, so minus one counts
		// exactly two references to the background.
		assertEquals(2, styles.split("Pictures/paper.png").length - 1);
		assertTrue(odt.containsKey("Pictures/paper.png"));
	}

	@Test
	public void aLogoWithoutSizeFillsEachOfItsInputsAtItsOwnSize() throws Exception {
		// The admin picked no size, which the field's values keep as "LogotypeGroupSettingID-null"
		String content = entries(host.post(null, "/jodp/generate/4", "logo.Logotyp", "1").bytes).get("content.xml");
		assertFalse(content, content.contains("text:text-input"));
		// Field 9 fills both inputs of logos.odt, each at the stored width of 4.0cm, because no
		// setting scales them.
		assertEquals(2, content.split("svg:width=\"4.0cm\"").length - 1);
	}

	@Test
	public void requiredFieldLeftEmptyComesBackWithItsError() throws Exception {
		// Both fields are posted empty, but only recipient is required, so exactly one error comes
		// back and the form is shown again instead of a document.
		TestHost.Response r = host.post(null, "/jodp/generate/1", "recipient", "", "subject", "");
		assertEquals("RequiredField", r.xpath("//templateForm/validationException/validationError[fieldName='recipient']/validationErrorType"));
		assertEquals("1", r.xpath("count(//templateForm/validationException/validationError)"));
		// An optional field left empty is emptied in the document
		r = host.post(null, "/jodp/generate/1", "recipient", "Ada", "subject", "");
		String content = entries(r.bytes).get("content.xml");
		// A text input carries its field name in text:description, so the absence of that
		// attribute shows that subject was removed, not left in place.
		assertTrue(content.contains("Ada") && !content.contains("text:description=\"subject\""));
	}

	@Test
	public void generateConvertsToWordThroughLibreOffice() throws Exception {
		assertWord(host.post(null, "/jodp/generate/3", "applicant", "Bob Berg", "site", "Lot 7", "convertFormat", "MS_WORD_97"));
		// A background image is a picture that the document's manifest must list for the office to load it
		assertWord(host.post(null, "/jodp/generate/3", "applicant", "Bob Berg", "site", "Lot 7", "backgroundImage", "paper.png", "convertFormat", "MS_WORD_97"));
	}

	@Test
	public void conversionFailsOverToTheSecondOfficeHost() throws Exception {
		// The first host's port is closed: the second converts; with no second host the request fails
		assertWord(host.post(null, "/jodpfailover/generate/3", "applicant", "Bob Berg", "site", "Lot 7", "convertFormat", "MS_WORD_97"));
		// On the alias with no second host, the failed conversion surfaces as a server error
		// rather than as the form shown again.
		assertEquals(500, host.post(null, "/jodpdown/generate/3", "applicant", "Bob Berg", "site", "Lot 7", "convertFormat", "MS_WORD_97").status);
	}

	/**
	 * Checks a converted answer: the status, the content type, the file's first four bytes, and
	 * both filled values in the body.
	 */
	private static void assertWord(TestHost.Response r) {
		assertEquals(200, r.status);
		assertEquals("application/msword", r.contentType);
		// A Word 97 file is an OLE2 compound file, and its text (UTF-16) holds the values
		assertEquals("d0cf11e0", hex(Arrays.copyOf(r.bytes, 4)));
		// Both sides are compared as hex, so the search matches the raw UTF-16LE bytes without
		// decoding the whole binary file.
		assertTrue(hex(r.bytes).contains(hex("applicant: Bob Berg".getBytes(StandardCharsets.UTF_16LE))));
		assertTrue(hex(r.bytes).contains(hex("site: Lot 7".getBytes(StandardCharsets.UTF_16LE))));
	}

	/** The text of each node the expression selects, comma-separated. */
	private static String list(TestHost.Response r, String expression) throws Exception {
		// The raw bytes are parsed again here because Response.xpath yields one string, and this
		// helper needs every selected node.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(r.bytes)), XPathConstants.NODESET);
		String[] texts = new String[nodes.getLength()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = nodes.item(i).getTextContent();
		}
		// No match gives the empty string.
		return String.join(",", texts);
	}

	private static String hex(byte[] bytes) {
		// Lower-case hex with no separators, the form needed by both the X'' SQL literals and the
		// header comparison.
		return HexFormat.of().formatHex(bytes);
	}

	private static Map<String, String> entries(byte[] zip) throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// readAllBytes reads only up to the end of the current entry, so each pass of the loop
			// takes exactly one entry.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// A repeated entry name keeps the last one read.
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Fails early when the answer is not a package with content.xml, for example an error
		// page, before any caller reads it.
		assertNotNull(entries.get("content.xml"));
		return entries;
	}
}
