package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.fileupload.FileItem;

import se.norrotra.fileuploadutils.MultipartRequest;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.modules.issuetracker.beans.Attachment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.Status;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssuePriority;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueType;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.enums.EnumUtils;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;

/**
 * Reads issue rows (with the status name joined in as statusName, and the reporter and assignee
 * from the UserHandler) and the multipart form of an issue: summary (required), description, type
 * and priority (required, one of the fixed lists) and the uploaded files. The modules build it with
 * a null UserHandler and use only the form side. The old vintage's multipart wrapper is a
 * MultipartRequest too.
 */
public class IssuePopulator implements BeanResultSetPopulator<Issue> {

	private final UserHandler userHandler;

	public IssuePopulator(UserHandler userHandler) {
		this.userHandler = userHandler;
	}

	public Issue populate(ResultSet rs) throws SQLException {

		Issue issue = new Issue();
		issue.setIssueID(rs.getInt("issueID"));
		issue.setSummary(rs.getString("summary"));
		issue.setDescription(rs.getString("description"));
		issue.setType(IssueType.valueOf(rs.getString("type")));
		issue.setPriority(IssuePriority.valueOf(rs.getString("priority")));
		issue.setRegistered(rs.getTimestamp("registered"));
		issue.setUpdated(rs.getTimestamp("updated"));

		int statusID = rs.getInt("statusID");

		if (!rs.wasNull()) {
			Status status = new Status();
			status.setStatusID(statusID);
			status.setName(rs.getString("statusName"));
			issue.setStatus(status);
		}

		issue.setReporter(userHandler.getUser(rs.getInt("reporterID"), false));

		int assigneeID = rs.getInt("assigneeID");

		if (!rs.wasNull()) {
			issue.setAssignee(userHandler.getUser(assigneeID, false));
		}

		return issue;
	}

	public Issue populate(MultipartRequest req) throws ValidationException {
		return this.populate(new Issue(), req);
	}

	/**
	 * Sets the form's fields on the issue and replaces its attachments with the files uploaded now
	 * (null when there are none), each registered now. All field errors are thrown together.
	 */
	public Issue populate(Issue issue, MultipartRequest req) throws ValidationException {

		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();

		String summary = req.getParameter("summary");

		if (StringUtils.isEmpty(summary)) {
			errors.add(new ValidationError("summary", ValidationErrorType.RequiredField));
		}

		IssueType type = getEnum(req.getParameter("type"), IssueType.class, "type", errors);
		IssuePriority priority = getEnum(req.getParameter("priority"), IssuePriority.class, "priority", errors);

		if (!errors.isEmpty()) {
			throw new ValidationException(errors);
		}

		issue.setSummary(summary);
		issue.setDescription(req.getParameter("description"));
		issue.setType(type);
		issue.setPriority(priority);

		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		Timestamp now = new Timestamp(System.currentTimeMillis());

		for (FileItem file : req.getFiles()) {

			if (!StringUtils.isEmpty(file.getName())) {

				String name = file.getName();

				Attachment attachment = new Attachment();
				// Some browsers send the whole client path, so only the last part is kept.
				attachment.setFilename(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1));
				attachment.setContentType(file.getContentType());
				attachment.setSize((int) file.getSize());
				try {
					attachment.setBlob(new SerialBlob(file.get()));
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				attachment.setRegistered(now);
				attachments.add(attachment);
			}
		}

		issue.setAttachments(attachments.isEmpty() ? null : attachments);

		return issue;
	}

	private static <E extends Enum<E>> E getEnum(String value, Class<E> enumClass, String fieldName, ArrayList<ValidationError> errors) {

		if (StringUtils.isEmpty(value)) {
			errors.add(new ValidationError(fieldName, ValidationErrorType.RequiredField));
		} else if (!EnumUtils.isEnum(enumClass, value)) {
			errors.add(new ValidationError(fieldName, ValidationErrorType.InvalidFormat));
		} else {
			return EnumUtils.toEnum(enumClass, value);
		}
		return null;
	}
}
