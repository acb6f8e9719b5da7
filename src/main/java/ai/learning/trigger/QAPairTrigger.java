/*
 * Answers a question by matching its uids against stored question–answer pairs and, as an
 * ITrigger, hands a new pair to a pooling job or a bucket-learning job. A lookup runs from
 * getSqlAnswer or the public getAnswer, through the private getAnswer (words to uids, plus an
 * optional retry with the session's previous uids), into the set-based getAnswer, which scores
 * candidates in up to four stages with questionSimilarityFilter and computeSimilarity.
 * getChildQids widens the question with related uids, and each widened score is scaled by the
 * ratio of widened size to original size. The must-node set, the cached ignorable uids and the
 * debug flags are static and shared by every instance.
 */
package ai.learning.trigger;

import ai.index.rank.ClusterRankUtils;
import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;
import ai.keywords.SubstitutionUtil;
import ai.learn.questionAnswer.BucketHandler;
import ai.learning.dao.MustNodeDao;
import ai.learning.dao.QaPoolDao;
import ai.learning.pojo.QaPair;
import ai.learning.pojo.QaPairResult;
import ai.learning.pojo.QaUidFilter;
import ai.learning.service.CategoryInstanceService;
import ai.mr.mapper.qa.QaBucketMapper;
import ai.mr.mapper.sql.QaPoolDaoMapper;
import ai.qa.AiGlobalQA;
import ai.qa.QaSessionUtil;
import ai.utils.StringUtils;
import ai.utils.qa.WildcardUtils;
import ai.vertex.node.BaseNode;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class QAPairTrigger implements ITrigger {
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	
	private static boolean _DEBUG_5 = false;
	
	/**
	 * Loaded once when the class is initialised; if the load throws IOException the set stays
	 * empty, and computeSimilarity then halves every score because no must-node can match.
	 */
	private static final Set<Integer> mustNodeSet = Collections.synchronizedSet(Collections.<Integer> newSetFromMap(new HashMap<Integer, Boolean>()));

	private static final String _SIM = "qa_similarity";
	private static final String _SIM_EXT = "ext_similarity";

	/**
	 * Filled lazily on the first computeSimilarity call and then reused by every instance.
	 */
	private static Collection<Integer> ignorables = null;

	static {
		
		// Switches on debug flags 1 to 4 at class load, so every [DEBUG-4] trace in the lookup
		// path is printed; _DEBUG_5 stays false.
		_DEBUG_4 = true;
		_DEBUG_3 = true;
		_DEBUG_2 = true;
		_DEBUG_1 = true;
		
		try {
			mustNodeSet.addAll(new MustNodeDao().getMustNode());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by getChildQids to look up a uid's short encoding.
	 */
	private UniHash uniHash = new UniHash();
	
	/**
	 * Maps a category name to the numeric category id that the stages filter on.
	 */
	private CategoryInstanceService categoryInstanceService = new CategoryInstanceService();

	/**
	 * 提问IDS
	 */
	private Integer qid;
	private String question;
	
	/**
	 * 回答
	 */
	private String answer;
	/**
	 * 提问UIDs
	 */
	private Collection<Integer> quids;
	/**
	 * 回答UIdS
	 */
	private Collection<Integer> auids;

	/**
	 * 问题所在类目
	 */
	private String category;

	/**
	 * 问题细分类型 BaseNode类型
	 */
	private String classId;

	/**
	 * Shared by triggerLearning and by the bucket step of computeSimilarity, which both reads and
	 * adds buckets through it.
	 */
	private BucketHandler handler;

	private Integer typeId;

	private String filename;

	/**
	 * Leaves question and answer null, so both triggers do nothing; such an instance is only
	 * useful for lookups.
	 */
	public QAPairTrigger() {
		this(null, null, null, null, null, null, null, null, null, new BucketHandler());
	}

	public QAPairTrigger(Integer qid, String question, Collection<Integer> qids, 
			String answer, Collection<Integer> aids, 
			String category, String classId, Integer typeId, String filename, BucketHandler handler) {
		this.qid = qid;
		this.question = question;
		
		this.answer = answer;
		this.quids = qids;
		
		this.auids = aids;
		this.category = category;
		this.classId = classId;
		this.typeId = typeId;
		this.filename = filename;

		this.handler = handler;
	}

	/**
	 * Starts the pooling mapper only when both question and answer are non-empty; the label is
	 * returned either way, so it does not report whether work was started.
	 */
	@Override
	public String triggerPooling() {
		String result = "QATrigger";
		
		if (!StringUtils.isEmpty(this.question) && !StringUtils.isEmpty(this.answer)) {
			new QaPoolDaoMapper(this.qid, this.question, this.quids, this.answer, this.auids, this.category, classId, typeId, filename).start();
		}
		
		return result;
	}

	/**
	 * Returns false without starting the bucket mapper when either text is empty; true means the
	 * mapper was started.
	 */
	@Override
	public boolean triggerLearning() {
		boolean result = true;
		
		if (StringUtils.isEmpty(question) || StringUtils.isEmpty(answer)) {
			result = false;
		} else {
			new QaBucketMapper(this.question, this.quids, this.answer, this.auids, this.handler).start();
		}
		return result;
	}

	/**
	 * Uses 0.3 for both the main and the fallback threshold, so weaker matches are accepted than
	 * through the four-argument getAnswer.
	 */
	public QaPairResult getSqlAnswer(Collection<String> question, Collection<String> wildcards, String category, String sessionId, QaUidFilter qaUidFilter) {
		double threshold = 0.3;
		double minThreshold = 0.3;

		return getAnswer(question, wildcards, category, sessionId, threshold, minThreshold, qaUidFilter);
	}

	/**
	 * Strict variant with 0.87 for both thresholds; any miss or any pair whose type is not "text"
	 * yields the first prompt with score 0.0.
	 */
	public Pair<String, Double> getAnswer(Collection<String> question, Collection<String> wildcards, String category, String sessionId) {
		double threshold = 0.87;
		double minThreshold = 0.87;

		QaPairResult qaPairResult = getAnswer(question, wildcards, category, sessionId, threshold, minThreshold, null);
		Pair<String, Double> result = null;
		if (qaPairResult == null || qaPairResult.getQaPair() == null || !qaPairResult.getQaPair().getType().equals("text")) {
			result = new ImmutablePair<String, Double>(AiGlobalQA.Wechat_AI_Prompt[0], 0.0);
		} else {
			result = new ImmutablePair<String, Double>(qaPairResult.getQaPair().getAnswer(), qaPairResult.getRatio());
		}

		return result;
	}
	
	/**
	 * The caller's question collection and the uid set are changed in place: wildcards are removed
	 * first, and session uids may be added later.
	 */
	private QaPairResult getAnswer(Collection<String> question, Collection<String> wildcards, 
			String category, String sessionId, double threshold, double minThreshold, QaUidFilter qaUidFilter) {

		// Wildcard words are matched separately as groups, so they are kept out of the plain
		// question uids.
		question.removeAll(wildcards);
		Set<Integer> originQids = WildcardUtils.getUids(question, category);
		
		if (_DEBUG_4) {
			System.out.print("[DEBUG-4] 3.1--- This question : " + originQids);
			String nodes = " - [";
			for (int uid : originQids) {
				nodes += BaseNode.getNodeDesc(uid) + ",";
			}
			System.out.println(nodes.substring(0, nodes.length() - 1) + "]");
		}
	
		Collection<Set<Integer>> wildcardGroups = WildcardUtils.groupWildcards(wildcards, category);

		QaPairResult answer = getAnswer(originQids, wildcardGroups, category, threshold, minThreshold, qaUidFilter);
		
		// When nothing scored, the previous answer uids of the session are merged into the
		// question and the search is repeated with thresholds scaled down by the growth. For
		// example, 4 uids growing to 8 turn 0.87 into 0.435.
		if (AiGlobalQA.IS_CYCLE_CONTEXT_SENSIBLE && sessionId != null) {
			if (answer.getRatio() <= 0) {
				double originSize = originQids.size();
				Set<Integer> lastQaUids = QaSessionUtil.getQaPairAnswer(sessionId);
				if (lastQaUids != null) {
					originQids.addAll(lastQaUids);
					
					if (_DEBUG_4) {
						System.out.println("[DEBUG-4] 3.2--- Last question : " + lastQaUids);
					}
					
					answer = getAnswer(originQids, wildcardGroups, category, 
							threshold * originSize / originQids.size(), minThreshold * originSize / originQids.size(), qaUidFilter);
				}
			}
		}

		// The session is refreshed with the matched answer uids, or cleared when the result has
		// none; those uids are set only when one of the two answer stages chose the pair.
		if (AiGlobalQA.IS_CYCLE_CONTEXT_SENSIBLE && sessionId != null) {
			if (answer.getQaUids() == null) {
				QaSessionUtil.clearQaPairAnswer(sessionId);
			} else {
				QaSessionUtil.updateQaPairAnswer(sessionId, answer.getQaUids());
			}
		}
		
		return answer;
	}

	/**
	 * Tries four stages in order: question uids in the given category, then category 0, then
	 * answer uids in the given category, then category 0. Each later stage runs only while
	 * similarity is still below threshold. Within a stage a plain match is tried first, then a
	 * match with child uids.
	 */
	public QaPairResult getAnswer(Set<Integer> originQids, Collection<Set<Integer>> wildcardGroups, String category, 
			double threshold, double thresholdMin, QaUidFilter qaUidFilter) {
		
		int originalQidSize = originQids.size();
		
		Set<Integer> childQids = new HashSet<>();
		for (Integer qid : originQids) {
			childQids.addAll(getChildQids(qid));
		}
		Set<Integer> mixedQids = new HashSet<>(originQids);
		mixedQids.addAll(childQids);
		
		// Ratio of widened to original uid count. For example, 3 question uids plus 2 new children
		// gives 5/3, about 1.67, which boosts the child-based scores; it is below 1 only if
		// nothing was added, when it is exactly 1.
		double factor = 1.0 * mixedQids.size() / originQids.size();

		int cid = categoryInstanceService.getCategoryInstanceId(category);
		
		QaPoolDao poolDao = new QaPoolDao();

		Map<Pair<Integer, Integer>, Set<Integer>> questionUids = null;

		Map<Pair<Integer, Integer>, Set<Integer>> answerUids = null;
		Map<Pair<Integer, Integer>, Set<Integer>> mixedQuestionUids = null;
		Map<Pair<Integer, Integer>, Set<Integer>> mixedAnswerUids = null;

		Map<String, Pair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double>> qaPairs = null;
		Pair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double> qaPair = null;
		Pair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double> qaPairExt = null;

		double similarity = 0, similarity_ext = 0;
		double similarityOV = similarity;
		double similarityMax = similarity;

		int questionUidCount = 0, questionUidCount_ext = 0;
		int questionUidCountOV = questionUidCount;
		int questionUidCountMax = questionUidCount;

		int resultQid = -1, resultQid_ext = -1;
		int resultQidOV = resultQid;
		int resultQidMax = resultQid;

		// With a positive threshold this first stage always runs, because similarity starts at 0.
		if (similarity < threshold) { // 在 任务类型之下， 匹配UID (ASL - NASL) 并加入钟情的 所有 QPair

			// The same uid map feeds the category-0 stage below; only the category filter inside
			// questionSimilarityFilter differs.
			questionUids = poolDao.getQaUids(0, cid, originQids, qaUidFilter);
			if ((qaPairs = questionSimilarityFilter(questionUids, cid, wildcardGroups, originQids, category)) != null 
					&& (qaPair = qaPairs.get(_SIM)) != null) {
				similarity = qaPair.getValue();
				// 第一像限 Q正 A正 (正相关 | 准会匹配)
				if (_DEBUG_4) {
					System.out.println("[DEBUG-4] 1.1--- Specified category " + cid + " similarity : " + similarity);
				}
				resultQid = qaPair.getKey().getKey().getKey();
				questionUidCount = qaPair.getKey().getValue().size();
			}
			
			// The ext score (weighted overlap divided by the question's own weight) is kept
			// separately as the OV candidate. Only the two question stages can raise it.
			if (similarity < threshold) { // 第四像限  Q负 A(正) (负相关 | 准匹配)
				if ((qaPairExt = qaPairs.get(_SIM_EXT)) != null) {
					similarity_ext = qaPairExt.getValue();
					resultQid_ext = qaPairExt.getKey().getKey().getKey();
					questionUidCount_ext = qaPairExt.getKey().getValue().size();
					if (similarity_ext > similarityOV) {
						similarityOV = similarity_ext;
						resultQidOV = resultQid_ext;
						questionUidCountOV = questionUidCount_ext;
					}
				}
				// The child-widened question competes only after being multiplied by factor, so a
				// child match replaces the plain one only when its scaled score is higher.
				mixedQuestionUids = poolDao.getQaUids(0, cid, mixedQids, qaUidFilter);
				if ((qaPairs = questionSimilarityFilter(mixedQuestionUids, cid, wildcardGroups, mixedQids, category)) != null 
						&& (qaPair = qaPairs.get(_SIM)) != null) {
					similarity_ext = qaPair.getValue();
					if (_DEBUG_4) {
						System.out.println("[DEBUG-4] 1.1.1--- Specified category " + cid + " similarity with children: " + similarity_ext);
					}
					resultQid_ext = qaPair.getKey().getKey().getKey();
					questionUidCount_ext = qaPair.getKey().getValue().size();
				}
				if (similarity_ext * factor > similarity) {
					similarity = similarity_ext * factor;
					resultQid = resultQid_ext;
					questionUidCount = questionUidCount_ext;
				}
			}
			// similarity is overwritten by each stage that finds a pair, even with a lower value,
			// so the best score seen so far is tracked separately.
			if (similarity > similarityMax) {
				similarityMax = similarity;
				resultQidMax = resultQid;
				questionUidCountMax = questionUidCount;
			}
		}

		// Reuses the map fetched for the specific category but keeps only entries tagged with
		// category 0.
		if (similarity < threshold) {
			if ((qaPairs = questionSimilarityFilter(questionUids, 0, wildcardGroups, originQids, category)) != null 
					&& (qaPair = qaPairs.get(_SIM)) != null) {
				similarity = qaPair.getValue();
				if (_DEBUG_4) {
					System.out.println("[DEBUG-4] 1.2--- Default category " + 0 + " similarity : " + similarity);
				}
				resultQid = qaPair.getKey().getKey().getKey();
				questionUidCount = qaPair.getKey().getValue().size();
			}
			
			if (similarity < threshold) {
				if ((qaPairExt = qaPairs.get(_SIM_EXT)) != null) {
					similarity_ext = qaPairExt.getValue();
					resultQid_ext = qaPairExt.getKey().getKey().getKey();
					questionUidCount_ext = qaPairExt.getKey().getValue().size();
					if (similarity_ext > similarityOV) {
						similarityOV = similarity_ext;
						resultQidOV = resultQid_ext;
						questionUidCountOV = questionUidCount_ext;
					}
				}
				if ((qaPairs = questionSimilarityFilter(mixedQuestionUids, 0, wildcardGroups, mixedQids, category)) != null 
						&& (qaPair = qaPairs.get(_SIM)) != null) {
					similarity_ext = qaPair.getValue();
					if (_DEBUG_4) {
						System.out.println("[DEBUG-4] 1.2.1--- Default category " + 0 + " similarity with children: " + similarity_ext);
					}
					resultQid_ext = qaPair.getKey().getKey().getKey();
					questionUidCount_ext = qaPair.getKey().getValue().size();
				}
				if (similarity_ext * factor > similarity) {
					similarity = similarity_ext * factor;
					resultQid = resultQid_ext;
					questionUidCount = questionUidCount_ext;
				}
			}
			if (similarity > similarityMax) {
				similarityMax = similarity;
				resultQidMax = resultQid;
				questionUidCountMax = questionUidCount;
			}
		}

		Set<Integer> sessionAnswerUids = null, sessionAnswerUids_ext = null;
		if (similarity < threshold) {
			// This overload fetches answer-side uids; pairs chosen here also supply the uids that
			// are stored in the session.
			answerUids = poolDao.getQaUids(cid, originQids, qaUidFilter);
			if ((qaPairs = questionSimilarityFilter(answerUids, cid, wildcardGroups, originQids, category)) != null 
					&& (qaPair = qaPairs.get(_SIM)) != null) {
				similarity = qaPair.getValue();
				// 第一像限 Q正 A正 (正相关 | 准会匹配)
				if (_DEBUG_4) {
					System.out.println("[DEBUG-4] 1.3--- Specified category " + cid + " answer similarity : " + similarity);
				}
				resultQid = qaPair.getKey().getKey().getKey();
				// The matched pair's uid set doubles as the question-uid count used for the
				// fallback ratio.
				sessionAnswerUids = qaPair.getKey().getValue();
				questionUidCount = sessionAnswerUids.size();
			}

			if (similarity < threshold) // 第四像限  Q负 A(正) (负相关 | 准匹配)
			{
				mixedAnswerUids = poolDao.getQaUids(cid, mixedQids, qaUidFilter);
				if ((qaPairs = questionSimilarityFilter(mixedAnswerUids, cid, wildcardGroups, mixedQids, category)) != null 
						&& (qaPair = qaPairs.get(_SIM)) != null) {
					similarity_ext = qaPair.getValue();
					if (_DEBUG_4) {
						System.out.println("[DEBUG-4] 1.3.1--- Specified category " + cid + " answer similarity with children: " + similarity_ext);
					}
					resultQid_ext = qaPair.getKey().getKey().getKey();
					sessionAnswerUids_ext = qaPair.getKey().getValue();
					questionUidCount_ext = sessionAnswerUids_ext.size();
				}
				if (similarity_ext * factor > similarity) {
					similarity = similarity_ext * factor;
					resultQid = resultQid_ext;
					sessionAnswerUids = sessionAnswerUids_ext;
					questionUidCount = questionUidCount_ext;
				}
			}
			if (similarity > similarityMax) {
				similarityMax = similarity;
				resultQidMax = resultQid;
				questionUidCountMax = questionUidCount;
			}
		}
		
		// Last stage, category 0 on the answer-side map; the trace above prints the previous
		// stage's similarity, because it runs before the new value is read.
		if (similarity < threshold) {
			if ((qaPairs = questionSimilarityFilter(answerUids, 0, wildcardGroups, originQids, category)) != null 
					&& (qaPair = qaPairs.get(_SIM)) != null) {
				if (_DEBUG_4) {
					System.out.println("[DEBUG-4] 1.4--- Specified category " + 0 + " answer similarity : " + similarity);
				}
				similarity = qaPair.getValue();
				resultQid = qaPair.getKey().getKey().getKey();
				sessionAnswerUids = qaPair.getKey().getValue();
				questionUidCount = sessionAnswerUids.size();
			}

			if (similarity < threshold) {
				if ((qaPairs = questionSimilarityFilter(mixedAnswerUids, 0, wildcardGroups, mixedQids, category)) != null 
						&& (qaPair = qaPairs.get(_SIM)) != null) {
					similarity_ext = qaPair.getValue();
					if (_DEBUG_4) {
						System.out.println("[DEBUG-4] 1.4.1--- Specified category " + 0 + " answer similarity with children: " + similarity_ext);
					}
					resultQid_ext = qaPair.getKey().getKey().getKey();
					sessionAnswerUids_ext = qaPair.getKey().getValue();
					questionUidCount_ext = sessionAnswerUids_ext.size();
				}
				
				if (similarity_ext * factor > similarity) {
					similarity = similarity_ext * factor;
					resultQid = resultQid_ext;
					sessionAnswerUids = sessionAnswerUids_ext;
					questionUidCount = questionUidCount_ext;
				}
			}
			if (similarity > similarityMax) {
				similarityMax = similarity;
				resultQidMax = resultQid;
				questionUidCountMax = questionUidCount;
			}
		}
		
		if (_DEBUG_4) {
			System.out.println("[DEBUG-4]" + " Similarity : " + similarity + " -- " + "SimilarityOV : " + similarityOV + " -- " + "SimilarityMax : " + similarityMax);
		}
		
		double ratio = 0.0;
		QaPair qaPairEntity = null;
		QaPairResult result = new QaPairResult();
		// A score exactly equal to threshold stops further stages but fails this strict test, so
		// it falls to the OV or Max branch. A full match gets ratio 1; the OV branch is checked
		// against threshold and the Max branch against thresholdMin. If none passes and a pair was
		// found, it is still returned, with ratio 0.
		if (similarity > threshold) { // 第一像限  Q正 A正 (正相关 | 准会匹配)
			ratio = 1;
			qaPairEntity = poolDao.getQaPairVo(resultQid);
		} else if (similarityOV > threshold) {
			if (questionUidCountOV == 0 || originQids.size() == 0) {
				ratio =  0.0;
			} else {
				// The ratio compares the pair's uid count with the original question size. For
				// example, a pair with 3 uids and a question of 5 uids gives 3/5 = 0.6.
				int min = Math.min(questionUidCountOV, originalQidSize);
				int max = Math.max(questionUidCountOV, originalQidSize);
				ratio = (double) min / max;
			}
			qaPairEntity = poolDao.getQaPairVo(resultQidOV);
		} else if (similarityMax > thresholdMin) {
			if (questionUidCountMax == 0 || originQids.size() == 0) {
				ratio =  0.0;
			} else {
				int min = Math.min(questionUidCountMax, originalQidSize);
				int max = Math.max(questionUidCountMax, originalQidSize);
				ratio = (double) min / max;
			}
			qaPairEntity = poolDao.getQaPairVo(resultQidMax);
		} else {
			// No stage found any pair, so an empty result with ratio 0 is returned and no pair is
			// loaded.
			if (resultQid == -1) {
				result.setRatio(0.0);
				return result;
			}
			qaPairEntity = poolDao.getQaPairVo(resultQid);
		}
		
		result.setQaPair(qaPairEntity);
		result.setRatio(ratio);
		if (sessionAnswerUids != null) {
			result.setQaUids(sessionAnswerUids);
		}

		return result;
	}

	/**
	 * Picks, among the entries whose category id equals cid, the best plain score (_SIM) and the
	 * best ext score (_SIM_EXT). Each entry key pairs a QA pair id with a category id.
	 */
	private Map<String, Pair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double>> questionSimilarityFilter(Map<Pair<Integer, Integer>, Set<Integer>> qaUids, int cid,
			Collection<Set<Integer>> wildcardGroups, Set<Integer> qids, String category) {
		Map<String, Pair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double>> result = new HashMap<>();

		double similarity = 0.0d;
		double similarityExt = 0.0d;
		
		Map<Pair<Integer, Integer>, Set<Integer>> categoryQaUids = new HashMap<>();
		
		// Entries are kept only when the second element of their key equals cid, which lets one
		// fetched map serve both the specific-category stage and the category-0 stage.
		for(Entry<Pair<Integer, Integer>, Set<Integer>> entry : qaUids.entrySet()) {
			int categoryId = entry.getKey().getValue();
			if (categoryId != cid) {
				continue;
			}
			categoryQaUids.put(entry.getKey(), entry.getValue());
		}
		
		Entry<Pair<Integer, Integer>, Set<Integer>> qaPair = null;
		Entry<Pair<Integer, Integer>, Set<Integer>> qaPairExt = null;
		for (Entry<Pair<Integer, Integer>, Set<Integer>> entry : categoryQaUids.entrySet()) {
			Pair<Double, Double> simPair = computeSimilarity(qids, entry.getValue(), wildcardGroups, category);
			double tmpSim = simPair.getKey();
			// Because the comparison is >= and scores start at 0, a zero-scoring entry is still
			// picked, and among equal scores the one iterated last wins. So _SIM exists whenever
			// at least one entry matches cid.
			if (tmpSim >= similarity) {
				similarity = tmpSim;
				qaPair = entry;
			}
			
			double tmpSimExt = simPair.getValue();
			if (tmpSimExt >= similarityExt) {
				similarityExt = tmpSimExt;
				qaPairExt = entry;
			}
		}
		
		if (qaPair != null) {
			result.put(_SIM, new ImmutablePair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double>(qaPair, similarity));
		}
		
		if (qaPairExt != null) {
			result.put(_SIM_EXT, new ImmutablePair<Entry<Pair<Integer, Integer>, Set<Integer>>, Double>(qaPairExt, similarityExt));
		}

		return result;
	}

	/**
	 * Collects uids listed in the short encoding of qid whose plain text is one character shorter
	 * than the parent's. When the encoding lists exactly two uids, both are taken regardless of
	 * length.
	 */
	private Set<Integer> getChildQids(Integer qid) {
		UniHashEntry hashEntry = uniHash.findByUid(qid);
		String shortJoins = hashEntry.getShortEncoding();
		String parentPlainText = SubstitutionUtil.getPlainText(qid);
	
		// Strips opening parentheses and splits on closing ones. For example, "(12)(34)" becomes
		// "12)34)", which splits into 12 and 34, since split drops the trailing empty piece.
		String[] qids = shortJoins.replaceAll("\\(", "").split("\\)");
		Set<Integer> childQids = new HashSet<>();
		for(String id : qids) {
			Integer uid = Integer.parseInt(id);
			String childPlainText = SubstitutionUtil.getPlainText(uid);
			if (parentPlainText == null || childPlainText == null || childPlainText.length() < 2) {
				continue;
			}
			// Texts shorter than two characters, and any uid whose parent or child text is
			// missing, were already skipped above.
			if (parentPlainText.length() - childPlainText.length() == 1) {
				childQids.add(uid);	
			} else if (qids.length == 2) {
				childQids.add(uid);	
			}
		}
		
		return childQids;
	}
	
	/**
	 * Pair(Similarity, Similarity-ext)
	 */
	private Pair<Double, Double> computeSimilarity(Set<Integer> orgQids, Set<Integer> orgQaUids, Collection<Set<Integer>> wildcardGroups, String category) {
		// Copies are made so that removing ignorable uids does not change the caller's sets.
		Set<Integer> qids = new HashSet<>(orgQids);
		Set<Integer> qaids = new HashSet<>(orgQaUids);

		/*
		 * 获取 停用词集合
		 */
		if (ignorables == null) {
			ignorables = WildcardUtils.ignoreWildcards();
        }
		qids.removeAll(ignorables);
		qaids.removeAll(ignorables);
		
		// The intersection is copied so it can grow; union stays a live view of the two trimmed
		// sets.
		Set<Integer> intersection = new HashSet<>(Sets.intersection(qids, qaids));

		Set<Integer> union = Sets.union(qids ,qaids);
		
		// A wildcard group counts as matched by any of its members present in the pair, and every
		// such member adds its weight.
		for (Set<Integer> wildcard : wildcardGroups) {
			Set<Integer> wildcardSet = Sets.intersection(wildcard, qaids);
			if (wildcardSet.size() > 0) {
				intersection.addAll(wildcardSet);
			}
		}

		// The stored buckets are read before the current question and pair buckets are added, so
		// the intersection uses only buckets known before this call.
		if (AiGlobalQA.IS_QA_ASSOCIATE_BUCKET_SENSIBLE) {
			Map<Integer, Collection<Integer>> buckets = handler.initBuckets();
			
			Map<Integer, Collection<Integer>> questionCats = BucketHandler.initBuckets(qids);
			Map<Integer, Collection<Integer>> answerCats = BucketHandler.initBuckets(qaids);
			
			handler.putBucket(questionCats);
			handler.putBucket(answerCats);
			
			intersection.addAll(handler.intersectBuckets(buckets, qids, qaids));
		}
		
		// Weights are computed over the union of both trimmed sets; any uid without a weight is
		// skipped in both sums below.
		Map<Integer, Double> nodeWeightMap = ClusterRankUtils.subMatrixWeighted(union, category);
		
		double result = 0.0;
		for (int uid : intersection) {
			if (nodeWeightMap.get(uid) == null) {
				continue;
			}
			result += nodeWeightMap.get(uid);
		}
		
		double sum = 0.0;
		for (int uid : qids) {
			if (nodeWeightMap.get(uid) == null) {
				continue;
			}
			sum += nodeWeightMap.get(uid);
		}
		
		// The full score is kept only when some question uid is a must-node and also appears in
		// the pair; otherwise the score is halved.
		Set<Integer> mustIntersection = new HashSet<>(qids);
		mustIntersection.retainAll(mustNodeSet);
		mustIntersection.retainAll(qaids);
		if (mustIntersection.size() == 0){
			result = result/2;
		}
		
		// The second value divides the possibly halved overlap weight by the question's total
		// weight. For example, overlap 0.6 and question total 1.0 with no must-node shared give
		// (0.3, 0.3).
		return new ImmutablePair<Double, Double>(result, result/sum);
	}

}
