/*
 * Exercises the citizens' budget pages on one host shared by all tests. The pages covered are
 * listing, paging and sorting, adding, updating and deleting budgets, comments with their length
 * limit, owner and admin rights, the per-user limit on the limited alias, and group isolation.
 * start builds the fixture through the real forms, reading each new id back by SQL as the highest
 * id after its post. Expected counts come from SQL because tests add and remove budgets and JUnit
 * fixes no order. Users are compared by number, where Fixtures.userID gives admin 1, alice 2, bob
 * 3, carol 4 and dave 5.
 */
package privilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static privilix.Fixtures.comment;
import static privilix.Fixtures.officialBudget;
import static privilix.Fixtures.userBudget;
import static privilix.Fixtures.userBudgetForm;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * The citizens' budgets of privilix.UserBudgetModule (alias userbudgets, two budgets a page,
 * comments up to 100 characters, group isolation on) through the host. The fixture: official
 * budgets A and B; Alpha and Delta by alice, Bravo by bob, Charlie by carol, Echo by dave; Bravo
 * has four comments and Alpha one. Tests that change data add budgets named Z… of their own.
 */
public class UserBudgetModuleTest {

	/**
	 * Shared by every test; it is started in start and stopped in stop.
	 */
	private static TestHost host;
	/**
	 * Database ids of the official budgets A and B.
	 */
	private static int a;
	private static int b;
	/**
	 * Ids of the user budgets that several tests use; Bravo is the one with four comments.
	 */
	private static int alpha;
	private static int bravo;
	private static int charlie;
	/**
	 * Id of bob's first comment on Bravo, used to test who may edit or delete it.
	 */
	private static int bobsComment;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("001_privilix-test.properties");
		a = officialBudget(host, "A");
		b = officialBudget(host, "B");
		alpha = userBudget(host, "alice", a, "Alpha");
		// The extra pair overrides School's checked field, so Bravo leaves School unchecked. The
		// capex id is read from A first, because the form fields are keyed by it.
		bravo = userBudget(host, "bob", a, "Bravo", "capex_checked_" + capex(a, "School"), "false");
		charlie = userBudget(host, "carol", a, "Charlie");
		// Delta and Echo keep no id variable, since tests only reach them through lists.
		userBudget(host, "alice", b, "Delta");
		userBudget(host, "dave", b, "Echo");
		// Four different users comment on Bravo so that it clearly leads the most-commented list.
		bobsComment = comment(host, "bob", bravo, "Too little for schools");
		comment(host, "alice", bravo, "I agree");
		comment(host, "carol", bravo, "Roads first");
		comment(host, "dave", bravo, "Both");
		// Alpha's single comment keeps it behind Bravo in comment count.
		comment(host, "bob", alpha, "Nice");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * Returns the id of the named capex of an official budget as text, ready to append to a field
	 * name such as capex_checked_.
	 */
	private static String capex(int budget, String name) throws Exception {
		return host.sql("SELECT id FROM capexes WHERE fk_budget = " + budget + " AND name = '" + name + "'");
	}

