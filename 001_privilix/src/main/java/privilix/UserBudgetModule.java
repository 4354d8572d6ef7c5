/*
 * A web module for the budgets held by users, with pages to list, view, create, edit and delete
 * them and to post comments on them. init and update build three MySQL-backed DAOs and a request
 * populator. Each @WebPublic method reads URI segments (index 2 is an ID or page number, index 3
 * an optional sort), queries the DAOs and builds a DOM under the root from createDocumentElement,
 * then returns a response or redirects and returns null. When useGroupIsolation is on, list and
 * lookup calls also pass the user ID list from getAllies to the DAO.
 */
package privilix;

import privilix.beans.Budget;
import privilix.beans.Comment;
import privilix.beans.UserBudget;
import privilix.daos.factories.BudgetDAOFactory;
import privilix.daos.factories.CommentDAOFactory;
import privilix.daos.factories.UserBudgetDAOFactory;
import privilix.daos.interfaces.BudgetDAO;
import privilix.daos.interfaces.CommentDAO;
import privilix.daos.interfaces.UserBudgetDAO;
import privilix.daos.mysql.factories.MySQLBudgetDAOFactory;
import privilix.daos.mysql.factories.MySQLCommentDAOFactory;
import privilix.daos.mysql.factories.MySQLUserBudgetDAOFactory;
import privilix.enums.UserBudgetSort;
import privilix.interfaces.BudgetInterface;
import privilix.populators.BudgetPopulator;
import privilix.populators.UserBudgetRequestPopulator;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.Breadcrumb;
import se.norrotra.hierarchy.core.beans.SettingDescriptor;
import se.norrotra.hierarchy.core.beans.SimpleForegroundModuleResponse;
import se.norrotra.hierarchy.core.beans.SimpleMenuItemDescriptor;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.enums.MenuItemType;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.exceptions.AccessDeniedException;
import se.norrotra.hierarchy.core.exceptions.URINotFoundException;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.populators.UserTypePopulator;
import se.norrotra.hierarchy.modules.AnnotatedForegroundModule;
import se.norrotra.hierarchy.modules.ModuleSetting;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.hierarchy.modules.XSLVariable;
import se.norrotra.standardutils.collections.CollectionUtils;
import se.norrotra.standardutils.numbers.NumberUtils;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.validation.StringIntegerValidator;
import se.norrotra.standardutils.validation.ValidationError;
import se.norrotra.standardutils.validation.ValidationErrorType;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.standardutils.xml.XMLUtils;
import se.norrotra.webutils.http.RequestUtils;
import se.norrotra.webutils.http.URIParser;

public class UserBudgetModule extends AnnotatedForegroundModule {
	
	protected final static ArrayList<SettingDescriptor> SETTINGDESCRIPTORS = new ArrayList<SettingDescriptor>();
	
