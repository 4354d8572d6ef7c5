// Stand-in for the framework's module base, shared by both vintages: settings, URIs, breadcrumbs and the dispatch of a request
// to the module's @WebPublic method named by URI segment 1 (its alias, or else its Java name).
package se.norrotra.hierarchy.modules;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import se.norrotra.hierarchy.core.beans.Breadcrumb;
import se.norrotra.hierarchy.core.beans.SettingDescriptor;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.exceptions.URINotFoundException;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleResponse;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.interfaces.SettingHandler;
import se.norrotra.hierarchy.core.interfaces.SystemInterface;
import se.norrotra.webutils.http.URIParser;

public abstract class BaseModule<D extends ModuleDescriptor, P extends URIParser> {

	protected D moduleDescriptor;
	protected SectionInterface sectionInterface;
	protected SystemInterface systemInterface;
	protected DataSource dataSource;
	protected Logger log = Logger.getLogger(this.getClass());

	public void init(D moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {
		this.sectionInterface = sectionInterface;
		this.systemInterface = sectionInterface.getSystemInterface();
		applyDescriptor(moduleDescriptor, dataSource);
	}

	public void update(D moduleDescriptor, DataSource dataSource) throws Exception {
		applyDescriptor(moduleDescriptor, dataSource);
	}

	/** Sets the descriptor and data source, and each @ModuleSetting field from the setting of its name. */
	private void applyDescriptor(D moduleDescriptor, DataSource dataSource) throws IllegalAccessException {
		this.moduleDescriptor = moduleDescriptor;
		this.dataSource = dataSource;
		SettingHandler settings = moduleDescriptor.getSettingHandler();
		for (Class<?> type = getClass(); type != BaseModule.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				String value = settings.getString(field.getName());
				if (field.isAnnotationPresent(ModuleSetting.class) && value != null) {
					field.setAccessible(true);
					Class<?> fieldType = field.getType();
					if (fieldType == Integer.class || fieldType == int.class) {
						field.set(this, Integer.valueOf(value));
					} else if (fieldType == Boolean.class || fieldType == boolean.class) {
						field.set(this, Boolean.valueOf(value));
					} else {
						field.set(this, value);
					}
				}
			}
		}
	}

	public void unload() throws Exception {
	}

	public abstract ForegroundModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, P uriParser) throws Exception;

	public List<? extends SettingDescriptor> getSettings() {
		return null;
	}

	protected String getURI(HttpServletRequest req) {
		return req.getContextPath() + getFullAlias();
	}

	protected String getFullAlias() {
		return sectionInterface.getSectionDescriptor().getFullAlias() + "/" + moduleDescriptor.getAlias();
	}

	protected Breadcrumb getDefaultBreadcrumb() {
		return new Breadcrumb(moduleDescriptor.getName(), moduleDescriptor.getDescription(), getFullAlias(), URLType.RELATIVE_FROM_CONTEXTPATH);
	}

	protected void redirectToDefaultMethod(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.sendRedirect(getURI(req));
	}

	/** Called by the host: the module root goes to defaultMethod, segment 1 names the method. */
	public ForegroundModuleResponse processRequest(HttpServletRequest req, HttpServletResponse res, User user, P uriParser) throws Exception {
		if (uriParser.size() < 2) {
			return defaultMethod(req, res, user, uriParser);
		}
		for (Method method : getClass().getMethods()) {
			WebPublic webPublic = method.getAnnotation(WebPublic.class);
			Class<?>[] types = method.getParameterTypes();
			if (webPublic != null && types.length == 4 && types[0] == HttpServletRequest.class && types[1] == HttpServletResponse.class && types[2] == User.class && types[3] == uriParser.getClass()
					&& uriParser.get(1).equals(webPublic.alias().isEmpty() ? method.getName() : webPublic.alias())) {
				try {
					return (ForegroundModuleResponse) method.invoke(this, req, res, user, uriParser);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof Exception) {
						throw (Exception) e.getCause();
					}
					throw e;
				}
			}
		}
		throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
	}
}
