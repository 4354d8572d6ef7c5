/*
 * Maps issues to the issues table and to the links, targets, affects and fixes tables, and builds
 * Issue beans from query rows. Every read selects through SELECT with IssuePopulator and opens its
 * own connection from the DataSource. add, update and updateStatus run on a connection the caller
 * supplies, so their writes go through that one connection; updateDate and delete(Issue) open
 * their own. Full reads call setRelations, which asks the attachment, comment, component and
 * version DAOs and runs two link queries. Filtered lists build their WHERE clause with appendIn.
 */
package se.norrotra.hierarchy.modules.issuetracker.daos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Attachment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Comment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Component;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.IssueFilter;
import se.norrotra.hierarchy.modules.issuetracker.beans.Link;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueListColumnNames;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkDirection;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkReferenceType;
import se.norrotra.hierarchy.modules.issuetracker.populators.IssuePopulator;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.norrotra.utils.populators.IntegerPopulator;

/**
 * Reads and writes issues together with their attachments, comments, components (table targets),
 * affected and fixed versions and links. Every issue is loaded with its status, reporter and
 * assignee; the rest only when the whole issue is asked for. Deleting an issue removes its rows in
 * the other tables by the foreign keys' cascade.
 * @table issues
 */
public class IssueDao extends BaseDAO {

	/**
	 * Every issue query selects from this, so the populator finds the status name.
	 */
	private static final String SELECT = "SELECT issues.*, statuses.name AS statusName FROM issues LEFT JOIN statuses ON statuses.statusID = issues.statusID";

	/**
	 * Shared by the issue queries and, through linkPopulator, by the link queries, so linked
	 * issues come back with status, reporter and assignee like any other issue.
	 */
	private final IssuePopulator populator;
	private final BeanResultSetPopulator<Link> linkPopulator;

	private final AttachmentDao attachmentDao;
	private final CommentDao commentDao;
	private final ComponentDao componentDao;
	private final VersionDao versionDao;
	private final AffectsDao affectsDao;
	private final FixesDao fixesDao;

	public IssueDao(DataSource ds, UserHandler userHandler) {

		super(ds);

		this.populator = new IssuePopulator(userHandler);
		// Reads the issue columns plus links.referenceType. The direction is not in the row, so
		// addLinks sets it afterwards.
		this.linkPopulator = new BeanResultSetPopulator<Link>() {

			public Link populate(ResultSet rs) throws SQLException {
				Link link = new Link();
				link.setIssue(populator.populate(rs));
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// constant, and NullPointerException for a null column.
				link.setReferenceType(LinkReferenceType.valueOf(rs.getString("referenceType")));
				return link;
			}
		};

		this.attachmentDao = new AttachmentDao(ds, userHandler);
		this.commentDao = new CommentDao(ds, userHandler);
		this.componentDao = new ComponentDao(ds);
		this.versionDao = new VersionDao(ds);
		this.affectsDao = new AffectsDao(ds);
		this.fixesDao = new FixesDao(ds);
	}

	/**
	 * Null when there is no such issue. full also loads the attachments, comments, components,
	 * versions and links.
	 */
	public Issue get(int issueID, boolean full) throws SQLException {

		// Each call takes a fresh connection from the DataSource for this single query.
		ObjectQuery<Issue> query = new ObjectQuery<Issue>(this.dataSource.getConnection(), true, SELECT + " WHERE issues.issueID = ?", populator);
		query.setInt(1, issueID);

		Issue issue = query.executeQuery();

		// Relations are loaded only when the issue exists and full is set; comments are always
		// included here.
		if (issue != null && full) {
			this.setRelations(issue, true);
		}

		return issue;
	}

	/**
	 * The ID of the issue the comment belongs to, or null.
	 */
	public Integer get(Comment comment) throws SQLException {

		// getCommentID is unboxed to int, so the comment must already have an ID.
		ObjectQuery<Integer> query = new ObjectQuery<Integer>(this.dataSource.getConnection(), true, "SELECT issueID FROM comments WHERE commentID = ?", IntegerPopulator.getPopulator());
		query.setInt(1, comment.getCommentID());

		return query.executeQuery();
	}

