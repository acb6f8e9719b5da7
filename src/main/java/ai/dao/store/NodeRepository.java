/*
 * Loads nodes from the node table, either one by uid or the uids of a category, opening a fresh
 * connection per call. getVertex reports SQL failures as a checked IOException and returns null
 * when no row matches. findNodesByCategory wraps failures in an unchecked exception and returns an
 * empty list for an unknown category.
 */
package ai.dao.store;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.vertex.BaseVertex;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * the graph's nodes (table ai_node)
 */
public class NodeRepository {

	/**
	 * @return the node, its description falling back to its name; null for no node
	 */
	public BaseVertex getVertex(int uid) throws IOException {
		try (IConn conn = new Conn(); PreparedStatement statement = conn.prepareStatement(
				"select uid, name, coalesce(description, name), sub_index, sub_id from ai_node where uid = ?")) {
			statement.setInt(1, uid);
			try (ResultSet rs = statement.executeQuery()) {
				// Only the first row is read, and a null sub_index or sub_id comes back as 0
				// through getInt.
				if (rs.next())
					return new BaseVertex(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5));
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return null;
	}

	/**
	 * No order is requested, so the uids come in whatever order the database returns.
	 */
	public List<Integer> findNodesByCategory(String category) {
		List<Integer> result = new ArrayList<>();
		try (IConn conn = new Conn();
				PreparedStatement statement = conn.prepareStatement("select uid from ai_node where category = ?")) {
			statement.setString(1, category);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next())
					result.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