	/**
	 * Joins the name child of each node in the list into a comma-separated string in document
	 * order, for example "Alpha,Bravo". XPath positions start at 1, so the loop runs from 1 to
	 * count and puts a comma before every name but the first.
	 */
	private static String names(Response r, String list) throws Exception {
		int count = Integer.parseInt(r.xpath("count(" + list + ")"));
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			names.append(i > 1 ? "," : "").append(r.xpath("(" + list + ")[" + i + "]/name"));
		}
		return names.toString();
	}

	@Test
	public void pagesAndSorts() throws Exception {
		// The root page shows page 1 sorted by name, two budgets a page.
		Response first = host.get("alice", "/userbudgets");
		assertEquals("Alpha,Bravo", names(first, "//Budgets/userbudget"));
		assertEquals("1", first.xpath("//ShowPage/pageNumber"));
		assertEquals("sort_by_name", first.xpath("//ShowPage/sort"));
		// count is the total of all budgets, not only those on the page.
		assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets"), first.xpath("//Budgets/count"));
		// Page 2 carries on with the next two names. Budgets added by other tests start with Z and
		// so land on later pages.
		assertEquals("Charlie,Delta", names(host.get("alice", "/userbudgets/page/2"), "//Budgets/userbudget"));
		// No rating is stored, so the rating sort keeps the order of the names
		Response rating = host.get("alice", "/userbudgets/page/1/sort_by_rating");
		assertEquals(200, rating.status);
		assertEquals("sort_by_rating", rating.xpath("//ShowPage/sort"));
		assertEquals("Alpha,Bravo", names(rating, "//Budgets/userbudget"));
		// A path segment after the sort is not matched and yields 404.
		assertEquals(404, host.get("alice", "/userbudgets/page/1/sort_by_name/more").status);
	}

	@Test
	public void mostcommentedbudgets() throws Exception {
		Response r = host.get("alice", "/userbudgets/mostcommentedbudgets");
		assertEquals("sort_by_comment_count", r.xpath("//ShowPage/sort"));
		// Bravo has four comments, more than any other budget.
		assertEquals("Bravo", r.xpath("//Budgets/userbudget[1]/name"));
		// The list is paged like the root page, so it holds at most two budgets.
		assertEquals("2", r.xpath("count(//Budgets/userbudget)"));
	}

	@Test
	public void allbudgets() throws Exception {
		// No group is isolated here, so carol sees every budget.
		Response r = host.get("carol", "/userbudgets/allbudgets");
		assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets"), r.xpath("count(/document/alluserbudgets/userbudget)"));
		// Each user budget names the official budget it was made on.
		assertEquals("A", r.xpath("/document/alluserbudgets/userbudget[name='Charlie']/budgetname"));
	}

	@Test
	public void mybudgets() throws Exception {
		Response r = host.get("alice", "/userbudgets/mybudgets");
		// User 2 is alice, the second entry of Fixtures.USERS plus one.
		assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets WHERE user = 2"), r.xpath("count(/document/mybudgets/userbudget)"));
		assertEquals("1", r.xpath("count(/document/mybudgets/userbudget[name='Delta'])"));
		// A user's own budgets need a login.
		assertEquals(401, host.get(null, "/userbudgets/mybudgets").status);
	}

	@Test
	public void othersbudgets() throws Exception {
		Response r = host.get("alice", "/userbudgets/othersbudgets");
		assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets WHERE user <> 2"), r.xpath("count(/document/othersbudgets/userbudget)"));
		// None of the listed budgets belongs to user 2.
		assertEquals("0", r.xpath("count(/document/othersbudgets/userbudget[user/userID=2])"));
	}

	@Test
	public void viewbudgetWithComments() throws Exception {
		// Without a login the page shows no citizen's budget at all.
		Response r = host.get(null, "/userbudgets/viewbudget/" + bravo);
		assertEquals("0", r.xpath("count(/document/userbudget)"));
		r = host.get("alice", "/userbudgets/viewbudget/" + bravo);
		// Viewing is readonly; the update form has an empty readonly attribute instead.
		assertEquals("true", r.xpath("/document/userbudget/@readonly"));
		assertEquals("Bravo", r.xpath("/document/userbudget/name"));
		// The rate 25 posted by userBudgetForm comes back as the decimal "25.0".
		assertEquals("25.0", r.xpath("/document/userbudget/taxrate/customvalue"));
		// Bravo unchecked School at creation, and Roads is unchecked in budgetForm already, so
		// neither binds.
		assertEquals("false", r.xpath("/document/userbudget/capexes/capex[name='School']/binding"));
		assertEquals("false", r.xpath("/document/userbudget/capexes/capex[name='Roads']/binding"));
		// Compared with SQL, so comments added elsewhere do not break the count.
		assertEquals(host.sql("SELECT COUNT(*) FROM comments WHERE fk_user_budget = " + bravo), r.xpath("count(/document/userbudget/comments/Comment)"));
		// The poster of each comment is resolved to a user element carrying the username.
		assertEquals("bob", r.xpath("/document/userbudget/comments/Comment[commentID=" + bobsComment + "]/poster/user/username"));
	}

	@Test
	public void addbudget() throws Exception {
		Response choose = host.get("carol", "/userbudgets/addbudget");
		// Without an official budget id, the page offers the official budgets to choose from, in
		// name order.
		assertEquals("A,B", names(choose, "/document/budgets/budget"));
		Response template = host.get("carol", "/userbudgets/addbudget/" + b);
		assertEquals("B", template.xpath("/document/userbudget/budgetname"));
		// The minimum comes from the taxrate_min value "20" of budgetForm.
		assertEquals("20.0", template.xpath("/document/userbudget/taxrate/minvalue"));
		// School is checked in the official budget B, so the template binds it.
		assertEquals("true", template.xpath("/document/userbudget/capexes/capex[name='School']/binding"));

		// Roads is checked for this budget, although it is unchecked in B.
		Response added = host.post("carol", "/userbudgets/addbudget/" + b, userBudgetForm(host, "carol", b, "Zulu", "capex_checked_" + capex(b, "Roads"), "true"));
		assertTrue(added.location, added.location.endsWith("/userbudgets"));
		String zulu = host.sql("SELECT id FROM user_budgets WHERE name = 'Zulu'");
		// User 4 is carol.
		assertEquals("4", host.sql("SELECT user FROM user_budgets WHERE id = " + zulu));
		assertEquals("25", host.sql("SELECT value FROM taxrate_values WHERE fk_user_budget = " + zulu));
		assertEquals("1", host.sql("SELECT checked FROM capex_bindings WHERE fk_user_budget = " + zulu));

		// An empty name re-renders the form with a RequiredField error, and nothing is stored.
		Response empty = host.post("carol", "/userbudgets/addbudget/" + b, userBudgetForm(host, "carol", b, ""));
		assertEquals("RequiredField", empty.xpath("/document/userbudget/validationException/validationError[fieldName='name']/validationErrorType"));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM user_budgets WHERE name = ''"));
		// Choosing a budget to add to needs a login.
		assertEquals(401, host.get(null, "/userbudgets/addbudget").status);
	}

	@Test
	public void updatebudget() throws Exception {
		// A fresh budget on B, so the fixture budgets stay unchanged.
		int zulu = userBudget(host, "bob", b, "Zulu 1");
		Response form = host.get("bob", "/userbudgets/updatebudget/" + zulu);
		assertEquals("Zulu 1", form.xpath("/document/userbudget/name"));
		assertEquals("", form.xpath("/document/userbudget/@readonly"));

		// The userbudget field carries the id of the budget to change; the rate of 35 lies within
		// B's range of 20 to 40.
		Response updated = host.post("bob", "/userbudgets/updatebudget/" + zulu, userBudgetForm(host, "bob", b, "Zulu 2",
			"userbudget", String.valueOf(zulu), "taxrate", "35", "capex_checked_" + capex(b, "School"), "false"));
		assertTrue(updated.location, updated.location.endsWith("/userbudgets"));
		assertEquals("Zulu 2", host.sql("SELECT name FROM user_budgets WHERE id = " + zulu));
		assertEquals("35", host.sql("SELECT value FROM taxrate_values WHERE fk_user_budget = " + zulu));
		// School was posted unchecked, so its flag is stored as 0.
		assertEquals("0", host.sql("SELECT checked FROM capex_bindings WHERE fk_user_budget = " + zulu));

		// An empty name is rejected on update as well.
		Response empty = host.post("bob", "/userbudgets/updatebudget/" + zulu, userBudgetForm(host, "bob", b, "", "userbudget", String.valueOf(zulu)));
		assertEquals("RequiredField", empty.xpath("/document/userbudget/validationException/validationError[fieldName='name']/validationErrorType"));
	}

	@Test
	public void deletebudget() throws Exception {
		// Two of bob's budgets: one he deletes himself and one the admin deletes.
		int own = userBudget(host, "bob", a, "Zulu own");
		int other = userBudget(host, "bob", a, "Zulu other");
		// A comment on the first budget checks that deleting a budget removes its comments too.
		comment(host, "alice", own, "Gone with it");
		// The GET only asks for confirmation and leaves the row.
		host.get("bob", "/userbudgets/deletebudget/" + own);
		assertEquals("1", host.sql("SELECT COUNT(*) FROM user_budgets WHERE id = " + own));
		assertTrue(host.post("bob", "/userbudgets/deletebudget/" + own).location.endsWith("/userbudgets"));
		// An admin may delete another user's budget.
		assertTrue(host.post("admin", "/userbudgets/deletebudget/" + other).location.endsWith("/userbudgets"));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM user_budgets WHERE id IN (" + own + "," + other + ")"));
		// The comments and capex bindings of the deleted budget are gone as well.
		assertEquals("0", host.sql("SELECT COUNT(*) FROM comments WHERE fk_user_budget = " + own));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM capex_bindings WHERE fk_user_budget = " + own));
	}

	@Test
	public void addcomment() throws Exception {
		Response r = host.post("carol", "/userbudgets/addcomment/" + charlie, "message", "My own note");
		String id = host.sql("SELECT MAX(id) FROM comments");
		// The redirect points at the budget page with an anchor for the new comment, for example
		// #comment7 for id 7.
		assertTrue(r.location, r.location.endsWith("/userbudgets/viewbudget/" + charlie + "#comment" + id));
		// Poster 4 is carol.
		assertEquals("4", host.sql("SELECT poster FROM comments WHERE id = " + id));
		assertEquals("My own note", host.get("carol", "/userbudgets/viewbudget/" + charlie).xpath("//Comment[commentID=" + id + "]/message"));
		// An unknown budget gives 404, and a missing login gives 401.
		assertEquals(404, host.post("carol", "/userbudgets/addcomment/99999", "message", "Nowhere").status);
		assertEquals(401, host.post(null, "/userbudgets/addcomment/" + charlie, "message", "Anonymous").status);
	}

	@Test
	public void updatecomment() throws Exception {
		// A comment of carol's own, so the fixture comments stay unchanged.
		int id = comment(host, "carol", charlie, "First words");
		Response form = host.get("carol", "/userbudgets/updatecomment/" + id);
		// The form shows the current message.
		assertEquals("First words", form.xpath("/document/UpdateComment/Comment/message"));
		Response r = host.post("carol", "/userbudgets/updatecomment/" + id, "message", "Second words");
		assertTrue(r.location, r.location.endsWith("/userbudgets/viewbudget/" + charlie + "#comment" + id));
		assertEquals("Second words", host.sql("SELECT message FROM comments WHERE id = " + id));
		// The editor column records who changed the message, here carol, user 4.
		assertEquals("4", host.sql("SELECT editor FROM comments WHERE id = " + id));
		// An unknown comment id gives 404.
		assertEquals(404, host.get("carol", "/userbudgets/updatecomment/99999").status);
	}

	@Test
	public void deletecomment() throws Exception {
		int id = comment(host, "carol", charlie, "Soon gone");
		// Deletion happens on the GET itself, with no confirmation step, and redirects to the
		// budget page without an anchor.
		Response r = host.get("carol", "/userbudgets/deletecomment/" + id);
		assertTrue(r.location, r.location.endsWith("/userbudgets/viewbudget/" + charlie));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM comments WHERE id = " + id));
	}

	@Test
	public void ownerAndAdminChecks() throws Exception {
		// Budgets: only the owner edits, the owner or an admin deletes
		assertEquals("0", host.get("bob", "/userbudgets/updatebudget/" + alpha).xpath("count(/document/userbudget)"));
		assertEquals(403, host.post("bob", "/userbudgets/updatebudget/" + alpha, userBudgetForm(host, "bob", a, "Bob's", "userbudget", String.valueOf(alpha))).status);
		// Even an admin may not edit another user's budget.
		assertEquals(403, host.post("admin", "/userbudgets/updatebudget/" + alpha, userBudgetForm(host, "admin", a, "Admin's", "userbudget", String.valueOf(alpha))).status);
		// A user who is neither the owner nor an admin gets 403 on delete.
		assertEquals(403, host.post("bob", "/userbudgets/deletebudget/" + alpha).status);
		// All the refused attempts left the name as it was.
		assertEquals("Alpha", host.sql("SELECT name FROM user_budgets WHERE id = " + alpha));
		// Comments: the poster or an admin edits and deletes
		assertEquals(403, host.post("carol", "/userbudgets/updatecomment/" + bobsComment, "message", "Carol's").status);
		assertEquals(403, host.get("carol", "/userbudgets/deletecomment/" + bobsComment).status);
		// Without a login the answer is 401 rather than 403.
		assertEquals(401, host.get(null, "/userbudgets/deletecomment/" + bobsComment).status);
		// The admin may open the edit form of another user's comment.
		assertEquals(200, host.get("admin", "/userbudgets/updatecomment/" + bobsComment).status);
		assertEquals("Too little for schools", host.sql("SELECT message FROM comments WHERE id = " + bobsComment));
	}

	@Test
	public void commentLength() throws Exception {
		// A string of exactly 100 'x' characters, built by replacing the NUL characters of a new
		// char array; this matches the limit.
		String longest = new String(new char[100]).replace('\0', 'x');
		Response empty = host.post("alice", "/userbudgets/addcomment/" + charlie, "message", "");
		// For an add, errors are read below userbudget; for an edit, below UpdateComment.
		assertEquals("RequiredField", empty.xpath("/document/userbudget/validationException/validationError/messageKey"));
		// 101 characters, one past the limit.
		Response tooLong = host.post("alice", "/userbudgets/addcomment/" + charlie, "message", longest + "x");
		assertEquals("TooLongComment", tooLong.xpath("/document/userbudget/validationException/validationError/messageKey"));
		// Exactly 100 characters are accepted, so the limit is inclusive.
		int id = comment(host, "alice", charlie, longest);
		Response emptyEdit = host.post("alice", "/userbudgets/updatecomment/" + id, "message", "");
		assertEquals("RequiredField", emptyEdit.xpath("//UpdateComment/validationException/validationError[fieldName='message']/validationErrorType"));
		Response longEdit = host.post("alice", "/userbudgets/updatecomment/" + id, "message", longest + "x");
		assertEquals("TooLongComment", longEdit.xpath("//UpdateComment/validationException/validationError/messageKey"));
		// Neither failed edit changed the stored message.
		assertEquals(longest, host.sql("SELECT message FROM comments WHERE id = " + id));
	}

	@Test
	public void taxRateWithinTheOfficialBounds() throws Exception {
		// Budget A allows rates from 20 to 40, so 19.5 is below the range, 40.5 is above it and
		// "many" is not a number.
		String[][] cases = {{"19.5", "TooShort"}, {"40.5", "TooLong"}, {"many", "InvalidFormat"}};
		for (String[] c : cases) {
			Response r = host.post("carol", "/userbudgets/addbudget/" + a, userBudgetForm(host, "carol", a, "Zulu rate", "taxrate", c[0]));
			assertEquals(c[0], c[1], r.xpath("//validationError[fieldName='taxrate']/validationErrorType"));
		}
		// A non-numeric tax rate id is refused as well.
		Response r = host.post("carol", "/userbudgets/addbudget/" + a, userBudgetForm(host, "carol", a, "Zulu rate", "taxrateid", "x"));
		assertEquals("InvalidFormat", r.xpath("//validationError[fieldName='taxrateid']/validationErrorType"));
		// None of the rejected posts stored a budget.
		assertEquals("0", host.sql("SELECT COUNT(*) FROM user_budgets WHERE name = 'Zulu rate'"));
		// The bounds are inclusive
		assertTrue(host.post("carol", "/userbudgets/addbudget/" + a, userBudgetForm(host, "carol", a, "Zulu rate", "taxrate", "40")).location != null);
		// The accepted budget is deleted by its owner, so it does not affect other counts.
		host.post("carol", "/userbudgets/deletebudget/" + host.sql("SELECT id FROM user_budgets WHERE name = 'Zulu rate'"));
	}

	@Test
	public void perUserLimit() throws Exception {
		// limited allows one budget a user: dave has Echo, the admin has none
		assertEquals("1", host.get("dave", "/limited/addbudget").xpath("/document/budgetsPerUserLimitReached"));
		assertEquals("1", host.get("dave", "/limited/addbudget/" + b).xpath("/document/budgetsPerUserLimitReached"));
		// The POST is refused too: the form comes back with status 200 and the flag, and nothing
		// is stored.
		Response refused = host.post("dave", "/limited/addbudget/" + b, userBudgetForm(host, "dave", b, "Zulu limited"));
		assertEquals(200, refused.status);
		assertEquals("0", host.sql("SELECT COUNT(*) FROM user_budgets WHERE name = 'Zulu limited'"));
		assertEquals("1", refused.xpath("/document/budgetsPerUserLimitReached"));
		// The admin has no budget, so it still gets the list of official budgets to choose from.
		assertEquals("A,B", names(host.get("admin", "/limited/addbudget"), "/document/budgets/budget"));
		// userbudgets has no limit
		assertEquals("0", host.get("dave", "/userbudgets/addbudget").xpath("count(/document/budgetsPerUserLimitReached)"));
	}

	@Test
	public void groupIsolation() throws Exception {
		// Taken before any isolation, so the same number can be expected for users outside
		// isolated groups.
		String all = host.sql("SELECT COUNT(*) FROM user_budgets");
		assertEquals(all, host.get("alice", "/userbudgets/allbudgets").xpath("count(//userbudget)"));
		// Anonymous visitors see no citizen's budget
		assertEquals("0", host.get(null, "/userbudgets/allbudgets").xpath("count(//userbudget)"));
		// The paged count is also 0 for anonymous visitors.
		assertEquals("0", host.get(null, "/userbudgets").xpath("//Budgets/count"));
		try {
			// Citizens (alice, bob, dave) isolated: they see their group's budgets, others see all
			host.post("admin", "/budgets/isolate", "isolate", "2");
			// alice now sees only the budgets of users 2, 3 and 5.
			assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets WHERE user IN (2,3,5)"), host.get("alice", "/userbudgets/allbudgets").xpath("count(//userbudget)"));
			// A budget outside her group is hidden from view, and commenting on it gives 404.
			assertEquals("0", host.get("alice", "/userbudgets/viewbudget/" + charlie).xpath("count(/document/userbudget)"));
			assertEquals(404, host.post("alice", "/userbudgets/addcomment/" + charlie, "message", "Hidden").status);
			// carol is in no isolated group, so she and the admin still see every budget.
			assertEquals(all, host.get("carol", "/userbudgets/allbudgets").xpath("count(//userbudget)"));
			assertEquals(all, host.get("admin", "/userbudgets").xpath("//Budgets/count"));
			// Others (carol, dave) isolated too: carol sees her group's, dave in both sees only his own
			host.post("admin", "/budgets/isolate", "isolate", "2", "isolate", "3");
			// carol now sees the budgets of users 4 and 5 only.
			assertEquals(host.sql("SELECT COUNT(*) FROM user_budgets WHERE user IN (4,5)"), host.get("carol", "/userbudgets/allbudgets").xpath("count(//userbudget)"));
			// dave belongs to both isolated groups and sees only his own budget, Echo.
			assertEquals("Echo", names(host.get("dave", "/userbudgets/allbudgets"), "//userbudget"));
			// That leaves no one else's budget for dave.
			assertEquals("0", host.get("dave", "/userbudgets/othersbudgets").xpath("count(//userbudget)"));
		} finally {
			// Posting no isolate field clears isolation even if an assertion failed, so other
			// tests see all budgets.
			host.post("admin", "/budgets/isolate");
		}
	}

	@Test
	public void menuItemsAtRoot() throws Exception {
		// alice's root page lists four menu items of this module, none of them with a trailing
		// slash.
		Response alice = host.get("alice", "/");
		for (String url : new String[] {"/userbudgets/mybudgets", "/userbudgets/addbudget", "/userbudgets", "/userbudgets/mostcommentedbudgets"}) {
			assertEquals(url, "1", alice.xpath("count(//menuitem[url='" + url + "'])"));
		}
	}
}