	/**
	 * All issues, sorted; null when there are none. relations loads the attachments, components,
	 * versions and links, and comments the comments.
	 */
	public ArrayList<Issue> getAll(boolean relations, boolean comments, IssueListColumnNames orderBy, boolean descending) throws SQLException {

		// orderBy must not be null, since getOrderBy calls getColumn on it.
		ArrayList<Issue> issues = new ArrayListQuery<Issue>(this.dataSource.getConnection(), true, SELECT + getOrderBy(orderBy, descending), populator).executeQuery();

		// With comments but no relations, only the comments are fetched. Either way, the loop adds
		// at least one query per issue.
		if (issues != null && (relations || comments)) {

			for (Issue issue : issues) {

				// setRelations runs attachment, component, two version and two link queries per
				// issue, plus one for comments when asked.
				if (relations) {
					this.setRelations(issue, comments);
				} else {
					issue.setComments(commentDao.get(issue));
				}
			}
		}

		return issues;
	}

	/**
	 * The issues matching the filter (see IssueFilter), sorted; null when there are none.
	 */
	public ArrayList<Issue> getAll(IssueFilter filter, IssueListColumnNames orderBy, boolean descending) throws SQLException {

		// Stays empty when every criterion is empty, so no WHERE is added and all issues are
		// returned.
		StringBuilder where = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();

		// The order of these calls fixes the order of the placeholders, and values is filled in
		// that same order, so binding by index below matches the SQL.
		appendIn(where, values, "issues.type IN (?)", filter.getTypes());
		appendIn(where, values, "issues.priority IN (?)", filter.getPriorities());
		appendIn(where, values, "issues.statusID IN (?)", filter.getStatusIDs());
		appendIn(where, values, "issues.reporterID IN (?)", filter.getReporterIDs());
		appendIn(where, values, "issues.assigneeID IN (?)", filter.getAssigneeIDs());
		appendIn(where, values, "issues.issueID IN (SELECT issueID FROM targets WHERE componentID IN (?))", filter.getComponentIDs());
		// This condition holds two ?, so the version IDs are added twice. For example, [3,5] gives
		// "versionID IN (?,?) UNION ... versionID IN (?,?)" with values 3,5,3,5.
		appendIn(where, values, "issues.issueID IN (SELECT issueID FROM affects WHERE versionID IN (?) UNION SELECT issueID FROM fixes WHERE versionID IN (?))", filter.getVersionIDs());
		ArrayListQuery<Issue> query = new ArrayListQuery<Issue>(this.dataSource.getConnection(), true, SELECT + where + getOrderBy(orderBy, descending), populator);

		// Parameter indexes start at 1, so value i is bound at i + 1.
		for (int i = 0; i < values.size(); i++) {

			if (values.get(i) instanceof Integer) {
				query.setInt(i + 1, (Integer) values.get(i));
			} else {
				// The non-Integer values are the type and priority constants, bound as text
				// through toString.
				query.setString(i + 1, values.get(i).toString());
			}
		}

		return query.executeQuery();
	}

	/**
	 * Inserts the issue, with the status transcend gave it, on the caller's connection and sets its
	 * new ID; then its attachments, links, components and versions.
	 */
	public void add(Connection connection, Issue issue) throws SQLException {

		// The values are positional: a null ID for the database to generate, then summary,
		// description, type, priority, statusID, reporterID, assigneeID, registered and updated. A
		// reporter is required, while status and assignee may be null through setObject.
		UpdateQuery query = new UpdateQuery(connection, false, "INSERT INTO issues VALUES (null,?,?,?,?,?,?,?,?,?)");
		query.setString(1, issue.getSummary());
		query.setString(2, issue.getDescription());
		query.setString(3, issue.getType().name());
		query.setString(4, issue.getPriority().name());
		query.setObject(5, issue.getStatus() == null ? null : issue.getStatus().getStatusID());
		query.setInt(6, issue.getReporter().getUserID());
		query.setObject(7, issue.getAssignee() == null ? null : issue.getAssignee().getUserID());
		query.setTimestamp(8, issue.getRegistered());
		query.setTimestamp(9, issue.getUpdated());

		// The value returned by executeUpdate becomes the issue's ID. This must happen before the
		// attachments and relations below, which all use that ID.
		issue.setIssueID(query.executeUpdate());

		if (issue.getAttachments() != null) {

			for (Attachment attachment : issue.getAttachments()) {
				// Each attachment is stamped with the new ID before attachmentDao inserts it.
				attachment.setIssueID(issue.getIssueID());
			}

			attachmentDao.add(connection, issue.getAttachments());
		}

		this.addRelations(connection, issue);
	}

