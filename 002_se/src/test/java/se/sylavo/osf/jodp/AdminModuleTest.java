/*
 * Drives the admin module's jobs over HTTP through one test host that is started before any test
 * and stopped after all of them. Each test checks a job in one of three ways: by the reply's
 * status, by the path a redirect points to, or by XPath on the XML reply, and it often reads the
 * stored rows back with SQL as well. The helpers post the forms, then look the new row's ID up by
 * name. Every test shares the one database, so no test may depend on the rows or the order that
 * another test leaves behind.
 */
package se.sylavo.osf.jodp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static se.sylavo.osf.jodp.Odt.image;
import static se.sylavo.osf.jodp.Odt.input;
import static se.sylavo.osf.jodp.Odt.odt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Part;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * The jobs of se.sylavo.osf.jodp.modules.AdminModule (alias jodpadmin, admins only) through the
 * host, on a database that the module fills with its schema and seed rows (component fields
 * Logotyp, Lista and Kopia; three user attributes; authorities KLK and SBK). Each test makes the
 * categories, templates, images and groups it works on.
 */
public class AdminModuleTest {

	/**
	 * User name under which every request is sent.
	 */
	private static final String ADMIN = "admin";
	/**
	 * Media type that a template download must carry.
	 */
	private static final String ODT = "application/vnd.oasis.opendocument.text";

	/**
	 * Shared by all tests and set once in start, so it must run before any helper is called.
	 */
	private static TestHost host;
	private static byte[] letter;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("002_se-test.properties");
		// Built once and kept, so a template's download can be compared byte for byte with what
		// was uploaded.
		letter = odt(input("recipient", "Name") + input("date", ""), input("department", "Dept"));
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * The result comes back as text, so tests compare counts and sums with strings such as "0".
	 */
	private static String sql(String query) throws Exception {
		return host.sql(query);
	}

	private static int category(String name) throws Exception {
		// The reply is not checked here; a refused form shows up only when the lookup below finds
		// no row.
		host.post(ADMIN, "/jodpadmin/addCategory", "name", name, "description", "About " + name);
		// MAX takes the newest row of that name, so a name used again by another test still yields
		// the category just made.
		return Integer.parseInt(sql("SELECT MAX(categoryID) FROM categories WHERE name = '" + name + "'"));
	}

	private static int group(String name) throws Exception {
		host.post(ADMIN, "/jodpadmin/addLogotypeGroup", "name", name);
		// Same lookup as for categories: the newest group of that name wins.
		return Integer.parseInt(sql("SELECT MAX(logotypeGroupID) FROM logotype_groups WHERE name = '" + name + "'"));
	}

	/**
	 * Fields come as name and value pairs, so fields "name","X","height","2" with a file give 2 +
	 * 1 = 3 parts, and the file goes in the last slot.
	 */
	private static Response upload(String path, String file, byte[] data, String... fields) throws Exception {
		Part[] parts = new Part[fields.length / 2 + (file == null ? 0 : 1)];
		for (int i = 0; i < fields.length; i += 2) {
			parts[i / 2] = Part.field(fields[i], fields[i + 1]);
		}
		// With no file, only the fields are sent, which is how a multipart request without a file
		// is made.
		if (file != null) {
			parts[parts.length - 1] = Part.file("file", file, "application/octet-stream", data);
		}
		return host.multipart(ADMIN, path, parts);
	}

	/**
	 * Uploads the letter (fields recipient and date in the body, department in the header) and saves its fields unmapped; returns the new template's ID.
	 */
	private static int template(int category, String name) throws Exception {
		// The upload only redirects to the mapping step and stores no row yet; the second, empty
		// post saves the template and answers with the category list.
		assertEquals(302, upload("/jodpadmin/addTemplate/" + category, name + ".odt", letter, "name", name).status);
		assertEquals(200, host.post(ADMIN, "/jodpadmin/addTemplate/" + category).status);
		return Integer.parseInt(sql("SELECT MAX(templateID) FROM templates WHERE name = '" + name + "'"));
	}

