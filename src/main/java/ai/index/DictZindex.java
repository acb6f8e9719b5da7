/*
 * Loads, for a collection of dictionary ids, the nodes each one maps to and their weights,
 * grouping the rows into a map keyed by did and then by nid.
 */
package ai.index;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.utils.StrUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * the nodes of the dictionary's words (table ai_zindex_dict)
 */
public class DictZindex extends BaseIndex {

	/**
	 * @return did -> (nid -> weight)
	 */
	public Map<Integer, Map<Integer, Double>> getNidByDid(Collection<Integer> dids) {
		Map<Integer, Map<Integer, Double>> result = new HashMap<>();
		// Returning early avoids building "in ()", which is not valid SQL.
		if (dids.isEmpty())
			return result;
		// The ids are joined into the statement text; for example, {3, 5} gives "in (3,5)".
		String sql = "select did, nid, weight from ai_zindex_dict where did in (" + StrUtil.joinSQLInStr(new ArrayList<>(dids)) + ")";
		try (IConn conn = new Conn(); Statement statement = conn.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next())
				result.computeIfAbsent(rs.getInt(1), k -> new HashMap<>()).put(rs.getInt(2), rs.getDouble(3));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
