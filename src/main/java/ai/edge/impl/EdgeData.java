/*
 * Holds one edge whose id, endpoints and direction are fixed at construction, plus a mutable map
 * of named values; set overwrites a key, and get returns null for a missing one.
 */
package ai.edge.impl;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * an edge between two nodes with its named values (e.g. parent_weight)
 */
@Getter
public class EdgeData {
	private int id;
	private int parentUid;
	private int childUid;
	private EdgeDirection direction;
	private Map<String, Object> values = new HashMap<>();

	public EdgeData(int id, int parentUid, int childUid, EdgeDirection direction) {
		this.id = id;
		this.parentUid = parentUid;
		this.childUid = childUid;
		this.direction = direction;
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
