/*
 * Reads words and ids from the dictionary table. Each public query hands its SQL and an empty
 * collection to one shared helper, which opens a connection, binds the string parameters in order
 * and adds the first column of every row. The lists keep row order and duplicates, while the
 * wildcard group uses a set, so repeated words collapse into one.
 */
package ai.dao.store;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * the dictionary (table ai_dict): wildcards and ignorable words
 */
public class DictRepository {

	public List<String> getWildcards() {
		return query("select word from ai_dict where type = 'wildcard'", new ArrayList<>());
	}

	/**
	 * @return the words of the wildcard's group
	 */
	public Set<String> getWildcardGroup(String wildcard) {
		// The subquery collects every group_id the given wildcard belongs to, so a wildcard in two
		// groups returns the union of both groups' words; an unknown wildcard yields an empty set.
		return query("select word from ai_dict where type = 'wildcard' and group_id in "
				+ "(select group_id from ai_dict where type = 'wildcard' and word = ?)", new HashSet<>(), wildcard);
	}

	/**
	 * @return the ids (did) of the ignorable words
	 */
	public List<Integer> getIgnorings() {
		return query("select did from ai_dict where type = 'ignoring'", new ArrayList<>());
	}

	/**
	 * The cast to T is unchecked, so a column type that differs from the element type of the
	 * caller's collection is not noticed here but only when an element is read.
	 */
	@SuppressWarnings("unchecked")
	private <T, C extends java.util.Collection<T>> C query(String sql, C result, String... params) {
		try (IConn conn = new Conn(); PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				statement.setString(i + 1, params[i]);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next())
					result.add((T) rs.getObject(1));
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, so the public queries declare no throws clause.
			throw new IllegalStateException(e);
		}
		return result;
	}
}
