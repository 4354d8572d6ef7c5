// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	/**
	 * True for null or an empty collection.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Returns a new list of the elements of a that are also in b, in the order of a.
	 */
	public static <T> List<T> conjunction(List<T> a, List<T> b) {

		List<T> result = new ArrayList<T>();

		for (T element : a) {
			if (b.contains(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
