/*
 * Reads and writes templates across three tables: the template row, its fields, and each field's
 * values. Every read selects template rows through the shared TemplatePopulator, with getColumns
 * deciding whether the file bytes are loaded. setFields then adds fields in stored order and
 * attaches their values through a join. add and update run all their statements on one connection
 * with auto-commit off, commit at the end and roll back on any SQLException. Both use setMappings
 * for the shared mapping columns and addValues, which finds a field's row by template ID and field
 * name, so a field name must identify one field within a template.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.standardutils.dao.BeanResultSetPopulator;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.beans.Template;
import se.sylavo.osf.jodp.populators.TemplatePopulator;

/**
 * @table templates, template_fields, template_field_values
 * The file is read only when asked for (withBlob) and is never written by update. Fields keep the
 * order they were added in, and so do their values.
 */
public class TemplateDao extends BaseDAO {

	/**
	 * Shared by all instances; its populate(ResultSet) builds each template row selected through
	 * getColumns.
	 */
	private static TemplatePopulator populator = new TemplatePopulator();

	/**
	 * Maps one template_fields row; it is used only by setFields, whose SELECT * supplies these
	 * columns.
	 */
	private static BeanResultSetPopulator<Field> fieldPopulator = rs -> {

		Field field = new Field(rs.getString("name"), rs.getString("description"));
		field.setMapping(rs.getString("mapping"));
		// getObject with a cast, rather than getInt, keeps a NULL mapping as null instead of
		// turning it into 0.
		field.setCategoryFieldMapping((Integer) rs.getObject("categoryFieldMapping"));
		field.setComponentFieldMapping((Integer) rs.getObject("componentFieldMapping"));
		field.setRequired(rs.getBoolean("required"));
		return field;
	};

	/**
	 * One row per stored value: the field's name and the value.
	 */
	private static BeanResultSetPopulator<String[]> valuePopulator = rs -> new String[] { rs.getString("name"), rs.getString("value") };

	public TemplateDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Both branches yield a column named data, so TemplatePopulator can always read "data". With
	 * withBlob false the list holds "null AS data", which the populator sees as null bytes,
	 * leaving the blob unset.
	 */
	private static String getColumns(boolean withBlob) {

		return "templateID, categoryID, name, description, filename, size, " + (withBlob ? "data" : "null AS data") + ", allowBackground, allowIndentation, allowLogoswitch";
	}

	/**
	 * A template without fields comes back with null fields, which callers take as "no form".
	 */
	public Template get(int templateID, boolean withBlob, boolean withFields) throws SQLException {

		ObjectQuery<Template> query = new ObjectQuery<Template>(dataSource.getConnection(), true, "SELECT " + getColumns(withBlob) + " FROM templates WHERE templateID = ?", populator);
		query.setInt(1, templateID);

		Template template = query.executeQuery();

		// Fields are loaded only for a template that was found; a missing ID returns null without
		// the extra queries.
		if(template != null && withFields){
			setFields(template);
		}

		return template;
	}

	/**
	 * Templates whose name, description or filename is like the pattern; null when none is.
	 */
	public ArrayList<Template> getMatching(String likePattern, boolean withBlob, boolean withFields) throws SQLException {

		String sql = "SELECT " + getColumns(withBlob) + " FROM templates WHERE name LIKE ? OR description LIKE ? OR filename LIKE ? ORDER BY name";

		ArrayListQuery<Template> query = new ArrayListQuery<Template>(dataSource.getConnection(), true, sql, populator);
		query.setString(1, likePattern);
		query.setString(2, likePattern);
		query.setString(3, likePattern);

		ArrayList<Template> templates = query.executeQuery();

		// setFields runs two more queries for each matched template, so withFields costs two
		// queries per row of the result.
		if(templates != null && withFields){
			for(Template template : templates){
				setFields(template);
			}
		}

		return templates;
	}

	/**
	 * The templates of a category without file and fields; null when it has none.
	 */
	public ArrayList<Template> getByCategoryID(int categoryID) throws SQLException {

		ArrayListQuery<Template> query = new ArrayListQuery<Template>(dataSource.getConnection(), true, "SELECT " + getColumns(false) + " FROM templates WHERE categoryID = ? ORDER BY name", populator);
		query.setInt(1, categoryID);

		return query.executeQuery();
	}

