/*
 * Reads node descriptions through a new NodeRepository on each call.
 */
package ai.vertex.node;

import ai.dao.store.NodeRepository;
import ai.vertex.BaseVertex;

import java.io.IOException;

public class BaseNode {

	/**
	 * @return the node's description, null for no node
	 */
	public static String getNodeDesc(int uid) {
		try {
			BaseVertex vertex = new NodeRepository().getVertex(uid);
			return vertex == null ? null : vertex.getDesc();
		} catch (IOException e) {
			// A read failure is printed and also returns null, so callers can't tell it from a
			// missing node.
			e.printStackTrace();
			return null;
		}
	}
}
