/*
 * Opens one JDBC connection from the URL stored under key jdbc.<pool>. A system property with that
 * key takes precedence over the jdbc.properties resource, which the class loads once. Each method
 * forwards to the wrapped Connection. close prints any SQLException and swallows it, so
 * try-with-resources blocks need not catch anything from it.
 */
package ai.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * one JDBC connection of a pool named in jdbc.properties (key jdbc.&lt;pool&gt;)
 */
public class Conn implements IConn {

	private static final Properties settings = new Properties();

	static {
		try (InputStream in = Conn.class.getResourceAsStream("/jdbc.properties")) {
			settings.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Connection connection;

	public Conn() {
		this("default");
	}

	public Conn(String pool) {
		String key = "jdbc." + pool;
		try {
			// new Conn() looks up jdbc.default; the URL goes to DriverManager as it is, so it must
			// name a driver on the classpath.
			connection = DriverManager.getConnection(System.getProperty(key, settings.getProperty(key)));
		} catch (SQLException e) {
			// A failed open has no connection to use, so it becomes an unchecked exception that
			// names the pool.
			throw new IllegalStateException("Failed to open pool " + pool, e);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return connection.prepareStatement(sql, columnNames);
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
