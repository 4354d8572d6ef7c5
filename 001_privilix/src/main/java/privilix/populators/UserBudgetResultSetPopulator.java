/*
 * Maps a UserBudget row with the annotated base populator, then adds the comment count, which the
 * query must supply as a commentCount column.
 */
package privilix.populators;

import privilix.beans.UserBudget;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.populators.annotated.AnnotatedResultSetPopulator;
import se.norrotra.standardutils.populators.annotated.BeanResultSetPopulationException;

public class UserBudgetResultSetPopulator extends AnnotatedResultSetPopulator<UserBudget> {

	public UserBudgetResultSetPopulator(Class<UserBudget> beanClass, DataSource dataSource, TypePopulator<?>... populators) throws UnsupportedFieldTypeException {

		super(beanClass, populators);
	}

	@Override
	public UserBudget populate(ResultSet rs) throws SQLException, BeanResultSetPopulationException {
		
		UserBudget userBudget = super.populate(rs);

		// Under JDBC, a missing commentCount column makes getInt throw SQLException, and a SQL
		// NULL reads as 0.
		userBudget.setCommentCount(rs.getInt("commentCount"));
		
		return userBudget;
	}
}
