/*
 * A user's own version of a budget. It points at a base Budget, and optionally at another
 * UserBudget it was started from, and stores only the user's choices on top of that base: which
 * capex and income items are checked, an optional own tax rate value, a name, a description and a
 * list of comments. Items, tax base and budget data are read from the base Budget on every call,
 * with the two maps overriding each item's own checked flag. toXML merges both layers into one
 * "userbudget" element and needs the base budget to be set before it is called. As in Budget,
 * equality rests on the id alone.
 */
package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.FixedCostInterface;
import privilix.interfaces.TaxRateInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.standardutils.dao.annotations.DAOManaged;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.xml.XMLGenerator;
import se.norrotra.standardutils.xml.XMLUtils;
import se.norrotra.webutils.annotations.WebPopulate;

public class UserBudget implements BudgetInterface {

	@DAOManaged
	private Integer id;
	
	@DAOManaged
	@WebPopulate
	private User user;
	
	/**
	 * Stored as the "fk_budget" key; most getters and toXML read through this field, so it must
	 * not be null when they run.
	 */
	@DAOManaged(columnName = "fk_budget")
	@WebPopulate(required = true)
	private Budget budget;
	
	/**
	 * Set only by the constructor that starts from another UserBudget; no setter changes it later.
	 */
	private UserBudget template;
	
	@DAOManaged
	@WebPopulate(required = true)
	private String name;
	
	
	/**
	 * Not stored through the DAO annotations; it is set from outside with setCommentCount, and
	 * toXML writes it as "null" while it is unset.
	 */
	private Integer commentCount;
	
	private String shortName; //Injection of "..." when long name for listbudgetbudgetcomments header
	private String shortListBudgetName; //Injection of "..." when long name for listbudgetox
	
	@DAOManaged
	@WebPopulate
	private String description;
	
	/**
	 * Declared as the interface type but set only from a TaxRateValue; when it is null, toXML
	 * falls back to the base budget's tax rate.
	 */
	private TaxRateInterface taxRateValue; //if userbudget then override with taxratevalue

	/**
	 * Only items that have an entry override their own checked flag; lookups depend on how Capex
	 * and Income define equals and hashCode.
	 */
	private final Map<Capex,Boolean> capexMappings = new HashMap<Capex,Boolean>();
	
	private final Map<Income,Boolean> incomeMappings = new HashMap<Income,Boolean>();
	
	
	private final List<Comment> comments = new ArrayList<Comment>();
	
	
	public UserBudget(){
		
		this.id = null;
		this.user = null;
		this.budget = null;
		this.template = null;
		
		
	}
	
	public UserBudget(Integer id, User user, Budget budget){
		
		this.id = id;
		this.user = user;
		this.budget = budget;
		this.template = null;
		
	}
	
