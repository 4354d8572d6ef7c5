// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.numbers;

/**
 * The older number helpers, the same as the newer ones.
 */
public class NumberUtils extends se.norrotra.standardutils.numbers.NumberUtils {
}
