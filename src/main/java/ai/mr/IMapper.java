package ai.mr;

import java.util.List;
import java.util.Map;

public interface IMapper {

	/**
	 * Parameters are keyed by name, e.g. category, keywords and sessionId in the tests.
	 */
	void setParameters(Map<String, Object> parameters);

	/**
	 * @return what the mapper found
	 */
	List<?> myMapping();
}
