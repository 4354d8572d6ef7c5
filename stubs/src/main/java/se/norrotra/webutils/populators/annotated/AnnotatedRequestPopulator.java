// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.webutils.populators.annotated;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.validation.ValidationError;
import se.norrotra.standardutils.validation.ValidationErrorType;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.annotations.WebPopulate;
import se.norrotra.webutils.http.BeanRequestPopulator;

/**
 * Sets each @WebPopulate field from the request parameter named as the field. An empty value is
 * a RequiredField error when required, otherwise it sets an object field to null (a primitive
 * keeps its value); a String longer than maxLength is TooLong; a value the chosen TypePopulator
 * (by populatorID, else by type) or built-in rule rejects is InvalidFormat. All errors are thrown
 * together once every field is done.
 */
public class AnnotatedRequestPopulator<T> implements BeanRequestPopulator<T> {

	private static final List<Class<?>> BUILT_IN_TYPES = Arrays.<Class<?>>asList(String.class, Integer.class, int.class, Long.class, long.class, Boolean.class, boolean.class, Float.class, float.class, Double.class, double.class);

	private final Class<T> beanClass;

	/**
	 * The fields and their TypePopulators (null for a built-in type).
	 */
	private final Map<Field, TypePopulator<?>> fields = new LinkedHashMap<Field, TypePopulator<?>>();

	public AnnotatedRequestPopulator(Class<T> beanClass, TypePopulator<?>... typePopulators) throws UnsupportedFieldTypeException {

		this.beanClass = beanClass;

		for (Class<?> c = beanClass; c != null; c = c.getSuperclass()) {

			for (Field field : c.getDeclaredFields()) {

				if (field.isAnnotationPresent(WebPopulate.class)) {

					field.setAccessible(true);
					fields.put(field, findPopulator(field, typePopulators));
				}
			}
		}
	}

	private static TypePopulator<?> findPopulator(Field field, TypePopulator<?>... typePopulators) {

		String populatorID = field.getAnnotation(WebPopulate.class).populatorID();

		for (TypePopulator<?> populator : typePopulators) {
			if (populatorID.isEmpty() ? field.getType().isAssignableFrom(populator.getType()) : populatorID.equals(populator.getPopulatorID())) {
				return populator;
			}
		}
		if (populatorID.isEmpty() && BUILT_IN_TYPES.contains(field.getType())) {
			return null;
		}
		throw new UnsupportedFieldTypeException("No populator for field " + field.getName() + " of type " + field.getType().getName());
	}

	public T populate(HttpServletRequest req) throws ValidationException {
		return populate(null, req);
	}

	/**
	 * Fills bean, or a new bean when bean is null.
	 */
	public T populate(T bean, HttpServletRequest req) throws ValidationException {

		List<ValidationError> errors = new ArrayList<ValidationError>();

		try {
			if (bean == null) {
				bean = beanClass.getDeclaredConstructor().newInstance();
			}

			for (Map.Entry<Field, TypePopulator<?>> entry : fields.entrySet()) {

				Field field = entry.getKey();
				WebPopulate annotation = field.getAnnotation(WebPopulate.class);
				String value = req.getParameter(field.getName());

				if (StringUtils.isEmpty(value)) {

					if (annotation.required()) {
						errors.add(new ValidationError(field.getName(), ValidationErrorType.RequiredField));
					} else if (!field.getType().isPrimitive()) {
						field.set(bean, null);
					}

				} else if (field.getType() == String.class && entry.getValue() == null) {

					if (value.length() > annotation.maxLength()) {
						errors.add(new ValidationError(field.getName(), ValidationErrorType.TooLong));
					} else {
						field.set(bean, value);
					}

				} else {

					Object fieldValue = getValue(value, field.getType(), entry.getValue());

					if (fieldValue == null) {
						errors.add(new ValidationError(field.getName(), ValidationErrorType.InvalidFormat));
					} else {
						field.set(bean, fieldValue);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}

		if (!errors.isEmpty()) {
			throw new ValidationException(errors);
		}
		return bean;
	}

	/**
	 * Returns the converted value, or null when it has the wrong format.
	 */
	private static Object getValue(String value, Class<?> type, TypePopulator<?> populator) {

		if (populator != null) {
			return populator.validateFormat(value) ? populator.getValue(value) : null;
		}
		if (type == Integer.class || type == int.class) {
			return NumberUtils.toInt(value);
		}
		if (type == Long.class || type == long.class) {
			return NumberUtils.isLong(value) ? Long.valueOf(value) : null;
		}
		if (type == Float.class || type == float.class) {
			return NumberUtils.isFloat(value) ? Float.valueOf(value) : null;
		}
		if (type == Double.class || type == double.class) {
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return Boolean.valueOf(value);
	}
}
