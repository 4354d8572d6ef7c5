// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.populators;

import java.util.List;

/**
 * Turns a String (a request parameter or a column value) into a value of type T.
 */
public interface TypePopulator<T> {

	/**
	 * Returns a new list; the element type is left open because implementations differ.
	 */
	List<?> getList(int size);

	/**
	 * Returns the id that @WebPopulate(populatorID) refers to, or null when there is none.
	 */
	String getPopulatorID();

	Class<? extends T> getType();

	T getValue(String value);

	boolean validateFormat(String value);
}