	private static int logotype(int group, String name) throws Exception {
		// The 400x200 image is given height 2 and width 4, the same proportions as its pixels.
		upload("/jodpadmin/addLogotype/" + group, name + ".png", image(400, 200, "png"), "name", name, "height", "2", "width", "4");
		// Saving with no pending mapping stores the logotype alone.
		host.get(ADMIN, "/jodpadmin/saveLogotypeMappings");
		// No MAX here, so each caller must use a logotype name that no other test uses.
		return Integer.parseInt(sql("SELECT logotypeID FROM logotypes WHERE name = '" + name + "'"));
	}

	/**
	 * The path of a redirect's target.
	 */
	private static String location(Response r) {
		// A reply that is no redirect gives null; only the path is kept, so the host, port and
		// query never affect a comparison.
		return r.location == null ? null : URI.create(r.location).getPath();
	}

	/**
	 * Reads the first validation error of the named form as "fieldName type" with the messageKey
	 * appended; an error tied to no field starts with a space, as in " NoFilesAttached".
	 */
	private static String error(Response r, String form) throws Exception {
		return r.xpath("//" + form + "/validationException/validationError[1]/fieldName") + " " + r.xpath("//" + form + "/validationException/validationError[1]/validationErrorType")
				+ r.xpath("//" + form + "/validationException/validationError[1]/messageKey");
	}

	@Test
	public void categories() throws Exception {
		// This post answers with the full category list, so the new ID is read from that reply and
		// not from the database.
		Response list = host.post(ADMIN, "/jodpadmin/addCategory", "name", "Letters", "description", "Outgoing", "global", "on");
		assertEquals("true", list.xpath("//categories/category[name='Letters']/global"));
		int letters = Integer.parseInt(list.xpath("//categories/category[name='Letters']/categoryID"));
		int forms = category("Forms");
		template(forms, "Leave");
		list = host.get(ADMIN, "/jodpadmin");
		// The category list nests each category's templates.
		assertEquals("Leave", list.xpath("//categories/category[name='Forms']/templates/template/name"));

		assertEquals("Letters", host.get(ADMIN, "/jodpadmin/updateCategory/" + letters).xpath("//updateCategory/category/name"));
		// The form leaves out "global", so an unchecked box clears the flag that was set when the
		// category was added.
		list = host.post(ADMIN, "/jodpadmin/updateCategory/" + letters, "name", "Mail", "description", "Outgoing mail");
		assertEquals("false", list.xpath("//categories/category[categoryID=" + letters + "]/global"));
		assertEquals("Mail", list.xpath("//categories/category[categoryID=" + letters + "]/name"));
		// An ID that matches no category answers 404 and not an empty form.
		assertEquals(404, host.get(ADMIN, "/jodpadmin/updateCategory/99999").status);

		Response deleted = host.get(ADMIN, "/jodpadmin/deleteCategory/" + forms);
		assertEquals("/jodpadmin", location(deleted));
		// Deleting a category also deletes its templates.
		assertEquals("0", sql("SELECT COUNT(*) FROM templates WHERE categoryID = " + forms));
		assertEquals("0", host.get(ADMIN, "/jodpadmin").xpath("count(//category[name='Forms'])"));
	}

	@Test
	public void categoryMappings() throws Exception {
		int category = category("Planning");
		// The mapping form offers all three seeded user attributes.
		assertEquals("3", host.get(ADMIN, "/jodpadmin/addCategoryMapping/" + category).xpath("count(//addCategoryMapping/userAttributes/userAttribute)"));
		Response added = host.post(ADMIN, "/jodpadmin/addCategoryMapping/" + category, "mapping", "department", "value", "Planning");
		assertEquals("/jodpadmin/updateCategory/" + category, location(added));
		host.post(ADMIN, "/jodpadmin/addCategoryMapping/" + category, "mapping", "title", "value", "Planner");
		// The new mapping's ID is read by its value, which no other test uses.
		String mapping = sql("SELECT categoryMappingID FROM category_mappings WHERE value = 'Planner'");

		// Editing a mapping redirects (302) and keeps its ID.
		assertEquals(302, host.post(ADMIN, "/jodpadmin/updateCategoryMapping/" + mapping, "mapping", "title", "value", "Architect").status);
		assertEquals("Architect", sql("SELECT value FROM category_mappings WHERE categoryMappingID = " + mapping));
		assertEquals("/jodpadmin/updateCategory/" + category, location(host.get(ADMIN, "/jodpadmin/deleteCategoryMapping/" + mapping)));
		Response hub = host.get(ADMIN, "/jodpadmin/updateCategory/" + category);
		// Of the two mappings, only "department" = "Planning" is left.
		assertEquals("1", hub.xpath("count(//updateCategory/category/mappings/categoryMapping)"));
		assertEquals("Planning", hub.xpath("//categoryMapping/value"));
	}

