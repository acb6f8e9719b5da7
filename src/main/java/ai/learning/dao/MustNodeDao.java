/*
 * Reads every uid in ai_must_node into a set, so duplicate rows collapse into one. Each call opens
 * and closes its own default-pool connection, and any SQLException reaches the caller wrapped in
 * an IOException.
 */
package ai.learning.dao;

import ai.dao.Conn;
import ai.dao.IConn;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * words that a question must share with a QA pair for full similarity
 */
public class MustNodeDao {

	public Set<Integer> getMustNode() throws IOException {
		Set<Integer> result = new HashSet<>();
		try (IConn conn = new Conn(); Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery("select uid from ai_must_node")) {
			while (rs.next())
				result.add(rs.getInt(1));
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return result;
	}
}
