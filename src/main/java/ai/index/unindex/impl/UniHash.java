/*
 * Looks up a node's short encoding by uid and gives plain nodes a one-part encoding, so callers
 * can split every entry the same way.
 */
package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.BaseIndex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UniHash extends BaseIndex {

	/**
	 * @return the node's entry, null for no node
	 */
	public UniHashEntry findByUid(int uid) {
		try (IConn conn = new Conn();
				PreparedStatement statement = conn.prepareStatement("select short_encoding from ai_node where uid = ?")) {
			statement.setInt(1, uid);
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					String encoding = rs.getString(1);
					// A null or empty encoding becomes "(uid)"; for example, uid 42 gives "(42)",
					// which splits into the single part 42.
					return new UniHashEntry(encoding == null || encoding.isEmpty() ? "(" + uid + ")" : encoding);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// This is reached only when no row matched the uid.
		return null;
	}
}
