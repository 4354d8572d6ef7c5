// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.populators;

import java.util.ArrayList;
import java.util.List;

import se.norrotra.standardutils.numbers.NumberUtils;

/**
 * Populates long fields. Subclasses narrow the accepted values by overriding validateDefaultFormat.
 */
public class PrimitiveLongPopulator implements TypePopulator<Long> {

	public List<?> getList(int size) {
		return new ArrayList<Long>();
	}

	public String getPopulatorID() {
		return null;
	}

	public Class<? extends Long> getType() {
		return long.class;
	}

	public Long getValue(String value) {
		return Long.valueOf(value);
	}

	public boolean validateFormat(String value) {
		return validateDefaultFormat(value);
	}

	/**
	 * True exactly when Long.parseLong accepts the value.
	 */
	public boolean validateDefaultFormat(String value) {
		return NumberUtils.isLong(value);
	}
}
