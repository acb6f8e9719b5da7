/*
 * Groups graph node IDs into buckets and turns the buckets into edges. The static
 * initBuckets(nodes) maps node IDs to bucket IDs, reusing a process-wide cache and querying the
 * rest through NodeBucketMapper runs. putBucket folds such maps into the instance's matrix,
 * processBucket links every pair inside each bucket, and intersectBuckets keeps buckets that hold
 * both question and question-answer IDs. Instance methods that use matrix need initBuckets()
 * first, and the no-argument constructor leaves the repositories and finder null.
 */
package ai.learn.questionAnswer;

import ai.aspect.IAspect;
import ai.dao.asynchron.StructProbEntry;
import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.edge.impl.EdgeData;
import ai.edge.impl.EdgeDirection;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.EncodingTreeUtil;
import ai.learn.struct.StructEncodingTree;
import ai.learning.text.SubstitutionString;
import ai.mr.IMapper;
import ai.mr.container.QueryContainer;
import ai.mr.mapper.qa.NodeBucketMapper;
import ai.qa.AiGlobalQA;
import ai.simulate.localtree.LocalTreeFinder;
import ai.utils.StringUtils;
import ai.vertex.BaseVertex;
import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BucketHandler {

	private static boolean							_DEBUG_1		= false;
	private static boolean							_DEBUG_2		= false;
	private static boolean							_DEBUG_3		= false;
	private static boolean							_DEBUG_4		= false;
	private static boolean							_DEBUG_5		= false;
	static {
		
		// Levels 1 to 4 are switched on here; only level 4 is read in this class.
		_DEBUG_4 = true;
		_DEBUG_3 = true;
		_DEBUG_2 = true;
		_DEBUG_1 = true;
		
	}
	private NodeRepository							nodeRepo;
	private EdgeRepository							edgeRepo;
	private LocalTreeFinder<SubstitutionString>		finder;
	/**
	 * Null until initBuckets() creates it; later calls clear and reuse the same map, so any
	 * reference handed out earlier is emptied too.
	 */
	private Map<Integer/*category of candidates*/, Collection<Integer/*candidate node ID*/>> matrix = null;
	
	private static IAspect[]						BUCKET_CANDIDATES		= AiGlobalQA.BUCKET_ASPECTS;
	
	private static final int	_CACHE_SIZE = 1024;
	/**
	 * Static and synchronized, so all instances and threads share one node-to-buckets cache;
	 * _CACHE_SIZE is only its initial capacity, and nothing in this class evicts entries.
	 */
	private static Map<Integer,Collection<Integer>> cacheMap = Collections.synchronizedMap(new HashMap<Integer, Collection<Integer>>(_CACHE_SIZE));
	public BucketHandler() {
		this(null,null,null);
	}
	
	public BucketHandler(NodeRepository nodeRepo, EdgeRepository edgeRepo, LocalTreeFinder<SubstitutionString> finder){
		this.nodeRepo 	= nodeRepo;
		this.edgeRepo	= edgeRepo;
		this.finder 	= finder;
	}
	public Map<Integer, Collection<Integer>> initBuckets() {
		if (matrix == null) {
			matrix = new HashMap<Integer, Collection<Integer>>();
		} else {
			matrix.clear();
		}
		return matrix;
	}
	
	@SneakyThrows
	public static Map<Integer, Collection<Integer>> initBuckets(Collection<Integer> nodes) {
		Map<Integer, Collection<Integer>> result = new ConcurrentHashMap<>();
		// 优先从缓存中取，缓存中没有的节点再查询
		Collection<Integer> uncachedNodes = new HashSet<>();
		for (Integer i : nodes) {
			Collection<Integer> buckets = cacheMap.get(i);
			if (buckets != null) {
				result.put(i, buckets);
			} else {
				uncachedNodes.add(i);
			}
		}
		if (uncachedNodes.size() > 0) {
			Map<Integer, Collection<Integer>> uncachedBuckets = new ConcurrentHashMap<>();
			try (QueryContainer container = new QueryContainer();) {
				for (Integer i : uncachedNodes) {
					// One mapper is registered per uncached node and per bucket aspect, so 3 nodes
					// and 2 aspects register 6 mappers. All of them share uncachedBuckets, which
					// is read only after run() returns and the container is closed.
					for (int j = 0; j < BUCKET_CANDIDATES.length; j++) {
						IMapper mapper = new NodeBucketMapper();
						Map<String, Object> param = new HashMap<>();
						param.put("RESULT", uncachedBuckets);
						param.put("uid", i);
						param.put("edgeRepo", BUCKET_CANDIDATES[j]);
						mapper.setParameters(param);
						container.registerMapper(mapper);
					}
				}
				container.run();
			}
			result.putAll(uncachedBuckets);
			// Nodes for which no entry came back are not cached, so they are queried again on the
			// next call.
			cacheMap.putAll(uncachedBuckets);
		}
		if (_DEBUG_4)
			System.out.println("[DEBUG-4] cacheMap size : " + cacheMap.size());
		return result;
	}
	
	/**
	 * Inverts node-to-bucket entries into bucket-to-nodes sets and also files each key under
	 * itself: {5:[10,11]} adds 5:{5}, 10:{5} and 11:{5}. Repeated calls merge, HashSet drops
	 * duplicates, and matrix must already exist through initBuckets().
	 */
	public void putBucket(Map<Integer, Collection<Integer>> nodeCategories) {
		for (Map.Entry<Integer, Collection<Integer>> entry : nodeCategories.entrySet()) {
			Integer key = entry.getKey();
			if (!matrix.containsKey(key))
				matrix.put(key, new HashSet<Integer>());
			matrix.get(key).add(key);
			for (Integer i : entry.getValue()) {
				if (!matrix.containsKey(i))
					matrix.put(i, new HashSet<Integer>());
				matrix.get(i).add(key);
			}
		}
	}
	
	/**
	 * Links each unordered pair within a bucket once, so a bucket of 4 nodes makes 6 calls to
	 * addOrIncrementEdge in the "candidates" store; returns the set of edge keys those calls
	 * report.
	 */
	public Collection<Integer> processBucket(Map<Integer, Collection<Integer>> buckets) throws IOException {
		Set<Integer> result = new HashSet<>();
		for (Collection<Integer> bucket : buckets.values()) {
			List<Integer> bucketList = new ArrayList<>(bucket);
			for (int i = 0; i < bucketList.size(); i++) {
				for (int j = i + 1; j < bucketList.size(); j++) {
					BaseVertex nodeFirst = nodeRepo.getVertex(bucketList.get(i));
					BaseVertex nodeSec = nodeRepo.getVertex(bucketList.get(j));
					int parentUID, childUID;
					// The node with the shorter description becomes the parent, and on equal
					// length the one earlier in bucketList does; "ab" against "abc" makes "ab" the
					// parent.
					if (nodeFirst.getDesc().length() > nodeSec.getDesc().length()) {
						parentUID = nodeSec.getUid();
						childUID = nodeFirst.getUid();
					} else {
						parentUID = nodeFirst.getUid();
						childUID = nodeSec.getUid();
					}
					EdgeData ed = new EdgeData(-1, parentUID, childUID, EdgeDirection.PARENT_TO_CHILD);
					ed.set("parent_weight", 1);
					ed.set("child_weight", 1);
					result.add(edgeRepo.addOrIncrementEdge("candidates", ed, 1, 1).getKey());
				}
			}
		}
		return result;
	}
	
	/**
	 * Splits both texts into short phrases and then per-language parts, runs fuzzy substitution on
	 * each list, and gathers the root of every tree the finder returns for either side into one
	 * bucket keyed -1. A root that is not an integer makes parseInt throw NumberFormatException.
	 */
	public Map<Integer, Collection<Integer>> defaultBucket(String question, String answer) {
		List<String> sentences = StringUtils.toShortPhrase(question);
		List<String> answers = StringUtils.toShortPhrase(answer);
		List<String> phrasesQuestion = new ArrayList<>();
		List<String> phrasesAnswer = new ArrayList<>();
		for (String text : sentences) {
			List<String> parts = StringUtils.splitByLang(text);
			phrasesQuestion.addAll(parts);
		}
		for (String text : answers) {
			List<String> parts = StringUtils.splitByLang(text);
			phrasesAnswer.addAll(parts);
		}
		List<SubstitutionString> questionSubStrings = SubstitutionUtil.parallelFuzzySubstitution(phrasesQuestion);
		List<SubstitutionString> answerSubStrings = SubstitutionUtil.parallelFuzzySubstitution(phrasesAnswer);
		Collection<StructProbEntry> trees = finder.findTrees(questionSubStrings);
		trees.addAll(finder.findTrees(answerSubStrings));
		Set<Integer> result = new HashSet<>();
		for (StructProbEntry nt : trees) {
			StructEncodingTree t = EncodingTreeUtil.parseStructTree(nt.getEncoding());
			result.add(Integer.parseInt(t.getRoot()));
		}
		Map<Integer, Collection<Integer>> stubBucket = new HashMap<>();
		stubBucket.put(-1, result);
		return stubBucket;
	}

	/**
	 * Keeps a bucket's IDs from qids and qaids only when the bucket holds at least one of each:
	 * bucket {1,2,3} with qids {1} and qaids {3,4} yields 1 and 3. An ID found in both sets
	 * satisfies both sides on its own.
	 */
	public Set<Integer> intersectBuckets(Map<Integer, Collection<Integer>> buckets, Set<Integer> qids, Set<Integer> qaids) {
		Set<Integer> result = new HashSet<>();
		for (Collection<Integer> bucket : buckets.values()) {
			Set<Integer> bitQ = new HashSet<>();
			Set<Integer> bitQA = new HashSet<>();
			for (Integer id : bucket) {
				if (qids.contains(id))
					bitQ.add(id);
				if (qaids.contains(id))
					bitQA.add(id);
			}
			if (bitQ.size() > 0 && bitQA.size() > 0) {
				result.addAll(bitQ);
				result.addAll(bitQA);
			}
		}
		return result;
	}
}
