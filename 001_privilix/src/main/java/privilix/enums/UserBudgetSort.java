/*
 * Three orderings for user budget listings: by name, by rating, or by comment count.
 */
package privilix.enums;

public enum UserBudgetSort {

	sort_by_name,
	sort_by_rating,
	sort_by_comment_count
}