	private void setFields(Template template) throws SQLException {

		// Ordering by fieldIndex returns the fields in the order add numbered them.
		ArrayListQuery<Field> query = new ArrayListQuery<Field>(dataSource.getConnection(), true, "SELECT * FROM template_fields WHERE templateID = ? ORDER BY fieldIndex", fieldPopulator);
		query.setInt(1, template.getTemplateID());

		ArrayList<Field> fields = query.executeQuery();

		// With no field rows the template's fields are left as the populator left them, so the
		// values query is skipped.
		if(fields == null){
			return;
		}

		// The join takes value names only from this template's fields, and sorting by fieldIndex
		// then valueIndex yields each field's values in the order addValues numbered them. For
		// example, values stored with valueIndex 0, 1, 2 are appended as 0, 1, 2.
		String sql = "SELECT name, value FROM template_fields, template_field_values WHERE templateID = ? AND template_fields.fieldID = template_field_values.fieldID ORDER BY fieldIndex, valueIndex";

		ArrayListQuery<String[]> valueQuery = new ArrayListQuery<String[]>(dataSource.getConnection(), true, sql, valuePopulator);
		valueQuery.setInt(1, template.getTemplateID());

		ArrayList<String[]> values = valueQuery.executeQuery();

		for(int i = 0; values != null && i < values.size(); i++){

			// Finds the loaded field by building a Field from the name alone. This relies on such
			// a Field being equal to the loaded one with the same name.
			Field field = fields.get(fields.indexOf(new Field(values.get(i)[0], null)));

			// The list is created only when a first value arrives, so a field with no stored
			// values keeps null values.
			if(field.getValues() == null){
				field.setValues(new ArrayList<String>());
			}

			field.getValues().add(values.get(i)[1]);
		}

		// LinkedHashSet keeps the fieldIndex order built above.
		template.setFields(new LinkedHashSet<Field>(fields));
	}

	/**
	 * Writes the template and its fields in one transaction and sets the new ID on the template.
	 */
	public void add(Template template) throws SQLException {

		// Every insert below uses this one connection so that they fall within the same
		// transaction.
		Connection connection = dataSource.getConnection();

		try {
			connection.setAutoCommit(false);

			// The leading null is the ID column; the nine placeholders follow the table's column
			// order.
			UpdateQuery query = new UpdateQuery(connection, false, "INSERT INTO templates VALUES (null,?,?,?,?,?,?,?,?,?)");
			query.setInt(1, template.getCategoryID());
			query.setString(2, template.getName());
			query.setString(3, template.getDescription());
			query.setString(4, template.getFilename());
			query.setObject(5, template.getSize());
			query.setBlob(6, template.getBlob());
			query.setBoolean(7, template.allowBackground());
			query.setBoolean(8, template.allowIndentation());
			query.setBoolean(9, template.allowLogoswitch());
			// The new ID must be set before the field inserts, because they and addValues use
			// template.getTemplateID().
			template.setTemplateID(query.executeUpdate());

			// Numbers fields from 0 in the set's iteration order; setFields later sorts by this
			// index.
			int fieldIndex = 0;

			if(template.getFields() != null){
				for(Field field : template.getFields()){

					// Placeholders 1 to 4 are set here, and setMappings fills 5 to 8.
					query = new UpdateQuery(connection, false, "INSERT INTO template_fields VALUES (null,?,?,?,?,?,?,?,?)");
					query.setInt(1, template.getTemplateID());
					query.setInt(2, fieldIndex++);
					query.setString(3, field.getName());
					query.setString(4, field.getDescription());
					setMappings(query, 5, field);
					query.executeUpdate();
					// Runs after the field insert, because its INSERT ... SELECT needs the new
					// template_fields row to find the fieldID.
					addValues(connection, template, field);
				}
			}

			connection.commit();

		} catch (SQLException e) {

			// Undoes any rows already inserted for the template, then rethrows so the caller sees
			// the failure.
			connection.rollback();
			throw e;

		} finally {

			// Runs on success and on failure, so the connection is closed in both cases.
			connection.close();
		}
	}

