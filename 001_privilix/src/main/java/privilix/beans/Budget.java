/*
 * Holds one budget template: its name, description, tax rate, tax base and the lists of capex and
 * income items, and writes them all into a DOM element named "budget" through toXML. Scalar fields
 * carry DAO and web-population annotations. The tax rate and both lists are filled through
 * setTaxRate and through the live lists that getCapexes and getIncomes return. equals and hashCode
 * use only the id, and UserBudget reads this class's tax base, tax rate and items as its base
 * layer.
 */
package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.FixedCostInterface;
import privilix.interfaces.TaxRateInterface;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.standardutils.dao.annotations.DAOManaged;
import se.norrotra.standardutils.string.StringUtils;
import se.norrotra.standardutils.xml.XMLUtils;
import se.norrotra.webutils.annotations.WebPopulate;

public class Budget implements BudgetInterface {
	
	@DAOManaged
	private Integer id;
	
	@DAOManaged
	@WebPopulate
	private User user;
	
	@DAOManaged
	@WebPopulate(required = true)
	private String name;
	
	@DAOManaged
	@WebPopulate
	private String description;
	
	/**
	 * Has no DAO or web-population annotation, so it stays null until setTaxRate is called; toXML
	 * then writes an empty taxrate element.
	 */
	private TaxRate taxRate;
	
	/**
	 * Filled from requests through the TaxbaseTypePopulator rather than by plain conversion; it is
	 * read and written through getTaxBase and setTaxBase.
	 */
	@DAOManaged
	@WebPopulate(required = true, populatorID = "TaxbaseTypePopulator")
	private long taxbase;

	/**
	 * Final, and the getter returns this same list, so callers add items to it directly; while it
	 * is empty, toXML writes an empty capexes element.
	 */
	private final List<Capex> capexes = new ArrayList<Capex>();
	private final List<Income> incomes = new ArrayList<Income>();
	
	
	public Budget() {
	}
	
	public Budget(Integer id, User user) {
		this.id = id;
		this.user = user;
	}
	
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public User getUser() {
		return user;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setTaxRate(TaxRate taxRate) {
		this.taxRate = taxRate;
	}
	
	public void setTaxBase(long taxBase) {
		this.taxbase = taxBase;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isPublic() {
		//TODO add sql and webpopulate
		return true;
	}

	@Override
	public long getTaxBase() {
		return taxbase;
	}

	@Override
	public TaxRateInterface getTaxRate() {
		return taxRate;
	}

	@Override
	public List<Capex> getCapexes() {
		return capexes;
	}

	public List<Capex> getCustomCapexes() {
		return null;
	}

	@Override
	public List<Income> getIncomes() {
		return incomes;
	}

	public List<Income> getCustomIncomes() {
		return null;
	}

	@Override
	public Element toXML(Document doc) {

		Element budgetElement = doc.createElement("budget");
		
		if (id != null) {
			budgetElement.appendChild(XMLUtils.createElement("id", String.valueOf(id), doc));
		}

		if(user != null){
			budgetElement.appendChild(user.toXML(doc));
		}
		
		//Base data
		if (name != null) { 
			budgetElement.appendChild(XMLUtils.createElement("name", name, doc));
		}else{
			budgetElement.appendChild(doc.createElement("name"));
		}
		// Unlike name, which is tested only for null, an empty description string is also written
		// as an empty element.
		if (!StringUtils.isEmpty(description)) {
			budgetElement.appendChild(XMLUtils.createElement("description", description, doc));
		}else{
			budgetElement.appendChild(doc.createElement("description"));
		}
		
		if (taxRate != null) {
			budgetElement.appendChild(taxRate.toXML(doc));
		}else{
			budgetElement.appendChild(doc.createElement("taxrate"));
		}
		
		// A primitive, so it is always written; a tax base that was never set appears as "0".
		budgetElement.appendChild(XMLUtils.createElement("taxbase",String.valueOf(this.taxbase), doc));
		
		Element capexesElement = doc.createElement("capexes");
		Element incomesElement = doc.createElement("incomes");
		
		for (FixedCostInterface capex : this.capexes) {
		    capexesElement.appendChild(capex.toXML(doc));
		}
		
		for (FixedCostInterface income : this.incomes) {
			incomesElement.appendChild(income.toXML(doc));
		}
		
		
		budgetElement.appendChild(capexesElement);
		budgetElement.appendChild(incomesElement);
		
		// The same three fixed units are written for every budget, each with its multiplier
		// against the base unit, for example kSEK with basevalue 1000.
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
		
		
		budgetElement.appendChild(unitsElement);


		return budgetElement;
	}

	@Override
	public int hashCode() {
		// Hashes the id only, to match equals; id 7 gives 31 * 1 + 7 = 38, and a null id gives 31.
		final int prime = 31;
		int result = 1;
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
		Budget other = (Budget) obj;
		// Two budgets with null ids count as equal, so unsaved budgets collide in sets and as map
		// keys.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	
}
