// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.enums;

/**
 * The older enum helpers, the same as the newer ones.
 */
public class EnumUtils extends se.norrotra.standardutils.enums.EnumUtils {
}
