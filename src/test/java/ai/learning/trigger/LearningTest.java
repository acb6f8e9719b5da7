/*
 * Checks the background work of QAPairTrigger on category 'learn': pooling stores or updates a QA
 * pair with its uid tree, and learning links uids that share a bucket as weighted candidate edges.
 * BucketHandler's bucket intersection is checked on its own. Pooling and learning finish after the
 * call returns, so results are polled through await, and edge weights are read straight from the
 * ai_edge table.
 */
package ai.learning.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ai.TestData;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.learn.questionAnswer.BucketHandler;
import ai.learning.dao.QaPoolDao;
import ai.learning.pojo.QaPair;
import ai.simulate.localtree.LocalTreeFinder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * QA pairs stored and links learned in the background (the pooling trigger and learning), on category 'learn'
 */
class LearningTest {

	@BeforeAll
	static void seed() throws Exception {
		TestData.seed();
	}

	/**
	 * Polls read up to 100 times, 100 ms apart (about ten seconds), until it equals expected. It
	 * then returns one more read, so a timeout shows the last state in the assertion instead of
	 * failing silently.
	 */
	private static <T> T await(Supplier<T> read, T expected) throws InterruptedException {
		for (int i = 0; i < 100 && !expected.equals(read.get()); i++)
			Thread.sleep(100);
		return read.get();
	}

	/**
	 * Builds a trigger for category 'learn' with the fixed list 24, 25 and a BucketHandler on new
	 * repositories; a null qid stores a new pair and a given qid updates that pair.
	 */
	private static QAPairTrigger trigger(Integer qid, String question, List<Integer> quids, String answer) {
		return new QAPairTrigger(qid, question, quids, answer, List.of(24, 25), "learn", null, null, null,
				new BucketHandler(new NodeRepository(), new EdgeRepository(), new LocalTreeFinder<>()));
	}

	@Test
	void poolingStoresThePairWithItsTree() throws Exception {
		QaPoolDao dao = new QaPoolDao();
		// Neither this empty question nor the empty answer on the next line may be stored, which
		// the count of 1 after three calls shows.
		trigger(null, "", List.of(), "空问题").triggerPooling();
		trigger(null, "苹果拼盘多少钱", List.of(25), "").triggerPooling();
		trigger(null, "苹果拼盘多少钱", List.of(25), "十元").triggerPooling();
		assertEquals(1, (int) await(() -> dao.getQaPairCount(2, 1, 10), 1));
		QaPair pair = dao.getQaPairList(2, 1, 10).get(0);
		assertEquals("十元", pair.getAnswer());
		// the tree holds the question's words and the parts of its phrase 苹果拼盘 (20)(23)
		Map<Integer, Double> tree = dao.getQaTrees(2).get(new ImmutablePair<>(pair.getQid(), 2));
		assertEquals(Set.of(20, 23, 25), tree.keySet());

		// Pooling again with the stored qid replaces the answer in place, so the count stays 1.
		trigger(pair.getQid(), "苹果拼盘多少钱", List.of(25), "八元").triggerPooling();
		assertEquals("八元", await(() -> dao.getAnswer(pair.getQid()), "八元"));
		assertEquals(1, dao.getQaPairCount(2, 1, 10));
	}

	@Test
	void learningLinksWordsOfOneBucket() throws Exception {
		EdgeRepository edges = new EdgeRepository();
		// An empty question gives nothing to learn, so triggerLearning returns false.
		assertFalse(trigger(null, "", List.of(), "水果拼盘").triggerLearning());
		trigger(null, "苹果和香蕉", List.of(20, 21), "水果拼盘和苹果拼盘").triggerLearning();
		// 苹果 and 香蕉 share the category 水果; the phrases 水果拼盘 and 苹果拼盘 share the default bucket
		assertEquals(Set.of(21), await(() -> edges.getNeighbors("candidates", 20), Set.of(21)));
		assertEquals(Set.of(25), await(() -> edges.getNeighbors("candidates", 24), Set.of(25)));
		// After one learning run, the first candidates edge of parent 24 has weight 1 on both
		// ends.
		assertEquals(List.of(1, 1), await(() -> weights(24), List.of(1, 1)));
		// Learning the same words a second time raises both weights of each edge to 2.
		trigger(null, "苹果和香蕉", List.of(20, 21), "水果拼盘和苹果拼盘").triggerLearning();
		assertEquals(List.of(2, 2), await(() -> weights(20), List.of(2, 2)));
		assertEquals(List.of(2, 2), await(() -> weights(24), List.of(2, 2)));
	}

	/**
	 * Reads the weights of the first candidates edge with the given parent over plain JDBC,
	 * returning an empty list when there is none.
	 */
	private static List<Integer> weights(int parentUid) {
		try (IConn conn = new Conn(); ResultSet rs = conn.createStatement().executeQuery(
				"select parent_weight, child_weight from ai_edge where type = 'candidates' and parent_uid = " + parentUid)) {
			return rs.next() ? List.of(rs.getInt(1), rs.getInt(2)) : List.of();
		} catch (SQLException e) {
			// Wraps the checked SQLException so that weights can be called inside a Supplier
			// lambda.
			throw new IllegalStateException(e);
		}
	}

	@Test
	void bucketsCountAsShared() {
		BucketHandler handler = new BucketHandler();
		Map<Integer, Collection<Integer>> buckets = handler.initBuckets();
		Map<Integer, Collection<Integer>> categories = new HashMap<>();
		categories.put(1, List.of(13));
		categories.put(5, List.of(13));
		categories.put(2, List.of());
		// Both 1 and 5 map to 13 and 2 maps to nothing, so {1, 2} against {5} yields 1 and 5, and
		// {2} against {5} yields none.
		handler.putBucket(categories);
		assertEquals(Set.of(1, 5), handler.intersectBuckets(buckets, Set.of(1, 2), Set.of(5)));
		assertEquals(Set.of(), handler.intersectBuckets(buckets, Set.of(2), Set.of(5)));
	}
}
