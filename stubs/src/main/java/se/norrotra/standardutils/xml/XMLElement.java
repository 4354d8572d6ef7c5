// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class and the fields that XMLGenerator writes. name replaces the class or field name;
 * childName wraps the XML of an Elementable field in an element of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface XMLElement {

	String name() default "";

	String childName() default "";
}
