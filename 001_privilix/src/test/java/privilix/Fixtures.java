package privilix;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.norrotra.hierarchy.host.TestHost;

/**
 * Test data made through the jobs themselves: official budgets by the admin, citizens' budgets and
 * comments by the users of host-test.properties (plus dave of 001_privilix-test.properties).
 */
final class Fixtures {

	static final List<String> USERS = Arrays.asList("admin", "alice", "bob", "carol", "dave");

	private Fixtures() {
	}

	static int userID(String username) {
		return USERS.indexOf(username) + 1;
	}

	/**
	 * The form of an official budget (tax rate 20..40, set to 30) with the capexes School (checked)
	 * and Roads (unchecked) and the income Tax; pairs in fields replace or add fields.
	 */
	static String[] budgetForm(String name, String... fields) {
		String school = UUID.randomUUID().toString();
		String roads = UUID.randomUUID().toString();
		String tax = UUID.randomUUID().toString();
		return form(fields, "name", name, "description", "About " + name, "taxbase", "1000", "user", "1",
			"taxrate_min", "20", "taxrate_max", "40", "taxrate", "30",
			"capex_name_" + school, "School", "capex_descr_" + school, "A new school", "capex_value_" + school, "5",
			"capex_checked_" + school, "true", "capex_base_" + school, "1000000", "capex_unit_" + school, "MSEK",
			"capex_name_" + roads, "Roads", "capex_descr_" + roads, "", "capex_value_" + roads, "300",
			"capex_checked_" + roads, "false", "capex_base_" + roads, "1000", "capex_unit_" + roads, "kSEK",
			"income_name_" + tax, "Tax", "income_descr_" + tax, "", "income_value_" + tax, "40",
			"income_checked_" + tax, "true", "income_base_" + tax, "1000000", "income_unit_" + tax, "MSEK");
	}

	/**
	 * The form of a citizen's budget on the official budget budgetID, at tax rate 25.
	 */
	static String[] userBudgetForm(TestHost host, String username, int budgetID, String name, String... fields) throws Exception {
		return form(fields, "name", name, "description", "By " + username, "user", String.valueOf(userID(username)),
			"budget", String.valueOf(budgetID), "taxrateid", host.sql("SELECT id FROM taxrates WHERE fk_budget = " + budgetID), "taxrate", "25");
	}

	static int officialBudget(TestHost host, String name, String... fields) throws Exception {
		assertNotNull(host.post("admin", "/budgets/addbudget", budgetForm(name, fields)).location);
		return Integer.parseInt(host.sql("SELECT MAX(id) FROM budgets"));
	}

	static int userBudget(TestHost host, String username, int budgetID, String name, String... fields) throws Exception {
		assertNotNull(host.post(username, "/userbudgets/addbudget/" + budgetID, userBudgetForm(host, username, budgetID, name, fields)).location);
		return Integer.parseInt(host.sql("SELECT MAX(id) FROM user_budgets"));
	}

	static int comment(TestHost host, String username, int userBudgetID, String message) throws Exception {
		assertNotNull(host.post(username, "/userbudgets/addcomment/" + userBudgetID, "message", message).location);
		return Integer.parseInt(host.sql("SELECT MAX(id) FROM comments"));
	}

	private static String[] form(String[] fields, String... defaults) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i < defaults.length; i += 2) {
			form.put(defaults[i], defaults[i + 1]);
		}
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			pairs.add(field.getKey());
			pairs.add(field.getValue());
		}
		return pairs.toArray(new String[0]);
	}
}
