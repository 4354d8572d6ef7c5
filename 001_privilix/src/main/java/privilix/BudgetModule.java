/*
 * Serves web pages for listing, viewing, creating, editing and deleting budgets kept through a
 * BudgetDAO, and for choosing which user groups are marked isolated. Each handler builds a DOM
 * tree under a "document" element, holding the user, the request parameters, request info and the
 * module descriptor, adds its own payload, and returns it in a SimpleForegroundModuleResponse.
 * Both init and update rebuild the DAO and the request populator, so every handler relies on one
 * of them having run first. The add, update, delete and isolate handlers need a logged-in user,
 * and they answer a successful POST with a redirect and a null response. A failed validation shows
 * the form again with the errors attached.
 */
package privilix;

import privilix.beans.Budget;
import privilix.daos.factories.BudgetDAOFactory;
import privilix.daos.interfaces.BudgetDAO;
import privilix.daos.mysql.factories.MySQLBudgetDAOFactory;
import privilix.interfaces.BudgetInterface;
import privilix.populators.BudgetRequestPopulator;
import privilix.populators.TaxbaseTypePopulator;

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
import se.norrotra.hierarchy.core.exceptions.AccessDeniedException;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.populators.UserTypePopulator;
import se.norrotra.hierarchy.modules.AnnotatedForegroundModule;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.hierarchy.modules.XSLVariable;
import se.norrotra.standardutils.collections.CollectionUtils;
import se.norrotra.standardutils.validation.ValidationError;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.standardutils.xml.XMLUtils;
import se.norrotra.webutils.http.RequestUtils;
import se.norrotra.webutils.http.URIParser;

public class BudgetModule extends AnnotatedForegroundModule{
	
	/**
	 * Menu label for the budget list entry built in getVisibleMenuItems; the other two fields
	 * below label the create and isolation entries.
	 */
	@XSLVariable
	protected String allBudgets = "Official Budgets";
	
	@XSLVariable
	protected String createBudget = "Create Official Budget";

	@XSLVariable
	protected String isolation = "Isolate groups";
	
	/**
	 * Turns request parameters into Budget fields, using the taxbase and user type populators for
	 * those typed values; it throws ValidationException on bad input.
	 */
	private BudgetRequestPopulator populator;
	private BudgetDAO budgetDAO;

