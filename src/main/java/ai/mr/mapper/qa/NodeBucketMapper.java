/*
 * Takes the shared RESULT map, a uid and an IAspect from its parameters, then fetches the uid's
 * neighbors over the edges named by the aspect. It merges them into that uid's entry in RESULT and
 * also returns them as a list.
 */
package ai.mr.mapper.qa;

import ai.aspect.IAspect;
import ai.dao.store.EdgeRepository;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * adds the buckets of a node over an aspect's edges to RESULT (uid -> buckets)
 */
public class NodeBucketMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	public List<?> myMapping() {
		Map<Integer, Collection<Integer>> result = (Map<Integer, Collection<Integer>>) getParameters().get("RESULT");
		Integer uid = (Integer) getParameters().get("uid");
		// The aspect is stored under the key edgeRepo, not under a key named for the aspect.
		IAspect aspect = (IAspect) getParameters().get("edgeRepo");
		Set<Integer> buckets = new EdgeRepository().getNeighbors(aspect.getName(), uid);
		// The set created for a uid is a concurrent key set, so mappers running at once for the
		// same uid can add to it.
		result.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).addAll(buckets);
		return new ArrayList<>(buckets);
	}
}