	@Test
	public void categoryFields() throws Exception {
		int category = category("Offices");
		Response added = host.post(ADMIN, "/jodpadmin/addCategoryField/" + category, "name", "address", "value", "Main Street 1");
		assertEquals("/jodpadmin/updateCategory/" + category, location(added));
		host.post(ADMIN, "/jodpadmin/addCategoryField/" + category, "name", "phone", "value", "0123-456");
		// The ID is kept so that the field can be followed after it is renamed.
		String phone = sql("SELECT categoryFieldID FROM category_fields WHERE name = 'phone' AND categoryID = " + category);
		// A second field of the same name in the category is refused
		assertEquals("name Other", error(host.post(ADMIN, "/jodpadmin/addCategoryField/" + category, "name", "phone"), "addCategoryField"));

		// Renaming phone to fax keeps the same ID, which the delete below uses.
		assertEquals(302, host.post(ADMIN, "/jodpadmin/updateCategoryField/" + phone, "name", "fax", "value", "0123-457").status);
		assertEquals("0123-457", sql("SELECT value FROM category_fields WHERE name = 'fax' AND categoryID = " + category));
		assertEquals("/jodpadmin/updateCategory/" + category, location(host.get(ADMIN, "/jodpadmin/deleteCategoryField/" + phone)));
		Response hub = host.get(ADMIN, "/jodpadmin/updateCategory/" + category);
		assertEquals("address", hub.xpath("//updateCategory/category/categoryFields/categoryField/name"));
		// Only address remains once the renamed field is gone.
		assertEquals("1", hub.xpath("count(//categoryField)"));
	}

	@Test
	public void templateWizard() throws Exception {
		int category = category("Letters to residents");
		int group = group("Wizard logos");
		// A setting is added so that the mapping form has one to show for this group.
		host.post(ADMIN, "/jodpadmin/addLogotypeGroupSetting/" + group, "name", "Half", "value", "50");
		// ID of the seeded dropdown component field, posted as the date field's component.
		String lista = sql("SELECT componentFieldID FROM component_fields WHERE name = 'Lista'");
		assertEquals("Letters to residents", host.get(ADMIN, "/jodpadmin/addTemplate/" + category).xpath("//addTemplate/category/name"));

		// Upload step: the file and the form fields arrive in one multipart request.
		Response uploaded = upload("/jodpadmin/addTemplate/" + category, "reply.odt", letter, "name", "Reply", "description", "A reply", "allowBackground", "on");
		// The upload redirects back to its own URL, which now serves the mapping step.
		assertEquals("/jodpadmin/addTemplate/" + category, location(uploaded));
		Response form = host.get(ADMIN, location(uploaded));
		// The letter's three inputs (recipient and date in the body, department in the header)
		// become three fields.
		assertEquals("3", form.xpath("count(//addTemplateFieldMappings/template/fields/field)"));
		assertEquals("3", form.xpath("count(//addTemplateFieldMappings/componentFields/componentField)"));
		// The admin picks a size for a logotype field, so the groups come with their settings
		assertEquals("Half", form.xpath("//logotypeGroups/logotypeGroup[name='Wizard logos']/logotypeGroupSettings/logotypeGroupSetting/name"));
		// Fields are posted as "<field>" for a user attribute, "<field>.required",
		// "<field>.componentField", and "<field>.<component name>" for that component's values;
		// here recipient maps to title and is required, date becomes a Lista dropdown, and
		// department a Textfield.
		Response saved = host.post(ADMIN, "/jodpadmin/addTemplate/" + category, "recipient", "title", "recipient.required", "on", "date.componentField", lista,
				"date.Lista", "Monday\r\nTuesday\r\n\r\nMonday", "department.componentField", "Textfield");
		assertEquals("Reply", saved.xpath("//categories/category[categoryID=" + category + "]/templates/template/name"));
		String template = sql("SELECT templateID FROM templates WHERE name = 'Reply'");
		assertEquals("title 1", sql("SELECT CONCAT(mapping, ' ', required) FROM template_fields WHERE name = 'recipient' AND templateID = " + template));
		// Of the four lines posted, the empty line and the second Monday leave no row of their
		// own, so two values remain; each keeps a line break, and GROUP_CONCAT sorts them and
		// joins them with a comma.
		assertEquals("Monday\n,Tuesday\n", sql("SELECT GROUP_CONCAT(value ORDER BY value) FROM template_field_values v, template_fields f WHERE v.fieldID = f.fieldID AND templateID = " + template));

		// A document without fields is saved at once
		Response plain = upload("/jodpadmin/addTemplate/" + category, "plain.odt", odt("<text:p>Hello</text:p>", ""), "name", "Plain");
		assertEquals("Plain", plain.xpath("//category[categoryID=" + category + "]/templates/template[name='Plain']/name"));
		// cancel drops a pending template, and the next request starts from the upload form
		upload("/jodpadmin/addTemplate/" + category, "draft.odt", letter, "name", "Draft");
		// Cancel drops the pending Draft.
		assertEquals(200, host.get(ADMIN, "/jodpadmin/cancel").status);
		assertEquals("1", host.get(ADMIN, "/jodpadmin/addTemplate/" + category).xpath("count(//addTemplate)"));
		// Reply and Plain are stored; the cancelled Draft never was.
		assertEquals("2", sql("SELECT COUNT(*) FROM templates WHERE categoryID = " + category));
	}

