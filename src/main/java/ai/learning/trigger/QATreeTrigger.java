/*
 * Picks a stored question-answer tree for a query by comparing a weighted tree built from the
 * query's question ids against trees loaded from the pool for the query's category id. getAnswer
 * drives up to two passes of questionSimilarityFilter: first over trees of the query's category,
 * then, while the score stays below threshold, over trees stored under category id 0. It keeps the
 * best-scoring match across passes. computeSimilarity supplies each score, and the final scores
 * against threshold and thresholdMin decide which answer is fetched and what ratio goes with it.
 */
package ai.learning.trigger;

import ai.index.rank.ClusterRankUtils;
import ai.index.subindex.impl.SubCategory;
import ai.learning.dao.QaPoolDao;
import ai.learning.pojo.QaPairResult;
import ai.learning.pojo.QaUidFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @function triggering a continuous answer module
 * 				- using knowledge formed by so-far question-answer pairs
 */
public class QATreeTrigger extends QAPairTrigger {
	
	@Override
	public QaPairResult  getAnswer(Set<Integer> originQids,
							Collection<Set<Integer>> wildcardGroups,
							final String category, double threshold, double thresholdMin, QaUidFilter qaUidFilter) 
	{
		int originalQidSize = originQids.size();
		// The category name is turned into the numeric id that the first pass uses to select
		// trees.
		int cid             = new SubCategory().getCategorieId(category);
		QaPoolDao poolDao = new QaPoolDao();
		Map<Integer, Double> originTree 
			= ClusterRankUtils.subMatrixWeightedByTree(originQids, category);
		Map<Pair<Integer, Integer>, Map<Integer, Double>> answerTrees = null;
		Pair<Entry<Pair<Integer, Integer>, Map<Integer, Double>>, Double> qaPair = null;
		double similarity = 0;
		int questionUidCount = 0;
		int resultQid        = -1;
		double ratio = 0;
		double similarityMax = similarity;
		int resultQidMax = resultQid;
		int questionUidCountMax = questionUidCount;
		Pair<Entry<Pair<Integer, Integer>, Map<Integer, Double>>, Double> qaPairMax = null;
		// similarity starts at 0, so this pass runs for any positive threshold; it is also the
		// only place answerTrees is loaded, and the second pass reuses that map.
		if(similarity < threshold) {
			answerTrees = poolDao.getQaTrees(cid);
			if( (qaPair = questionSimilarityFilter(answerTrees, cid, wildcardGroups, originTree, category))!=null ) {
				similarity = qaPair.getValue();
				resultQid        = qaPair.getKey().getKey().getKey();
				questionUidCount = qaPair.getKey().getValue().size();
			}
			if(similarity > similarityMax){
				similarityMax = similarity;
				resultQidMax  = resultQid ;
				questionUidCountMax = questionUidCount;
				qaPairMax = qaPair;
			}
		}
		// A non-null result here overwrites similarity and resultQid even when it scores lower, so
		// the later threshold check sees the last pass while the Max variables keep the best one.
		if(similarity < threshold) {
			if( (qaPair = questionSimilarityFilter(answerTrees, 0, wildcardGroups, originTree, category))!=null ) {
				similarity = qaPair.getValue();
				resultQid        = qaPair.getKey().getKey().getKey();
				questionUidCount = qaPair.getKey().getValue().size();
			}
			if(similarity > similarityMax){
				similarityMax = similarity;
				resultQidMax  = resultQid ;
				questionUidCountMax = questionUidCount;
				qaPairMax = qaPair;
			}
		}
		ratio = 0;
		// Ratio compares the matched tree's entry count with the query's question count, e.g. 3
		// entries against 4 ids gives 3/4 = 0.75; either count at zero gives 0.
		if(questionUidCountMax == 0 || originQids.size() == 0) {
			ratio = 0;
		}
		else {
			int min = Math.min(questionUidCountMax, originalQidSize);
			int max = Math.max(questionUidCountMax, originalQidSize);
			ratio = (double)min / max;
		}
		QaPairResult result = new QaPairResult();
		// Above threshold the last pass's match wins with ratio 1.0; above thresholdMin the best
		// match is used with the size ratio; otherwise the best match is still fetched but ratio 0
		// marks it weak; if no pass found a tree, resultQidMax stays -1.
		if(similarity > threshold) {
			result.setQaPair(poolDao.getQaPairVo(resultQid));
			result.setRatio(1.0);
		}
		else if(similarityMax > thresholdMin) {
			result.setQaPair(poolDao.getQaPairVo(resultQidMax));
			result.setRatio(ratio);
		}
		else {
			result.setQaPair(poolDao.getQaPairVo(resultQidMax));
			result.setRatio(0.0);
		}
		// qaPairMax is only set when some pass scored above 0, so qaUids stay unset otherwise.
		if(qaPairMax != null) {
			result.setQaUids(qaPairMax.getKey().getValue().keySet());
		}
		return result;
	}
	
	/**
	 * @function get qa-trees of the given category and return the most similar one with its similarity
	 * @param cid : the category id of a query
	 * @return null if no qa-tree belongs to the category
	 */
	private Pair<Entry<Pair<Integer, Integer>, Map<Integer, Double>>, Double>
	questionSimilarityFilter(Map<Pair<Integer, Integer>, Map<Integer, Double>> qaTrees,
								int cid, 
								Collection<Set<Integer>> wildcardGroups, 
								Map<Integer, Double> questionTree, 
								String category)
	{
		Pair<Entry<Pair<Integer, Integer>, Map<Integer, Double>>, Double> result = null;
		double similarity = 0;
		Map<Pair<Integer, Integer>, Map<Integer, Double>> categoryQaTrees = new HashMap<>();
		for(Entry<Pair<Integer, Integer>, Map<Integer, Double>> entry : qaTrees.entrySet()) {
			// Keys pair a question id with a category id, and only trees whose category id equals
			// cid are kept.
			int categoryId = entry.getKey().getValue();
			if(categoryId != cid)   continue;
			categoryQaTrees.put(entry.getKey(), entry.getValue());
		}
		Entry<Pair<Integer, Integer>, Map<Integer, Double>> qaPair = null;
		for(Entry<Pair<Integer, Integer>, Map<Integer, Double>> entry : categoryQaTrees.entrySet()) {
			double tmp = computeSimilarity(questionTree, entry.getValue(), wildcardGroups, category);
			// Because the comparison is >= from a start of 0, any non-negative score can be taken
			// and on ties the later entry in HashMap order wins; if every score is negative or no
			// tree matches cid, null is returned.
			if(tmp >= similarity) {
				similarity = tmp;
				qaPair = entry;
			}
		}
		if(qaPair != null) {
			result = new ImmutablePair<Entry<Pair<Integer, Integer>, Map<Integer, Double>>, Double>(qaPair, similarity);
		}
		return result;
	}
	
	/**
	 * wildcardGroups and category are not used; the score is whatever
	 * ClusterRankUtils.distanceTree returns, and callers treat larger values as closer matches.
	 */
	private double computeSimilarity(Map<Integer, Double> questionTree, Map<Integer, Double> qaTree, 
			Collection<Set<Integer>> wildcardGroups, String category) {
		return ClusterRankUtils.distanceTree(questionTree, qaTree);
	}
	
}
