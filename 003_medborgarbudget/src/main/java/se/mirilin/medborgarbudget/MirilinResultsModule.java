/*
 * Serves a page that lists the top capexes of one budget as XML, and adds a menu entry that links
 * to it. Both DAOs are built from the data source in init and rebuilt in update.
 * getVisibleMenuItems builds the link with the id of the first budget the budget DAO returns.
 * getMostCheckedCapexes, which defaultMethod also reaches, reads that id back from the URI and
 * loads the budget and its top capexes. It then places them under a root element built by
 * createDocumentElement.
 */
package se.mirilin.medborgarbudget;

import privilix.beans.Budget;
import privilix.beans.TopCapex;
import privilix.daos.factories.BudgetDAOFactory;
import privilix.daos.interfaces.BudgetDAO;
import privilix.daos.interfaces.CapexBindingsDAO;
import privilix.daos.mysql.MySQLCapexBindingsDAO;
import privilix.daos.mysql.factories.MySQLBudgetDAOFactory;
import privilix.interfaces.BudgetInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.Breadcrumb;
import se.norrotra.hierarchy.core.beans.SimpleForegroundModuleResponse;
import se.norrotra.hierarchy.core.beans.SimpleMenuItemDescriptor;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.enums.MenuItemType;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleResponse;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.modules.AnnotatedForegroundModule;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.hierarchy.modules.XSLVariable;
import se.norrotra.standardutils.collections.CollectionUtils;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.xml.XMLUtils;
import se.norrotra.webutils.http.RequestUtils;
import se.norrotra.webutils.http.URIParser;

public class MirilinResultsModule extends AnnotatedForegroundModule {

	/**
	 * Set in init and replaced in update; budget lookups for both the menu and the page go through
	 * it.
	 */
	private BudgetDAO budgetDAO;
	/**
	 * Built directly over the same data source as budgetDAO, so both read from the same database.
	 */
	private CapexBindingsDAO capexBindingsDAO;
	
	/**
	 * Default text used as both the name and the description of the generated menu item.
	 */
	@XSLVariable
	protected String topCapexes = "Top capexes";
	
	@Override
	public void init(ForegroundModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {

		super.init(moduleDescriptor, sectionInterface, dataSource);
		// Must come after super.init, because sectionInterface is read here to reach the user
		// handler that the factory needs.
		this.budgetDAO= BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
		this.capexBindingsDAO= new MySQLCapexBindingsDAO(dataSource);
	}
	
	@Override
	public void update(ForegroundModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {
		
		super.update(moduleDescriptor, dataSource);
		// Rebuilding both DAOs from the new data source stops them from going on with the one
		// given at init.
		this.budgetDAO= BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
		this.capexBindingsDAO= new MySQLCapexBindingsDAO(dataSource);
	}
	
	public List<? extends MenuItemDescriptor> getVisibleMenuItems() {
		List<SimpleMenuItemDescriptor> menuItems = new ArrayList<SimpleMenuItemDescriptor>();
		List<? extends BudgetInterface> budgets=null;
		SimpleMenuItemDescriptor menuItemDescriptor ;
		// A failed lookup is only logged, so building the menu never throws SQLException, and
		// budgets is left null for the emptiness check below.
		try {budgets=budgetDAO.getBudgets();
		} catch (SQLException e) {log.error("Unable to get budgets", e);}
		
			if (!CollectionUtils.isEmpty(budgets)){
				//Add top capexes menu
				menuItemDescriptor = new SimpleMenuItemDescriptor();
				menuItemDescriptor.setName(topCapexes);
				// The link points at the first budget in the list; for example, a first id of 7
				// gives a URL ending in /topcapexes/7, which getMostCheckedCapexes reads back as
				// the budget id.
				menuItemDescriptor.setUrl(getFullAlias()+"/topcapexes/"+budgets.get(0).getId());
				menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
				// The suffix keeps this item's ID apart from other IDs built on the same module
				// ID.
				menuItemDescriptor.setUniqueID(moduleDescriptor.getModuleID().toString()+"/topcapexes");
				menuItemDescriptor.setDescription(topCapexes);
				menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
				//All generated menuitems use the same access as the ordinary list
				menuItemDescriptor.setAccess(moduleDescriptor);
				
				menuItems.add(menuItemDescriptor);
			}
			
		return menuItems;
	}
	
	
	
	@WebPublic(alias = "topcapexes")
	public SimpleForegroundModuleResponse getMostCheckedCapexes(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
		if (req.getMethod().equalsIgnoreCase("get")){//Get
			// The size check guards get(2), and isInt keeps the Integer conversion on the next
			// line from failing on text such as "abc".
			if (uriParser.size() > 2 && NumberUtils.isInt(uriParser.get(2))){
				Budget budget = budgetDAO.getBudget(new Integer(uriParser.get(2)));
				if (budget != null){
					List<TopCapex> topCapexes = capexBindingsDAO.getTopCapexes(budget);
					Document doc = XMLUtils.createDomDocument();
					Element documentElement = createDocumentElement(doc, user, req, uriParser);
					Element topCapexesElement = doc.createElement("topCapexes");
					// Each TopCapex writes its own element, and the elements are appended in the
					// order the DAO returned them.
					for (TopCapex topCapex:topCapexes){
						topCapexesElement.appendChild(topCapex.toXML(doc));
					}
					documentElement.appendChild(topCapexesElement);
					doc.appendChild(documentElement);
					// The page is returned with an empty breadcrumb trail.
					return new SimpleForegroundModuleResponse(doc,new Breadcrumb[0]);
				}
			}
		}
		// Reached for non-GET requests, a missing or non-numeric budget id or an unknown budget.
		return null;
	}
	
	/**
	 * Delegates, so the default entry point follows the same GET and budget-id rules, including
	 * the null result when they fail.
	 */
	public ForegroundModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
		return getMostCheckedCapexes(req, res, user, uriParser);
	}
	
	/**
	 * Builds the root element shared by pages: the user's XML only when a user is present, then
	 * request parameters, request info and the module descriptor. The caller adds the page content
	 * and attaches the root to the document.
	 */
	protected Element createDocumentElement(Document doc, User user, HttpServletRequest req, URIParser uriParser) {
		Element documentElement = doc.createElement("document");
		if (user != null) {
			documentElement.appendChild(user.toXML(doc));
		}
		documentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		documentElement.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		documentElement.appendChild(moduleDescriptor.toXML(doc));		
		return documentElement;
	}
	
}
