// Stand-in for the framework's host: it reads a configuration, creates the data sources, users, groups and
// modules, and serves the modules over HTTP on localhost with embedded Jetty. No XSL: the module's XML is the page.
package se.norrotra.hierarchy.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.mariadb.jdbc.MariaDbDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.SimpleAccessInterface;
import se.norrotra.hierarchy.core.beans.SimpleUser;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.exceptions.AccessDeniedException;
import se.norrotra.hierarchy.core.exceptions.URINotFoundException;
import se.norrotra.hierarchy.core.handlers.SimpleGroup;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.ForegroundModuleResponse;
import se.norrotra.hierarchy.core.interfaces.Group;
import se.norrotra.hierarchy.core.interfaces.MenuItemDescriptor;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.interfaces.SettingHandler;
import se.norrotra.hierarchy.core.interfaces.SystemInterface;
import se.norrotra.hierarchy.core.utils.AccessUtils;
import se.norrotra.hierarchy.modules.AnnotatedForegroundModule;
import se.norrotra.hierarchy.modules.AnnotatedModule;
import se.norrotra.hierarchy.modules.BaseModule;
import se.norrotra.standardutils.xml.XMLUtils;

public class Host extends HttpServlet implements SectionInterface, SectionDescriptor, SystemInterface {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(Host.class);

	private final UserHandler userHandler = new UserHandler();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
	private final Map<String, BaseModule<?, ?>> modules = new TreeMap<String, BaseModule<?, ?>>();
	private final Map<String, Descriptor> descriptors = new HashMap<String, Descriptor>();
	private Server server;

	/** Starts the host with the configuration in the given files or folders (default: config). */
	public static void main(String[] args) throws Exception {
		Host host = start(loadConfig(args.length == 0 ? new String[] { "config" } : args));
		log.info("Serving on http://localhost:" + host.getPort() + "/");
		host.server.join();
	}

	/** Merges the *.properties files of the given files and folders, in name order. */
	public static Properties loadConfig(String... paths) throws IOException {
		Properties config = new Properties();
		for (String path : paths) {
			File file = new File(path);
			File[] files = file.isDirectory() ? file.listFiles((dir, name) -> name.endsWith(".properties")) : new File[] { file };
			Arrays.sort(files);
			for (File each : files) {
				try (InputStream in = new FileInputStream(each)) {
					load(config, in);
				}
			}
		}
		return config;
	}

	public static void load(Properties config, InputStream in) throws IOException {
		config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/** Creates the data sources, users, groups and modules, and serves them; http.port 0 takes a free port. */
	public static Host start(Properties config) throws Exception {
		Host host = new Host();
		host.configure(resolve(config));
		return host;
	}

	/** Applies system property and environment overrides, then ${key} references. */
	static Map<String, String> resolve(Properties config) {
		Map<String, String> values = new TreeMap<String, String>();
		for (String key : config.stringPropertyNames()) {
			String override = System.getenv(key.toUpperCase().replaceAll("[^A-Z0-9]", "_"));
			values.put(key, System.getProperty(key, override != null ? override : config.getProperty(key)));
		}
		Pattern reference = Pattern.compile("\\$\\{([^}]+)\\}");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			Matcher matcher;
			while ((matcher = reference.matcher(entry.getValue())).find()) {
				entry.setValue(entry.getValue().replace(matcher.group(), values.getOrDefault(matcher.group(1), "")));
			}
		}
		return values;
	}