	/**
	 * Writes the issue's fields but not its status, inserts the attachments that have no ID yet and
	 * replaces its outgoing links, components and versions, all on the caller's connection.
	 */
	public void update(Connection connection, Issue issue) throws SQLException {

		// statusID is not in the SET list; status changes go through updateStatus instead.
		UpdateQuery query = new UpdateQuery(connection, false, "UPDATE issues SET summary = ?, description = ?, type = ?, priority = ?, assigneeID = ?, updated = ? WHERE issueID = ?");
		query.setString(1, issue.getSummary());
		query.setString(2, issue.getDescription());
		query.setString(3, issue.getType().name());
		query.setString(4, issue.getPriority().name());
		query.setObject(5, issue.getAssignee() == null ? null : issue.getAssignee().getUserID());
		query.setTimestamp(6, issue.getUpdated());
		query.setInt(7, issue.getIssueID());
		query.executeUpdate();

		// Attachments already stored keep their rows. Ones missing from the list are not deleted
		// here.
		if (issue.getAttachments() != null) {

			ArrayList<Attachment> newAttachments = new ArrayList<Attachment>();

			for (Attachment attachment : issue.getAttachments()) {

				if (attachment.getAttachmentID() == null) {
					attachment.setIssueID(issue.getIssueID());
					newAttachments.add(attachment);
				}
			}

			attachmentDao.add(connection, newAttachments);
		}

		// The relations are replaced by deleting and then re-adding them. Only link rows whose
		// issueID is this issue are removed; rows where another issue links to this one stay.
		this.delete(connection, "DELETE FROM links WHERE issueID = ?", issue);
		this.delete(connection, "DELETE FROM targets WHERE issueID = ?", issue);
		affectsDao.delete(connection, issue);
		fixesDao.delete(connection, issue);

		this.addRelations(connection, issue);
	}

	/**
	 * The status must be set; its statusID is unboxed to int.
	 */
	public void updateStatus(Connection connection, Issue issue) throws SQLException {

		UpdateQuery query = new UpdateQuery(connection, false, "UPDATE issues SET statusID = ? WHERE issueID = ?");
		query.setInt(1, issue.getStatus().getStatusID());
		query.setInt(2, issue.getIssueID());
		query.executeUpdate();
	}