	static {
		
		// The validator's first argument is the lowest value it accepts, so comment length and
		// page size must be at least 1.
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("maxCommentLength", "Max comment length", "The maximum numbers of characters allowed in comments", true, "1000", new StringIntegerValidator(1, null)));
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("budgetsPerPage", "Budgets per page", "The maximum numbers of user budgets per page when listing all budgets", true, "1", new StringIntegerValidator(1, null)));
		// The lowest accepted value here is -1, which the code treats as "no limit" because every
		// limit check first tests budgetsPerUserLimit > -1. For example, with a limit of 3, a user
		// who already owns 3 budgets is told the limit is reached.
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("budgetsPerUserLimit", "Max budgets per user", "The maximum numbers of user budgets per user", true, "-1", new StringIntegerValidator(-1, null)));
		// Picked up as the useGroupIsolation field. When on, the listing, viewing and commenting
		// lookups pass the getAllies result to the DAO.
		SETTINGDESCRIPTORS.add(SettingDescriptor.createCheckboxSetting("useGroupIsolation", "Isolate groups", "Isolate groups", true));

	}
	
    /**
     * Text values exposed to the XSL; the menu code below also uses several of them as item names
     * and descriptions.
     */
    @XSLVariable
    protected String mostCommentedBudgets = "Most commented budgets";

    @XSLVariable
    protected String allBudgets = "All budgets";
    
    @XSLVariable
    protected String myBudgets = "My budgets";
    
    @XSLVariable
    protected String othersBudgets = "Others budgets";
    
    @XSLVariable
    protected String createUserBudget = "Create budget";
    
    @XSLVariable
    protected String updateCommentBreadcrumbText = "Edit comment";
    
    @XSLVariable
    protected String pageBreadcrumbText = "Page ";

	/**
	 * Compared against message.length() in addcomment and updatecomment; a message longer than
	 * this is rejected with TooLongComment.
	 */
	@ModuleSetting
	protected Integer maxCommentLength = 1000;
    
	@ModuleSetting
	protected Integer budgetsPerUserLimit = -1;
	
	/**
	 * Page size for showpage. It sets both the row offset and the row count, and it is the divisor
	 * in the last-page test.
	 */
	@ModuleSetting
	protected Integer budgetsPerPage = 1;
	
	@ModuleSetting
	protected Boolean useGroupIsolation = true;
	
    protected Boolean allowMembershipInMultipleIsolatedGroups = false;
	
	/**
	 * Builds a new UserBudget from request parameters in addbudget, or fills an existing one in
	 * updatebudget. It reports bad input by throwing ValidationException.
	 */
	protected UserBudgetRequestPopulator populator;
    
    protected UserBudgetDAO userBudgetDAO;
    
    protected BudgetDAO budgetDAO;
    
    protected CommentDAO commentDAO;

    /**
     * Runs after super.init and reads this.sectionInterface to get the user handler that the DAO
     * factories and populators receive.
     */
    @Override
    public void init(ForegroundModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {

        super.init(moduleDescriptor, sectionInterface, dataSource);

        this.userBudgetDAO = UserBudgetDAOFactory.getInstance(MySQLUserBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getUserBudgetDAO();
        this.budgetDAO = BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
        this.commentDAO = CommentDAOFactory.getInstance(MySQLCommentDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getCommentDAO();

		this.populator = new UserBudgetRequestPopulator(UserBudget.class, dataSource, new BudgetPopulator(dataSource, this.sectionInterface.getSystemInterface().getUserHandler()), new UserTypePopulator(this.sectionInterface.getSystemInterface().getUserHandler(), true));
    }


    /**
     * Rebuilds every DAO and the populator against the new data source, so that later requests
     * stop using the objects built in init.
     */
    @Override
    public void update(ForegroundModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {

        super.update(moduleDescriptor, dataSource);

        this.userBudgetDAO = UserBudgetDAOFactory.getInstance(MySQLUserBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getUserBudgetDAO();
        this.budgetDAO = BudgetDAOFactory.getInstance(MySQLBudgetDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getBudgetDAO();
        this.commentDAO = CommentDAOFactory.getInstance(MySQLCommentDAOFactory.class, dataSource, this.sectionInterface.getSystemInterface().getUserHandler()).getCommentDAO();
        
		this.populator = new UserBudgetRequestPopulator(UserBudget.class, dataSource, new BudgetPopulator(dataSource, this.sectionInterface.getSystemInterface().getUserHandler()), new UserTypePopulator(this.sectionInterface.getSystemInterface().getUserHandler(), true));

    }

    /**
     * The bare module URI shows the first page, since showpage falls back to page 1 when no page
     * segment is present.
     */
    @Override
    public SimpleForegroundModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
        return page(req, res, user, uriParser);
    }
    
    /**
     * Always sorts by comment count; a page number at index 2 is still honoured by showpage.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse mostcommentedbudgets(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
    	return this.showpage(req, res, user, uriParser, UserBudgetSort.sort_by_comment_count);
    }
    
    /**
     * Sort is chosen by comparing index 3 with each enum constant's toString. A missing or unknown
     * value keeps sort_by_name, e.g. a fourth segment of "sort_by_comment_count" selects that
     * constant.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse page(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException, IOException, DOMException, SQLException {
 
    	UserBudgetSort sort = UserBudgetSort.sort_by_name;
		if (uriParser.size() > 3) {
			String requestedSort = uriParser.get(3);
			for (UserBudgetSort value : UserBudgetSort.values()) {
				if (value.toString().equals(requestedSort)) {
					sort = value;
				}
			}
		}
    	
    	return this.showpage(req, res, user, uriParser, sort);
    }
    
    /**
     * Renders one page of budgets with paging metadata for the XSL. A size of 3 or 4 reads the
     * page number; a size below 3 means page 1; a size above 4 is rejected as not found.
     */
    public SimpleForegroundModuleResponse showpage(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser, UserBudgetSort sort) throws URINotFoundException, IOException, DOMException, SQLException {
    	Integer page;
    	// Page number at index 2, optional sort at index 3
    	if (uriParser.size() == 3 || uriParser.size() == 4) {
    		// A non-numeric segment gives null and a value below 1 is clamped, so /page/abc and
    		// /page/0 both show page 1.
    		page = NumberUtils.toInt(uriParser.get(2));
    		if (page == null || page < 1) {
    			page = 1;
    		}
    	} else {
    		if (uriParser.size() > 4) {
        		throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        	}
    		page = 1;
    	}
		
    	List<UserBudget> budgets=null;
    	int budgetCount = 0;
    	if (useGroupIsolation) {
	    	List<Integer> allies = getAllies(user);
	    	// Offset is budgetsPerPage * (page - 1). For example, 10 per page on page 3 skips 20
	    	// rows and fetches up to 10.
	    	budgets = userBudgetDAO.getUserBudgets( budgetsPerPage * (page - 1), budgetsPerPage, sort, allies);
	    	// The count uses the same allies filter as the list, so the paging flags match the
	    	// rows shown.
	    	budgetCount = userBudgetDAO.getBudgetCount(allies);
    	} else {
	    	budgets = userBudgetDAO.getUserBudgets( budgetsPerPage * (page - 1), budgetsPerPage, sort);
	    	budgetCount = userBudgetDAO.getBudgetCount();
    	}
        // A null list past page 1 sends the user back to the module root instead of rendering an
        // empty page.
        if(budgets == null && page > 1){
           this.redirectToDefaultMethod(req, res);
           return null;
        }

        Document doc = XMLUtils.createDomDocument();
        Element documentElement = createDocumentElement(doc, user, req, uriParser);

        Element pageElement = doc.createElement("ShowPage");
        documentElement.appendChild(pageElement);
        
        log.info("User " + user + " viewing page " + page);

        Element postsElement = doc.createElement("Budgets");

        //Create page links
        if (((float) budgetCount / (float) budgetsPerPage) > 0) {
            // budgetsPerPage is at least 1, so the ratio is above zero exactly when budgetCount is
            // above zero; an empty result gets no pageNumber element.
            pageElement.appendChild(XMLUtils.createElement("pageNumber", page + "", doc));	
        }
        
        // Is this the last page?
        if (((float) budgetCount / (float) budgetsPerPage) <= page) {
			// Marks the last page when count / perPage <= page. With 25 budgets and 10 per page,
			// page 2 gives 2.5 > 2 (not last) and page 3 gives 2.5 <= 3 (last).
			pageElement.appendChild(doc.createElement("lastPage"));
        }

        // Add sort option
        pageElement.appendChild(XMLUtils.createElement("sort", sort.toString(), doc));

        //Let the XSL know how many posts are allowed per page
        pageElement.appendChild(XMLUtils.createElement("postsPerPage", budgetsPerPage, doc));
        
        //Let the XSL know how many posts/topics are in total
        postsElement.appendChild(XMLUtils.createElement("count", budgetCount, doc));
        // This lastPage child under Budgets is added on every page, apart from the conditional one
        // under ShowPage.
        postsElement.appendChild(doc.createElement("lastPage"));
        
        //Add posts to element
        pageElement.appendChild(postsElement);

        for(UserBudget budget : budgets){
            postsElement.appendChild(budget.toXML(doc));
        }

        doc.appendChild(documentElement);

        // Page 1 uses the module name with the response's default breadcrumbs; later pages pass an
        // empty Breadcrumb array instead.
        if(page == 1){
            return new SimpleForegroundModuleResponse(doc, moduleDescriptor.getName());
        }else{
            return new SimpleForegroundModuleResponse(doc, moduleDescriptor.getName(), new Breadcrumb[0]);
        }    	
    }
    
    /**
     * Lists every visible budget in one unpaged list under "alluserbudgets", restricted to allies
     * when isolation is on.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse allbudgets(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

    	List<? extends BudgetInterface> userBudgets;
    	if (useGroupIsolation) {
    		userBudgets = userBudgetDAO.getUserBudgets(getAllies(user));
    	} else {
    		userBudgets = userBudgetDAO.getUserBudgets();
    	}

        Document doc = XMLUtils.createDomDocument();
        Element documentElement = createDocumentElement(doc, user, req, uriParser);
        Element userBudgetsElement = doc.createElement("alluserbudgets");

		for(BudgetInterface budget : userBudgets){
	        userBudgetsElement.appendChild(budget.toXML(doc));
	    }
		
        documentElement.appendChild(userBudgetsElement);
        doc.appendChild(documentElement);

        return new SimpleForegroundModuleResponse(doc);
    }

    /**
     * Requires a logged-in user and lists only that user's budgets; no isolation filter is applied
     * because they are the user's own.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse mybudgets(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

    	if (user == null) {
    		throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
    	}
    	
    	List<? extends BudgetInterface> userBudgets = userBudgetDAO.getUserBudgets(user);

    	Document doc = XMLUtils.createDomDocument();
        Element documentElement = createDocumentElement(doc, user, req, uriParser);
        Element userBudgetsElement = doc.createElement("mybudgets");

		for(BudgetInterface budget : userBudgets){
	        userBudgetsElement.appendChild(budget.toXML(doc));
	    }
		
        documentElement.appendChild(userBudgetsElement);
        doc.appendChild(documentElement);

        return new SimpleForegroundModuleResponse(doc);
    }
    
    /**
     * Shows the budgets visible to the user minus the user's own. The visible set is
     * allies-filtered when isolation is on.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse othersbudgets(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

    	if (user == null) {
    		throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
    	}
    	
    	List<? extends BudgetInterface> userBudgets;
    	
    	if (useGroupIsolation) {
    		userBudgets = userBudgetDAO.getUserBudgets(getAllies(user));
    	} else {
    		userBudgets = userBudgetDAO.getUserBudgets();
    	}
    	
    	// Removal matches elements with their equals method, so the user's own budgets drop out of
    	// the visible list.
    	userBudgets.removeAll(userBudgetDAO.getUserBudgets(user));
    	
    	Document doc = XMLUtils.createDomDocument();
        Element documentElement = createDocumentElement(doc, user, req, uriParser);
        Element userBudgetsElement = doc.createElement("othersbudgets");

		for(BudgetInterface budget : userBudgets){
	        userBudgetsElement.appendChild(budget.toXML(doc));
	    }
		
        documentElement.appendChild(userBudgetsElement);
        doc.appendChild(documentElement);

        return new SimpleForegroundModuleResponse(doc);
    }
    
    /**
     * Plain entry point with no validation errors to show.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse viewbudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
    	return viewbudget(req, res, user, uriParser, null);
    }
    
    /**
     * Loads the budget whose ID is at index 2 and marks its element readonly. A non-numeric ID
     * throws NumberFormatException. An unknown ID, or one outside the allies, still returns a
     * document, just without a budget element. Fewer than three segments returns null.
     */
    protected SimpleForegroundModuleResponse viewbudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser, ValidationException validationException) throws NumberFormatException, SQLException { 
	
		UserBudget userBudget = null;
		
		if (uriParser.size() > 2) {

			if (useGroupIsolation) {
				userBudget = userBudgetDAO.getUserBudget(new Integer(uriParser.get(2)).intValue(), getAllies(user));
			} else {
				userBudget = userBudgetDAO.getUserBudget(new Integer(uriParser.get(2)).intValue());
			}
			
            Document doc = XMLUtils.createDomDocument();
            Element documentElement = createDocumentElement(doc, user, req, uriParser);

            if (userBudget != null) {
    	        Element budgetElement = userBudget.toXML(doc);
    	        budgetElement.setAttribute("readonly","true");
    	        documentElement.appendChild(budgetElement);
    	        // addcomment passes its comment errors here, so they appear nested inside the
    	        // budget element.
    	        if(validationException != null){
        	    	budgetElement.appendChild(validationException.toXML(doc));
        	    }
            }
		        
            doc.appendChild(documentElement);

            return new SimpleForegroundModuleResponse(doc);			

		}
		
		return null;
		
    }

    /**
     * Lets a logged-in user create a budget. A GET with no ID lists the available budgets to pick
     * from. A POST validates, stores the new budget and redirects. A failed POST, or a GET with an
     * ID at index 2, renders the form for that budget.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse addbudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

    	if (user == null) {
    		// Not logged in
    		throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
    	}

    	ValidationException validationException = null;
    	int userBudgetCount = 0;
    	
    	// The user's current budget count drives every limit check below; an empty result leaves
    	// it at 0.
    	List<? extends BudgetInterface> userBudgets = userBudgetDAO.getUserBudgets(user);
		if (!CollectionUtils.isEmpty(userBudgets)) {
			userBudgetCount = userBudgets.size();
		}
		
        if (req.getMethod().equalsIgnoreCase("get") && uriParser.size() < 3) {
        	
        	List<? extends BudgetInterface> budgets = budgetDAO.getBudgets();

            // Build doc
            Document doc = XMLUtils.createDomDocument();
            Element documentElement = createDocumentElement(doc, user, req, uriParser);
            
    	    // At or over the limit, the GET page shows only the limit marker in place of the
    	    // budget list.
    	    if (budgetsPerUserLimit > -1 && userBudgetCount >= budgetsPerUserLimit) {
    	    	documentElement.appendChild(XMLUtils.createElement("budgetsPerUserLimitReached", budgetsPerUserLimit, doc));
    	    } else {
	            Element budgetsElement = doc.createElement("budgets");
	            
	            // For each budget
	            for (BudgetInterface budget : budgets) {
	            	budgetsElement.appendChild(budget.toXML(doc));
	            }
	            
	            documentElement.appendChild(budgetsElement);
    	    }    	    
            doc.appendChild(documentElement);

            // Build and return response object
            return new SimpleForegroundModuleResponse(doc);
            
        } else if (req.getMethod().equalsIgnoreCase("post")) {
        	
            try {
	        	UserBudget userBudget;
            	List<ValidationError> validationErrors = new ArrayList<ValidationError>();
            	
	    	    // The limit is checked again on POST, because the GET branch only hides the
	    	    // choices and does not stop a direct submission.
	    	    if (budgetsPerUserLimit > -1 && userBudgetCount >= budgetsPerUserLimit) {
	    	    	validationErrors.add(new ValidationError("budgetsPerUserLimitReached"));
	    	    }

	    	    userBudget = null;
            	// Populator errors are merged with the limit error, so a single response reports
            	// both.
            	try {
            		userBudget = populator.populate(req);	
                } catch(ValidationException e){
                	validationErrors.addAll(e.getErrors());
                }
                if (!validationErrors.isEmpty()) {
                	throw new ValidationException(validationErrors);
                }
                userBudgetDAO.add(userBudget);
                // After a successful add, the browser is sent to getURI(req) and null tells the
                // caller a response was already written.
                res.sendRedirect(getURI(req));
                return null;
            } catch (ValidationException e) {
            	
            	// Validation failed
            	validationException = e;
                
            }
        }
        
	    // Reached by a failed POST or a GET with an ID segment. The budget ID at index 2 selects
	    // which budget the form is built for.
	    Budget budget = budgetDAO.getBudget(new Integer(uriParser.get(2)));
	    UserBudget userBudget = null;
	    
        // Build doc
        Document doc = XMLUtils.createDomDocument();
        Element documentElement = createDocumentElement(doc, user, req, uriParser);
        
	    if (budget != null) {
	    	// An unsaved UserBudget with a null first argument that pairs the current user with
	    	// the chosen budget, used only to render the form.
	    	userBudget = new UserBudget(null,user,budget);
    	    if (budgetsPerUserLimit > -1 && userBudgetCount >= budgetsPerUserLimit) {
    	    	documentElement.appendChild(XMLUtils.createElement("budgetsPerUserLimitReached", budgetsPerUserLimit, doc));
    	    } else {
		        Element userBudgetElement = userBudget.toXML(doc);
		    	// Validation errors from the failed POST are nested inside the form element so the
		    	// XSL can show them next to the fields.
		    	if (validationException != null) {
		    		userBudgetElement.appendChild(validationException.toXML(doc));
		    	}
		        documentElement.appendChild(userBudgetElement);
    	    }
	    }
        doc.appendChild(documentElement);

        // Build and return response object
        return new SimpleForegroundModuleResponse(doc);
    }    
    
    /**
     * Edits an existing budget. A POST reads the ID from the "userbudget" request parameter, not
     * the URI. Only the owner may change it, because the two-argument checkBudgetAccess disallows
     * admin access. Validation errors fall through to re-render the form.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse updatebudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
		
    	if (user == null) {
    		// Not logged in
    		throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
    	}

    	ValidationException validationException = null;
    	
    	if (req.getMethod().equalsIgnoreCase("post")) {
    		
            try {
            	
            	List<ValidationError> validationErrors = new ArrayList<ValidationError>();
            	
                // Find userBudget and set fields
                UserBudget userBudget = userBudgetDAO.getUserBudget(Integer.parseInt(req.getParameter("userbudget")));
            	if (userBudget != null) {
            		checkBudgetAccess(user, userBudget);
                	try {
	    	            // Fills the loaded object in place, so it is passed to update only if the
	    	            // merged error list is empty.
	    	            populator.populate(userBudget, req);
	                } catch(ValidationException e){
	                	validationErrors.addAll(e.getErrors());
	                }
	                if (!validationErrors.isEmpty()) {
	                	throw new ValidationException(validationErrors);
	                }
	                userBudgetDAO.update(userBudget);
	                res.sendRedirect(getURI(req));
            	}
                // A POST whose ID matches no budget also returns null without a redirect.
                return null;
            } catch (ValidationException e) {
            	
            	// Validation failed
            	validationException = e;
                
            }
    		
    	}

		// Get userBudget
		if (uriParser.size() > 2) {
			
            // The form lookup uses no allies filter; the owner test below decides whether the
            // budget is shown.
            UserBudget userBudget = userBudgetDAO.getUserBudget(new Integer(uriParser.get(2)).intValue());
			
            Document doc = XMLUtils.createDomDocument();
            Element documentElement = createDocumentElement(doc, user, req, uriParser);

		    // Someone other than the owner gets a document with no budget element and no error.
		    if (user != null && userBudget != null && user.equals(userBudget.getUser())) {
		        Element userBudgetElement = userBudget.toXML(doc);
		        documentElement.appendChild(userBudgetElement);
		    	if(validationException != null){
		    		userBudgetElement.appendChild(validationException.toXML(doc));
		    	}
		    }
	        doc.appendChild(documentElement);

            return new SimpleForegroundModuleResponse(doc);			
		}
		
		return null;
    }       
    
    /**
     * Deletes on POST only, and only with an ID at index 2. The owner or an admin may delete,
     * since adminAccess is true here. The redirect happens whether or not the ID matched; a GET
     * returns null and changes nothing.
     */
    @WebPublic()
    public SimpleForegroundModuleResponse deletebudget(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
    	if (user == null) {
    		// Not logged in
    		throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
    	}
    	
    	if (uriParser.size() > 2 && req.getMethod().equalsIgnoreCase("post")) {
    		
            UserBudget userBudget = userBudgetDAO.getUserBudget(new Integer(uriParser.get(2)).intValue());
            
	    	if (userBudget != null) {
	    		checkBudgetAccess(user, userBudget, true);
	    		userBudgetDAO.deleteBudget(userBudget.getId());
	    	}
            
            res.sendRedirect(getURI(req));

		}
		
		return null;
		
    }

	/**
	 * Posts a comment on the budget at index 2. The lookup respects the allies when isolation is
	 * on, so a budget the user cannot see ends in URINotFoundException. An empty or too-long
	 * message re-renders viewbudget with an error instead of saving.
	 */
	@WebPublic(alias = "addcomment")
	public SimpleForegroundModuleResponse addcomment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException, IOException, AccessDeniedException, SQLException {

		if (user == null) {
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}

		UserBudget budget;
		// Find UserBudget
	    if (useGroupIsolation) {
	    	// Integer.parseInt throws NumberFormatException for a non-numeric segment; the size
	    	// check is on the next condition.
	    	budget = userBudgetDAO.getUserBudget(Integer.parseInt(uriParser.get(2)), getAllies(user));
	    } else {
	    	budget = userBudgetDAO.getUserBudget(Integer.parseInt(uriParser.get(2)));
	    }
	    
	    if (uriParser.size() == 3 && budget != null) {
			String message = req.getParameter("message");
			
			if (StringUtils.isEmpty(message)) {
				return viewbudget(req, res, user, uriParser, new ValidationException(new ValidationError("RequiredField")));
			} else if (message.length() > maxCommentLength) {
				return viewbudget(req, res, user, uriParser, new ValidationException(new ValidationError("TooLongComment")));
			}

			Comment comment = new Comment();
			comment.setPoster(user);
			comment.setBudgetID(budget.getId());
			comment.setAdded(new Timestamp(System.currentTimeMillis()));
			comment.setMessage(message);

			log.info("User " + user + " adding comment " + comment + " to budget post " + budget);

			commentDAO.addComment(comment);

			// The redirect lands on the budget view, with an anchor built from getCommentID as
			// read after addComment returns.
			res.sendRedirect(getURI(req) + "/viewbudget/" + budget.getId()+ "#comment" + comment.getCommentID());
			return null;
		}
		throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
	}

	/**
	 * Edits a comment whose numeric ID is exactly at index 2. Access follows the two-argument
	 * checkCommentAccess, which allows the poster or an admin. A valid POST saves and redirects;
	 * any other request renders the edit form, including the errors and submitted parameters after
	 * a failed POST.
	 */
	@WebPublic(alias = "updatecomment")
	public SimpleForegroundModuleResponse updatecomment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException, IOException, AccessDeniedException, SQLException {

		if (user == null) {
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor);
		}

		Comment comment;

		// Assignment inside the condition: comment is set only when the first two tests pass, and
		// a missing comment is reported as not found.
		if (uriParser.size() != 3 || !NumberUtils.isInt(uriParser.get(2)) || (comment = commentDAO.getComment(NumberUtils.toInt(uriParser.get(2)))) == null) {
			throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
		}

		// Check comment access
		checkCommentAccess(user, comment);

		ValidationException validationException = null;

		if (req.getMethod().equalsIgnoreCase("POST")) {

			String message = req.getParameter("message");

			if (StringUtils.isEmpty(message)) {

				// Unlike addcomment, this error names the "message" field together with the
				// RequiredField type.
				validationException = new ValidationException(new ValidationError("message", ValidationErrorType.RequiredField));

			} else if (message.length() > maxCommentLength) {

				validationException = new ValidationException(new ValidationError("TooLongComment"));

			} else {

				comment.setMessage(message);
				comment.setUpdated(new Timestamp(System.currentTimeMillis()));
				// The poster is kept; update time and editor record who changed the comment last,
				// which may be an admin.
				comment.setEditor(user);

				log.info("User " + user + " from updating comment " + comment);

				commentDAO.updateComment(comment);

				res.sendRedirect(getURI(req) + "/viewbudget/" + comment.getBudgetID() + "#comment" + comment.getCommentID());
				return null;

			}

		}

		Document doc = XMLUtils.createDomDocument();
		Element documentElement = createDocumentElement(doc, user, req, uriParser);

		Element updateCommentElement = doc.createElement("UpdateComment");
		documentElement.appendChild(updateCommentElement);

		updateCommentElement.appendChild(comment.toXML(doc));

		if (validationException != null) {
			updateCommentElement.appendChild(validationException.toXML(doc));
			// Resending the request parameters lets the form show what the user typed, not the
			// stored message.
			updateCommentElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		}

		doc.appendChild(documentElement);

		// Adds the module's default breadcrumb plus one pointing back at this comment's edit page.
		return new SimpleForegroundModuleResponse(doc, updateCommentBreadcrumbText, getDefaultBreadcrumb(), new Breadcrumb(updateCommentBreadcrumbText, getFullAlias() + "/updatecomment/" + comment.getCommentID()));

	}

	/**
	 * Deletes a comment for any HTTP method. There is no separate login check: checkCommentAccess
	 * rejects a null user, and with adminAccess true it allows the poster or an admin.
	 */
	@WebPublic(alias = "deletecomment")
	public SimpleForegroundModuleResponse deleteComment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException, IOException, AccessDeniedException, SQLException {

		Comment comment;

		if (uriParser.size() != 3 || !NumberUtils.isInt(uriParser.get(2)) || (comment = commentDAO.getComment(NumberUtils.toInt(uriParser.get(2)))) == null) {
			throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
		}

		// Check comment access
		checkCommentAccess(user, comment, true);

		log.info("User " + user + " from deleteing comment " + comment);

		commentDAO.deleteComment(comment);

		// Returns to the budget the comment belonged to, using the budget ID still held by the
		// comment object.
		res.sendRedirect(getURI(req) + "/viewbudget/" + comment.getBudgetID());
		return null;

	}

    /**
     * Hidden and visible menus are the same four items.
     */
    public List<? extends MenuItemDescriptor> getAllMenuItems() {
        
        return this.getVisibleMenuItems();
    }

    /**
     * Builds four menu items, each guarded by the module's own access settings. "All budgets"
     * points at the module root, which defaultMethod routes to page, so its unique ID ends in
     * "/page".
     */
    public List<? extends MenuItemDescriptor> getVisibleMenuItems() {

    	List<SimpleMenuItemDescriptor> menuItems = new ArrayList<SimpleMenuItemDescriptor>();
    	SimpleMenuItemDescriptor menuItemDescriptor = null; 
    	
    	menuItemDescriptor = new SimpleMenuItemDescriptor();
        menuItemDescriptor.setName(myBudgets);
        menuItemDescriptor.setUrl(getFullAlias() + "/mybudgets");
        menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
        menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/mybudgets");
        menuItemDescriptor.setDescription(myBudgets);
        menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
        menuItemDescriptor.setAccess(moduleDescriptor);        
        menuItems.add(menuItemDescriptor);    	
        
    	menuItemDescriptor = new SimpleMenuItemDescriptor();
        menuItemDescriptor.setName(createUserBudget);
        menuItemDescriptor.setUrl(getFullAlias() + "/addbudget");
        menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
        menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/addbudget");
        menuItemDescriptor.setDescription(createUserBudget);
        menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
        menuItemDescriptor.setAccess(moduleDescriptor);        
        menuItems.add(menuItemDescriptor);

    	menuItemDescriptor = new SimpleMenuItemDescriptor();
        menuItemDescriptor.setName(allBudgets);
        menuItemDescriptor.setUrl(getFullAlias());
        menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
        menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/page");
        menuItemDescriptor.setDescription(allBudgets);
        menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
        menuItemDescriptor.setAccess(moduleDescriptor);        
        menuItems.add(menuItemDescriptor);
        
    	menuItemDescriptor = new SimpleMenuItemDescriptor();
        menuItemDescriptor.setName(mostCommentedBudgets);
        menuItemDescriptor.setUrl(getFullAlias() + "/mostcommentedbudgets");
        menuItemDescriptor.setUrlType(URLType.RELATIVE_FROM_CONTEXTPATH);
        menuItemDescriptor.setUniqueID(this.moduleDescriptor.getModuleID().toString() + "/mostcommentedbudgets");
        menuItemDescriptor.setDescription(mostCommentedBudgets);
        menuItemDescriptor.setItemType(MenuItemType.MENUITEM);
        menuItemDescriptor.setAccess(moduleDescriptor);        
        menuItems.add(menuItemDescriptor);
        
        return menuItems;
    }
    
    /**
     * Common root for every page: the user (only when logged in), request parameters, request info
     * and the module descriptor. Callers append their own content and then attach this root to the
     * document.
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
    
	/**
	 * The short form passes adminAccess true, so admins may also edit or delete any comment.
	 */
	protected void checkCommentAccess(User user, Comment comment) throws AccessDeniedException {
		checkCommentAccess(user, comment, true);
	}
	
	protected void checkCommentAccess(User user, Comment comment, boolean adminAccess) throws AccessDeniedException {

		// A null user is always refused; otherwise the user must equal the poster or be an admin
		// with adminAccess set.
		if (user == null || !(user.equals(comment.getPoster()) || (adminAccess && user.isAdmin()))) {
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor, "Edit access to comment " + comment + " denied");
		}
	}	
	
	/**
	 * The short form passes adminAccess false, so only the owner passes; deletebudget uses the
	 * long form to let admins through.
	 */
	protected void checkBudgetAccess(User user, BudgetInterface budget) throws AccessDeniedException {
		checkBudgetAccess(user, budget, false);
	}	
	
	protected void checkBudgetAccess(User user, BudgetInterface budget, boolean adminAccess) throws AccessDeniedException {

		if (user == null || !(user.equals(budget.getUser()) || (adminAccess && user.isAdmin()))) {
			throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor, "Edit access to budget " + budget + " denied");
		}
	}
	
	/**
	 * Returns a new list, so the static SETTINGDESCRIPTORS is never changed; a null list from the
	 * superclass is skipped.
	 */
	@Override
	public List<? extends SettingDescriptor> getSettings() {

		ArrayList<SettingDescriptor> combinedSettings = new ArrayList<SettingDescriptor>();
		List<? extends SettingDescriptor> superSettings = super.getSettings();
		
		if (superSettings != null) {
			combinedSettings.addAll(superSettings);
		}
		
		combinedSettings.addAll(SETTINGDESCRIPTORS);
		
		return combinedSettings;
	}	
	
	/**
	 * Gives the user IDs whose budgets this user may see under group isolation. Not logged in
	 * gives an empty list. No groups, or no isolated groups at all, gives null. Otherwise the
	 * result comes from the user's isolated groups; it stays null if the user is in none of them.
	 */
	private List<Integer> getAllies(User user) throws SQLException {

		// Not logged in
		if (user == null) {
			return new ArrayList<Integer>();
		}
		
		// User has no groups
		if (CollectionUtils.isEmpty(user.getGroups())) {
			return null;
		}
		
		// Isolated groups are stored through the budget DAO as a list of group IDs, compared below
		// with each group's ID.
		List<Integer> isolatedGroupIDs = budgetDAO.getIsolatedGroups();
		
		// No isolated groups
		if (CollectionUtils.isEmpty(isolatedGroupIDs)) {
			return null;
		}
		
		// For the first isolated group this method finds, this is set as the allies list.
		// If the allowMembershipInMultipleIsolatedGroups variable is set, only users who are
		// members of all isolated groups will be allowed into the allies list.
		// If multiple membership is not allowed, the returned allies list will be populated
		// with only the id of the user themself, such that only the user remains as the 
		// only ally, thereby effectively isolating the user. 
		List<Integer> allies = null;
		// Example: the user is in isolated groups A (members 1, 2, 3) and B (members 2, 3, 4).
		// With multiple membership off the result is just the user's own ID; with it on, the
		// conjunction of both member lists is returned.
		for (Group group : user.getGroups()) {
			if (isolatedGroupIDs.contains(group.getGroupID())) {
				if (allies == null) {
					// This is the first isolated group, so this is set as allies
					allies = getUserIDs(group.getUsers() == null ? this.systemInterface.getUserHandler().getGroup(group.getGroupID(), true).getUsers() : group.getUsers());
				} else if (allowMembershipInMultipleIsolatedGroups == false) {
					// Returns a fixed-size list, so a caller must not add to or remove from it.
					return Arrays.asList(user.getUserID());
				} else {
					allies = CollectionUtils.conjunction(allies, getUserIDs(group.getUsers() == null ? this.systemInterface.getUserHandler().getGroup(group.getGroupID(), true).getUsers() : group.getUsers()));
				}
			}
		}
		
		return allies;
	}
	
	/**
	 * Maps users to their IDs in iteration order; an empty collection gives an empty, modifiable
	 * list.
	 */
	private List<Integer> getUserIDs(Collection<? extends User> users) {
		List<Integer> userIDs = new ArrayList<Integer>();
		if (!CollectionUtils.isEmpty(users)) {
			for (User user : users) {
				userIDs.add(user.getUserID());
			}
		}
		return userIDs;
	}

}
