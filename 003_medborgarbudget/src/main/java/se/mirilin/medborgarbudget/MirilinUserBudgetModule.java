/*
 * Builds the menu for the inherited budget module. An entry for creating a user budget is added
 * only when the budget list is not empty. Entries for all budgets and for the most commented
 * budgets are always added after it. The budgets come from the inherited budgetDAO, and the labels
 * come from inherited text fields.
 */
package se.mirilin.medborgarbudget;

import privilix.UserBudgetModule;
import privilix.interfaces.BudgetInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.norrotra.hierarchy.core.beans.SimpleAccessInterface;
import se.norrotra.hierarchy.core.beans.SimpleMenuItemDescriptor;
import se.norrotra.hierarchy.core.enums.MenuItemType;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.standardutils.collections.CollectionUtils;

public class MirilinUserBudgetModule extends UserBudgetModule{

	
	public List<? extends MenuItemDescriptor> getVisibleMenuItems() {
		List<SimpleMenuItemDescriptor> menuItems = new ArrayList<SimpleMenuItemDescriptor>();
		List<? extends BudgetInterface> budgets=null;
		SimpleMenuItemDescriptor menuItemDescriptor ;
		// A failed lookup is only logged, so the two unconditional entries below are still
		// returned.
		try {budgets=budgetDAO.getBudgets();
		} catch (SQLException e) {log.error("Unable to get budgets", e);}
		
			if (!CollectionUtils.isEmpty(budgets)){
				//Add create budget menu  
				menuItemDescriptor = new SimpleMenuItemDescriptor();
				menuItemDescriptor.setName(createUserBudget);
				// Uses the first budget's id; for example, a first id of 3 gives a URL ending in
				// /addbudget/3.
				menuItemDescriptor.setUrl(getFullAlias()+"/addbudget/"+budgets.get(0).getId());
				menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
				menuItemDescriptor.setUniqueID(moduleDescriptor.getModuleID().toString()+"/addbudget");
				menuItemDescriptor.setDescription(createUserBudget);
				menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
				// Unlike the other two entries, this one gets its own fixed access settings rather
				// than the module descriptor's.
				menuItemDescriptor.setAccess(new SimpleAccessInterface(true, false, true));
				menuItems.add(menuItemDescriptor);
			}
			
			// Added whatever the lookup returned, and links to the module's bare alias.
			menuItemDescriptor = new SimpleMenuItemDescriptor();
			menuItemDescriptor.setName(allBudgets);
			menuItemDescriptor.setUrl(getFullAlias());
			menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
			// The "/page" suffix only keeps this ID apart from the module's other item IDs; the
			// URL itself has no suffix.
			menuItemDescriptor.setUniqueID(moduleDescriptor.getModuleID().toString()+"/page");
			menuItemDescriptor.setDescription(allBudgets);
			menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
			menuItemDescriptor.setAccess(moduleDescriptor);
			menuItems.add(menuItemDescriptor);
			
			menuItemDescriptor = new SimpleMenuItemDescriptor();
			menuItemDescriptor.setName(mostCommentedBudgets);
			menuItemDescriptor.setUrl(getFullAlias()+"/mostcommentedbudgets");
			menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
			menuItemDescriptor.setUniqueID(moduleDescriptor.getModuleID().toString()+"/mostcommentedbudgets");
			menuItemDescriptor.setDescription(mostCommentedBudgets);
			menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
			menuItemDescriptor.setAccess(moduleDescriptor);
			menuItems.add(menuItemDescriptor);
			
		return menuItems;
	}


	
	
}
