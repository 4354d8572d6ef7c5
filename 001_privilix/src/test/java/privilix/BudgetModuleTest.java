/*
 * Drives the official-budget pages of one started host over HTTP as the admin, as anonymous
 * visitors or as a plain user, and checks each response both by XPath on its XML and by SQL on the
 * database behind it. All tests share the host and the budgets South and North, which are made
 * once in start. Assertions that count rows read the expected number from the database rather than
 * fixing it, because other tests add and delete budgets and JUnit fixes no test order. The
 * isolation test resets groups in a finally block, so later tests see no isolation.
 */
package privilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static privilix.Fixtures.budgetForm;
import static privilix.Fixtures.officialBudget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * The official budgets of privilix.BudgetModule (alias budgets, admins only) through the host.
 */
public class BudgetModuleTest {

	/**
	 * Started once for the class in start and stopped in stop; every test talks to this one
	 * instance and its database.
	 */
	private static TestHost host;
	/**
	 * Database id of North, read back by officialBudget as the highest budget id right after its
	 * form was posted.
	 */
	private static int north;
	private static int south;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("001_privilix-test.properties");
		// South is created before North, so its id is lower; the listing test relies on this to
		// show that the order follows the names and not the ids.
		south = officialBudget(host, "South");
		north = officialBudget(host, "North");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	@Test
	public void listsOfficialBudgetsByName() throws Exception {
		// Both the module root and its allbudgets page must render the same list.
		for (String path : new String[] {"/budgets", "/budgets/allbudgets"}) {
			Response r = host.get("admin", path);
			assertEquals(200, r.status);
			// The XPath count is compared as a string with the SQL result, so both must come out
			// as a plain integer such as "3".
			assertEquals(host.sql("SELECT COUNT(*) FROM budgets"), r.xpath("count(/document/allbudgets/budget)"));
			// Counts South elements that follow a North element; the result is "1" only when North
			// is listed before South.
			assertEquals("1", r.xpath("count(/document/allbudgets/budget[name='North']/following-sibling::budget[name='South'])"));
		}
	}

	@Test
	public void aBudgetWithoutTaxRateStillLoads() throws Exception {
		// Inserted by SQL rather than through the form, so no tax rate row exists for it. The row
		// is deleted again at the end so that other counts are not thrown off.
		host.sql("INSERT INTO budgets VALUES (null, 'Rateless', '', 500, 1)");
		String id = host.sql("SELECT id FROM budgets WHERE name = 'Rateless'");
		assertEquals("1", host.get("admin", "/budgets/allbudgets").xpath("count(/document/allbudgets/budget[name='Rateless'])"));
		assertEquals("Rateless", host.get("admin", "/budgets/viewbudget/" + id).xpath("/document/budget/name"));
		host.sql("DELETE FROM budgets WHERE id = " + id);
	}

	@Test
	public void viewbudget() throws Exception {
		Response r = host.get("admin", "/budgets/viewbudget/" + south);
		// The view page marks the budget readonly, while the update form leaves the attribute
		// empty.
		assertEquals("true", r.xpath("/document/budget/@readonly"));
		assertEquals("South", r.xpath("/document/budget/name"));
		assertEquals("1000", r.xpath("/document/budget/taxbase"));
		// budgetForm posts the rate as "30", which the page writes back as the decimal "30.0".
		assertEquals("30.0", r.xpath("/document/budget/taxrate/value"));
		assertEquals("2", r.xpath("count(/document/budget/capexes/capex)"));
		assertEquals("MSEK", r.xpath("/document/budget/capexes/capex[name='School']/unit"));
		assertEquals("false", r.xpath("/document/budget/capexes/capex[name='Roads']/checked"));
		assertEquals("Tax", r.xpath("/document/budget/incomes/income/name"));
		// An unknown id yields a page without a budget element rather than an error status.
		assertEquals("0", host.get("admin", "/budgets/viewbudget/99999").xpath("count(/document/budget)"));
	}

	@Test
	public void addbudget() throws Exception {
		Response form = host.get("admin", "/budgets/addbudget");
		assertEquals(200, form.status);
		// The blank form has an empty name and no id element.
		assertEquals("1", form.xpath("count(/document/budget[name='' and not(id)])"));

		Response added = host.post("admin", "/budgets/addbudget", budgetForm("East"));
		// A successful add answers with a redirect to the list page; the assertion message shows
		// the actual location on failure.
		assertTrue(added.location, added.location.endsWith("/budgets/allbudgets"));
		String id = host.sql("SELECT id FROM budgets WHERE name = 'East'");
		// Both capex rows of budgetForm, School and Roads, are stored against the new id.
		assertEquals("2", host.sql("SELECT COUNT(*) FROM capexes WHERE fk_budget = " + id));
		// The taxrate_max value "40" from budgetForm ends up in the max column.
		assertEquals("40", host.sql("SELECT max FROM taxrates WHERE fk_budget = " + id));

		// An empty name re-renders the form with status 200 and a RequiredField error instead of
		// redirecting, and no row is written.
		Response empty = host.post("admin", "/budgets/addbudget", budgetForm(""));
		assertEquals(200, empty.status);
		assertEquals("RequiredField", empty.xpath("/document/budget/validationException/validationError[fieldName='name']/validationErrorType"));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM budgets WHERE name = ''"));
	}

