package se.norrotra.hierarchy.modules.issuetracker.enums;

/**
 * The columns an issue list can be sorted by. The constant names are the values of the request
 * parameter "column", and each carries the ORDER BY expression it stands for.
 */
public enum IssueListColumnNames {

	ISSUEID("issues.issueID"),
	SUMMARY("issues.summary"),
	TYPE("issues.type"),
	PRIORITY("issues.priority"),
	STATUS("statuses.name"),
	REPORTER("issues.reporterID"),
	ASSIGNEE("issues.assigneeID"),
	REGISTERED("issues.registered"),
	UPDATED("issues.updated");

	private final String column;

	private IssueListColumnNames(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
