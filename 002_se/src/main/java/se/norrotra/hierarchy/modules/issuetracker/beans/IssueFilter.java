package se.norrotra.hierarchy.modules.issuetracker.beans;

import java.util.ArrayList;

import se.norrotra.hierarchy.modules.issuetracker.enums.IssuePriority;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueType;

/**
 * The criteria of a filtered issue list. An issue matches when it matches every criterion that is
 * set, and a criterion with several values matches any of them. A version matches when the issue
 * affects it or is fixed in it.
 */
public class IssueFilter {

	private ArrayList<IssueType> types = new ArrayList<IssueType>();
	private ArrayList<IssuePriority> priorities = new ArrayList<IssuePriority>();
	private ArrayList<Integer> statusIDs = new ArrayList<Integer>();
	private ArrayList<Integer> reporterIDs = new ArrayList<Integer>();
	private ArrayList<Integer> assigneeIDs = new ArrayList<Integer>();
	private ArrayList<Integer> componentIDs = new ArrayList<Integer>();
	private ArrayList<Integer> versionIDs = new ArrayList<Integer>();

	public ArrayList<IssueType> getTypes() {
		return types;
	}

	public ArrayList<IssuePriority> getPriorities() {
		return priorities;
	}

	public ArrayList<Integer> getStatusIDs() {
		return statusIDs;
	}

	public ArrayList<Integer> getReporterIDs() {
		return reporterIDs;
	}

	public ArrayList<Integer> getAssigneeIDs() {
		return assigneeIDs;
	}

	public ArrayList<Integer> getComponentIDs() {
		return componentIDs;
	}

	public ArrayList<Integer> getVersionIDs() {
		return versionIDs;
	}

	/**
	 * True when no criterion is set.
	 */
	public boolean isEmpty() {
		return types.isEmpty() && priorities.isEmpty() && statusIDs.isEmpty() && reporterIDs.isEmpty() && assigneeIDs.isEmpty() && componentIDs.isEmpty() && versionIDs.isEmpty();
	}
}
