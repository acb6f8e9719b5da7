/*
 * Seeds a small demo graph, learns two QA pairs, waits for the learning results, then answers four
 * questions through three entry points. learn runs a QAPairTrigger; ask runs one QaPairMapper
 * inside a QueryContainer. The third question goes straight to QaPairService and the fourth to
 * TimeService.
 */
package ai.example;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.keywords.SubstitutionUtil;
import ai.learn.questionAnswer.BucketHandler;
import ai.learn.questionAnswer.QaKeywordFinder;
import ai.learning.dao.QaPoolDao;
import ai.learning.service.QaPairService;
import ai.learning.service.TimeService;
import ai.learning.text.SubstitutionString;
import ai.learning.trigger.QAPairTrigger;
import ai.mr.container.QueryContainer;
import ai.mr.mapper.hybrid.QaPairMapper;
import ai.openai.pojo.ChatMessage;
import ai.simulate.localtree.LocalTreeFinder;
import ai.utils.StringUtils;
import ai.utils.qa.WildcardUtils;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the QA engine as a caller uses it: learn two QA pairs, then answer questions.
 * Run after scripts/services.sh; it can run again.
 */
public class QaExample {

	/**
	 * The name of the seeded ai_category_instance row 101, which is the id the pool count below is
	 * queried with.
	 */
	private static final String CATEGORY = "demo";

	/**
	 * The statements use insert ignore, so a rerun skips rows that exist. 城市 (105) is the category
	 * parent of 上海 and 杭州, and 业务 (113) of 宽带 and 营业厅. 的 is an ignoring dictionary word, and 上海
	 * and 宽带 are must nodes.
	 */
	private static final String[] SEED = {
		"insert ignore into ai_category_instance(id, name, category) values (101, 'demo', 'demo')",
		"insert ignore into ai_node(uid, name, category, short_encoding) values (101, '上海', 'demo', null), (102, '天气', 'demo', null),"
				+ " (103, '怎么样', 'demo', null), (104, '多云', 'demo', null), (105, '城市', 'category', null), (106, '杭州', 'demo', null),"
				+ " (107, '宽带', 'demo', null), (108, '办理', 'demo', null), (109, '营业厅', 'demo', null), (110, '的', 'demo', null),"
				+ " (111, '身份证', 'demo', null), (113, '业务', 'category', null)",
		"insert ignore into ai_edge(type, parent_uid, child_uid, direction) values ('category', 105, 101, 'PARENT_TO_CHILD'),"
				+ " ('category', 105, 106, 'PARENT_TO_CHILD'), ('category', 113, 107, 'PARENT_TO_CHILD'), ('category', 113, 109, 'PARENT_TO_CHILD')",
		"insert ignore into ai_dict(did, word, type) values (101, '的', 'ignoring')",
		"insert ignore into ai_zindex_dict(did, nid, weight) values (101, 110, 1)",
		"insert ignore into ai_must_node(uid) values (101), (107)" };

	public static void main(String[] args) throws Exception {
		// the data first: QAPairTrigger, WildcardUtils and BucketHandler cache it when they load
		try (IConn conn = new Conn(); Statement statement = conn.createStatement()) {
			for (String sql : SEED)
				statement.execute(sql);
		}

		learn("上海天气怎么样", "上海今天多云");
		learn("$S0$的宽带怎么办理", "请带身份证到$S0$的营业厅办理宽带");
		QaPoolDao poolDao = new QaPoolDao();
		EdgeRepository edgeRepo = new EdgeRepository();
		// Polls at most 50 times, 100 ms apart (about five seconds), until two pairs exist for
		// instance 101 and 宽带 (107) has a candidates neighbor; the program goes on either way.
		for (int i = 0; i < 50 && (poolDao.getQaPairCount(101, 1, 10) < 2 || edgeRepo.getNeighbors("candidates", 107).isEmpty()); i++)
			Thread.sleep(100);
		System.out.println("QA pairs of '" + CATEGORY + "': " + poolDao.getQaPairCount(101, 1, 10)
				+ ", learned links of 宽带: " + edgeRepo.getNeighbors("candidates", 107));

		// A time-based id gives each run a fresh session, which the two ask calls below share.
		String session = "example-" + System.currentTimeMillis();
		System.out.println("上海多云吗？ -> " + ask("上海多云吗？", session));
		System.out.println("那杭州呢？ -> " + ask("那杭州呢？", session));
		// The keywords are computed once, then passed both as keywords and as the source of the
		// wildcards.
		List<String> keywords = keywords("杭州的宽带怎么办理");
		System.out.println("杭州的宽带怎么办理 -> "
				+ new QaPairService().getSQLAnswer("杭州的宽带怎么办理", keywords, WildcardUtils.extractWildcards(keywords), CATEGORY));
		System.out.println("今天星期几 -> "
				+ new TimeService().timeInference(List.of(new ChatMessage("user", "今天星期几"))).get(0).getText());
	}

	/**
	 * Splits the text at punctuation and white space, fuzzily substitutes the phrases, and joins
	 * each result's uids in order; 上海天气怎么样 has no separator, so it stays one phrase.
	 */
	private static List<Integer> uids(String text) {
		List<Integer> result = new ArrayList<>();
		for (SubstitutionString sub : SubstitutionUtil.parallelFuzzySubstitution(StringUtils.toShortPhrase(text)))
			result.addAll(SubstitutionUtil.substitutedStringtoUidList(sub));
		return result;
	}

	private static List<String> keywords(String question) {
		return new ArrayList<>(QaKeywordFinder.getKeywordList(question));
	}

	/**
	 * Each pair gets its own trigger, repositories and bucket handler; the first argument and the
	 * three after the category are null.
	 */
	private static void learn(String question, String answer) {
		QAPairTrigger trigger = new QAPairTrigger(null, question, uids(question), answer, uids(answer), CATEGORY, null, null, null,
				new BucketHandler(new NodeRepository(), new EdgeRepository(), new LocalTreeFinder<>()));
		trigger.triggerPooling();
		trigger.triggerLearning();
	}

	private static Object ask(String question, String session) {
		List<String> keywords = keywords(question);
		QaPairMapper mapper = new QaPairMapper();
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("category", CATEGORY);
		parameters.put("keywords", keywords);
		parameters.put("wildcards", WildcardUtils.extractWildcards(keywords));
		parameters.put("sessionId", session);
		parameters.put("gpt", List.of());
		mapper.setParameters(parameters);
		mapper.setPriority(8);
		try (QueryContainer container = new QueryContainer()) {
			container.registerMapper(mapper);
			// run returns one list per registered mapper, so get(0) is the whole result list of
			// the only mapper; closing the container shuts its executor down.
			return container.run().get(0);
		}
	}
}
