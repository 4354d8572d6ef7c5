// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.webutils.http;

import javax.servlet.http.HttpServletRequest;

import se.norrotra.standardutils.validation.ValidationException;

/**
 * Builds a bean from a request, or fills a given one.
 */
public interface BeanRequestPopulator<T> {

	T populate(HttpServletRequest req) throws ValidationException;

	T populate(T bean, HttpServletRequest req) throws ValidationException;
}
