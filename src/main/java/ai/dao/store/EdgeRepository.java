/*
 * Writes and reads graph edges, where the (type, parent, child) key identifies each edge.
 * addOrIncrementEdge relies on MySQL's insert with on duplicate key update and last_insert_id(id),
 * so the generated-key result carries the edge's id whether the row was inserted or already
 * existed. getNeighbors treats edges as undirected by uniting both directions of the given type.
 */
package ai.dao.store;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.edge.impl.EdgeData;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * the graph's edges (table ai_edge), one per (type, parent, child)
 */
public class EdgeRepository {

	/**
	 * adds the edge with its parent_weight / child_weight, or increments the existing one
	 * @return (edge id, whether the edge is new)
	 */
	public Pair<Integer, Boolean> addOrIncrementEdge(String type, EdgeData edge, int parentIncrement, int childIncrement) throws IOException {
		// Parameters 5 and 6 are the starting weights of a new row, and parameters 7 and 8 are
		// used only when the key already exists. Setting id = last_insert_id(id) makes an update
		// report the existing row's id as the generated key.
		String sql = "insert into ai_edge(type, parent_uid, child_uid, direction, parent_weight, child_weight) values(?, ?, ?, ?, ?, ?)"
				+ " on duplicate key update id = last_insert_id(id), parent_weight = parent_weight + ?, child_weight = child_weight + ?";
		try (IConn conn = new Conn(); PreparedStatement statement = conn.prepareStatement(sql, new String[] { "id" })) {
			statement.setString(1, type);
			statement.setInt(2, edge.getParentUid());
			statement.setInt(3, edge.getChildUid());
			statement.setString(4, edge.getDirection().name());
			// edge.get returns an Object, and going through Number accepts any numeric value
			// stored under the key; for example, a Double 2.0 binds as 2.
			statement.setInt(5, ((Number) edge.get("parent_weight")).intValue());
			statement.setInt(6, ((Number) edge.get("child_weight")).intValue());
			statement.setInt(7, parentIncrement);
			statement.setInt(8, childIncrement);
			// In MySQL an insert counts as one affected row, while an update that changes the
			// weights counts as two and one that changes nothing counts as zero, so both of those
			// read as not new.
			boolean isNew = statement.executeUpdate() == 1;
			try (ResultSet rs = statement.getGeneratedKeys()) {
				rs.next();
				return new ImmutablePair<>(rs.getInt(1), isNew);
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the nodes joined with the uid by an edge of this type, either way
	 */
	public Set<Integer> getNeighbors(String type, int uid) {
		Set<Integer> result = new HashSet<>();
		// union, unlike union all, drops duplicates, so a node linked in both directions comes
		// back once.
		String sql = "select child_uid from ai_edge where type = ? and parent_uid = ?"
				+ " union select parent_uid from ai_edge where type = ? and child_uid = ?";
		try (IConn conn = new Conn(); PreparedStatement statement = conn.prepareStatement(sql)) {
			statement.setString(1, type);
			statement.setInt(2, uid);
			statement.setString(3, type);
			statement.setInt(4, uid);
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
