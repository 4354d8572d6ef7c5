/*
 * Stores category_mappings rows, each a category ID with an attribute name (mapping) and a value,
 * and decides which categories a given user gets. getMatchingCategoryIDs loads every mapping and
 * compares its value with the user's attribute of that name. The other methods are plain lookups
 * and writes by ID, each on its own connection.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.CategoryMapping;
import se.sylavo.osf.jodp.beans.ExtendedUser;
import se.sylavo.osf.jodp.populators.CategoryMappingPopulator;

/**
 * @table category_mappings
 * A mapping gives its category to the users whose attribute named by mapping has the mapping's
 * value.
 */
public class CategoryMappingDao extends BaseDAO {

	private static CategoryMappingPopulator populator = new CategoryMappingPopulator();

	public CategoryMappingDao(DataSource ds) {
		super(ds);
	}

	/**
	 * The IDs of the categories that some mapping gives this user, each once; null when no mapping
	 * matches.
	 */
	public ArrayList<Integer> getMatchingCategoryIDs(ExtendedUser user) throws SQLException {

		// All rows are loaded and matched here in Java, one full pass over the table per call.
		ArrayList<CategoryMapping> mappings = new ArrayListQuery<CategoryMapping>(dataSource.getConnection(), true, "SELECT * FROM category_mappings", populator).executeQuery();
		ArrayList<Integer> categoryIDs = new ArrayList<Integer>();

		if(mappings != null){
			for(CategoryMapping mapping : mappings){
				// The mapping's value is the receiver of equals, so a user without that attribute
				// gives null and simply does not match; contains keeps each ID once. Example:
				// mappings (3, dept, sales) and (3, role, admin) for a user with dept=sales and
				// role=admin add 3 only once.
				if(mapping.getValue().equals(user.getAttribute(mapping.getMapping())) && !categoryIDs.contains(mapping.getCategoryID())){
					categoryIDs.add(mapping.getCategoryID());
				}
			}
		}

		// An empty list becomes null, so callers must test for null rather than for isEmpty.
		return categoryIDs.isEmpty() ? null : categoryIDs;
	}

	public ArrayList<CategoryMapping> findByCategoryID(int categoryID) throws SQLException {

		// There is no ORDER BY, so the rows come in whatever order the database returns.
		ArrayListQuery<CategoryMapping> query = new ArrayListQuery<CategoryMapping>(dataSource.getConnection(), true, "SELECT * FROM category_mappings WHERE categoryID = ?", populator);
		query.setInt(1, categoryID);

		return query.executeQuery();
	}

	public CategoryMapping get(int categoryMappingID) throws SQLException {

		ObjectQuery<CategoryMapping> query = new ObjectQuery<CategoryMapping>(dataSource.getConnection(), true, "SELECT * FROM category_mappings WHERE categoryMappingID = ?", populator);
		query.setInt(1, categoryMappingID);

		return query.executeQuery();
	}

	public void add(CategoryMapping categoryMapping) throws SQLException {

		// The ID is passed as null for the database to assign; then come the category ID, the
		// attribute name and the value.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "INSERT INTO category_mappings VALUES (null,?,?,?)");
		query.setInt(1, categoryMapping.getCategoryID());
		query.setString(2, categoryMapping.getMapping());
		query.setString(3, categoryMapping.getValue());
		// The value executeUpdate returns is stored as the bean's categoryMappingID.
		categoryMapping.setCategoryMappingID(query.executeUpdate());
	}

	public void update(CategoryMapping categoryMapping) throws SQLException {

		// The categoryID is not written: an update changes only which attribute and value a
		// mapping matches, not its category.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE category_mappings SET mapping = ?, value = ? WHERE categoryMappingID = ?");
		query.setString(1, categoryMapping.getMapping());
		query.setString(2, categoryMapping.getValue());
		query.setInt(3, categoryMapping.getCategoryMappingID());
		query.executeUpdate();
	}

	public void delete(CategoryMapping categoryMapping) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM category_mappings WHERE categoryMappingID = ?");
		query.setInt(1, categoryMapping.getCategoryMappingID());
		query.executeUpdate();
	}
}
