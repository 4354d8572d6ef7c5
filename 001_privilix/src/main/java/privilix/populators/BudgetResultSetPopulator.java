/*
 * Builds a Budget from the current result set row using the annotated base populator and the given
 * type populators. The override adds no steps and returns the base result unchanged.
 */
package privilix.populators;

import privilix.beans.Budget;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.populators.annotated.AnnotatedResultSetPopulator;
import se.norrotra.standardutils.populators.annotated.BeanResultSetPopulationException;

public class BudgetResultSetPopulator extends AnnotatedResultSetPopulator<Budget>{

	public BudgetResultSetPopulator(Class<Budget> beanClass,
			TypePopulator<?>... populators)
			throws UnsupportedFieldTypeException {
		super(beanClass, populators);
	}

	@Override
	public Budget populate(ResultSet rs) throws SQLException,
			BeanResultSetPopulationException {

		// Any SQLException or BeanResultSetPopulationException from the base class reaches the
		// caller as is.
		Budget budget = super.populate(rs);
		return budget;
	}	
}
