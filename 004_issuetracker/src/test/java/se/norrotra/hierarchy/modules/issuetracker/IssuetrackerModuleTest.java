/*
 * Starts a host, adds the issue Alpha once through the multipart add form, and runs one test per
 * request path of the module: list, add, show, download, update, delete, transition and the three
 * comment actions. Tests that change data create an issue of their own, so Alpha keeps its fields
 * and file. Answers are checked either in the returned XML or directly in the database through
 * host.sql.
 */
package se.norrotra.hierarchy.modules.issuetracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Part;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * 004's IssuetrackerModule (the older vintage, alias issues) through the host: one test per job.
 * The rules its shared classes rest on are tested with 005's module. The fixture: Alpha, a BUG by
 * alice with the file a.txt.
 */
public class IssuetrackerModuleTest {

	private static TestHost host;
	private static int alpha;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("004_issuetracker-test.properties");
		// The file goes as a multipart part named files, and getFile later reads it back.
		alpha = issue("alice", "Alpha", Part.file("files", "a.txt", "text/plain", "alpha".getBytes(StandardCharsets.UTF_8)));
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * Adds a BUG of priority MAJOR through transition 1 and returns its ID. The four defaults fill
	 * slots 0 to 3, and the given parts follow from slot 4; with no parts, the array holds only
	 * the defaults.
	 */
	private static int issue(String user, String summary, Part... parts) throws Exception {
		Part[] all = new Part[parts.length + 4];
		System.arraycopy(parts, 0, all, 4, parts.length);
		all[0] = Part.field("summary", summary);
		all[1] = Part.field("type", "BUG");
		all[2] = Part.field("priority", "MAJOR");
		all[3] = Part.field("transitionID", "1");
		Response r = host.multipart(user, "/issues/addIssue", all);
		// A successful add redirects; when it does not, the message shows the whole response.
		assertEquals(r.toString(), 302, r.status);
		// The ID is whatever follows /showIssue/ in the Location, so a Location ending in
		// /issues/showIssue/7 gives 7.
		return Integer.parseInt(r.location.replaceAll(".*/showIssue/", ""));
	}

	private static String comment(String user, int issue, String content) throws Exception {
		// The newest comment on the issue is the one just added, as long as nothing else comments
		// on it in between.
		assertEquals(302, host.post(user, "/issues/addComment/" + issue, "content", content).status);
		return host.sql("SELECT MAX(commentID) FROM comments WHERE issueID = " + issue);
	}

	@Test
	public void listIssues() throws Exception {
		issue("bob", "Aardvark");
		// Sorted ascending by summary, Aardvark comes before Alpha and before every summary the
		// other tests add.
		Response r = host.get("carol", "/issues?column=SUMMARY&ascending=1");
		assertEquals(200, r.status);
		assertEquals("Aardvark", r.xpath("//list/issues/issue[1]/summary"));
		assertEquals("2", r.xpath("count(//list/statuses/status)"));
	}

	@Test
	public void addIssue() throws Exception {
		// The one component, one affected version and one dependency each add a row to targets,
		// affects and links, and assignee 2 is stored on the issue.
		int id = issue("admin", "Bravo", Part.field("componentIDs", "1"), Part.field("affectVersionIDs", "1"), Part.field("dependentIssues", String.valueOf(alpha)), Part.field("assigneeID", "2"));
		// CONCAT_WS joins the four values with spaces, so one string compares all of them.
		assertEquals("1 1 1 2", host.sql("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM targets WHERE issueID = " + id + "), (SELECT COUNT(*) FROM affects WHERE issueID = " + id + "), (SELECT COUNT(*) FROM links WHERE issueID = " + id + "), assigneeID) FROM issues WHERE issueID = " + id));
		// A form error comes back with the multipart fields
		Response r = host.multipart("alice", "/issues/addIssue", Part.field("summary", ""), Part.field("description", "Lost"), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("transitionID", "1"));
		assertEquals("summary", r.xpath("//add/validationException/validationError/fieldName"));
		assertEquals("Lost", r.xpath("//add/requestparameters/parameter[name='description']/value"));
	}

