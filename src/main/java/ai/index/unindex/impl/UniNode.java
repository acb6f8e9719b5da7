/*
 * Lists the uid of every node in the node table, loading all of them into memory at once in the
 * order the database returns.
 */
package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.BaseIndex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UniNode extends BaseIndex {

	public List<Integer> getAllUids() {
		List<Integer> result = new ArrayList<>();
		try (IConn conn = new Conn(); Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery("select uid from ai_node")) {
			while (rs.next())
				result.add(rs.getInt(1));
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked, and an empty table gives an empty list.
			throw new IllegalStateException(e);
		}
		return result;
	}
}
