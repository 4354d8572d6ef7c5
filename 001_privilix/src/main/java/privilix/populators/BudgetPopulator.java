/*
 * Turns a numeric string into a Budget by loading it through the MySQL budget DAO factory. The
 * stored data source and user handler go to the factory on each lookup. validateFormat accepts
 * only integer strings. getValue wraps SQL, I/O, reflection and number-format failures in
 * RuntimeException.
 */
package privilix.populators;

import privilix.beans.Budget;
import privilix.daos.factories.BudgetDAOFactory;
import privilix.daos.mysql.factories.MySQLBudgetDAOFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.populators.TypePopulator;

/**
 * Populator for populating budget id:s into Budget beans
 *
 */
public class BudgetPopulator implements TypePopulator<Budget>{
	
	private final DataSource dataSource;
	private final UserHandler userHandler;
	
	public BudgetPopulator(DataSource dataSource, UserHandler userHandler) {
		this.dataSource = dataSource;
		this.userHandler = userHandler;
	}

	@Override
	public List<Budget> getList(int size) {
		// The size hint is ignored and an empty list is returned.
		return new ArrayList<Budget>();
	}

	@Override
	public String getPopulatorID() {
		return null;
	}

	@Override
	public Class<? extends Budget> getType() {
		return Budget.class;
	}

	@Override
	public Budget getValue(String value) {
		try {
			// The factory is asked for its instance on every call, and value must parse as an
			// Integer; for example "42" looks up budget 42, while "4x" ends in a RuntimeException
			// wrapping NumberFormatException.
			return BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, userHandler).getBudgetDAO().getBudget(new Integer(value));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public boolean validateFormat(String value) {
		return NumberUtils.isInt(value);
	}

}
