/*
 * Checks that the answering paths return answers from the pairs that TestData.seed loads. It
 * covers the pair trigger matching word lists and sessions, the tree trigger ranking trees, the
 * pair mapper run inside a query container, and the service's template answers. Every check reads
 * the seeded database, so the seed must run before any test.
 */
package ai.learning.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.TestData;
import ai.learning.dao.QaPoolDao;
import ai.learning.pojo.QaPairResult;
import ai.learning.service.QaPairService;
import ai.mr.container.QueryContainer;
import ai.mr.mapper.hybrid.QaPairMapper;
import ai.qa.AiGlobalQA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * answering from the seeded QA pairs (test-data.sql)
 */
class AnsweringTest {

	/**
	 * Runs once before all tests, which JUnit 5's default per-method lifecycle allows only on a
	 * static method.
	 */
	@BeforeAll
	static void seed() throws Exception {
		TestData.seed();
	}

	/**
	 * Copies the words into a new ArrayList, passes an empty wildcard set and the category
	 * 'weixin', and returns the trigger's answer with its score.
	 */
	private static Pair<String, Double> ask(QAPairTrigger trigger, String sessionId, String... words) {
		return trigger.getAnswer(new ArrayList<>(Arrays.asList(words)), new HashSet<>(), "weixin", sessionId);
	}

	@Test
	void pairTriggerAnswersFromThePool() {
		QAPairTrigger trigger = new QAPairTrigger();
		// A full match of the seeded question gives its answer with score 1.0, while a word found
		// in no pair falls back to the first Wechat_AI_Prompt entry with score 0.0.
		assertEquals(new ImmutablePair<>("北京是晴天", 1.0), ask(trigger, null, "北京", "天气", "怎么样"));
		assertEquals(new ImmutablePair<>(AiGlobalQA.Wechat_AI_Prompt[0], 0.0), ask(trigger, null, "火星"));
		// a 'file' pair is not given as text
		assertEquals(new ImmutablePair<>(AiGlobalQA.Wechat_AI_Prompt[0], 0.0), ask(trigger, null, "中国联通", "营业厅", "哪里"));
		// the question's wildcards are matched by their groups, not as its own words
		assertEquals(new ImmutablePair<>("北京是晴天", 1.0),
				trigger.getAnswer(new ArrayList<>(List.of("北京", "天气", "怎么样", "哪里")), Set.of("哪里"), "weixin", null));
	}

	@Test
	void followUpTakesTheLastAnswerOfTheSession() {
		QAPairTrigger trigger = new QAPairTrigger();
		// The result is ignored; the call only leaves an answer for session j7 that the next call
		// builds on.
		ask(trigger, "j7", "北京", "晴天");
		// 上海 is in no pair: the session's last answer words are added
		assertEquals(new ImmutablePair<>("北京是晴天", 1.0), ask(trigger, "j7", "上海"));
		// The same word under another session id gets no such help, so the remembered answer
		// belongs to one session.
		assertEquals(new ImmutablePair<>(AiGlobalQA.Wechat_AI_Prompt[0], 0.0), ask(trigger, "other", "上海"));
	}

	@Test
	void treeTriggerFindsThePairByItsTree() {
		// QATreeTrigger answers the same question through the pairs' stored trees, with the same
		// answer and score as the pair trigger.
		assertEquals(new ImmutablePair<>("北京是晴天", 1.0), ask(new QATreeTrigger(), null, "北京", "天气", "怎么样"));
		// the category's tree (similarity 0.82) stays the best when the default category's (0.71) is searched after it
		QaPoolDao dao = new QaPoolDao();
		// Adds a pair whose tree holds only uid 1 with weight 1.0, so a second candidate exists
		// for the search below.
		assertTrue(dao.addQaPair("回退问题", List.of(1), "回退答案", List.of(), Map.of(1, 1.0), 0, null, null, null));
		// Takes the first entry of getQaPairList(0, 1, 1) as the pair just added, so it can be
		// deleted afterwards.
		int fallback = dao.getQaPairList(0, 1, 1).get(0).getQid();
		QaPairResult result = new QATreeTrigger().getAnswer(Set.of(1, 2), List.of(), "weixin", 0.99, 0.75, null);
		// Deletes the added pair before asserting, so a failed check does not leave it behind for
		// other tests.
		dao.deleteQaPair(List.of(fallback));
		// The expected ratio is written as 2.0 / 3 so the double equals a ratio computed as two
		// divided by three exactly.
		assertEquals(List.of(1, 2.0 / 3, Set.of(1, 2, 3)),
				List.of(result.getQaPair().getQid(), result.getRatio(), result.getQaUids()));
	}

	/**
	 * Runs one QaPairMapper alone in a QueryContainer with session j9, no wildcards and the given
	 * gpt list, and returns the first entry of the results.
	 */
	private static List<?> map(List<String> gpt, String... keywords) {
		QaPairMapper mapper = new QaPairMapper();
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("category", "weixin");
		parameters.put("keywords", new ArrayList<>(Arrays.asList(keywords)));
		parameters.put("wildcards", new HashSet<String>());
		parameters.put("sessionId", "j9");
		parameters.put("gpt", gpt);
		mapper.setParameters(parameters);
		mapper.setPriority(8);
		// try-with-resources closes the container after run, also when run throws.
		try (QueryContainer container = new QueryContainer()) {
			container.registerMapper(mapper);
			return container.run().get(0);
		}
	}

	@Test
	void mapperInAContainer() {
		// With an empty gpt list the entry holds the answer and a number, 16 here and 4 for the
		// unmatched word below.
		assertEquals(List.of("北京是晴天", 16), map(List.of(), "北京", "天气", "怎么样"));
		// A gpt entry in JSON message form makes the answer come back as an assistant message in
		// JSON, while a plain-text entry keeps the plain answer.
		assertEquals("{\"role\":\"assistant\",\"content\":\"北京是晴天\"}",
				map(List.of("[{\"role\":\"user\",\"content\":\"北京天气怎么样\"}]"), "北京", "天气", "怎么样").get(0));
		assertEquals("北京是晴天", map(List.of("北京天气怎么样"), "北京", "天气", "怎么样").get(0));
		assertEquals(List.of(AiGlobalQA.Wechat_AI_Prompt[0], 4), map(List.of(), "火星"));
	}

	@Test
	void templateAnswerTakesTheUsersWords() {
		QaPairService service = new QaPairService();
		// The template answer takes 上海 from the user's words, whereas a question without a
		// template answer yields null.
		assertEquals("上海的宽带请到营业厅办理",
				service.getSQLAnswer("上海的宽带怎么办理？", new ArrayList<>(List.of("上海", "宽带", "办理")), Set.of(), "weixin"));
		assertNull(service.getSQLAnswer("北京天气怎么样", new ArrayList<>(List.of("北京", "天气", "怎么样")), Set.of(), "weixin"));
	}
}