	@Override
	public void init(ForegroundModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {
		
		// Runs first because it sets sectionInterface, which the next two lines read to get the
		// user handler.
		super.init(moduleDescriptor, sectionInterface, dataSource);
		
		budgetDAO = BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
		
		populator = new BudgetRequestPopulator(Budget.class, new TaxbaseTypePopulator(), new UserTypePopulator(this.sectionInterface.getSystemInterface().getUserHandler(), true));
		
	}
	
	@Override
	public void update(ForegroundModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {
		
		// The descriptor or data source may have changed, so the DAO and populator are rebuilt
		// here in the same way as in init.
		super.update(moduleDescriptor, dataSource);
		
		budgetDAO = BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
		
		populator = new BudgetRequestPopulator(Budget.class, new TaxbaseTypePopulator(), new UserTypePopulator(sectionInterface.getSystemInterface().getUserHandler(), true));
	}

	@Override
	public SimpleForegroundModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{

		// A request without a method name shows the full budget list.
		return allbudgets(req, res, user, uriParser);
		
	}

	@WebPublic
	public SimpleForegroundModuleResponse allbudgets(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{
		
		// Each budget's own toXML output goes into an "allbudgets" element below, in the order the
		// DAO returns them.
		List<? extends BudgetInterface> budgets = budgetDAO.getBudgets();
		
		Document doc = XMLUtils.createDomDocument();
		
		Element documentElement = doc.createElement("document");
		
		if(user != null){
			
			documentElement.appendChild(user.toXML(doc));
		}
		
		documentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		documentElement.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		documentElement.appendChild(moduleDescriptor.toXML(doc));		
		
		Element budgetsElement = doc.createElement("allbudgets");
				
		for(BudgetInterface budget : budgets){
			
			budgetsElement.appendChild(budget.toXML(doc));
		}
				
		documentElement.appendChild(budgetsElement);
		
		doc.appendChild(documentElement);
		
		return new SimpleForegroundModuleResponse(doc, new Breadcrumb[0]);
	}
	
	@WebPublic
	public SimpleForegroundModuleResponse viewbudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{
		
		// The budget id comes from index 2 of the parsed URI, which the size check guarantees. A
		// non-numeric value makes the Integer constructor throw NumberFormatException. Any request
		// that isn't a GET, or a URI without that element, gets null.
		if(req.getMethod().equalsIgnoreCase("get") && uriParser.size() > 2){
			
			BudgetInterface budget = budgetDAO.getBudget(new Integer(uriParser.get(2)));
			
			Document doc = XMLUtils.createDomDocument();
			
			Element documentElement = doc.createElement("document");
			
			if(user != null){
				
				documentElement.appendChild(user.toXML(doc));
			}
			
			documentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			documentElement.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
			documentElement.appendChild(moduleDescriptor.toXML(doc));
			
			// An unknown id still renders the page, just without a budget element.
			if(budget != null){
				
				Element budgetElement = budget.toXML(doc);
				// Marks the budget so the view can render it read-only, unlike the editable
				// element produced by updatebudget.
				budgetElement.setAttribute("readonly", "true");
				
				documentElement.appendChild(budgetElement);
			}
			
			doc.appendChild(documentElement);
			
			return new SimpleForegroundModuleResponse(doc, new Breadcrumb[0]);
		}
		
		return null;
	}

	@WebPublic
	public SimpleForegroundModuleResponse addbudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{
		
		if(user == null){
			
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}
		
		// Stays null unless a POST failed validation; it is then attached to the form below so the
		// errors are shown.
		ValidationException validationException = null;
		
		if(req.getMethod().equalsIgnoreCase("post")){

			try{
				List<ValidationError> validationErrors = new ArrayList<ValidationError>();
				
				Budget budget = null;
				
				// Populate errors are gathered into a list and rethrown as a single
				// ValidationException, so the outer catch is the only place that records a
				// failure.
				try {
					
					budget = populator.populate(req);
					
				} catch (ValidationException e) {
					
					validationErrors.addAll(e.getErrors());
				}
				
				if(!validationErrors.isEmpty()){

					throw new ValidationException(validationErrors);
					
				}

				// Reached only when populate succeeded, so budget is non-null here.
				budgetDAO.add(budget);

				// Redirect-after-post: the browser goes to the list, and null tells the framework
				// the response is already handled.
				res.sendRedirect(this.getURI(req) + "/allbudgets");
				
				return null;
				
			} catch (ValidationException e) {

				validationException = e;
				
			}
		}
		
		// GET requests and failed POSTs both render a new Budget as the form model. Values the
		// user typed are still present through the request parameters appended below.
		BudgetInterface budget = new Budget(null, user);
		
		Document doc = XMLUtils.createDomDocument();
		
		Element documentElement = doc.createElement("document");
		
		if(user != null){
			
			documentElement.appendChild(user.toXML(doc));
		}
		
		documentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		documentElement.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		documentElement.appendChild(moduleDescriptor.toXML(doc));
		
		Element budgetElement = budget.toXML(doc);
		
		if(validationException != null){
			
			budgetElement.appendChild(validationException.toXML(doc));
		}

		documentElement.appendChild(budgetElement);
		
		doc.appendChild(documentElement);
		
		return new SimpleForegroundModuleResponse(doc, new Breadcrumb[0]);
	}
	
	@WebPublic
	public SimpleForegroundModuleResponse updatebudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{
		
		if(user == null){
			
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}
		
		ValidationException validationException = null;
		
		if(req.getMethod().equalsIgnoreCase("post")){

			try{
				
				List<ValidationError> validationErrors = new ArrayList<ValidationError>();
				
				// On POST, the id comes from the "budget" form parameter rather than from the URI,
				// and the stored budget is loaded so the populator can overwrite its fields in
				// place.
				Budget budget = budgetDAO.getBudget (Integer.parseInt(req.getParameter("budget")));
				
				if(budget != null){
					
					try {
						
						populator.populate(budget, req);
						
					} catch (ValidationException e) {
						
						validationErrors.addAll(e.getErrors());
						
					}
					
					if(!validationErrors.isEmpty()){

						throw new ValidationException(validationErrors);
					}

					// Saved only when the populator raised no errors.
					budgetDAO.update(budget);
					
					res.sendRedirect(this.getURI(req) + "/allbudgets");
					
				}
				// Null is returned after the redirect and also when no budget matches the posted
				// id.
				return null;
				
			} catch (ValidationException e) {

				validationException = e;
				
			}
		}
		// GET requests and failed POSTs render the edit form for the id at URI index 2, adding the
		// validation errors to the budget element when there are any.
		if(uriParser.size() > 2){
			
			BudgetInterface budget = budgetDAO.getBudget(new Integer(uriParser.get(2)));
			
			Document doc = XMLUtils.createDomDocument();
			
			Element documentElement = createDocumentElement(doc, user, req, uriParser);
			
			if(budget != null){
				
				Element budgetElement = budget.toXML(doc);

				if(validationException != null){
					
					budgetElement.appendChild(validationException.toXML(doc));
					
				}

				documentElement.appendChild(budgetElement);
			}
			
			doc.appendChild(documentElement);
			
			return new SimpleForegroundModuleResponse(doc, new Breadcrumb[0]);
		}
		
		return null;
	}

	@WebPublic
	public SimpleForegroundModuleResponse deletebudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

		if(user == null){
			
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}
		// Deletes only on a POST with an id at URI index 2; every other case returns null without
		// output.
		if(uriParser.size() > 2 && req.getMethod().equalsIgnoreCase("post")){
			
			budgetDAO.deleteBudget(new Integer (uriParser.get(2)));
			res.sendRedirect(this.getURI(req) + "/allbudgets");
			
		}
		return null;
	}
	
	@WebPublic(alias = "isolate")
	public SimpleForegroundModuleResponse updateIsolation(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
		
		if(user == null){
			
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}
		
		ValidationException validationException = null;
		
		if(req.getMethod().equalsIgnoreCase("post")){
			
			// Holds every checked "isolate" value; the result is null when none were sent.
			String[] isolateParams = req.getParameterValues("isolate");
			
			try{
				
				List<Integer> isolations = new ArrayList<Integer>();
				
				// When no boxes are checked, the empty list is passed to setIsolatedGroups.
				if (isolateParams != null) {
					
					try {
						
						// A single non-numeric value aborts the whole update. Its message becomes
						// a validation error and nothing is saved.
						for (String param : isolateParams) {
							
							isolations.add(Integer.parseInt(param));
						}
						
					} catch (NumberFormatException e) {
						
						throw new ValidationException(new ValidationError[]{new ValidationError(e.getMessage())});
					}
				}
				
				budgetDAO.setIsolatedGroups(isolations);
				
				// Redirects to this handler's alias, so the browser reloads the isolation form
				// with the saved state.
				res.sendRedirect(this.getURI(req) + "/isolate");

				return null;
				
			} catch (ValidationException e) {
				
				validationException = e;
			}
		}
			
		// Lists every group and marks each one whose id the DAO reports as isolated. For example,
		// with groups 1, 2 and 3 and isolated ids [2], only group 2's "isolation" element gets an
		// "isolated" child. Unlike the budget pages, this document carries no user element.
		List<Group> groups = systemInterface.getUserHandler().getGroups(false);
		
		List<Integer> isolatedGroups = budgetDAO.getIsolatedGroups();
		
		Document doc = XMLUtils.createDomDocument();
		
		Element documentElement = doc.createElement("document");
		
		documentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		documentElement.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		documentElement.appendChild(moduleDescriptor.toXML(doc));
		
		Element isolationsElement = doc.createElement("isolations");
		
		// With no groups the "isolations" element stays empty, apart from any validation errors.
		if (!CollectionUtils.isEmpty(groups)) {
			
			for (Group group : groups) {

				Element isolationElement = doc.createElement("isolation");
				isolationElement.appendChild(group.toXML(doc));
				
				if (isolatedGroups.contains(group.getGroupID())) {
					
					isolationElement.appendChild(doc.createElement("isolated"));
				}
				
				isolationsElement.appendChild(isolationElement);
			}
		}
		
		if (validationException != null) {
			
			isolationsElement.appendChild(validationException.toXML(doc));
		}
		
		documentElement.appendChild(isolationsElement);
		
		doc.appendChild(documentElement);
		
		return new SimpleForegroundModuleResponse(doc, new Breadcrumb[0]);
	}

	@Override
	public List<? extends MenuItemDescriptor> getAllMenuItems() {

		// Every menu item is visible, so both lists are the same.
		return this.getVisibleMenuItems();
	}

	@Override
	public List<? extends MenuItemDescriptor> getVisibleMenuItems() {
		
		// Builds three entries, for the list, the create form and the isolation form. Each gets a
		// unique id made of the module id plus the method path, and takes its access rules from
		// the module descriptor.
		List<SimpleMenuItemDescriptor> menuItems = new ArrayList<SimpleMenuItemDescriptor>();
		
		SimpleMenuItemDescriptor menuItemDescriptor = new SimpleMenuItemDescriptor();
		
		menuItemDescriptor.setName(allBudgets);
		menuItemDescriptor.setUrl(this.getFullAlias() + "/allbudgets/");
		menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
		menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/allbudgets");
		menuItemDescriptor.setDescription(this.moduleDescriptor.getDescription());
		menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
		menuItemDescriptor.setAccess(this.moduleDescriptor);
		
		menuItems.add(menuItemDescriptor);
		
		menuItemDescriptor = new SimpleMenuItemDescriptor();
		
		menuItemDescriptor.setName(createBudget);
		menuItemDescriptor.setUrl(this.getFullAlias() + "/addbudget/");
		menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
		menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/addbudget");
		menuItemDescriptor.setDescription(this.moduleDescriptor.getDescription());
		menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
		menuItemDescriptor.setAccess(this.moduleDescriptor);
		
		menuItems.add(menuItemDescriptor);
		
		menuItemDescriptor = new SimpleMenuItemDescriptor();
		
		menuItemDescriptor.setName(isolation);
		menuItemDescriptor.setUrl(this.getFullAlias() + "/isolate/");
		menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
		menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/isolate");
		menuItemDescriptor.setDescription(this.moduleDescriptor.getDescription());
		menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
		menuItemDescriptor.setAccess(this.moduleDescriptor);
		
		menuItems.add(menuItemDescriptor);
		
		return menuItems;
	}
	
	/**
	 * Builds the same document header that allbudgets, viewbudget and addbudget assemble inline;
	 * updatebudget is the only caller.
	 */
	private Element createDocumentElement(Document doc, User user, HttpServletRequest req, URIParser uriParser) {
		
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
