// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.utils.populators;

/**
 * The older integer populator, shared through getPopulator().
 */
public class IntegerPopulator extends se.norrotra.standardutils.populators.IntegerPopulator {

	private static final IntegerPopulator POPULATOR = new IntegerPopulator();

	public static IntegerPopulator getPopulator() {
		return POPULATOR;
	}
}
