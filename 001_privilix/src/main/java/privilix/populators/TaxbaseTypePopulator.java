/*
 * Narrows the parent long populator's format check to non-negative values, under its own populator
 * id.
 */
package privilix.populators;

import se.norrotra.standardutils.populators.PrimitiveLongPopulator;

/**
 * Type populator accepting only non-negative long values.
 */
public class TaxbaseTypePopulator extends PrimitiveLongPopulator{

	@Override
	public String getPopulatorID() {
		return "TaxbaseTypePopulator";
	}

	@Override
	public boolean validateDefaultFormat(String value) {
		
		// With &&, parseLong runs only after the parent check passes; "0" is accepted and "-5"
		// rejected.
		if(super.validateDefaultFormat(value)  && Long.parseLong(value) >= 0) {
			return true;
		}
		
		return false;
	}

}
