/*
 * Keeps everything a QA pair needs from construction. myMapping weighs the question's uids
 * together with the parts of their short encodings, turns the category name into its instance id,
 * and then adds or updates the pair through QaPoolDao. It returns a one-element list holding the
 * DAO's boolean.
 */
package ai.mr.mapper.sql;

import ai.index.rank.ClusterRankUtils;
import ai.learning.dao.QaPoolDao;
import ai.learning.service.CategoryInstanceService;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * stores a QA pair with its indexes and its question's tree: a new one (qid null) or an update
 */
public class QaPoolDaoMapper extends BaseMapper implements IMapper {

	/**
	 * null makes myMapping call addQaPair; any other value updates the pair with that id.
	 */
	private Integer qid;
	private String question;
	private Collection<Integer> quids;
	private String answer;
	private Collection<Integer> auids;
	private String category;
	private String classId;
	private Integer typeId;
	private String filename;

	public QaPoolDaoMapper(Integer qid, String question, Collection<Integer> quids, String answer, Collection<Integer> auids,
			String category, String classId, Integer typeId, String filename) {
		this.qid = qid;
		this.question = question;
		this.quids = quids;
		this.answer = answer;
		this.auids = auids;
		this.category = category;
		this.classId = classId;
		this.typeId = typeId;
		this.filename = filename;
	}

	/**
	 * @return whether the pair was stored
	 */
	public List<?> myMapping() {
		// The HashSet drops duplicate uids only for the weights; the DAO gets quids as given.
		// Example: for nodes 1, 2 and 3 where only 1 and 2 list each other as candidates, the raw
		// weights are 2, 2 and 1, the sum is 5, and the results are 0.4, 0.4 and 0.2.
		Map<Integer, Double> tree = ClusterRankUtils.subMatrixWeightedByTree(new HashSet<>(quids), category);
		int cid = new CategoryInstanceService().getCategoryInstanceId(category);
		QaPoolDao poolDao = new QaPoolDao();
		boolean result = qid == null
				? poolDao.addQaPair(question, quids, answer, auids, tree, cid, classId, typeId, filename)
				: poolDao.updateQaPair(qid, question, quids, answer, auids, tree, cid, classId, typeId, filename);
		return List.of(result);
	}
}
