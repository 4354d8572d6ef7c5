/*
 * Reads and writes category_fields rows, the name and value pairs attached to a category, through
 * one shared populator. Each method gets its own connection from the data source and runs one
 * statement on it.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.CategoryField;
import se.sylavo.osf.jodp.populators.CategoryFieldPopulator;

/**
 * @table category_fields
 * A name occurs once per category; a second one fails the insert or update with an SQLException.
 */
public class CategoryFieldDao extends BaseDAO {

	private static CategoryFieldPopulator populator = new CategoryFieldPopulator();

	public CategoryFieldDao(DataSource ds) {
		super(ds);
	}

	public CategoryField get(int categoryFieldID) throws SQLException {

		// Matches on the primary key.
		ObjectQuery<CategoryField> query = new ObjectQuery<CategoryField>(dataSource.getConnection(), true, "SELECT * FROM category_fields WHERE categoryFieldID = ?", populator);
		query.setInt(1, categoryFieldID);

		return query.executeQuery();
	}

	/**
	 * Ordered by name; null when the category has none.
	 */
	public ArrayList<CategoryField> findByCategoryID(int categoryID) throws SQLException {

		ArrayListQuery<CategoryField> query = new ArrayListQuery<CategoryField>(dataSource.getConnection(), true, "SELECT * FROM category_fields WHERE categoryID = ? ORDER BY name", populator);
		query.setInt(1, categoryID);

		return query.executeQuery();
	}

	public void add(CategoryField categoryField) throws SQLException {

		// The ID column is passed as null for the database to fill; then come the category ID, the
		// name and the value, in table order.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "INSERT INTO category_fields VALUES (null,?,?,?)");
		query.setInt(1, categoryField.getCategoryID());
		query.setString(2, categoryField.getName());
		query.setString(3, categoryField.getValue());
		// The value executeUpdate returns becomes the bean's categoryFieldID, so the bean can be
		// updated or deleted right after add.
		categoryField.setCategoryFieldID(query.executeUpdate());
	}

	public void update(CategoryField categoryField) throws SQLException {

		// The categoryID is not written, so a field stays in the category it was added to; only
		// its name and value change.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE category_fields SET name = ?, value = ? WHERE categoryFieldID = ?");
		query.setString(1, categoryField.getName());
		query.setString(2, categoryField.getValue());
		query.setInt(3, categoryField.getCategoryFieldID());
		query.executeUpdate();
	}

	public void delete(CategoryField categoryField) throws SQLException {

		// Only the ID of the bean is read; its other fields are ignored.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM category_fields WHERE categoryFieldID = ?");
		query.setInt(1, categoryField.getCategoryFieldID());
		query.executeUpdate();
	}
}
