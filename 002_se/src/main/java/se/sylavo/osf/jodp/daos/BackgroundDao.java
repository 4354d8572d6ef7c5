/*
 * Reads and writes rows of the backgrounds table, turning each row into a Background through one
 * shared populator. Every read builds its column list with getColumns, so the two image columns
 * are either selected or replaced by null aliases. Each method gets its own connection from the
 * data source and runs one statement on it.
 */
package se.sylavo.osf.jodp.daos;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.utils.dao.ArrayListQuery;
import se.norrotra.utils.dao.ObjectQuery;
import se.norrotra.utils.dao.UpdateQuery;
import se.sylavo.osf.jodp.beans.Background;
import se.sylavo.osf.jodp.populators.BackgroundPopulator;

/**
 * @table backgrounds
 * The image and its thumbnail are read only when asked for. The filename is unique, as images are
 * looked up by it.
 */
public class BackgroundDao extends BaseDAO {

	/**
	 * Static and stateless, so all instances share one populator.
	 */
	private static BackgroundPopulator populator = new BackgroundPopulator();

	public BackgroundDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Example: getColumns(false, true) gives "backgroundID, name, filename, null AS orgImage,
	 * thumbImage". The aliases keep the same five column names in the result whichever flags are
	 * given, so one populator serves every query.
	 */
	private static String getColumns(boolean withOrgImage, boolean withThumb) {

		return "backgroundID, name, filename, " + (withOrgImage ? "orgImage" : "null AS orgImage") + ", " + (withThumb ? "thumbImage" : "null AS thumbImage");
	}

	/**
	 * Ordered by name. Never null: an empty table gives an empty list, which the template form loops
	 * over.
	 */
	public ArrayList<Background> getAll(boolean withOrgImage, boolean withThumb) throws SQLException {

		ArrayList<Background> backgrounds = new ArrayListQuery<Background>(dataSource.getConnection(), true, "SELECT " + getColumns(withOrgImage, withThumb) + " FROM backgrounds ORDER BY name", populator).executeQuery();

		return backgrounds == null ? new ArrayList<Background>() : backgrounds;
	}

	public Background get(Integer backgroundID, boolean withOrgImage, boolean withThumb) throws SQLException {

		// The flags choose the image columns as in getColumns; the row is matched on the primary
		// key.
		ObjectQuery<Background> query = new ObjectQuery<Background>(dataSource.getConnection(), true, "SELECT " + getColumns(withOrgImage, withThumb) + " FROM backgrounds WHERE backgroundID = ?", populator);
		query.setInt(1, backgroundID);

		return query.executeQuery();
	}

	public Background getByFilename(String filename, boolean withOrgImage, boolean withThumb) throws SQLException {

		// Takes the same flags as get, but matches on filename instead of the ID.
		ObjectQuery<Background> query = new ObjectQuery<Background>(dataSource.getConnection(), true, "SELECT " + getColumns(withOrgImage, withThumb) + " FROM backgrounds WHERE filename = ?", populator);
		query.setString(1, filename);

		return query.executeQuery();
	}

	public void add(Background background) throws SQLException {

		// With no column list, the insert depends on the table's column order: the ID as null for
		// the database to assign, then name, filename, image and thumbnail.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "INSERT INTO backgrounds VALUES (null,?,?,?,?)");
		query.setString(1, background.getName());
		query.setString(2, background.getFilename());
		query.setBlob(3, background.getOrgImage());
		query.setBlob(4, background.getThumbImage());
		// The value executeUpdate returns is stored as the new backgroundID, so the caller's bean
		// carries its ID after add.
		background.setBackgroundID(query.executeUpdate());
	}

	/**
	 * Only the name: the update form carries no image.
	 */
	public void update(Background background) throws SQLException {

		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "UPDATE backgrounds SET name = ? WHERE backgroundID = ?");
		query.setString(1, background.getName());
		query.setInt(2, background.getBackgroundID());
		query.executeUpdate();
	}

	public void delete(Background background) throws SQLException {

		// Only the ID of the bean is read; its other fields are ignored.
		UpdateQuery query = new UpdateQuery(dataSource.getConnection(), true, "DELETE FROM backgrounds WHERE backgroundID = ?");
		query.setInt(1, background.getBackgroundID());
		query.executeUpdate();
	}
}
