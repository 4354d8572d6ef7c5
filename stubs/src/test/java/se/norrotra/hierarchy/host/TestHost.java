package se.norrotra.hierarchy.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.mariadb.jdbc.MariaDbDataSource;

/** Starts the host in-process on a free port, on emptied test databases, and sends it HTTP requests. */
public class TestHost {

	public final Host host;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
	private final MariaDbDataSource dataSource;

	private TestHost(Host host, MariaDbDataSource dataSource) {
		this.host = host;
		this.dataSource = dataSource;
	}

	/** Loads host-test.properties and the given classpath resources, empties each database, starts the host. */
	public static TestHost start(String... resources) throws Exception {
		Properties config = new Properties();
		List<String> names = new ArrayList<String>(List.of("host-test.properties"));
		names.addAll(List.of(resources));
		for (String name : names) {
			try (InputStream in = TestHost.class.getClassLoader().getResourceAsStream(name)) {
				Host.load(config, in);
			}
		}
		config.setProperty("http.port", "0");
		MariaDbDataSource first = null;
		for (Map<String, String> db : Host.group(Host.resolve(config), "db").values()) {
			MariaDbDataSource dataSource = Host.dataSource(db);
			try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
				List<String> tables = new ArrayList<String>();
				try (ResultSet rs = statement.executeQuery("SHOW TABLES")) {
					while (rs.next()) {
						tables.add("`" + rs.getString(1) + "`");
					}
				}
				statement.execute("SET FOREIGN_KEY_CHECKS=0");
				if (!tables.isEmpty()) {
					statement.execute("DROP TABLE " + String.join(",", tables));
				}
			}
			first = first == null ? dataSource : first;
		}
		return new TestHost(Host.start(config), first);
	}

	public void stop() throws Exception {
		host.stop();
	}

	/** The first column of the first row of a query on the (first) test database, or null. */
	public String sql(String query) throws Exception {
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			if (!statement.execute(query)) {
				return null;
			}
			try (ResultSet rs = statement.getResultSet()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public Response get(String user, String path) throws Exception {
		return send(user, path, HttpRequest.newBuilder().GET());
	}

	/** A form POST of name/value pairs. */
	public Response post(String user, String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		return send(user, path, HttpRequest.newBuilder().header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	public Response multipart(String user, String path, Part... parts) throws Exception {
		String boundary = "----testboundary" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Part part : parts) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"" + (part.filename == null ? "" : "; filename=\"" + part.filename + "\"\r\nContent-Type: " + part.contentType) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(part.data);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send(user, path, HttpRequest.newBuilder().header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	private Response send(String user, String path, HttpRequest.Builder builder) throws Exception {
		builder.uri(URI.create("http://localhost:" + host.getPort() + path));
		if (user != null) {
			builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		}
		return new Response(client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray()));
	}

	/** A form field or a file of a multipart request. */
	public static class Part {

		final String name, filename, contentType;
		final byte[] data;

		private Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}

		public static Part field(String name, String value) {
			return new Part(name, null, null, value.getBytes(StandardCharsets.UTF_8));
		}

		public static Part file(String name, String filename, String contentType, byte[] data) {
			return new Part(name, filename, contentType, data);
		}
	}

	public static class Response {

		public final int status;
		public final byte[] bytes;
		public final String body, location, contentType;

		Response(HttpResponse<byte[]> response) {
			status = response.statusCode();
			bytes = response.body();
			body = new String(bytes, StandardCharsets.UTF_8);
			location = response.headers().firstValue("Location").orElse(null);
			contentType = response.headers().firstValue("Content-Type").orElse(null);
		}

		/** Evaluates an XPath expression on the XML body, as a string. */
		public String xpath(String expression) throws Exception {
			return XPathFactory.newInstance().newXPath().evaluate(expression, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes)));
		}

		@Override
		public String toString() {
			return status + (location == null ? "" : " -> " + location) + "\n" + body;
		}
	}
}
