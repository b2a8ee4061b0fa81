/*
 * Stand-in for the Oracle server, which cannot run on these machines; it is not part of xdb.
 * A JDBC driver for URLs "jdbc:standin:<path of a .sql script>": each connect opens a fresh
 * in-memory H2 database in Oracle mode, creates and sets a schema named after the upper-cased
 * user, runs the script in it, and hands the connection back with Oracle's column type names.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class StandinDriver implements Driver {

	static final String PREFIX = "jdbc:standin:";

	static {
		try {
			DriverManager.registerDriver(new StandinDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String schema = info.getProperty("user").toUpperCase();
		// Each connect gets a new private in-memory database rebuilt from the script, so one
		// connection never sees another's changes, unlike an Oracle server.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
		try (Statement stmt = con.createStatement()) {
			stmt.execute("CREATE SCHEMA " + schema);
			stmt.execute("SET SCHEMA " + schema);
			stmt.execute("RUNSCRIPT FROM '" + url.substring(PREFIX.length()) + "'");
		} catch (SQLException ex) {
			con.close();
			throw ex;
		}
		return (Connection) wrap(Connection.class, con);
	}

	static Object wrap(Class<?> type, Object target) {
		InvocationHandler handler = (proxy, method, args) -> {
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
			if (method.getName().equals("getColumnTypeName")) {
				return oracleTypeName((String) result);
			}
			Class<?> returned = method.getReturnType();
			if (result != null && (returned == Statement.class || returned == ResultSet.class || returned == ResultSetMetaData.class)) {
				return wrap(returned, result);
			}
			return result;
		};
		return Proxy.newProxyInstance(StandinDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	static String oracleTypeName(String h2Name) {
		switch (h2Name) {
		case "CHARACTER VARYING":
			return "VARCHAR2";
		case "NUMERIC":
			return "NUMBER";
		case "CHARACTER":
			return "CHAR";
		case "CHARACTER LARGE OBJECT":
			return "CLOB";
		default:
			return h2Name;
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