	/**
	 * Copies the template's base budget, so a null template throws here.
	 */
	public UserBudget(Integer id, User user, UserBudget template){
		
		this.id = id;
		this.user = user;
		this.budget = template.getBudget();
		this.template = template;
		
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public TaxRateInterface getTaxRate() {
		return taxRateValue;
	}

	public void setTaxRate(TaxRateValue taxRateValue) {
		this.taxRateValue = taxRateValue;
	}
	
	/**
	 * Always the base budget's tax base, since this class stores no value of its own.
	 */
	public long getTaxBase() {
		return budget.getTaxBase(); //TODO if taxbase override then check
	}
	


	@Override
	public Integer getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	
	public Budget getBudget() {
		return budget;
	}
	
	public void setBudget(Budget budget) {
		this.budget = budget;
	}

	@Override
	public boolean isPublic() {
		//TODO add sql and webpopulate
		return true;
	}

	
	public UserBudget getTemplate() {
		return template;
	}

	
	@Override
	public List<Capex> getCapexes() {
		
		// Builds a new list over the budget's items, then sets each item's checked flag from
		// capexMappings, keeping the item's own flag when the map has no entry; for example, a
		// capex mapped to false comes back unchecked even if its own flag was true.
		List<Capex> copies = new ArrayList<>(budget.getCapexes());
		Collections.copy(copies, budget.getCapexes());
		
		for(Capex copy : copies){
			Boolean checked = capexMappings.get(copy);
			copy.setChecked(checked == null ? copy.getChecked() : checked.booleanValue());
		}
		
		return copies;
	}

	@Override
	public List<Income> getIncomes() {
		
		// Same lookup as getCapexes, but against incomeMappings.
		List<Income> copies = new ArrayList<>(budget.getIncomes());
		Collections.copy(copies, budget.getIncomes());
		
		for(Income copy : copies){
			Boolean checked = incomeMappings.get(copy);
			copy.setChecked(checked == null ? copy.getChecked() : checked.booleanValue());
		}
		
		return copies;
	}

	public  Map<Capex,Boolean> getCapexMappings() {
		return this.capexMappings;
	}

	public  Map<Income,Boolean> getIncomeMappings() {
		return this.incomeMappings;
	}

	
	public  List<Comment> getComments() {
		return this.comments;
	}

	
	public void setCommentCount(Integer commentCount){
		
		this.commentCount = commentCount;
		
	}
	
	public Integer getCommentCount(){
		
		return commentCount;
		
	}
	
	@Override
	public Element toXML(Document doc) {

		
		Element userBudgetElement = doc.createElement("userbudget");
		
		//For fast comment appear to user
		userBudgetElement.appendChild(XMLUtils.createElement("commentCount", String.valueOf(this.commentCount), doc));
		
		// The base budget's id, name and description are copied in as plain text, so a null budget
		// throws here.
		userBudgetElement.appendChild(XMLUtils.createElement("budget", String.valueOf(budget.getId()), doc));
		userBudgetElement.appendChild(XMLUtils.createElement("budgetname", String.valueOf(budget.getName()), doc));
		userBudgetElement.appendChild(XMLUtils.createElement("budgetdescription", String.valueOf(budget.getDescription()), doc));
		
		
		
		if (id != null) {
			userBudgetElement.appendChild(XMLUtils.createElement("id", String.valueOf(id), doc));
		}
		
		if(user != null){
			userBudgetElement.appendChild(user.toXML(doc));
		}
		
		//Base data
		if (name != null) { 
			// The short forms use limits 20 and 30 with a "..." suffix and are kept in fields as a
			// side effect; when name is null, only an empty name element is written and the short
			// forms keep their old values.
			shortName = StringUtils.substring(name, 20, "...");
			shortListBudgetName = StringUtils.substring(name, 30, "...");
			userBudgetElement.appendChild(XMLUtils.createElement("name", name, doc));
			userBudgetElement.appendChild(XMLUtils.createElement("shortName", shortName, doc)); //TODO search for shortname in XSL when header section
			userBudgetElement.appendChild(XMLUtils.createElement("shortListBudgetName", shortListBudgetName, doc));
		}else{
			userBudgetElement.appendChild(doc.createElement("name"));
		}
		if (!StringUtils.isEmpty(description)) {
			userBudgetElement.appendChild(XMLUtils.createElement("description", description, doc));
		}else{
			userBudgetElement.appendChild(doc.createElement("description"));
		}
		
		// Without an own tax rate value, the base budget's rate is written, so the base budget
		// must have one set in that case.
		if (taxRateValue != null) {
			userBudgetElement.appendChild(taxRateValue.toXML(doc));
		}else{
			userBudgetElement.appendChild(budget.getTaxRate().toXML(doc));
		}
		
		
		userBudgetElement.appendChild(XMLUtils.createElement("taxbase",String.valueOf(budget.getTaxBase()), doc));
		
		Element capexesElement = doc.createElement("capexes");
		Element incomesElement = doc.createElement("incomes");
		
		// Walks the budget's list directly and adds a binding child to each item, taken from
		// capexMappings when an entry exists and from the item's own checked flag otherwise.
		for (FixedCostInterface capex : budget.getCapexes()) {
			Element capexElement = capex.toXML(doc);
			
			Boolean binding = capexMappings.get(capex) == null ? capex.getChecked() : capexMappings.get(capex).booleanValue();
			capexElement.appendChild(XMLUtils.createElement("binding",binding, doc));
			
		    capexesElement.appendChild(capexElement);
		}
		
		for (FixedCostInterface income : budget.getIncomes()) {
			Element incomeElement = income.toXML(doc);
			
			Boolean binding = incomeMappings.get(income) == null ? income.getChecked() : incomeMappings.get(income).booleanValue();
			incomeElement.appendChild(XMLUtils.createElement("binding",binding, doc));
			
			incomesElement.appendChild(incomeElement);
		}
		
		
		userBudgetElement.appendChild(capexesElement);
		userBudgetElement.appendChild(incomesElement);
		
		// The same fixed unit list that Budget writes.
		Element unitsElement = doc.createElement("units");
		Element unitElement;
		
		//TODO fix unit definitions
		unitElement = doc.createElement("unit");
		unitElement.appendChild(XMLUtils.createElement("name", "SEK", doc));
		unitElement.appendChild(XMLUtils.createElement("basevalue", "1", doc));
		unitsElement.appendChild(unitElement);
		
		unitElement = doc.createElement("unit");
		unitElement.appendChild(XMLUtils.createElement("name", "kSEK", doc));
		unitElement.appendChild(XMLUtils.createElement("basevalue", "1000", doc));
		unitsElement.appendChild(unitElement);
		
		unitElement = doc.createElement("unit");
		unitElement.appendChild(XMLUtils.createElement("name", "MSEK", doc));
		unitElement.appendChild(XMLUtils.createElement("basevalue", "1000000", doc));
		unitsElement.appendChild(unitElement);
		
		
		userBudgetElement.appendChild(unitsElement);
		
		Element commentsElement = doc.createElement("comments");
		
		for (Comment comment : comments) {
			// Serialized through XMLGenerator directly, which gives the same element as
			// Comment.toXML.
			commentsElement.appendChild(XMLGenerator.toXML(comment, doc));
		}
		
		userBudgetElement.appendChild(commentsElement);
		
		return userBudgetElement;
	}
	
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the id, so a UserBudget with id 3 hashes to 34, and every unsaved one shares
		// 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserBudget other = (UserBudget) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	

	
}
