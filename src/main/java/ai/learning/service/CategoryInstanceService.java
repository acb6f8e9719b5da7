package ai.learning.service;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * QA categories (table ai_category_instance)
 */
public class CategoryInstanceService {

	/**
	 * @return the category instance id, 0 (shared by all) for none
	 */
	public int getCategoryInstanceId(String name) {
		// An unknown name maps to 0, the shared category, not to an error.
		String id = find("id", name);
		return id == null ? 0 : Integer.parseInt(id);
	}

	/**
	 * @return the node category that the QA category reads words from, the name itself when it has no instance
	 */
	public String getRealCategoryName(String name) {
		String category = find("category", name);
		return category == null ? name : category;
	}

	private String find(String column, String name) {
		try (IConn conn = new Conn();
				PreparedStatement statement = conn.prepareStatement("select " + column + " from ai_category_instance where name = ?")) {
			statement.setString(1, name);
			try (ResultSet rs = statement.executeQuery()) {
				// When several rows share the name, the first one wins; a NULL value counts as
				// none.
				if (rs.next())
					return rs.getString(1);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}
}
