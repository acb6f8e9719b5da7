package ai.mr.mapper;

import ai.mr.IMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * a mapper that can also run on a thread of its own. It is no Thread itself: its subclasses
 * (QaPairMapper) have a priority of their own, which Thread's final methods would not allow.
 */
public abstract class BaseMapper implements IMapper {

	private Map<String, Object> parameters = new HashMap<>();

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	/**
	 * runs myMapping on a new thread
	 */
	public void start() {
		new Thread(this::myMapping).start();
	}
}
