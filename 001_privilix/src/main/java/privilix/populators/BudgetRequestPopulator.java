/*
 * Fills a Budget from an HTTP request. The annotated base populator sets the bean's own fields,
 * then the capex, income and tax-rate populators rebuild those parts from the same request.
 * Creating a budget starts from null. Updating one first saves its current capexes and incomes so
 * the item populators can work from them after the lists are cleared.
 */
package privilix.populators;

import privilix.beans.Budget;
import privilix.beans.Capex;
import privilix.beans.Income;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.populators.annotated.AnnotatedRequestPopulator;

public class BudgetRequestPopulator extends AnnotatedRequestPopulator<Budget>{

	private static final CapexPopulator CAPEX_POPULATOR = new CapexPopulator();
	private static final IncomePopulator INCOME_POPULATOR = new IncomePopulator();
	private static final TaxRatePopulator TAXRATE_POPULATOR = new TaxRatePopulator();

	public BudgetRequestPopulator(Class<Budget> beanClass,
			TypePopulator<?>... typePopulators)
			throws UnsupportedFieldTypeException {
		super(beanClass, typePopulators);
	}

	@Override
	public Budget populate(HttpServletRequest req) throws ValidationException {

		// A null bean lets the base class create a new Budget; capexes, incomes and tax rate are
		// filled only if it returned one, otherwise null is passed back.
		Budget budget = super.populate(null, req);

		if(budget != null){

			//Populate capexes
			budget.getCapexes().clear();
			budget.getCapexes().addAll(CAPEX_POPULATOR.populate(req));
			
			//Populate incomes
			budget.getIncomes().clear();
			budget.getIncomes().addAll(INCOME_POPULATOR.populate(req));
			
			budget.setTaxRate(TAXRATE_POPULATOR.populate(req));
		}
		
		return budget;
	}

	@Override
	public Budget populate(Budget bean, HttpServletRequest req)
			throws ValidationException {

		//Save copies of the current capexes
		List<Capex> capexes = new ArrayList<Capex>(bean.getCapexes());
		// The snapshot must be taken before super.populate and the clear below, because the capex
		// populator reads it after bean.getCapexes() has been emptied.
		Collections.copy(capexes, bean.getCapexes());

		//Save copies of the current incomes
		List<Income> incomes = new ArrayList<Income>(bean.getIncomes());
		Collections.copy(incomes, bean.getIncomes());

		super.populate(bean, req);

		//Populate capexes based on the saved capexes
		bean.getCapexes().clear();
		// The capex populator gets the saved capexes together with the request, and its result
		// replaces the contents of the bean's existing list object rather than a new list.
		bean.getCapexes().addAll(CAPEX_POPULATOR.populate(capexes,req));

		//Populate incomes based on the saved incomes
		bean.getIncomes().clear();
		bean.getIncomes().addAll(INCOME_POPULATOR.populate(incomes,req));
		
		//Populate taxrate
		bean.setTaxRate(TAXRATE_POPULATOR.populate(req));
		
		return bean;
	}
}
