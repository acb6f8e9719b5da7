/*
 * The connection operations Conn offers: transaction control, statement creation, and a close that
 * declares no checked exception, so try-with-resources callers need no catch.
 */
package ai.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public interface IConn extends AutoCloseable {

	void setAutoCommit(boolean autoCommit) throws SQLException;

	void commit() throws SQLException;

	void rollback() throws SQLException;

	PreparedStatement prepareStatement(String sql) throws SQLException;

	PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException;

	Statement createStatement() throws SQLException;

	@Override
	void close();
}
