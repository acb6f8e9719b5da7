/*
 * Maps text to node uids and back, and widens uids through candidates edges. The substitution
 * reads every node name into a map once per call and then scans each phrase greedily from the
 * left. getPlainText goes the other way through the node repository. generateTranslator runs a
 * breadth-first walk over candidates edges, limited to a range of nodes.
 */
package ai.keywords;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.learning.text.SubstitutionString;
import ai.vertex.BaseVertex;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * turns text into the graph's nodes
 */
public class SubstitutionUtil {

	/**
	 * cuts each phrase, in parallel, into the node names it holds, longest match first;
	 * characters of no node are skipped
	 */
	public static List<SubstitutionString> parallelFuzzySubstitution(List<String> phrases) {
		Map<String, Integer> names = new HashMap<>();
		try (IConn conn = new Conn(); Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery("select name, uid from ai_node order by uid desc")) {
			while (rs.next())
				names.put(rs.getString(1), rs.getInt(2));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The longest name bounds each match attempt; with no nodes it is 0, and every character
		// is skipped.
		int longest = names.keySet().stream().mapToInt(String::length).max().orElse(0);
		return phrases.parallelStream().map(phrase -> {
			List<Integer> uids = new ArrayList<>();
			int i = 0;
			while (i < phrase.length()) {
				int len = Math.min(longest, phrase.length() - i);
				// Tries the widest window first and shrinks it. For example, with names ab and
				// abc, the phrase abcd matches abc at position 0, and then d is tried alone.
				while (len > 0 && !names.containsKey(phrase.substring(i, i + len)))
					len--;
				if (len > 0)
					uids.add(names.get(phrase.substring(i, i + len)));
				// Advancing by at least one keeps the loop moving when nothing matched at this
				// position.
				i += Math.max(len, 1);
			}
			return new SubstitutionString(phrase, uids);
		}).collect(Collectors.toList());
	}

	public static List<Integer> substitutedStringtoUidList(SubstitutionString substitution) {
		return substitution.getUids();
	}

	/**
	 * @return the node's name
	 */
	public static String getPlainText(Integer uid) {
		try {
			BaseVertex vertex = new NodeRepository().getVertex(uid);
			// A uid with no node and a failed read both give null, so callers cannot tell the two
			// apart.
			return vertex == null ? null : vertex.getName();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return for each uid: itself (weight 1) and the nodes of the range that candidates edges
	 *         reach within approach steps (weight 1 / (steps + 1))
	 */
	public static Map<Integer, Map<Integer, Double>> generateTranslator(List<Integer> uids, Collection<Integer> range, int approach) {
		EdgeRepository edgeRepo = new EdgeRepository();
		Set<Integer> inRange = new HashSet<>(range);
		Map<Integer, Map<Integer, Double>> result = new HashMap<>();
		for (Integer uid : uids) {
			Map<Integer, Double> reached = new HashMap<>();
			reached.put(uid, 1.0);
			// The frontier holds only the nodes first reached at the previous step, and reached
			// nodes are never revisited, so each keeps the weight of its shortest path. For
			// example, with approach 2 a direct neighbor gets 0.5 and a neighbor's neighbor gets
			// 1/3.
			Set<Integer> frontier = Set.of(uid);
			for (int step = 1; step <= approach; step++) {
				Set<Integer> next = new HashSet<>();
				for (Integer node : frontier)
					for (Integer neighbor : edgeRepo.getNeighbors("candidates", node))
						if (inRange.contains(neighbor) && !reached.containsKey(neighbor)) {
							// Only neighbors inside the range are kept and expanded, so paths
							// through nodes outside it are not followed; with approach 0 the map
							// holds only the uid itself.
							reached.put(neighbor, 1.0 / (step + 1));
							next.add(neighbor);
						}
				frontier = next;
			}
			result.put(uid, reached);
		}
		return result;
	}
}
