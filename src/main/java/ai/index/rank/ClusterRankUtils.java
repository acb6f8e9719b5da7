package ai.index.rank;

import ai.dao.store.EdgeRepository;
import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * weights of nodes from the graph's sub-matrix of those nodes
 */
public class ClusterRankUtils {

	/**
	 * @return a weight per node, summing to 1: a node weighs 1 + its candidates edges to the others
	 */
	public static Map<Integer, Double> subMatrixWeighted(Set<Integer> nodes, String category) {
		EdgeRepository edgeRepo = new EdgeRepository();
		Map<Integer, Double> result = new HashMap<>();
		double sum = 0;
		for (Integer uid : nodes) {
			Set<Integer> linked = edgeRepo.getNeighbors("candidates", uid);
			linked.retainAll(nodes);
			linked.remove(uid);
			result.put(uid, 1.0 + linked.size());
			sum += 1.0 + linked.size();
		}
		for (Map.Entry<Integer, Double> entry : result.entrySet())
			entry.setValue(entry.getValue() / sum);
		return result;
	}

	/**
	 * @return the weights of the nodes and of the parts of their short encodings
	 */
	public static Map<Integer, Double> subMatrixWeightedByTree(Set<Integer> nodes, String category) {
		UniHash uniHash = new UniHash();
		Set<Integer> tree = new HashSet<>(nodes);
		for (Integer uid : nodes) {
			UniHashEntry entry = uniHash.findByUid(uid);
			if (entry == null)
				continue;
			for (String part : entry.getShortEncoding().replaceAll("\\(", "").split("\\)"))
				tree.add(Integer.parseInt(part));
		}
		return subMatrixWeighted(tree, category);
	}

	/**
	 * @return the cosine similarity of two weight maps, 1 for the same
	 */
	public static double distanceTree(Map<Integer, Double> first, Map<Integer, Double> second) {
		double dot = 0, normFirst = 0, normSecond = 0;
		for (Map.Entry<Integer, Double> entry : first.entrySet()) {
			dot += entry.getValue() * second.getOrDefault(entry.getKey(), 0.0);
			normFirst += entry.getValue() * entry.getValue();
		}
		for (double weight : second.values())
			normSecond += weight * weight;
		return normFirst == 0 || normSecond == 0 ? 0 : dot / Math.sqrt(normFirst * normSecond);
	}
}
