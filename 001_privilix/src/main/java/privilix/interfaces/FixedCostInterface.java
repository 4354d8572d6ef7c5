/*
 * A cost item that is also Elementable and carries a checked flag.
 */
package privilix.interfaces;

import se.norrotra.standardutils.xml.Elementable;

public interface FixedCostInterface extends CostInterface,Elementable{

	boolean getChecked();
}