	static Map<String, Map<String, String>> group(Map<String, String> config, String prefix) {
		Map<String, Map<String, String>> items = new TreeMap<String, Map<String, String>>();
		for (Map.Entry<String, String> entry : config.entrySet()) {
			if (entry.getKey().startsWith(prefix + ".")) {
				String rest = entry.getKey().substring(prefix.length() + 1);
				int dot = rest.indexOf('.');
				if (dot > 0) {
					items.computeIfAbsent(rest.substring(0, dot), k -> new HashMap<String, String>()).put(rest.substring(dot + 1), entry.getValue());
				}
			}
		}
		return items;
	}

	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		if (list != null) {
			for (String id : list.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(Integer.valueOf(id.trim()));
				}
			}
		}
		return ids;
	}

	private void configure(Map<String, String> config) throws Exception {
		for (Map.Entry<String, Map<String, String>> db : group(config, "db").entrySet()) {
			dataSources.put(db.getKey(), dataSource(db.getValue()));
		}
		Map<Integer, Group> groups = new HashMap<Integer, Group>();
		for (Map.Entry<String, Map<String, String>> entry : group(config, "group").entrySet()) {
			Group group = new SimpleGroup(Integer.valueOf(entry.getKey()), entry.getValue().get("name"), null);
			groups.put(group.getGroupID(), group);
			userHandler.addGroup(group);
		}
		for (Map.Entry<String, Map<String, String>> entry : group(config, "user").entrySet()) {
			Map<String, String> values = entry.getValue();
			SimpleUser user = (SimpleUser) Class.forName(values.getOrDefault("class", SimpleUser.class.getName())).getConstructor().newInstance();
			user.setUserID(Integer.valueOf(entry.getKey()));
			user.setUsername(values.get("username"));
			user.setFirstname(values.get("firstname"));
			user.setLastname(values.get("lastname"));
			user.setEmail(values.get("email"));
			user.setAdmin(Boolean.parseBoolean(values.get("admin")));
			List<Group> userGroups = new ArrayList<Group>();
			for (Integer groupID : ids(values.get("groups"))) {
				userGroups.add(groups.get(groupID));
			}
			user.setGroups(userGroups);
			for (Map.Entry<String, String> value : values.entrySet()) {
				if (value.getKey().startsWith("attribute.")) {
					Method put = user.getClass().getMethod("putAttribute", String.class, String.class);
					put.invoke(user, value.getKey().substring("attribute.".length()), value.getValue());
				}
			}
			userHandler.addUser(user);
			usersByName.put(user.getUsername(), user);
			passwords.put(user.getUsername(), values.get("password"));
		}
		for (Map.Entry<String, Map<String, String>> entry : group(config, "module").entrySet()) {
			Map<String, String> values = entry.getValue();
			Descriptor descriptor = new Descriptor(Integer.valueOf(entry.getKey()), values);
			try {
				BaseModule<?, ?> module = (BaseModule<?, ?>) Class.forName(values.get("class")).getConstructor().newInstance();
				initModule(module, descriptor, dataSources.get(values.get("db")));
				modules.put(descriptor.getAlias(), module);
				descriptors.put(descriptor.getAlias(), descriptor);
			} catch (Exception e) {
				log.error("Module " + values.get("class") + " failed to start and is disabled", e);
			}
		}
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(Integer.parseInt(config.getOrDefault("http.port", "8080")));
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setMaxFormContentSize(-1);
		context.addServlet(new ServletHolder(this), "/*");
		server.setHandler(context);
		server.start();
	}

	/** A data source from a database's url, user and password. */
	static MariaDbDataSource dataSource(Map<String, String> db) throws SQLException {
		MariaDbDataSource dataSource = new MariaDbDataSource(db.get("url"));
		dataSource.setUser(db.get("user"));
		dataSource.setPassword(db.get("password"));
		return dataSource;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initModule(BaseModule module, Descriptor descriptor, DataSource dataSource) throws Exception {
		module.init(descriptor, this, dataSource);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ForegroundModuleResponse dispatch(BaseModule module, HttpServletRequest req, HttpServletResponse res, User user) throws Exception {
		se.norrotra.webutils.http.URIParser uriParser = module instanceof AnnotatedModule ? new se.norrotra.utils.http.URIParser(req) : new se.norrotra.webutils.http.URIParser(req);
		return module.processRequest(req, res, user, uriParser);
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
		for (BaseModule<?, ?> module : modules.values()) {
			module.unload();
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		req.setCharacterEncoding("UTF-8");
		User user = null;
		String authorization = req.getHeader("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] login = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			user = usersByName.get(login[0]);
			if (user == null || login.length < 2 || !login[1].equals(passwords.get(login[0]))) {
				res.setHeader("WWW-Authenticate", "Basic realm=\"modules\"");
				res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
		}
		String path = req.getRequestURI().substring(req.getContextPath().length());
		String alias = path.replaceAll("^/+", "").split("/", 2)[0];
		try {
			Document doc;
			if (alias.isEmpty()) {
				doc = menu(user);
			} else {
				BaseModule<?, ?> module = modules.get(alias);
				if (module == null) {
					throw new URINotFoundException(this, null, path);
				}
				if (!AccessUtils.checkAccess(user, descriptors.get(alias))) {
					throw new AccessDeniedException(this, descriptors.get(alias));
				}
				ForegroundModuleResponse response = dispatch(module, req, res, user);
				if (response == null) {
					return;
				}
				doc = response.getDocument();
			}
			res.setContentType("text/xml;charset=UTF-8");
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(res.getOutputStream()));
		} catch (AccessDeniedException e) {
			if (user == null) {
				res.setHeader("WWW-Authenticate", "Basic realm=\"modules\"");
			}
			res.sendError(user == null ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (URINotFoundException e) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (Exception e) {
			log.error("Request " + path + " failed", e);
			if (!res.isCommitted()) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
			}
		}
	}

	/** The menu items of every module that the user may reach. */
	private Document menu(User user) {
		Document doc = XMLUtils.createDomDocument();
		Element menu = doc.createElement("menu");
		doc.appendChild(menu);
		if (user != null) {
			menu.appendChild(user.toXML(doc));
		}
		for (Map.Entry<String, BaseModule<?, ?>> entry : modules.entrySet()) {
			Descriptor descriptor = descriptors.get(entry.getKey());
			if (!(entry.getValue() instanceof AnnotatedForegroundModule) || !AccessUtils.checkAccess(user, descriptor)) {
				continue;
			}
			List<? extends MenuItemDescriptor> items = ((AnnotatedForegroundModule) entry.getValue()).getVisibleMenuItems();
			for (MenuItemDescriptor item : items == null ? new ArrayList<MenuItemDescriptor>() : items) {
				if (AccessUtils.checkAccess(user, item.getAccess() == null ? descriptor : item.getAccess())) {
					Element element = doc.createElement("menuitem");
					element.appendChild(XMLUtils.createElement("name", item.getName(), doc));
					element.appendChild(XMLUtils.createElement("description", item.getDescription(), doc));
					element.appendChild(XMLUtils.createElement("url", item.getUrl(), doc));
					element.appendChild(XMLUtils.createElement("uniqueID", item.getUniqueID(), doc));
					menu.appendChild(element);
				}
			}
		}
		return doc;
	}

	@Override
	public SectionDescriptor getSectionDescriptor() {
		return this;
	}

	@Override
	public SystemInterface getSystemInterface() {
		return this;
	}

	@Override
	public UserHandler getUserHandler() {
		return userHandler;
	}

	@Override
	public String getFullAlias() {
		return "";
	}

	@Override
	public Element toXML(Document doc) {
		Element section = doc.createElement("section");
		section.appendChild(XMLUtils.createElement("fullAlias", getFullAlias(), doc));
		return section;
	}

	/** A module's descriptor, from the module.<id>.* keys of the configuration. */
	private static class Descriptor extends SimpleAccessInterface implements ForegroundModuleDescriptor, SettingHandler {

		private final Integer moduleID;
		private final Map<String, String> values;

		Descriptor(Integer moduleID, Map<String, String> values) {
			super(Boolean.parseBoolean(values.get("adminAccess")), Boolean.parseBoolean(values.get("anonymousAccess")), Boolean.parseBoolean(values.get("userAccess")), ids(values.get("groups")), ids(values.get("users")));
			this.moduleID = moduleID;
			this.values = values;
		}

		@Override
		public Integer getModuleID() {
			return moduleID;
		}

		@Override
		public String getAlias() {
			return values.get("alias");
		}

		@Override
		public String getName() {
			return values.get("name");
		}

		@Override
		public String getDescription() {
			return values.get("description");
		}

		@Override
		public SettingHandler getSettingHandler() {
			return this;
		}

		@Override
		public String getString(String id) {
			return values.get("setting." + id);
		}

		@Override
		public Integer getInt(String id) {
			try {
				return Integer.valueOf(getString(id));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		@Override
		public Boolean getBoolean(String id) {
			String value = getString(id);
			return value == null ? null : Boolean.valueOf(value);
		}

		@Override
		public Element toXML(Document doc) {
			Element module = doc.createElement("module");
			module.appendChild(XMLUtils.createElement("moduleID", moduleID, doc));
			module.appendChild(XMLUtils.createElement("alias", getAlias(), doc));
			module.appendChild(XMLUtils.createElement("name", getName(), doc));
			module.appendChild(XMLUtils.createElement("description", getDescription(), doc));
			return module;
		}
	}
}
