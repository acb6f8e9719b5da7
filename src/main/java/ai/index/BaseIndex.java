package ai.index;

/**
 * base of the index classes
 */
public class BaseIndex {

	/**
	 * closes result sets, statements and connections, skipping nulls
	 */
	public static void closeConnection(AutoCloseable... resources) {
		for (AutoCloseable resource : resources) {
			if (resource == null)
				continue;
			try {
				resource.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