	/**
	 * Sets mapping, categoryFieldMapping, componentFieldMapping and required from the given index on.
	 */
	private static void setMappings(UpdateQuery query, int index, Field field) throws SQLException {

		// The index lets one helper serve both statements. add passes 5 and so fills placeholders
		// 5 to 8, while update passes 1 and fills 1 to 4. The two Integer mappings go through
		// setObject so a null stays SQL NULL.
		query.setString(index, field.getMapping());
		query.setObject(index + 1, field.getCategoryFieldMapping());
		query.setObject(index + 2, field.getComponentFieldMapping());
		query.setBoolean(index + 3, field.isRequired());
	}

	/**
	 * Writes each value with its list position as the value index. The fieldID comes from an
	 * INSERT ... SELECT on templateID and name, so if no field row matches, nothing is inserted.
	 */
	private static void addValues(Connection connection, Template template, Field field) throws SQLException {

		String sql = "INSERT INTO template_field_values SELECT fieldID, ?, ? FROM template_fields WHERE templateID = ? AND name = ?";

		// A field whose values are null inserts no rows.
		for(int i = 0; field.getValues() != null && i < field.getValues().size(); i++){

			UpdateQuery query = new UpdateQuery(connection, false, sql);
			query.setInt(1, i);
			query.setString(2, field.getValues().get(i));
			query.setInt(3, template.getTemplateID());
			query.setString(4, field.getName());
			query.executeUpdate();
		}
	}

	/**
	 * Writes the name, description and allow flags, and each field's mappings, required flag and
	 * values; the file and the set of fields stay as stored.
	 */
	public void update(Template template) throws SQLException {

		Connection connection = dataSource.getConnection();

		try {
			connection.setAutoCommit(false);

			// Category, filename, size and data are not in this statement, so they keep their
			// stored values.
			UpdateQuery query = new UpdateQuery(connection, false, "UPDATE templates SET name = ?, description = ?, allowBackground = ?, allowIndentation = ?, allowLogoswitch = ? WHERE templateID = ?");
			query.setString(1, template.getName());
			query.setString(2, template.getDescription());
			query.setBoolean(3, template.allowBackground());
			query.setBoolean(4, template.allowIndentation());
			query.setBoolean(5, template.allowLogoswitch());
			query.setInt(6, template.getTemplateID());
			query.executeUpdate();

			if(template.getFields() != null){
				for(Field field : template.getFields()){

					// Deletes the field's old values before addValues writes the current list, so
					// the stored list is replaced, not appended to. Stored fields missing from the
					// template's set keep their values.
					query = new UpdateQuery(connection, false, "DELETE template_field_values FROM template_field_values, template_fields WHERE templateID = ? AND name = ? AND template_fields.fieldID = template_field_values.fieldID");
					query.setInt(1, template.getTemplateID());
					query.setString(2, field.getName());
					query.executeUpdate();

					// Fields are matched by name; a name with no stored row updates nothing, and
					// addValues then inserts nothing for it.
					query = new UpdateQuery(connection, false, "UPDATE template_fields SET mapping = ?, categoryFieldMapping = ?, componentFieldMapping = ?, required = ? WHERE templateID = ? AND name = ?");
					// Placeholders 5 and 6 are set before setMappings fills 1 to 4; the order in
					// which parameters are set does not matter.
					query.setInt(5, template.getTemplateID());
					query.setString(6, field.getName());
					setMappings(query, 1, field);
					query.executeUpdate();
					addValues(connection, template, field);
				}
			}

			connection.commit();

		} catch (SQLException e) {

			connection.rollback();
			throw e;

		} finally {

			connection.close();
		}
	}

	/**
	 * The fields and their values go with the template, through the foreign keys.
	 */
	public void delete(Template template) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM templates WHERE templateID = ?");
		query.setInt(1, template.getTemplateID());
		query.executeUpdate();
	}
}
