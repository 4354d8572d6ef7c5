package privilix.beans;

import privilix.interfaces.BudgetInterface;
import privilix.interfaces.FixedCostInterface;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.standardutils.xml.XMLUtils;

/**
 * An income item of a budget: value whole units of unit, each unit worth base SEK, and a default
 * checked flag. Equality and hash depend on id alone.
 */
public class Income implements FixedCostInterface {

	private final UUID id;
	private BudgetInterface budget;

	private String name;
	private String description;
	private long value;
	private boolean checked;
	private long base;
	private String unit;

	public Income(UUID id, BudgetInterface budget) {
		this.id = id;
		this.budget = budget;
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
		Element incomeElement = doc.createElement("income");
		incomeElement.appendChild(XMLUtils.createElement("id", String.valueOf(id), doc));
		incomeElement.appendChild(name != null ? XMLUtils.createElement("name", name, doc) : doc.createElement("name"));
		incomeElement.appendChild(description != null ? XMLUtils.createElement("description", description, doc) : doc.createElement("description"));
		incomeElement.appendChild(XMLUtils.createElement("value", String.valueOf(value), doc));
		incomeElement.appendChild(XMLUtils.createElement("checked", String.valueOf(checked), doc));
		incomeElement.appendChild(XMLUtils.createElement("base", String.valueOf(base), doc));
		incomeElement.appendChild(unit != null ? XMLUtils.createElement("unit", unit, doc) : doc.createElement("unit"));
		return incomeElement;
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
		Income other = (Income) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
