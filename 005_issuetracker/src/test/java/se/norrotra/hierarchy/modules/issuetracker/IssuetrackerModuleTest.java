/*
 * Starts one host and builds the Alpha and Bravo fixture through the module's own add and comment
 * requests. It then checks each request path against the seeded workflow and groups. Results are
 * checked in three places: the status and Location of redirects, the XML through Response.xpath
 * and the all helper, and the database through host.sql, often with CONCAT_WS joining several
 * values into one string. The privileges test rewrites Alpha's comment with its existing text, so
 * showIssue still finds First in whichever order the tests run.
 */
package se.norrotra.hierarchy.modules.issuetracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.norrotra.hierarchy.host.TestHost;
import se.norrotra.hierarchy.host.TestHost.Part;
import se.norrotra.hierarchy.host.TestHost.Response;

/**
 * 005's IssuetrackerModule (alias issues) through the host, on the seeded workflow: Create (to Open,
 * both groups), Close (Open to Closed, Officials) and Reopen (Closed to Open, both groups); Citizens
 * (alice, bob) may add issues and comments, Officials (admin) everything, Others (carol) nothing.
 * The fixture: Alpha, a BUG by alice with component 1, affected version 1 and the file a.txt, with
 * one comment by alice; Bravo, a FEATURE by admin assigned to bob and linked as a duplicate of
 * Alpha. Tests that change data add issues of their own.
 */
public class IssuetrackerModuleTest {

	private static TestHost host;
	private static int alpha;
	private static int bravo;
	/**
	 * Read right after the fixture's one comment is posted; privileges uses it to check who may
	 * change someone else's comment.
	 */
	private static int alphasComment;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("005_issuetracker-test.properties");
		// alice reports Alpha, so she is its reporter in showIssue and in the filter by reporterID
		// 2.
		alpha = issue("alice", "Alpha", Part.field("componentIDs", "1"), Part.field("affectVersionIDs", "1"), Part.file("files", "a.txt", "text/plain", "alpha".getBytes(StandardCharsets.UTF_8)));
		// Assignee 3 is bob, whom the list filter assigneeID=3 finds. duplicatedIssues makes Alpha
		// show a link From DUPLICATE Bravo.
		bravo = issue("admin", "Bravo", Part.field("type", "FEATURE"), Part.field("priority", "MINOR"), Part.field("assigneeID", "3"), Part.field("duplicatedIssues", String.valueOf(alpha)));
		assertEquals(302, host.post("alice", "/issues/addComment/" + alpha, "content", "First").status);
		// MAX over every comment picks this one only because it is the first comment posted.
		alphasComment = Integer.parseInt(host.sql("SELECT MAX(commentID) FROM comments"));
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * Adds an issue by the initial transition and returns its ID; the given parts come first, so
	 * they win over the defaults (a BUG of priority MAJOR).
	 */
	private static int issue(String user, String summary, Part... parts) throws Exception {
		// The list must be a mutable copy, because the fixed-size list from Arrays.asList cannot
		// take addAll.
		List<Part> all = new ArrayList<Part>(Arrays.asList(parts));
		// Every issue gets the description About plus its summary, and transition 1 is Create.
		all.addAll(Arrays.asList(Part.field("summary", summary), Part.field("description", "About " + summary), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("transitionID", "1")));
		Response r = host.multipart(user, "/issues/addIssue", all.toArray(new Part[0]));
		assertEquals(r.toString(), 302, r.status);
		// A Location ending in /issues/showIssue/12 gives 12.
		return Integer.parseInt(r.location.replaceAll(".*/showIssue/", ""));
	}