	@Test
	public void templateUpkeep() throws Exception {
		int category = category("Notices");
		host.post(ADMIN, "/jodpadmin/addCategoryField/" + category, "name", "address", "value", "Main Street 1");
		// The category has just one field, so this query needs no name.
		String address = sql("SELECT categoryFieldID FROM category_fields WHERE categoryID = " + category);
		int template = template(category, "Notice");
		Response form = host.get(ADMIN, "/jodpadmin/updateTemplate/" + template);
		// Fields are listed in document order, body before header.
		assertEquals("recipient", form.xpath("//updateTemplate/template/fields/field[1]/name"));
		assertEquals("address", form.xpath("//updateTemplate/categoryFields/categoryField/name"));

		// allowBackground is left out, so it is stored as 0; department maps to the user attribute
		// of that name, recipient to the category field, and date becomes required.
		Response updated = host.post(ADMIN, "/jodpadmin/updateTemplate/" + template, "name", "Public notice", "allowIndentation", "on", "department", "department",
				"recipient.categoryField", address, "date.required", "on");
		assertEquals("/jodpadmin", location(updated));
		// Name, then allowBackground 0 and allowIndentation 1.
		assertEquals("Public notice 0 1", sql("SELECT CONCAT(name, ' ', allowBackground, ' ', allowIndentation) FROM templates WHERE templateID = " + template));
		assertEquals("department", sql("SELECT mapping FROM template_fields WHERE name = 'department' AND templateID = " + template));
		assertEquals(address, sql("SELECT categoryFieldMapping FROM template_fields WHERE name = 'recipient' AND templateID = " + template));
		// template() saved every field as not required, so the sum of 1 counts only date.
		assertEquals("1", sql("SELECT SUM(required) FROM template_fields WHERE templateID = " + template));

		Response download = host.get(ADMIN, "/jodpadmin/download/" + template);
		assertEquals(ODT, download.contentType);
		// The download returns the uploaded bytes unchanged.
		assertArrayEquals(letter, download.bytes);
		assertEquals("/jodpadmin", location(host.get(ADMIN, "/jodpadmin/deleteTemplate/" + template)));
		// Deleting a template removes its field rows too.
		assertEquals("0", sql("SELECT COUNT(*) FROM template_fields WHERE templateID = " + template));
		// After the delete, the download answers 404.
		assertEquals(404, host.get(ADMIN, "/jodpadmin/download/" + template).status);
	}

