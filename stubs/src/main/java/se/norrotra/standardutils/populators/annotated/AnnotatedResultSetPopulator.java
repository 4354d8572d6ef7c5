// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.populators.annotated;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.standardutils.dao.annotations.DAOManaged;
import se.norrotra.standardutils.populators.TypePopulator;

/**
 * Builds a bean through its no-argument constructor and sets each @DAOManaged field from the
 * column of the same name (or its columnName). Fields of other than the built-in types are read
 * as Strings and converted by the first given TypePopulator whose type fits the field. Columns
 * without a field, and fields without a column, are skipped; SQL NULL leaves the field untouched.
 */
public class AnnotatedResultSetPopulator<T> implements BeanResultSetPopulator<T> {

	private static final List<Class<?>> BUILT_IN_TYPES = Arrays.<Class<?>>asList(Integer.class, int.class, Long.class, long.class, String.class, Boolean.class, boolean.class, Float.class, float.class, Double.class, double.class, Timestamp.class);

	private final Class<T> beanClass;

	/**
	 * The fields and their TypePopulators (null for a built-in type).
	 */
	private final Map<Field, TypePopulator<?>> fields = new LinkedHashMap<Field, TypePopulator<?>>();

	public AnnotatedResultSetPopulator(Class<T> beanClass, TypePopulator<?>... populators) throws UnsupportedFieldTypeException {

		this.beanClass = beanClass;

		for (Class<?> c = beanClass; c != null; c = c.getSuperclass()) {

			for (Field field : c.getDeclaredFields()) {

				if (field.isAnnotationPresent(DAOManaged.class)) {

					field.setAccessible(true);
					fields.put(field, findPopulator(field, populators));
				}
			}
		}
	}

	private static TypePopulator<?> findPopulator(Field field, TypePopulator<?>... populators) {

		for (TypePopulator<?> populator : populators) {
			if (field.getType().isAssignableFrom(populator.getType())) {
				return populator;
			}
		}
		if (BUILT_IN_TYPES.contains(field.getType())) {
			return null;
		}
		throw new UnsupportedFieldTypeException("No populator for field " + field.getName() + " of type " + field.getType().getName());
	}

	public T populate(ResultSet rs) throws SQLException, BeanResultSetPopulationException {

		Set<String> columns = new HashSet<String>();
		ResultSetMetaData metaData = rs.getMetaData();

		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			columns.add(metaData.getColumnLabel(i).toLowerCase());
		}

		try {
			T bean = beanClass.getDeclaredConstructor().newInstance();

			for (Map.Entry<Field, TypePopulator<?>> entry : fields.entrySet()) {

				Field field = entry.getKey();
				String columnName = field.getAnnotation(DAOManaged.class).columnName();
				String column = columnName.isEmpty() ? field.getName() : columnName;

				if (columns.contains(column.toLowerCase())) {

					Object value = getValue(rs, column, field.getType(), entry.getValue());

					if (value != null) {
						field.set(bean, value);
					}
				}
			}
			return bean;

		} catch (ReflectiveOperationException e) {
			throw new BeanResultSetPopulationException(e);
		}
	}

	private static Object getValue(ResultSet rs, String column, Class<?> type, TypePopulator<?> populator) throws SQLException {

		if (populator != null) {
			String value = rs.getString(column);
			return value == null ? null : populator.getValue(value);
		}

		Object value;

		if (type == Integer.class || type == int.class) {
			value = rs.getInt(column);
		} else if (type == Long.class || type == long.class) {
			value = rs.getLong(column);
		} else if (type == Boolean.class || type == boolean.class) {
			value = rs.getBoolean(column);
		} else if (type == Float.class || type == float.class) {
			value = rs.getFloat(column);
		} else if (type == Double.class || type == double.class) {
			value = rs.getDouble(column);
		} else if (type == Timestamp.class) {
			value = rs.getTimestamp(column);
		} else {
			value = rs.getString(column);
		}
		return rs.wasNull() ? null : value;
	}
}
