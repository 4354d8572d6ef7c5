/*
 * Starts a host and creates two official budgets through the admin form, Beta and then Alfa. It
 * then posts three user budgets on Alfa and checks the menus each user sees and the capex ranking
 * that the results module gives. The IDs of Alfa's capexes and tax rate are read back by SQL,
 * because the admin form keys its capexes by random UUIDs and the user forms must name the stored
 * IDs.
 */
package se.mirilin.medborgarbudget;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * MirilinUserBudgetModule (alias medborgarbudget, one budget a page) and MirilinResultsModule
 * (alias results) through the host. The fixture: official budgets Beta and then Alfa, each with the
 * capexes School (checked) and Roads (unchecked); on Alfa alice keeps Roads, bob keeps Roads and
 * drops School, carol keeps School.
 */
public class MedborgarbudgetTest {

	private static TestHost host;
	/**
	 * Must be set before any user budget is posted, since capex and userBudget both read it.
	 */
	private static int alfa;
	private static int beta;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("003_medborgarbudget-test.properties");
		beta = officialBudget("Beta");
		// Alfa is created last, so the MAX(id) read after its post is Alfa's ID.
		alfa = officialBudget("Alfa");
		userBudget("alice", 2, "Alice's", "capex_checked_" + capex("Roads"), "true");
		userBudget("bob", 3, "Bob's", "capex_checked_" + capex("Roads"), "true", "capex_checked_" + capex("School"), "false");
		userBudget("carol", 4, "Carol's", "capex_checked_" + capex("School"), "true");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * Each capex's five fields share one random UUID suffix, which ties its name, value, checked
	 * flag, base and unit together. The newest budget's ID is returned, so these calls must not
	 * overlap.
	 */
	private static int officialBudget(String name) throws Exception {
		String school = UUID.randomUUID().toString();
		String roads = UUID.randomUUID().toString();
		host.post("admin", "/budgets/addbudget", "name", name, "taxbase", "1000", "user", "1", "taxrate_min", "20", "taxrate_max", "40", "taxrate", "30",
			"capex_name_" + school, "School", "capex_value_" + school, "5", "capex_checked_" + school, "true", "capex_base_" + school, "1000000", "capex_unit_" + school, "MSEK",
			"capex_name_" + roads, "Roads", "capex_value_" + roads, "300", "capex_checked_" + roads, "false", "capex_base_" + roads, "1000", "capex_unit_" + roads, "kSEK");
		return Integer.parseInt(host.sql("SELECT MAX(id) FROM budgets"));
	}

	private static String capex(String name) throws Exception {
		// The name is pasted into the SQL in quotes, so it must not itself contain a quote; only
		// School and Roads are passed.
		return host.sql("SELECT id FROM capexes WHERE fk_budget = " + alfa + " AND name = '" + name + "'");
	}

	/**
	 * Posts as the given user to Alfa's add path, with the name, the user, the budget, Alfa's tax
	 * rate row and a tax rate of 22 ahead of the capex bindings.
	 */
	private static Response userBudget(String user, int userID, String name, String... bindings) throws Exception {
		String[] form = {"name", name, "user", String.valueOf(userID), "budget", String.valueOf(alfa),
			"taxrateid", host.sql("SELECT id FROM taxrates WHERE fk_budget = " + alfa), "taxrate", "22"};
		// Joins the fixed fields and the bindings into the one name-value list that host.post
		// takes.
		String[] fields = new String[form.length + bindings.length];
		System.arraycopy(form, 0, fields, 0, form.length);
		System.arraycopy(bindings, 0, fields, form.length, bindings.length);
		return host.post(user, "/medborgarbudget/addbudget/" + alfa, fields);
	}

	@Test
	public void menus() throws Exception {
		Response alice = host.get("alice", "/");
		// Logged in, alice gets the create link for Alfa but no mybudgets entry.
		assertEquals("1", alice.xpath("count(//menuitem[url='/medborgarbudget/addbudget/" + alfa + "'])"));
		assertEquals("1", alice.xpath("count(//menuitem[url='/medborgarbudget'])"));
		assertEquals("1", alice.xpath("count(//menuitem[url='/medborgarbudget/mostcommentedbudgets'])"));
		assertEquals("0", alice.xpath("count(//menuitem[url='/medborgarbudget/mybudgets'])"));
		assertEquals("1", alice.xpath("count(//menuitem[url='/results/topcapexes/" + alfa + "'])"));
		// The create link is for logged-in users only
		Response anonymous = host.get(null, "/");
		assertEquals("0", anonymous.xpath("count(//menuitem[starts-with(url, '/medborgarbudget/addbudget')])"));
		assertEquals("1", anonymous.xpath("count(//menuitem[url='/medborgarbudget'])"));
	}

	@Test
	public void topcapexes() throws Exception {
		// A rating counts the user budgets that keep a capex checked. Roads is kept by alice and
		// bob, giving 2, and School only by carol, giving 1, because bob drops it. The higher
		// rating comes first.
		Response r = host.get(null, "/results/topcapexes/" + alfa);
		assertEquals("Roads", r.xpath("//topCapexes/TopCapex[1]/capex/name"));
		assertEquals("2", r.xpath("//topCapexes/TopCapex[1]/rating"));
		assertEquals("School", r.xpath("//topCapexes/TopCapex[2]/capex/name"));
		assertEquals("1", r.xpath("//topCapexes/TopCapex[2]/rating"));
		// Beta has no user budgets, yet both of its capexes are still listed.
		assertEquals("2", host.get(null, "/results/topcapexes/" + beta).xpath("count(//topCapexes/TopCapex)"));
	}
}