	@Test
	public void backgrounds() throws Exception {
		// The file name holds a space and a non-ASCII letter, which the thumbnail URL must carry.
		Response added = upload("/jodpadmin/addBackground", "sky view \u00d6.png", image(300, 150, "png"), "name", "Sky");
		assertEquals("/jodpadmin/showBackgrounds", location(added));
		upload("/jodpadmin/addBackground", "sea.jpg", image(120, 240, "jpg"), "name", "Sea");
		Response list = host.get(ADMIN, "/jodpadmin/showBackgrounds");
		assertEquals("sea.jpg", list.xpath("//showBackgrounds/backgrounds/background[name='Sea']/filename"));
		String sky = list.xpath("//background[name='Sky']/backgroundID");

		// The path is the stored file name, percent-encoded as UTF-8: %20 for the space and %C3%96
		// for Ö.
		Response thumb = host.get(ADMIN, "/jodpadmin/thumbBgImage/sky%20view%20%C3%96.png");
		assertEquals("image/gif", thumb.contentType);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(thumb.bytes));
		// The thumbnail keeps the aspect ratio: 300x150 scaled to a width of 100 gives 100x50.
		assertEquals("100x50", image.getWidth() + "x" + image.getHeight());

		assertEquals("Sky", host.get(ADMIN, "/jodpadmin/updateBackground/" + sky).xpath("//updateBackground/background/name"));
		assertEquals(302, host.post(ADMIN, "/jodpadmin/updateBackground/" + sky, "name", "Clear sky").status);
		// A rename keeps the stored file name.
		assertEquals("Clear sky sky view \u00d6.png", sql("SELECT CONCAT(name, ' ', filename) FROM backgrounds WHERE backgroundID = " + sky));
		assertEquals("/jodpadmin/showBackgrounds", location(host.get(ADMIN, "/jodpadmin/deleteBackground/" + sky)));
		// The thumbnail answers 404 once its background is deleted, so the image goes with the
		// row.
		assertEquals(404, host.get(ADMIN, "/jodpadmin/thumbBgImage/sky%20view%20%C3%96.png").status);
	}

	@Test
	public void userAttributes() throws Exception {
		assertEquals("3", host.get(ADMIN, "/jodpadmin/updateUserAttributes").xpath("count(//updateUserAttributes/userAttributes/userAttribute)"));
		// Only the boxes that are sent stay enabled, so posting title alone turns off the other
		// two.
		assertEquals("/jodpadmin", location(host.post(ADMIN, "/jodpadmin/updateUserAttributes", "title", "on")));
		assertEquals("title", sql("SELECT GROUP_CONCAT(name) FROM user_attributes WHERE enabled = 1"));
		host.post(ADMIN, "/jodpadmin/updateUserAttributes", "title", "on", "department", "on", "phone", "on");
		// With all three boxes sent, every attribute is enabled again.
		assertEquals("3", sql("SELECT SUM(enabled) FROM user_attributes"));
	}

	@Test
	public void logotypeGroups() throws Exception {
		Response added = host.post(ADMIN, "/jodpadmin/addLogotypeGroup", "name", "Colour", "description", "Colour logos");
		assertEquals("/jodpadmin/showLogotypes", location(added));
		int mono = group("Mono");
		// The group added by the first post is found by name, since that reply was only a
		// redirect.
		int colour = Integer.parseInt(sql("SELECT logotypeGroupID FROM logotype_groups WHERE name = 'Colour'"));
		logotype(colour, "colourlogo");
		assertEquals("colourlogo", host.get(ADMIN, "/jodpadmin/showLogotypes").xpath("//showLogotypes/logotypeGroups/logotypeGroup[name='Colour']/logotypes/logotype/name"));

		assertEquals(302, host.post(ADMIN, "/jodpadmin/updateLogotypeGroup/" + mono, "name", "Black and white").status);
		assertEquals("Black and white", sql("SELECT name FROM logotype_groups WHERE logotypeGroupID = " + mono));
		assertEquals("/jodpadmin/showLogotypes", location(host.get(ADMIN, "/jodpadmin/deleteLogotypeGroup/" + colour)));
		// Deleting a group deletes its logotypes.
		assertEquals("0", sql("SELECT COUNT(*) FROM logotypes WHERE logotypeGroupID = " + colour));
	}

	@Test
	public void logotypeGroupSettings() throws Exception {
		int group = group("Sized");
		Response added = host.post(ADMIN, "/jodpadmin/addLogotypeGroupSetting/" + group, "name", "Small", "value", "50");
		// Adding a setting redirects to its group's page.
		assertEquals("/jodpadmin/updateLogotypeGroup/" + group, location(added));
		host.post(ADMIN, "/jodpadmin/addLogotypeGroupSetting/" + group, "name", "Large", "value", "150");
		// The group's page lists its settings, which is where they are edited
		Response page = host.get(ADMIN, "/jodpadmin/updateLogotypeGroup/" + group);
		assertEquals("2", page.xpath("count(//updateLogotypeGroup/logotypeGroup/logotypeGroupSettings/logotypeGroupSetting)"));
		// The setting's ID is read from the group's page, not from the database.
		String small = page.xpath("//logotypeGroupSetting[name='Small']/logotypeGroupSettingID");

		assertEquals("Small", host.get(ADMIN, "/jodpadmin/updateLogotypeGroupSetting/" + small).xpath("//updateLogotypeGroupSetting/logotypeGroupSetting/name"));
		assertEquals("/jodpadmin/updateLogotypeGroup/" + group, location(host.post(ADMIN, "/jodpadmin/updateLogotypeGroupSetting/" + small, "name", "Tiny", "value", "25.5")));
		// A decimal value is accepted, and the setting stays in its group.
		assertEquals("Tiny 25.5 " + group, sql("SELECT CONCAT(name, ' ', value, ' ', logotypeGroupID) FROM logotype_group_settings WHERE logotypeGroupSettingID = " + small));
		assertEquals("/jodpadmin/updateLogotypeGroup/" + group, location(host.get(ADMIN, "/jodpadmin/deleteLogotypeGroupSetting/" + small)));
		// Only Large is left once Small, renamed Tiny, is deleted.
		assertEquals("Large", host.get(ADMIN, "/jodpadmin/updateLogotypeGroup/" + group).xpath("//logotypeGroupSettings/logotypeGroupSetting/name"));
	}

	@Test
	public void logotypeWizard() throws Exception {
		int group = group("Authorities");
		assertEquals("Authorities", host.get(ADMIN, "/jodpadmin/addLogotype/" + group).xpath("//addLogotype/logotypeGroup/name"));
		// The upload redirects to its own URL, which then serves the step for mapping the logotype
		// to authorities.
		Response uploaded = upload("/jodpadmin/addLogotype/" + group, "crest.png", image(400, 200, "png"), "name", "Crest", "height", "2", "width", "4");
		assertEquals("/jodpadmin/addLogotype/" + group, location(uploaded));
		// The two seeded authorities, KLK and SBK, are offered.
		assertEquals("2", host.get(ADMIN, location(uploaded)).xpath("count(//addLogotypeMappings/authorities/authority)"));
		host.post(ADMIN, location(uploaded), "logotypemapping", "KLK");
		// Each post adds one pending mapping, and the reply lists all of them so far.
		assertEquals("2", host.post(ADMIN, location(uploaded), "logotypemapping", "SBK").xpath("count(//addLogotypeMappings/logotypeMappings/logotypeMapping)"));

		// Removing a pending mapping leads back to the wizard of the same group
		assertEquals(location(uploaded), location(host.get(ADMIN, "/jodpadmin/deleteLogotypeMapping/SBK")));
		assertEquals("KLK", host.get(ADMIN, location(uploaded)).xpath("//logotypeMappings/logotypeMapping/value"));
		assertEquals("/jodpadmin/showLogotypes", location(host.get(ADMIN, "/jodpadmin/saveLogotypeMappings")));
		// Saving stores the logotype with its one mapping, so the join gives exactly one row.
		assertEquals("Crest " + group + " KLK", sql("SELECT CONCAT(name, ' ', logotypeGroupID, ' ', mapping) FROM logotypes l, logotype_mappings m WHERE l.logotypeID = m.logotypeID AND name = 'Crest'"));
	}

	@Test
	public void logotypeUpkeep() throws Exception {
		int logotype = logotype(group("Upkeep"), "seal");
		Response form = host.get(ADMIN, "/jodpadmin/updateLogotype/" + logotype);
		assertEquals("seal", form.xpath("//updateLogotype/logotype/name"));
		assertEquals("2", form.xpath("count(//updateLogotype/authorities/authority)"));
		assertEquals("/jodpadmin/showLogotypes", location(host.post(ADMIN, "/jodpadmin/updateLogotype/" + logotype, "name", "Seal", "height", "3", "width", "6.5")));
		// The file name from the upload stays while name and size change; width takes a decimal.
		assertEquals("Seal 3 6.5 seal.png", sql("SELECT CONCAT(name, ' ', height, ' ', width, ' ', filename) FROM logotypes WHERE logotypeID = " + logotype));

		// A stored logotype is mapped directly, without the wizard, and the request redirects to
		// its edit page.
		assertEquals("/jodpadmin/updateLogotype/" + logotype, location(host.post(ADMIN, "/jodpadmin/addLogotypeMapping/" + logotype, "logotypemapping", "SBK")));
		assertEquals("SBK", host.get(ADMIN, "/jodpadmin/updateLogotype/" + logotype).xpath("//logotypeMappings/logotypeMapping/value"));
		// For a stored logotype the delete path names the logotype and then the authority.
		assertEquals("/jodpadmin/updateLogotype/" + logotype, location(host.get(ADMIN, "/jodpadmin/deleteLogotypeMapping/" + logotype + "/SBK")));
		assertEquals("0", sql("SELECT COUNT(*) FROM logotype_mappings WHERE logotypeID = " + logotype));

		Response thumb = host.get(ADMIN, "/jodpadmin/getLogotypeImage/seal.png");
		assertEquals("image/png", thumb.contentType);
		// The 400-pixel image is served scaled to a width of 100.
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(thumb.bytes)).getWidth());
		assertEquals("/jodpadmin/showLogotypes", location(host.get(ADMIN, "/jodpadmin/deleteLogotype/" + logotype)));
		// The image answers 404 once its logotype is deleted.
		assertEquals(404, host.get(ADMIN, "/jodpadmin/getLogotypeImage/seal.png").status);
	}

	@Test
	public void categoriesKeepTheirSortOrder() throws Exception {
		category("Sort A");
		category("Sort B");
		category("Sort C");
		// A new category goes last
		Response sort = host.get(ADMIN, "/jodpadmin/sortCategories");
		// The count is read from the page because other tests may have added categories before
		// this one.
		int count = Integer.parseInt(sort.xpath("count(//sortCategories/categorySort/category)"));
		assertEquals("Sort C", sort.xpath("//categorySort/category[" + count + "]/name"));
		assertEquals("Sort B", sort.xpath("//categorySort/category[" + (count - 1) + "]/name"));

		// The positions name the categories in their new order: here the list turned around
		StringBuilder positions = new StringBuilder();
		// Builds "menu=N-1,...,menu=0" for N categories; with N = 5 that is
		// "menu=4,menu=3,menu=2,menu=1,menu=0", which reverses the order.
		for (int i = count - 1; i >= 0; i--) {
			positions.append("menu=").append(i).append(i > 0 ? "," : "");
		}
		assertEquals("/jodpadmin", location(host.post(ADMIN, "/jodpadmin/sortCategories", "itempositions", positions.toString())));
		Response list = host.get(ADMIN, "/jodpadmin");
		// Reversed, the three newest categories come first, so Sort C is first and Sort A third.
		assertEquals("Sort C", list.xpath("//categories/category[1]/name"));
		assertEquals("Sort A", list.xpath("//categories/category[3]/name"));
		// The category that was first before the sort is now last.
		assertEquals(sort.xpath("//categorySort/category[1]/name"), list.xpath("//categories/category[" + count + "]/name"));
		// No positions, no change
		assertEquals("/jodpadmin", location(host.post(ADMIN, "/jodpadmin/sortCategories", "itempositions", "")));
		assertEquals("Sort C", host.get(ADMIN, "/jodpadmin").xpath("//categories/category[1]/name"));
	}

	@Test
	public void requiredFieldsAreRefused() throws Exception {
		int category = category("Required");
		// A name of one blank counts as missing.
		assertEquals("name RequiredField", error(host.post(ADMIN, "/jodpadmin/addCategory", "name", " ", "description", "x"), "addCategory"));
		assertEquals("name RequiredField", error(host.post(ADMIN, "/jodpadmin/updateCategory/" + category, "name", ""), "updateCategory"));
		Response mapping = host.post(ADMIN, "/jodpadmin/addCategoryMapping/" + category, "mapping", "", "value", "");
		// Both mapping and value are empty, so two RequiredField errors are reported.
		assertEquals("2", mapping.xpath("count(//addCategoryMapping/validationException/validationError[validationErrorType='RequiredField'])"));
		// A name left out of the request is treated the same as an empty one.
		assertEquals("name RequiredField", error(host.post(ADMIN, "/jodpadmin/addCategoryField/" + category, "value", "x"), "addCategoryField"));
		assertEquals("name RequiredField", error(upload("/jodpadmin/addTemplate/" + category, "a.odt", letter, "name", ""), "addTemplate"));
		assertEquals("name RequiredField", error(upload("/jodpadmin/addBackground", "b.png", image(10, 10, "png")), "addBackground"));
		assertEquals("name RequiredField", error(host.post(ADMIN, "/jodpadmin/addLogotypeGroup", "description", "x"), "addLogotypeGroup"));
		int group = group("Required");
		// The setting's value must be a number; "half" is refused, while 25.5 is accepted
		// elsewhere.
		assertEquals("value InvalidFormat", error(host.post(ADMIN, "/jodpadmin/addLogotypeGroupSetting/" + group, "name", "Half", "value", "half"), "addLogotypeGroupSetting"));
		// A failed logotype upload shows its form again with the errors
		Response logotype = upload("/jodpadmin/addLogotype/" + group, "c.png", image(10, 10, "png"), "name", "C", "width", "4");
		// The width is given but the height is not, so the first error names height.
		assertEquals("height RequiredField", error(logotype, "addLogotype"));
		assertEquals("Required", logotype.xpath("//addLogotype/logotypeGroup/name"));

		// A dropdown list with no line is refused and the mapping form stays
		String lista = sql("SELECT componentFieldID FROM component_fields WHERE name = 'Lista'");
		upload("/jodpadmin/addTemplate/" + category, "d.odt", letter, "name", "D");
		// A dropdown text of one empty line leaves no value, so the mapping step is refused.
		Response dropdown = host.post(ADMIN, "/jodpadmin/addTemplate/" + category, "date.componentField", lista, "date.Lista", "\r\n");
		assertEquals("date RequiredFieldNoDropdownValue", error(dropdown, "addTemplateFieldMappings"));
		host.get(ADMIN, "/jodpadmin/cancel");
		// The refused template was never stored, and cancel removes the pending one.
		assertEquals("0", sql("SELECT COUNT(*) FROM templates WHERE categoryID = " + category));
	}

	@Test
	public void multipartErrors() throws Exception {
		int category = category("Uploads");
		String path = "/jodpadmin/addTemplate/" + category;
		// A plain form post, not multipart, is reported as having no files.
		assertEquals(" NoFilesAttached", error(host.post(ADMIN, path, "name", "A"), "addTemplate"));
		// A multipart request without a file part gets the same error.
		assertEquals(" NoFilesAttached", error(upload(path, null, null, "name", "A"), "addTemplate"));
		// The .txt extension is refused.
		assertEquals("file InvalidFormat", error(upload(path, "a.txt", "text".getBytes(), "name", "A"), "addTemplate"));
		// A file named .odt that is no zip is refused as well, so the content is checked and not
		// only the name.
		assertEquals("file InvalidFormat", error(upload(path, "a.odt", "not a zip".getBytes(), "name", "A"), "addTemplate"));
		// A part whose headers pass the parser's 10 KiB limit makes the request unreadable
		assertEquals(" UnableToParseRequest", error(upload(path, "a.odt", letter, "x".repeat(11000), "A"), "addTemplate"));
		// The form is filled in again from the multipart fields
		assertEquals("A", upload(path, "a.txt", "text".getBytes(), "name", "A").xpath("//addTemplate/requestparameters/parameter[name='name']/value"));
		// Bytes that are no image are refused as a background.
		assertEquals("file InvalidFormat", error(upload("/jodpadmin/addBackground", "a.png", "no image".getBytes(), "name", "A"), "addBackground"));
		// A logotype upload without a file is refused the same way.
		assertEquals(" NoFilesAttached", error(host.post(ADMIN, "/jodpadmin/addLogotype/" + group("Uploads"), "name", "A"), "addLogotype"));
		// None of the refused uploads stored a template.
		assertEquals("0", sql("SELECT COUNT(*) FROM templates WHERE categoryID = " + category));
	}
}
