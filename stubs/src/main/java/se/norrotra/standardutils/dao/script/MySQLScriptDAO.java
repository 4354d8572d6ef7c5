// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.dao.script;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import se.norrotra.standardutils.string.StringUtils;

/**
 * Runs an SQL script: comments are dropped and the statements, split on ';' outside quotes,
 * run one by one on one connection.
 */
public class MySQLScriptDAO {

	private final DataSource dataSource;

	public MySQLScriptDAO(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void executeScript(InputStream in) throws SQLException, IOException {

		List<String> statements = split(StringUtils.readStreamAsString(in));

		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {

			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/**
	 * Splits the script into its non-blank statements, leaving out "-- ", "#" and block comments.
	 */
	private static List<String> split(String script) {

		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		char quote = 0;
		int i = 0;

		while (i < script.length()) {

			char c = script.charAt(i);

			if (quote != 0) {
				current.append(c);
				if (c == '\\' && i + 1 < script.length()) {
					current.append(script.charAt(++i));
				} else if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
				current.append(c);
			} else if (c == '#' || script.startsWith("--", i) && (i + 2 == script.length() || Character.isWhitespace(script.charAt(i + 2)))) {
				int end = script.indexOf('\n', i);
				i = end == -1 ? script.length() : end;
				continue;
			} else if (script.startsWith("/*", i)) {
				int end = script.indexOf("*/", i + 2);
				i = end == -1 ? script.length() : end + 2;
				current.append(' ');
				continue;
			} else if (c == ';') {
				addStatement(statements, current);
			} else {
				current.append(c);
			}
			i++;
		}
		addStatement(statements, current);

		return statements;
	}

	private static void addStatement(List<String> statements, StringBuilder current) {

		if (!current.toString().trim().isEmpty()) {
			statements.add(current.toString().trim());
		}
		current.setLength(0);
	}
}
