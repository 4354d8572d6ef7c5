package se.sylavo.osf.jodp.daos;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.norrotra.utils.db.DBUtils;
import se.norrotra.utils.string.StringUtils;
import se.sylavo.osf.jodp.beans.Category;
import se.sylavo.osf.jodp.populators.CategoryPopulator;

/**
 * @table categories
 * Lists come ordered by categoryIndex, which add assigns and sortCategories reassigns. Templates,
 * mappings and category fields are loaded only when asked for; deleting a category deletes them
 * too, through the foreign keys.
 */
public class CategoryDao extends BaseDAO {

	private static final String SCRIPT = "/se/sylavo/osf/jodp/dbscripts/jodp.sql";

	private static CategoryPopulator populator = new CategoryPopulator();

	private final TemplateDao templateDao;
	private final CategoryMappingDao categoryMappingDao;
	private final CategoryFieldDao categoryFieldDao;

	public CategoryDao(DataSource ds) {
		super(ds);
		this.templateDao = new TemplateDao(ds);
		this.categoryMappingDao = new CategoryMappingDao(ds);
		this.categoryFieldDao = new CategoryFieldDao(ds);
	}

	/**
	 * Runs the jodp script, tables and seed rows, when its last table is missing, so a new database
	 * is ready on the first start of either module.
	 */
	public void checkTables() {

		try {
			if(!DBUtils.tableExists(dataSource, "logotype_group_settings")){

				log.info("Creating jodp tables in datasource " + dataSource);
				new UpdateQuery(dataSource.getConnection(), true, StringUtils.readStreamAsString(CategoryDao.class.getResourceAsStream(SCRIPT))).executeUpdate();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Never null: an empty table gives an empty list, which the sort and list loops expect.
	 */
	public ArrayList<Category> getAll(boolean withTemplates, boolean withMappings, boolean withCategoryFields) throws SQLException {

		ArrayList<Category> categories = getList("SELECT * FROM categories ORDER BY categoryIndex", null, withTemplates, withMappings, withCategoryFields);

		return categories == null ? new ArrayList<Category>() : categories;
	}

	/**
	 * Null when no category is global.
	 */
	public ArrayList<Category> getGlobal(boolean withTemplates, boolean withMappings, boolean withCategoryFields) throws SQLException {

		return getList("SELECT * FROM categories WHERE global = 1 ORDER BY categoryIndex", null, withTemplates, withMappings, withCategoryFields);
	}

	/**
	 * The categories among the given IDs; null when none of them exists.
	 */
	public ArrayList<Category> get(ArrayList<Integer> categoryIDs, boolean withTemplates, boolean withMappings, boolean withCategoryFields) throws SQLException {

		StringBuilder marks = new StringBuilder("?");

		for(int i = 1; i < categoryIDs.size(); i++){
			marks.append(",?");
		}

		return getList("SELECT * FROM categories WHERE categoryID IN (" + marks + ") ORDER BY categoryIndex", categoryIDs, withTemplates, withMappings, withCategoryFields);
	}

	private ArrayList<Category> getList(String sql, ArrayList<Integer> ids, boolean withTemplates, boolean withMappings, boolean withCategoryFields) throws SQLException {

		ArrayListQuery<Category> query = new ArrayListQuery<Category>(dataSource.getConnection(), true, sql, populator);

		for(int i = 0; ids != null && i < ids.size(); i++){
			query.setInt(i + 1, ids.get(i));
		}

		ArrayList<Category> categories = query.executeQuery();

		if(categories != null){
			for(Category category : categories){
				setRelations(category, withTemplates, withMappings, withCategoryFields);
			}
		}

		return categories;
	}

	/**
	 * With relations, the category comes with its mappings and category fields, as its edit page
	 * shows them.
	 */
	public Category get(int categoryID, boolean withRelations) throws SQLException {

		ObjectQuery<Category> query = new ObjectQuery<Category>(dataSource.getConnection(), true, "SELECT * FROM categories WHERE categoryID = ?", populator);
		query.setInt(1, categoryID);

		Category category = query.executeQuery();

		if(category != null){
			setRelations(category, false, withRelations, withRelations);
		}

		return category;
	}

	private void setRelations(Category category, boolean withTemplates, boolean withMappings, boolean withCategoryFields) throws SQLException {

		if(withTemplates){
			category.setTemplates(templateDao.getByCategoryID(category.getCategoryID()));
		}

		if(withMappings){
			category.setMappings(categoryMappingDao.findByCategoryID(category.getCategoryID()));
		}

		if(withCategoryFields){
			category.setCategoryFields(categoryFieldDao.findByCategoryID(category.getCategoryID()));
		}
	}

	/**
	 * The new category is placed last: its index is one above the highest so far.
	 */
	public void add(Category category) throws SQLException {

		String sql = "INSERT INTO categories SELECT null, ?, ?, ?, COALESCE(MAX(categoryIndex), 0) + 1 FROM categories";

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, sql);
		query.setString(1, category.getName());
		query.setString(2, category.getDescription());
		query.setBoolean(3, category.isGlobal());
		category.setCategoryID(query.executeUpdate());
	}

	public void update(Category category) throws SQLException {

		String sql = "UPDATE categories SET name = ?, description = ?, global = ?, categoryIndex = ? WHERE categoryID = ?";

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, sql);
		query.setString(1, category.getName());
		query.setString(2, category.getDescription());
		query.setBoolean(3, category.isGlobal());
		query.setInt(4, category.getCategoryIndex());
		query.setInt(5, category.getCategoryID());
		query.executeUpdate();
	}

	public void delete(Category category) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM categories WHERE categoryID = ?");
		query.setInt(1, category.getCategoryID());
		query.executeUpdate();
	}
}