	@Test
	public void showIssue() throws Exception {
		Response r = host.get("carol", "/issues/showIssue/" + alpha);
		assertEquals("Alpha", r.xpath("//show/issue/summary"));
		assertEquals("Create", r.xpath("//show/audits/audit/transition"));
		// An unknown ID gives status 404.
		assertEquals(404, host.get("carol", "/issues/showIssue/99999").status);
	}

	@Test
	public void getFile() throws Exception {
		Response r = host.get("bob", "/issues/getFile/" + host.sql("SELECT attachmentID FROM attachments WHERE issueID = " + alpha));
		assertTrue(r.contentType.startsWith("text/plain"));
		assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), r.bytes);
	}

	@Test
	public void updateIssue() throws Exception {
		int id = issue("alice", "Charlie");
		assertEquals("Charlie", host.get("admin", "/issues/updateIssue/" + id).xpath("//edit/issue/summary"));
		// fixVersionIDs 1 adds the one fixes row that the count below finds.
		Response r = host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", "Charlie 2"), Part.field("type", "TASK"), Part.field("priority", "MINOR"), Part.field("fixVersionIDs", "1"));
		assertEquals(302, r.status);
		assertEquals("Charlie 2 TASK 1", host.sql("SELECT CONCAT_WS(' ', summary, type, (SELECT COUNT(*) FROM fixes WHERE issueID = " + id + ")) FROM issues WHERE issueID = " + id));
		// The assignee's errors are thrown too
		Response unknown = host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", "Charlie 3"), Part.field("type", "TASK"), Part.field("priority", "MINOR"), Part.field("assigneeID", "x"));
		// concat joins the field name and the error type, so one assertion checks both.
		assertEquals("assigneeID InvalidFormat", unknown.xpath("concat(//edit/validationException/validationError/fieldName, ' ', //edit/validationException/validationError/validationErrorType)"));
	}

	@Test
	public void deleteIssue() throws Exception {
		int id = issue("alice", "Delta");
		Response r = host.get("admin", "/issues/deleteIssue/" + id);
		assertEquals(302, r.status);
		// After the deletion the redirect leads back to the list.
		assertTrue(r.location.endsWith("/issues"));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM issues WHERE issueID = " + id));
	}

	@Test
	public void transcendIssue() throws Exception {
		int id = issue("alice", "Echo");
		// From a new issue's status, Close is the one transition offered.
		assertEquals("Close", host.get("admin", "/issues/transcendIssue/" + id).xpath("//transcend/transitions/transition/type"));
		// Transition 2 moves the issue to status 2.
		assertEquals(302, host.post("admin", "/issues/transcendIssue/" + id, "transitionID", "2").status);
		assertEquals("2", host.sql("SELECT statusID FROM issues WHERE issueID = " + id));
	}

	@Test
	public void addComment() throws Exception {
		int id = issue("alice", "Foxtrot");
		// The comment row keeps its author's user ID, 2 for alice.
		assertEquals("Seen 2", host.sql("SELECT CONCAT_WS(' ', content, userID) FROM comments WHERE commentID = " + comment("alice", id, "Seen")));
	}

	@Test
	public void updateComment() throws Exception {
		int id = issue("alice", "Golf");
		String comment = comment("bob", id, "Typo");
		Response r = host.post("bob", "/issues/updateComment/" + comment, "content", "Fixed");
		// The redirect leads to the issue the comment belongs to.
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		assertEquals("Fixed", host.sql("SELECT content FROM comments WHERE commentID = " + comment));
	}

	@Test
	public void deleteComment() throws Exception {
		int id = issue("alice", "Hotel");
		String comment = comment("alice", id, "Oops");
		assertEquals(302, host.get("alice", "/issues/deleteComment/" + comment).status);
		// Hotel had only this one comment, so zero rows shows it was removed.
		assertEquals("0", host.sql("SELECT COUNT(*) FROM comments WHERE issueID = " + id));
	}
}
