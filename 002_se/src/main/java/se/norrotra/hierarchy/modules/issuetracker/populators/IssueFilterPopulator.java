package se.norrotra.hierarchy.modules.issuetracker.populators;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.hierarchy.modules.issuetracker.beans.IssueFilter;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssuePriority;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueType;
import se.norrotra.utils.enums.EnumUtils;
import se.norrotra.utils.numbers.NumberUtils;

/**
 * Reads the filter of an issue list from the request parameters type, priority, statusID,
 * reporterID, assigneeID, componentID and versionID, each of which may be given several times.
 * Values that are not a known type or priority, or not an integer, are dropped.
 */
public class IssueFilterPopulator {

	public IssueFilter populate(HttpServletRequest req) {

		IssueFilter filter = new IssueFilter();

		addEnums(req.getParameterValues("type"), IssueType.class, filter.getTypes());
		addEnums(req.getParameterValues("priority"), IssuePriority.class, filter.getPriorities());
		addIntegers(req.getParameterValues("statusID"), filter.getStatusIDs());
		addIntegers(req.getParameterValues("reporterID"), filter.getReporterIDs());
		addIntegers(req.getParameterValues("assigneeID"), filter.getAssigneeIDs());
		addIntegers(req.getParameterValues("componentID"), filter.getComponentIDs());
		addIntegers(req.getParameterValues("versionID"), filter.getVersionIDs());

		return filter;
	}

	private static <E extends Enum<E>> void addEnums(String[] values, Class<E> enumClass, ArrayList<E> list) {

		if (values != null) {
			for (String value : values) {
				if (EnumUtils.isEnum(enumClass, value)) {
					list.add(EnumUtils.toEnum(enumClass, value));
				}
			}
		}
	}

	private static void addIntegers(String[] values, ArrayList<Integer> list) {

		if (values != null) {
			for (String value : values) {
				if (NumberUtils.isInt(value)) {
					list.add(Integer.parseInt(value));
				}
			}
		}
	}
}
