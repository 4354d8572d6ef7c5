/*
 * Fills a UserBudget in two stages. The annotated base populator handles the bean's own fields
 * from the request, then three helpers built on one DataSource add capex bindings, income bindings
 * and a tax rate value. Both entry points run the helpers in that order. A ValidationException
 * from any helper stops the rest, and mappings merged before it stay on the bean.
 */
package privilix.populators;

import privilix.beans.UserBudget;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import se.norrotra.standardutils.annotations.UnsupportedFieldTypeException;
import se.norrotra.standardutils.populators.TypePopulator;
import se.norrotra.standardutils.validation.ValidationException;
import se.norrotra.webutils.populators.annotated.AnnotatedRequestPopulator;

/**
 * Populates a {@link UserBudget} from the request, including its capex and income mappings and its tax rate.
 */
public class UserBudgetRequestPopulator extends AnnotatedRequestPopulator<UserBudget> {

	private final TaxRateValuePopulator taxRateValuePopulator;
	private final IncomeBindingsPopulator incomeBindingsPopulator;
	private final CapexBindingsPopulator capexBindingsPopulator;


	public UserBudgetRequestPopulator(Class<UserBudget> beanClass, DataSource dataSource, TypePopulator<?>... typePopulators)
			throws UnsupportedFieldTypeException, InstantiationException, IllegalAccessException {

		super(beanClass, typePopulators);

		this.capexBindingsPopulator = new CapexBindingsPopulator(dataSource);
		this.incomeBindingsPopulator = new IncomeBindingsPopulator(dataSource);
		this.taxRateValuePopulator = new TaxRateValuePopulator(dataSource);
	}

	@Override
	public UserBudget populate(HttpServletRequest req) throws ValidationException {

		// With a null bean the base class decides whether a bean is produced, so the result is
		// checked before the helpers touch it.
		UserBudget userBudget = super.populate(null, req);

		if (userBudget != null) {

			// populate CapexMappings
			userBudget.getCapexMappings().putAll(this.capexBindingsPopulator.populate(req));

			// populate IncomeMappings
			userBudget.getIncomeMappings().putAll(this.incomeBindingsPopulator.populate(req));

			// populate Taxrate
			userBudget.setTaxRate(this.taxRateValuePopulator.populate(req));
		}

		return userBudget;
	}

	@Override
	public UserBudget populate(UserBudget bean, HttpServletRequest req) throws ValidationException {

		// The base return value is ignored and the helpers work on the bean that was passed in.
		// putAll keeps existing mapping entries whose keys the request does not mention. The tax
		// rate is replaced by a fresh TaxRateValue with a new random id, even on update.
		super.populate(bean, req);

		// populate CapexMappings
		bean.getCapexMappings().putAll(this.capexBindingsPopulator.populate(req));

		// populate IncomeMappings
		bean.getIncomeMappings().putAll(this.incomeBindingsPopulator.populate(req));

		// populate Taxrate
		bean.setTaxRate(this.taxRateValuePopulator.populate(req));

		return bean;
	}
}