	/** The text of every node the expression selects, comma-separated. */
	private static String all(Response r, String list) throws Exception {
		// Counts first, then reads each node by its 1-based position, because Response.xpath
		// yields one string. The parentheses apply the index to the whole node set rather than to
		// each step; two matches give (list)[1] and (list)[2], joined as A,B.
		int count = Integer.parseInt(r.xpath("count(" + list + ")"));
		StringBuilder values = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			values.append(i > 1 ? "," : "").append(r.xpath("(" + list + ")[" + i + "]"));
		}
		// An empty selection gives the empty string.
		return values.toString();
	}

	private static String errors(Response r) throws Exception {
		// Takes fieldName or messageKey for each error, in document order. An error with both
		// gives the field and then the key, as in assigneeID,assigneeNotFound; an error with only
		// a key gives the key alone.
		return all(r, "//validationError/*[self::fieldName or self::messageKey]");
	}

	@Test
	public void listIssues() throws Exception {
		Response r = host.get("bob", "/issues");
		assertEquals(200, r.status);
		assertTrue(r.contentType.startsWith("text/xml"));
		// Only the fixture's two issues are picked out, since other tests add more. Bravo, the
		// newer, comes first.
		assertEquals("Bravo,Alpha", all(r, "//list/issues/issue[issueID=" + alpha + " or issueID=" + bravo + "]/summary"));
		assertEquals("Open,Closed", all(r, "//list/statuses/status/name"));
		assertEquals("admin,alice,bob,carol", all(r, "//list/users/user/username"));
		assertEquals("1", r.xpath("count(//list/components/component)"));
		assertEquals("1", r.xpath("count(//list/versions/version)"));
		assertEquals("5", r.xpath("count(//list/priorities/priority)"));
	}

	@Test
	public void addIssue() throws Exception {
		Response form = host.get("alice", "/issues/addIssue");
		// alice is offered Create, the transition that starts a new issue.
		assertEquals("Create", all(form, "//add/transitions/transition/type"));
		// The add form lists existing issues to link to; contains is used because other tests add
		// more.
		assertTrue(all(form, "//add/issues/issue/summary").contains("Alpha"));
		// Charlie links two ways, depending on Alpha and incorporating Bravo, which makes two
		// links rows.
		int id = issue("admin", "Charlie", Part.field("assigneeID", "2"), Part.field("componentIDs", "1"), Part.field("affectVersionIDs", "1"), Part.field("fixVersionIDs", "1"), Part.field("dependentIssues", String.valueOf(alpha)), Part.field("incorporatedIssues", String.valueOf(bravo)), Part.file("files", "c.txt", "text/plain", "c".getBytes(StandardCharsets.UTF_8)));
		// Status 1 is Open, reporter 1 is admin, and assignee 2 is alice.
		assertEquals("Charlie BUG MAJOR 1 1 2", host.sql("SELECT CONCAT_WS(' ', summary, type, priority, statusID, reporterID, assigneeID) FROM issues WHERE issueID = " + id));
		// The subselects count the one component, the affected version, the fixed version, the two
		// links and the one attachment, and read the transition of the single audit.
		assertEquals("1 1 1 2 1 Create", host.sql("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM targets WHERE issueID = " + id + "), (SELECT COUNT(*) FROM affects WHERE issueID = " + id + "), (SELECT COUNT(*) FROM fixes WHERE issueID = " + id + "), (SELECT COUNT(*) FROM links WHERE issueID = " + id + "), (SELECT COUNT(*) FROM attachments WHERE issueID = " + id + "), (SELECT transition FROM audits WHERE issueID = " + id + "))"));
	}

	@Test
	public void showIssue() throws Exception {
		Response r = host.get("carol", "/issues/showIssue/" + alpha);
		assertEquals(200, r.status);
		assertEquals("Alpha", r.xpath("//show/issue/summary"));
		assertEquals("Open", r.xpath("//show/issue/status/name"));
		assertEquals("alice", r.xpath("//show/issue/reporter/user/username"));
		assertEquals("1", r.xpath("//show/issue/components/component/componentID"));
		assertEquals("1.0", r.xpath("//show/issue/affectedVersions/version/name"));
		assertEquals("a.txt", r.xpath("//show/issue/attachments/attachment/filename"));
		assertEquals("First", r.xpath("//show/issue/comments/comment/content"));
		// Bravo was added with duplicatedIssues Alpha, so Alpha shows the link from the other
		// side.
		assertEquals("From DUPLICATE Bravo", r.xpath("concat(//show/issue/links/link/direction, ' ', //show/issue/links/link/referenceType, ' ', //show/issue/links/link/summary)"));
		assertEquals("Create Open", r.xpath("concat(//show/audits/audit/transition, ' ', //show/audits/audit/toStatus)"));
		assertEquals(404, host.get("carol", "/issues/showIssue/99999").status);
		// A non-numeric ID is answered like an unknown one.
		assertEquals(404, host.get("carol", "/issues/showIssue/x").status);
	}

	@Test
	public void getFile() throws Exception {
		String attachment = host.sql("SELECT attachmentID FROM attachments WHERE issueID = " + alpha);
		Response r = host.get("bob", "/issues/getFile/" + attachment);
		assertEquals(200, r.status);
		assertTrue(r.contentType.startsWith("text/plain"));
		assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), r.bytes);
		assertEquals(404, host.get("bob", "/issues/getFile/99999").status);
	}

	@Test
	public void updateIssue() throws Exception {
		int id = issue("alice", "Delta", Part.field("componentIDs", "1"), Part.file("files", "d.txt", "text/plain", "d".getBytes(StandardCharsets.UTF_8)));
		// Read before the update so it can be named in deleteAttachment.
		String old = host.sql("SELECT attachmentID FROM attachments WHERE issueID = " + id);
		Response form = host.get("admin", "/issues/updateIssue/" + id);
		assertEquals("Delta", form.xpath("//edit/issue/summary"));
		// The edit form lists all four users as possible assignees.
		assertEquals("4", form.xpath("count(//edit/users/user)"));
		// One request changes the fields, drops the old attachment and adds e.txt. componentIDs is
		// left out, and the check below finds no targets rows.
		Response r = host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", "Delta 2"), Part.field("type", "TASK"), Part.field("priority", "MINOR"), Part.field("assigneeID", "3"), Part.field("fixVersionIDs", "1"), Part.field("deleteAttachment", old), Part.file("files", "e.txt", "text/plain", "e".getBytes(StandardCharsets.UTF_8)));
		assertEquals(r.toString(), 302, r.status);
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		// statusID stays 1, because an update makes no transition.
		assertEquals("Delta 2 TASK MINOR 3 1", host.sql("SELECT CONCAT_WS(' ', summary, type, priority, assigneeID, statusID) FROM issues WHERE issueID = " + id));
		// Only e.txt remains, there are no targets rows, and there is one fixes row.
		assertEquals("e.txt 0 1", host.sql("SELECT CONCAT_WS(' ', GROUP_CONCAT(filename), (SELECT COUNT(*) FROM targets WHERE issueID = " + id + "), (SELECT COUNT(*) FROM fixes WHERE issueID = " + id + ")) FROM attachments WHERE issueID = " + id));
	}

	@Test
	public void deleteIssue() throws Exception {
		// Given a component and a duplicate link so that the delete can be seen to remove their
		// rows in targets and links too.
		int id = issue("alice", "Echo", Part.field("componentIDs", "1"), Part.field("duplicatedIssues", String.valueOf(alpha)));
		Response r = host.get("admin", "/issues/deleteIssue/" + id);
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/issues"));
		assertEquals("0 0 0", host.sql("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM issues WHERE issueID = " + id + "), (SELECT COUNT(*) FROM targets WHERE issueID = " + id + "), (SELECT COUNT(*) FROM links WHERE issueID = " + id + "))"));
		// A second delete finds no issue and gives 404.
		assertEquals(404, host.get("admin", "/issues/deleteIssue/" + id).status);
	}

	@Test
	public void transcendIssue() throws Exception {
		int id = issue("alice", "Foxtrot");
		Response form = host.get("admin", "/issues/transcendIssue/" + id);
		// From Open, Close is the one transition offered to admin.
		assertEquals("Close", all(form, "//transcend/transitions/transition/type"));
		Response r = host.post("admin", "/issues/transcendIssue/" + id, "transitionID", "2");
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		assertEquals("2", host.sql("SELECT statusID FROM issues WHERE issueID = " + id));
		// The Create audit has no fromStatus, so this filter selects only the Close row.
		assertEquals("Open Closed Close", host.sql("SELECT CONCAT_WS(' ', fromStatus, toStatus, transition) FROM audits WHERE issueID = " + id + " AND fromStatus IS NOT NULL"));
	}

	@Test
	public void addComment() throws Exception {
		int id = issue("alice", "Golf");
		Response r = host.post("bob", "/issues/addComment/" + id, "content", "Me too");
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		// The comment row stores author 3, bob, and a statusID of 1.
		assertEquals("Me too 3 1", host.sql("SELECT CONCAT_WS(' ', content, userID, statusID) FROM comments WHERE issueID = " + id));
		// Commenting leaves a non-null updated value on the issue.
		assertTrue(host.sql("SELECT updated FROM issues WHERE issueID = " + id) != null);
		// An empty comment is only logged
		assertEquals(302, host.post("bob", "/issues/addComment/" + id, "content", "").status);
		// The empty post still redirects, but the count stays at 1.
		assertEquals("1", host.sql("SELECT COUNT(*) FROM comments WHERE issueID = " + id));
	}

	@Test
	public void updateComment() throws Exception {
		int id = issue("alice", "Hotel");
		host.post("alice", "/issues/addComment/" + id, "content", "Draft");
		String comment = host.sql("SELECT commentID FROM comments WHERE issueID = " + id);
		Response r = host.post("alice", "/issues/updateComment/" + comment, "content", "Final");
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		// updated IS NOT NULL gives 1 once the comment has been edited.
		assertEquals("Final 1", host.sql("SELECT CONCAT_WS(' ', content, updated IS NOT NULL) FROM comments WHERE commentID = " + comment));
		// A GET on the update path gives 404.
		assertEquals(404, host.get("alice", "/issues/updateComment/" + comment).status);
	}

	@Test
	public void deleteComment() throws Exception {
		int id = issue("alice", "India");
		host.post("bob", "/issues/addComment/" + id, "content", "Spam");
		String comment = host.sql("SELECT commentID FROM comments WHERE issueID = " + id);
		// admin deletes bob's comment.
		Response r = host.get("admin", "/issues/deleteComment/" + comment);
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/issues/showIssue/" + id));
		assertEquals("0", host.sql("SELECT COUNT(*) FROM comments WHERE issueID = " + id));
	}

	@Test
	public void privileges() throws Exception {
		// The document lists the privileges the user holds
		assertEquals("2 2", host.get("alice", "/issues").xpath("concat(count(//document/privileges/privilege), ' ', count(//privilege[.='ADD_ISSUE' or .='ADD_COMMENT']))"));
		assertEquals("6", host.get("admin", "/issues").xpath("count(//document/privileges/privilege)"));
		assertEquals("0", host.get("carol", "/issues").xpath("count(//document/privileges/privilege)"));
		// Others may read but not add
		assertEquals(403, host.get("carol", "/issues/addIssue").status);
		assertEquals(403, host.post("carol", "/issues/addComment/" + alpha, "content", "x").status);
		// Citizens neither assign, update nor delete issues
		Response assign = host.multipart("alice", "/issues/addIssue", Part.field("summary", "Juliet"), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("transitionID", "1"), Part.field("assigneeID", "3"));
		// Assigning is refused as an error on the assigneeID field rather than by status.
		assertEquals("assigneeID,assigneeAssignmentAccessDenied", errors(assign));
		assertEquals(403, host.get("alice", "/issues/updateIssue/" + alpha).status);
		assertEquals(403, host.get("alice", "/issues/deleteIssue/" + alpha).status);
		// A comment may be changed by its author or with UPDATE_COMMENT only
		assertEquals(403, host.post("bob", "/issues/updateComment/" + alphasComment, "content", "Changed").status);
		assertEquals(403, host.get("bob", "/issues/deleteComment/" + alphasComment).status);
		// admin writes back the same text, First, so Alpha's comment reads as before for
		// showIssue.
		assertEquals(302, host.post("admin", "/issues/updateComment/" + alphasComment, "content", "First").status);
		// One row means Juliet was never created while Alpha still exists.
		assertEquals("1", host.sql("SELECT COUNT(*) FROM issues WHERE summary = 'Juliet' OR issueID = " + alpha));
	}

	@Test
	public void transitionsCheckAccessAndStatus() throws Exception {
		int id = issue("bob", "Kilo");
		// Only Officials may close, so only they are offered a move from Open
		assertEquals("", host.get("bob", "/issues/showIssue/" + id).xpath("name(//show/availableTransitions)"));
		assertEquals("availableTransitions", host.get("admin", "/issues/showIssue/" + id).xpath("name(//show/availableTransitions)"));
		assertEquals("0", host.get("bob", "/issues/transcendIssue/" + id).xpath("count(//transcend/transitions/transition)"));
		Response denied = host.post("bob", "/issues/transcendIssue/" + id, "transitionID", "2");
		assertEquals("TransitionAccessDenied", errors(denied));
		// The refused transitionID is echoed back in requestparameters.
		assertEquals("2", denied.xpath("//transcend/requestparameters/parameter[name='transitionID']/value"));
		// Reopen starts from Closed, so it is refused for an Open issue, and so is an unknown transition
		assertEquals("InvalidTransition", errors(host.post("admin", "/issues/transcendIssue/" + id, "transitionID", "3")));
		// Transition 99 does not exist and is reported against the transitionID field, not as
		// InvalidTransition.
		assertEquals("transitionID", errors(host.post("admin", "/issues/transcendIssue/" + id, "transitionID", "99")));
		// None of the refused moves changed the issue: it is still at status 1, with only the
		// Create audit.
		assertEquals("1 1", host.sql("SELECT CONCAT_WS(' ', statusID, (SELECT COUNT(*) FROM audits WHERE issueID = " + id + ")) FROM issues WHERE issueID = " + id));
		// Once closed, Citizens may reopen it
		assertEquals(302, host.post("admin", "/issues/transcendIssue/" + id, "transitionID", "2").status);
		assertEquals(302, host.post("bob", "/issues/transcendIssue/" + id, "transitionID", "3").status);
		// After Close and Reopen the issue is back at status 1, with three audits.
		assertEquals("1 3", host.sql("SELECT CONCAT_WS(' ', statusID, (SELECT COUNT(*) FROM audits WHERE issueID = " + id + ")) FROM issues WHERE issueID = " + id));
		// A new issue must start by an initial transition
		Response notInitial = host.multipart("bob", "/issues/addIssue", Part.field("summary", "Lima"), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("transitionID", "2"));
		assertEquals("InvalidTransition", errors(notInitial));
		// The refused add stored nothing.
		assertEquals("0", host.sql("SELECT COUNT(*) FROM issues WHERE summary = 'Lima'"));
	}

	@Test
	public void listFiltersAndSorts() throws Exception {
		int mike = issue("bob", "Mike", Part.field("type", "IMPROVEMENT"), Part.field("fixVersionIDs", "1"));
		int november = issue("alice", "November", Part.field("type", "IMPROVEMENT"), Part.field("priority", "BLOCKER"));
		// By default the newest issue comes first; an unknown column keeps that order
		String ids = all(host.get("bob", "/issues"), "//list/issues/issue/issueID");
		// November was added last, so it leads, followed by Mike.
		assertTrue(ids, ids.startsWith(november + "," + mike + ","));
		// BOGUS is ignored and gives exactly the default order.
		assertEquals(ids, all(host.get("bob", "/issues?column=BOGUS"), "//list/issues/issue/issueID"));
		// Sorted by another column, either way
		assertEquals("Mike,November", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&column=SUMMARY&ascending=1"), "//issue/summary"));
		assertEquals("November,Mike", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&column=SUMMARY"), "//issue/summary"));
		// Each criterion narrows the list, and its values widen it; invalid values are dropped
		assertEquals("November", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&priority=BLOCKER"), "//issue/summary"));
		// A second priority widens the match within the type: Mike has the default MAJOR.
		assertEquals("Mike,November", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&priority=BLOCKER&priority=MAJOR&column=SUMMARY&ascending=1"), "//issue/summary"));
		// statusID=x is dropped, which leaves statusID=1; reporterID 2, alice, keeps only
		// November.
		assertEquals("November", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&reporterID=2&statusID=1&statusID=x"), "//issue/summary"));
		// versionID matches Mike through his fixed version here, and Alpha through her affected
		// version in the next line.
		assertEquals("Mike", all(host.get("bob", "/issues?filter=1&type=IMPROVEMENT&versionID=1"), "//issue/summary"));
		assertEquals("Alpha", all(host.get("bob", "/issues?filter=1&componentID=1&versionID=1&reporterID=2"), "//issue/summary"));
		assertEquals("Bravo", all(host.get("bob", "/issues?filter=1&assigneeID=3&type=FEATURE"), "//issue/summary"));
		// When nothing matches, the issues element is left out entirely.
		assertEquals("0", host.get("bob", "/issues?filter=1&type=TASK&statusID=2").xpath("count(//list/issues)"));
		// A filter with no valid criterion lists every issue
		assertEquals(ids, all(host.get("bob", "/issues?filter=1&type=NONE"), "//list/issues/issue/issueID"));
	}

	@Test
	public void formErrorsComeBackInTheXml() throws Exception {
		// Not multipart
		assertEquals("formEnctypeNotSupported", errors(host.post("alice", "/issues/addIssue", "summary", "Oscar")));
		// Every field error at once, with the fields sent echoed back
		Response r = host.multipart("alice", "/issues/addIssue", Part.field("summary", ""), Part.field("description", "No summary"), Part.field("type", "NONE"), Part.field("transitionID", "1"));
		assertEquals(200, r.status);
		// The errors come in field order: the empty summary, the unknown type NONE, and the
		// priority that was never sent.
		assertEquals("summary,type,priority", all(r, "//add/validationException/validationError/fieldName"));
		assertEquals("RequiredField,InvalidFormat,RequiredField", all(r, "//add/validationException/validationError/validationErrorType"));
		assertEquals("No summary", r.xpath("//add/requestparameters/parameter[name='description']/value"));
		// The update form reports the same errors, an unknown assignee and another issue's attachment
		int id = issue("alice", "Papa");
		// Only the empty summary is reported.
		assertEquals("summary", errors(host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", ""), Part.field("type", "BUG"), Part.field("priority", "MAJOR"))));
		// 99 is a number but names no user, so the key is assigneeNotFound rather than
		// InvalidFormat.
		assertEquals("assigneeID,assigneeNotFound", errors(host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", "Papa 2"), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("assigneeID", "99"))));
		String alphasFile = host.sql("SELECT attachmentID FROM attachments WHERE issueID = " + alpha);
		Response other = host.multipart("admin", "/issues/updateIssue/" + id, Part.field("summary", "Papa 2"), Part.field("type", "BUG"), Part.field("priority", "MAJOR"), Part.field("deleteAttachment", alphasFile));
		// Alpha's attachment cannot be deleted through Papa.
		assertEquals("deleteAttachment", errors(other));
		// The form comes back with the stored issue, Papa, not the posted Papa 2.
		assertEquals("Papa", other.xpath("//edit/issue/summary"));
		// On the update path the same refusal carries a readable message as its key.
		assertEquals("form enctype not supported", errors(host.post("admin", "/issues/updateIssue/" + id, "summary", "Papa 2")));
		// Papa is unchanged and Alpha's file is still there: a refused update changes nothing.
		assertEquals("Papa 1", host.sql("SELECT CONCAT_WS(' ', summary, (SELECT COUNT(*) FROM attachments WHERE attachmentID = " + alphasFile + ")) FROM issues WHERE issueID = " + id));
	}
}
