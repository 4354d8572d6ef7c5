/*
 * Builds Comment beans from result-set rows through the annotation-driven base populator. The
 * constructor hands over the bean class and any type populators for its fields, and populate only
 * delegates to the base implementation.
 */
package privilix.populators;

import privilix.beans.Comment;

import java.sql.ResultSet;
import java.sql.SQLException;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.populators.annotated.AnnotatedResultSetPopulator;
import se.norrotra.standardutils.populators.annotated.BeanResultSetPopulationException;

public class CommentResultSetPopulator extends AnnotatedResultSetPopulator<Comment> {

	public CommentResultSetPopulator(Class<Comment> beanClass, TypePopulator<?> ... populators) throws UnsupportedFieldTypeException {
		super(beanClass, populators);
	}

	@Override
	public Comment populate(ResultSet rs) throws SQLException, BeanResultSetPopulationException {
		return super.populate(rs);
	}
}