	public void updateDate(Issue issue) throws SQLException {

		// Runs on its own connection, apart from any connection a caller is using for add or
		// update.
		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true, "UPDATE issues SET updated = ? WHERE issueID = ?");
		query.setTimestamp(1, issue.getUpdated());
		query.setInt(2, issue.getIssueID());
		query.executeUpdate();
	}

	public void delete(Issue issue) throws SQLException {

		UpdateQuery query = new UpdateQuery(this.dataSource.getConnection(), true, "DELETE FROM issues WHERE issueID = ?");
		query.setInt(1, issue.getIssueID());
		query.executeUpdate();
	}

	/**
	 * Used by update to clear one relation table; it runs on the caller's connection like the
	 * inserts that follow.
	 */
	private void delete(Connection connection, String sql, Issue issue) throws SQLException {

		UpdateQuery query = new UpdateQuery(connection, false, sql);
		query.setInt(1, issue.getIssueID());
		query.executeUpdate();
	}

	private void addRelations(Connection connection, Issue issue) throws SQLException {

		if (issue.getLinks() != null) {

			for (Link link : issue.getLinks()) {

				// One insert per link: a generated ID, this issue as the source, the linked issue
				// and the reference type's name.
				UpdateQuery query = new UpdateQuery(connection, false, "INSERT INTO links VALUES (null,?,?,?)");
				query.setInt(1, issue.getIssueID());
				query.setInt(2, link.getIssue().getIssueID());
				query.setString(3, link.getReferenceType().name());
				query.executeUpdate();
			}
		}

		if (issue.getComponents() != null) {

			for (Component component : issue.getComponents()) {

				// One targets row per component: a generated ID, the issue and the component.
				UpdateQuery query = new UpdateQuery(connection, false, "INSERT INTO targets VALUES (null,?,?)");
				query.setInt(1, issue.getIssueID());
				query.setInt(2, component.getComponentID());
				query.executeUpdate();
			}
		}

		if (issue.getAffectedVersions() != null) {
			affectsDao.add(connection, issue.getAffectedVersions(), issue.getIssueID());
		}

		if (issue.getFixedVersions() != null) {
			fixesDao.add(connection, issue.getFixedVersions(), issue.getIssueID());
		}
	}

	/**
	 * Loads the attachments, components, versions and the links in both directions, and the
	 * comments when asked to.
	 */
	private void setRelations(Issue issue, boolean comments) throws SQLException {

		issue.setAttachments(attachmentDao.get(issue));
		issue.setComponents(componentDao.get(issue));
		issue.setAffectedVersions(versionDao.getAffectedVersions(issue));
		issue.setFixedVersions(versionDao.getFixedVersions(issue));

		if (comments) {
			issue.setComments(commentDao.get(issue));
		}

		// Both directions are merged into one list, To links first and then From links.
		ArrayList<Link> links = new ArrayList<Link>();

		this.addLinks(links, "SELECT issues.*, statuses.name AS statusName, links.referenceType FROM links INNER JOIN issues ON issues.issueID = links.linkedIssueID LEFT JOIN statuses ON statuses.statusID = issues.statusID WHERE links.issueID = ?", issue, LinkDirection.To);
		this.addLinks(links, "SELECT issues.*, statuses.name AS statusName, links.referenceType FROM links INNER JOIN issues ON issues.issueID = links.issueID LEFT JOIN statuses ON statuses.statusID = issues.statusID WHERE links.linkedIssueID = ?", issue, LinkDirection.From);

		// An empty result becomes null, so Issue.toXML writes no links element for an issue
		// without links.
		issue.setLinks(links.isEmpty() ? null : links);
	}

	private void addLinks(ArrayList<Link> links, String sql, Issue issue, LinkDirection direction) throws SQLException {

		// Each direction is a separate query on its own connection.
		ArrayListQuery<Link> query = new ArrayListQuery<Link>(this.dataSource.getConnection(), true, sql, linkPopulator);
		query.setInt(1, issue.getIssueID());

		ArrayList<Link> found = query.executeQuery();

		// The query returns null when it finds no rows, so nothing is added in that case.
		if (found != null) {

			for (Link link : found) {
				link.setLinkDirection(direction);
				links.add(link);
			}
		}
	}

	/**
	 * Adds the condition unless the criterion is empty: each ? in it becomes one mark per value, and
	 * the values are added once per ?.
	 */
	private static void appendIn(StringBuilder where, ArrayList<Object> values, String condition, Collection<?> criterion) {
		// An empty criterion adds neither SQL nor values.
		if (!criterion.isEmpty()) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition.replace("?", getMarks(criterion)));
			// Counts the ? in the original condition, so values are added once per mark.
			for (int i = condition.indexOf('?'); i != -1; i = condition.indexOf('?', i + 1)) {
				values.addAll(criterion);
			}
		}
	}

	private static String getMarks(Collection<?> values) {

		// Starts with one mark, since appendIn calls this only for a non-empty criterion. A size
		// of n gives n marks, for example 3 gives "?,?,?".
		StringBuilder marks = new StringBuilder("?");

		for (int i = 1; i < values.size(); i++) {
			marks.append(",?");
		}
		return marks.toString();
	}

	private static String getOrderBy(IssueListColumnNames orderBy, boolean descending) {
		// The column comes from the enum constant, and the sort direction is ASC or DESC.
		return " ORDER BY " + orderBy.getColumn() + (descending ? " DESC" : " ASC");
	}
}
