// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.xml;

import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLGenerator {

	/**
	 * Writes the bean as an element named by its @XMLElement name or its simple class name, with
	 * one child per non-null @XMLElement field: an Elementable value gives its own XML (wrapped in
	 * childName when set), any other value its String.valueOf.
	 */
	public static Element toXML(Object bean, Document doc) {

		XMLElement classAnnotation = bean.getClass().getAnnotation(XMLElement.class);
		String name = classAnnotation == null || classAnnotation.name().isEmpty() ? bean.getClass().getSimpleName() : classAnnotation.name();

		Element element = doc.createElement(name);

		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {

			for (Field field : c.getDeclaredFields()) {

				XMLElement annotation = field.getAnnotation(XMLElement.class);

				if (annotation != null) {
					appendField(element, field, annotation, bean, doc);
				}
			}
		}
		return element;
	}

	private static void appendField(Element element, Field field, XMLElement annotation, Object bean, Document doc) {

		Object value;

		try {
			field.setAccessible(true);
			value = field.get(bean);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		if (value instanceof Elementable) {

			Element child = ((Elementable) value).toXML(doc);

			if (!annotation.childName().isEmpty()) {
				Element wrapper = doc.createElement(annotation.childName());
				wrapper.appendChild(child);
				child = wrapper;
			}
			element.appendChild(child);

		} else if (value != null) {

			element.appendChild(XMLUtils.createElement(annotation.name().isEmpty() ? field.getName() : annotation.name(), value, doc));
		}
	}
}