	@Test
	public void updatebudget() throws Exception {
		int west = officialBudget(host, "West");
		// West is a fresh budget, so editing it leaves South and North as the other tests expect.
		Response form = host.get("admin", "/budgets/updatebudget/" + west);
		assertEquals("West", form.xpath("/document/budget/name"));
		assertEquals("", form.xpath("/document/budget/@readonly"));

		// School keeps its id and gets a new value, Roads is left out and removed, Tax is kept
		String school = form.xpath("/document/budget/capexes/capex[name='School']/id");
		// The ids are read from the form so that the posted field names, such as capex_value_
		// followed by the id, match the stored rows.
		String tax = form.xpath("/document/budget/incomes/income/id");
		// The fields are posted directly rather than through budgetForm, whose random ids would
		// name new rows instead of the stored ones.
		Response updated = host.post("admin", "/budgets/updatebudget/" + west, "budget", String.valueOf(west), "name", "West 2",
			"taxbase", "2000", "taxrate_min", "10", "taxrate_max", "50", "taxrate", "15",
			"capex_name_" + school, "School", "capex_value_" + school, "7", "capex_checked_" + school, "true",
			"capex_base_" + school, "1000000", "capex_unit_" + school, "MSEK",
			"income_name_" + tax, "Tax", "income_value_" + tax, "41", "income_checked_" + tax, "true",
			"income_base_" + tax, "1000000", "income_unit_" + tax, "MSEK");
		assertTrue(updated.location, updated.location.endsWith("/budgets/allbudgets"));
		assertEquals("West 2", host.sql("SELECT name FROM budgets WHERE id = " + west));
		// Roads was left out, so School is the only capex row left and a single-value query is
		// enough.
		assertEquals("7", host.sql("SELECT value FROM capexes WHERE fk_budget = " + west));
		assertEquals(school, host.sql("SELECT id FROM capexes WHERE fk_budget = " + west));
		assertEquals("41", host.sql("SELECT value FROM incomes WHERE id = '" + tax + "'"));
		// 15 lies within the new bounds of 10 to 50, so it is accepted.
		assertEquals("15", host.sql("SELECT value FROM taxrates WHERE fk_budget = " + west));

		// Only the name is invalid here; the unchanged name afterwards shows that a failed update
		// writes nothing.
		Response invalid = host.post("admin", "/budgets/updatebudget/" + west, "budget", String.valueOf(west), "name", "",
			"taxbase", "2000", "taxrate_min", "10", "taxrate_max", "50", "taxrate", "15");
		assertEquals("RequiredField", invalid.xpath("/document/budget/validationException/validationError[fieldName='name']/validationErrorType"));
		assertEquals("West 2", host.sql("SELECT name FROM budgets WHERE id = " + west));
	}

