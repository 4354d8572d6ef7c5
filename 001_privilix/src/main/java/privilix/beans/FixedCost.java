package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.FixedCostInterface;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.XMLUtils;

/**
 * A fixed cost item of a budget, a Capex or an Income: value whole units of unit, each unit worth
 * base SEK, and a default checked flag. Equality and hash depend on the class and id alone.
 */
public abstract class FixedCost implements FixedCostInterface {

	private final UUID id;
	private final String elementName;
	private BudgetInterface budget;

	private String name;
	private String description;
	private long value;
	private boolean checked;
	private long base;
	private String unit;

	protected FixedCost(UUID id, BudgetInterface budget, String elementName) {
		this.id = id;
		this.budget = budget;
		this.elementName = elementName;
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public BudgetInterface getBudget() {
		return budget;
	}

	public void setBudget(Budget budget) {
		this.budget = budget;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public long getBase() {
		return base;
	}

	public void setBase(long base) {
		this.base = base;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Returns a new element on each call, so callers may append to it. The budget is not written.
	 */
	@Override
	public Element toXML(Document doc) {
		Element element = doc.createElement(elementName);
		element.appendChild(XMLUtils.createElement("id", id, doc));
		element.appendChild(XMLUtils.createElement("name", name, doc));
		element.appendChild(XMLUtils.createElement("description", description, doc));
		element.appendChild(XMLUtils.createElement("value", value, doc));
		element.appendChild(XMLUtils.createElement("checked", checked, doc));
		element.appendChild(XMLUtils.createElement("base", base, doc));
		element.appendChild(XMLUtils.createElement("unit", unit, doc));
		return element;
	}

	/**
	 * Only id takes part, so the checked flag may change while the item is a map key.
	 */
	@Override
	public int hashCode() {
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
		FixedCost other = (FixedCost) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
