// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.db;

/**
 * The older database helpers, the same as the newer ones.
 */
public class DBUtils extends se.norrotra.standardutils.db.DBUtils {
}