	@Test
	public void deletebudgetWithItsDependants() throws Exception {
		int gone = officialBudget(host, "Gone");
		// A citizen's budget on Gone checks that the delete also removes rows in user_budgets.
		Fixtures.userBudget(host, "alice", gone, "On gone");
		// The GET only shows a confirmation; the next assertion proves nothing was deleted.
		host.get("admin", "/budgets/deletebudget/" + gone);
		assertEquals("1", host.sql("SELECT COUNT(*) FROM budgets WHERE id = " + gone));
		// Only the POST deletes the budget, together with its capexes and user budgets.
		Response r = host.post("admin", "/budgets/deletebudget/" + gone);
		assertTrue(r.location, r.location.endsWith("/budgets/allbudgets"));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM budgets WHERE id = " + gone));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM capexes WHERE fk_budget = " + gone));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM user_budgets WHERE fk_budget = " + gone));
	}

	@Test
	public void isolate() throws Exception {
		Response groups = host.get("admin", "/budgets/isolate");
		// The page lists three groups, and before any change none of them is marked isolated.
		assertEquals("3", groups.xpath("count(/document/isolations/isolation/group)"));
		assertEquals("0", groups.xpath("count(//isolated)"));

		try {
			// Each repeated isolate field names one group id to isolate, here groups 2 and 3.
			Response set = host.post("admin", "/budgets/isolate", "isolate", "2", "isolate", "3");
			assertTrue(set.location, set.location.endsWith("/budgets/isolate"));
			Response isolated = host.get("admin", "/budgets/isolate");
			assertEquals("Citizens", isolated.xpath("/document/isolations/isolation[isolated]/group/name"));
			assertEquals("2", isolated.xpath("count(//isolated)"));
			// A non-numeric group id is refused with one validation message.
			assertEquals("1", host.post("admin", "/budgets/isolate", "isolate", "x").xpath("count(/document/isolations/validationException/validationError/messageKey)"));
		} finally {
			// Posting no isolate field clears all isolation. It runs even if an assertion fails,
			// so later tests are not filtered.
			host.post("admin", "/budgets/isolate");
		}
		assertEquals("0", host.sql("SELECT COUNT(*) FROM isolation"));
	}

	@Test
	public void validationOfBudgetAndTaxRateBounds() throws Exception {
		// Each row holds the field to override, its bad value, the field expected in the error and
		// the error type. The rest of budgetForm stays valid, with a rate range of 20 to 40 and a
		// rate of 30.
		String[][] cases = {
			{"taxbase", "-1", "taxbase", "InvalidFormat"},
			{"taxbase", "many", "taxbase", "InvalidFormat"},
			{"taxrate_min", "-1", "taxrate_min", "TooShort"},
			{"taxrate_min", "101", "taxrate_min", "TooLong"},
			{"taxrate_max", "101", "taxrate_max", "TooLong"},
			{"taxrate_max", "10", "taxrate_max", "TooShort"},
			{"taxrate", "19.9", "taxrate", "TooShort"},
			{"taxrate", "40.1", "taxrate", "TooLong"},
			{"taxrate", "a lot", "taxrate", "InvalidFormat"},
		};
		// Taken before the loop, so the final check shows that none of the invalid posts added a
		// budget.
		String count = host.sql("SELECT COUNT(*) FROM budgets");
		for (String[] c : cases) {
			Response r = host.post("admin", "/budgets/addbudget", budgetForm("Invalid", c[0], c[1]));
			// The message names the case, for example "taxrate=19.9", which falls below the
			// minimum of 20 and so gives TooShort.
			assertEquals(c[0] + "=" + c[1], c[3], r.xpath("//validationError[fieldName='" + c[2] + "']/validationErrorType"));
		}
		// Capex rows: every bad row is reported
		Response r = host.post("admin", "/budgets/addbudget", budgetForm("Invalid", "capex_name_00000000-0000-0000-0000-000000000001", "",
			"capex_value_00000000-0000-0000-0000-000000000001", "0", "capex_checked_00000000-0000-0000-0000-000000000001", "",
			"capex_base_00000000-0000-0000-0000-000000000001", "x", "capex_unit_00000000-0000-0000-0000-000000000001", ""));
		// The fixed id adds a third capex row beside the random ones from budgetForm, with every
		// field bad: empty name, value 0, empty checked flag, base "x" and empty unit.
		assertEquals("RequiredField", r.xpath("//validationError[fieldName='capexName']/validationErrorType"));
		assertEquals("TooShort", r.xpath("//validationError[fieldName='capexValue']/validationErrorType"));
		assertEquals("RequiredField", r.xpath("//validationError[fieldName='capexChecked']/validationErrorType"));
		// The [1] picks the first capexBase error in case the bad base is reported more than once.
		assertEquals("InvalidFormat", r.xpath("//validationError[fieldName='capexBase'][1]/validationErrorType"));
		assertEquals("RequiredField", r.xpath("//validationError[fieldName='capexUnit']/validationErrorType"));
		assertEquals(count, host.sql("SELECT COUNT(*) FROM budgets"));
	}

	@Test
	public void writesNeedALogin() throws Exception {
		// "open" is a BudgetModule that the host lets everyone reach, so only the module's own checks stand.
		for (String path : new String[] {"/open/addbudget", "/open/updatebudget/" + north, "/open/deletebudget/" + north, "/open/isolate"}) {
			// Anonymous requests to every write page are refused with 401, including the plain
			// GETs of the forms.
			assertEquals(path, 401, host.get(null, path).status);
		}
		// A POST is refused as well, and no row is written.
		assertEquals(401, host.post(null, "/open/addbudget", budgetForm("Anonymous")).status);
		assertEquals("0", host.sql("SELECT COUNT(*) FROM budgets WHERE name = 'Anonymous'"));
		// The refused delete left North in place.
		assertEquals("1", host.sql("SELECT COUNT(*) FROM budgets WHERE id = " + north));
		// Viewing stays open to anonymous visitors.
		assertEquals(200, host.get(null, "/open/viewbudget/" + north).status);
		// A logged-in user who is not an admin gets the form, so the module itself asks only for a
		// login.
		assertEquals(200, host.get("alice", "/open/addbudget").status);
	}

	@Test
	public void menuItemsAtRoot() throws Exception {
		// The admin's root page collects menu items, here the three of the budgets module, each
		// with a trailing slash.
		Response admin = host.get("admin", "/");
		for (String url : new String[] {"/budgets/allbudgets/", "/budgets/addbudget/", "/budgets/isolate/"}) {
			assertEquals(url, "1", admin.xpath("count(//menuitem[url='" + url + "'])"));
		}
		// A non-admin user gets none of them.
		assertEquals("0", host.get("alice", "/").xpath("count(//menuitem[starts-with(url, '/budgets/')])"));
	}
}
