// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.webutils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is set from the request parameter of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WebPopulate {

	boolean required() default false;

	/**
	 * The getPopulatorID() of the TypePopulator to use; empty means any that fits the field type.
	 */
	String populatorID() default "";

	/**
	 * The longest String value accepted.
	 */
	int maxLength() default 255;
}
