/*
 * Reads one ResultSet row into a TopCapex by letting the injected CapexPopulator build the capex
 * part, then reading the integer rating column from the same row.
 */
package privilix.populators;

import privilix.beans.TopCapex;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.dao.BeanResultSetPopulator;

public class TopCapexPopulator implements BeanResultSetPopulator<TopCapex> {

    private final CapexPopulator capexPopulator;

    public TopCapexPopulator(CapexPopulator capexPopulator) {

        this.capexPopulator = capexPopulator;
    }

    @Override
    public TopCapex populate(ResultSet rs) throws SQLException {

        TopCapex topCapex = new TopCapex();

        topCapex.setCapex(capexPopulator.populate(rs));
        topCapex.setRating(rs.getInt("rating"));

        return topCapex;
    }
}
