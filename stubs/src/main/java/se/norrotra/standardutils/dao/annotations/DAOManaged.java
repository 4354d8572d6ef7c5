// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is read from a result set column; an empty columnName means the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DAOManaged {

	String columnName() default "";
}
