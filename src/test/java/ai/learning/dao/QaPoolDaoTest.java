/*
 * Tests the QA pool DAO against the seeded database, working in category instance 7 so that counts
 * stay predictable. A helper stores a pair and reads back its qid as the first entry of category
 * 7's first page. The tests cover repeated questions updating rather than duplicating, the read
 * methods, index rewriting, deletion together with class and file rows, pairs pointing to missing
 * nodes, and the placeholder filter.
 */
package ai.learning.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.TestData;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.learning.pojo.QaNode;
import ai.learning.pojo.QaPair;
import ai.learning.pojo.QaUidFilter;
import ai.learning.service.QaPoolService;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * the QA pool store on category instance 7, which no other test reads
 */
class QaPoolDaoTest {

    /**
     * JUnit 5 creates a new test instance per test method by default, so each test gets its own
     * DAO.
     */
    private final QaPoolDao dao = new QaPoolDao();

    @BeforeAll
    static void seed() throws Exception {
        // Seeding must happen before any test here touches the classes that cache data.
        TestData.seed();
    }

    /**
     * Every stored pair gets answer uid 4, a tree of node 1 weighted 1.0, and category 7. The qid
     * is read as the single row of page 1, page size 1, so the pair just stored or updated must be
     * listed first.
     */
    private int add(String question, String answer, List<Integer> uids, Integer typeId, String filename) {
        assertTrue(dao.addQaPair(question, uids, answer, List.of(4), Map.of(1, 1.0), 7, "c1", typeId, filename));
        return dao.getQaPairList(7, 1, 1).get(0).getQid();
    }

    private static String firstValue(String sql) throws Exception {
        // Returns the first column of the first row as text, or null when there is no row; counts
        // therefore come back as strings such as "0".
        try (IConn conn = new Conn(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void storeReadAndDelete() throws Exception {
        // Counting before and after shows that the repeated question added one row, not two.
        int total = dao.getQaPairCount();
        int qid = add("存储问题", "旧答案", List.of(1, 2), null, null);
        // the same question again updates the pair and its indexes
        assertEquals(qid, add("存储问题", "文件答案", List.of(1, 3), 2, "a.pdf"));
        assertEquals(total + 1, dao.getQaPairCount());
        // Exactly one pair is expected in category 7, so the other tests here must delete what
        // they add.
        assertEquals(1, dao.getQaPairCount(7, 1, 10));

        QaPair vo = dao.getQaPairVo(qid);
        // The update passed typeId 2, and the stored pair is expected to report type "file" for
        // it.
        assertEquals(List.of("存储问题", "文件答案", 7, 2, "file"),
                List.of(vo.getQuestion(), vo.getAnswer(), vo.getCategoryId(), vo.getTypeId(), vo.getType()));
        assertEquals(new ImmutablePair<>("存储问题", "文件答案"), dao.getQaPair(qid));
        assertEquals("文件答案", dao.getAnswer(qid));
        // getQaUids(0, 7) returns only the question uids {1, 3}, while getQaUids(7) also includes
        // answer uid 4; both are keyed by (qid, category).
        assertEquals(Set.of(1, 3), dao.getQaUids(0, 7).get(new ImmutablePair<>(qid, 7)));
        assertEquals(Set.of(1, 3, 4), dao.getQaUids(7).get(new ImmutablePair<>(qid, 7)));
        assertEquals(Map.of(1, 1.0), dao.getQaTrees(7).get(new ImmutablePair<>(qid, 7)));
        // The index pairs join the qid with every current question and answer uid, so uid 2 from
        // the first add is gone.
        assertEquals(Set.of(new ImmutablePair<>(qid, 1), new ImmutablePair<>(qid, 3), new ImmutablePair<>(qid, 4)),
                new HashSet<>(dao.getIndexPair(List.of(qid))));
        assertTrue(dao.getIndexPair().containsAll(dao.getIndexPair(List.of(qid))));
        try (IConn conn = new Conn()) {
            // getQidList works on a connection supplied by the caller, which this try block opens
            // and closes.
            assertEquals(List.of(qid), dao.getQidList(7, conn));
        }
        // the pair was text when first stored: its file name is added, not lost
        assertEquals("a.pdf", firstValue("select filename from ai_findex_qa where qid = " + qid));

        // This update passes an empty answer-uid list, a null class and typeId 1.
        assertTrue(dao.updateQaPair(qid, "改过的问题", List.of(2), "新答案", List.of(), Map.of(2, 1.0), 7, null, 1, null));
        assertEquals(new ImmutablePair<>("改过的问题", "新答案"), dao.getQaPair(qid));
        // a pair stored without a class gets the class it is updated with
        assertTrue(dao.addQaPair("无类问题", List.of(1), "答案", List.of(), Map.of(), 7, null, null, null));
        int plain = dao.getQaPairList(7, 1, 1).get(0).getQid();
        assertTrue(dao.updateQaPair(plain, "无类问题", List.of(1), "答案", List.of(), Map.of(), 7, "c2", 1, null));
        assertEquals("c2", firstValue("select class_id from ai_cindex_qa where qid = " + plain));
        // updataQaIndex replaces the question uids, answer uids and trees together, leaving uids
        // {3, 4} and a tree of node 3 only.
        assertTrue(dao.updataQaIndex(qid, List.of(3), List.of(4), Map.of(3, 1.0)));
        assertEquals(Set.of(3, 4), dao.getQaUids(7).get(new ImmutablePair<>(qid, 7)));
        assertEquals(Map.of(3, 1.0), dao.getQaTrees(7).get(new ImmutablePair<>(qid, 7)));

        // Both pairs are removed in one call.
        assertTrue(dao.deleteQaPair(List.of(qid, plain)));
        assertNull(dao.getQaPairVo(qid));
        assertTrue(dao.getIndexPair(List.of(qid)).isEmpty());
        // its class and file index rows go with it
        assertEquals("0", firstValue("select count(*) from ai_cindex_qa where qid in (" + qid + ", " + plain + ")"));
        assertEquals("0", firstValue("select count(*) from ai_findex_qa where qid = " + qid));
    }

    @Test
    void brokenQidAndNodesOfAPair() {
        // uid 9999 is expected to match no node, which marks the pair as broken, while seeded qid
        // 1 stays whole.
        int qid = add("残缺问题", "答案", List.of(1, 9999), null, null);
        Set<Integer> broken = dao.getBrokenQid();
        assertTrue(broken.contains(qid));
        assertFalse(broken.contains(1));

        List<QaNode> nodes = new QaPoolService().getVertexByQid(List.of(qid));
        // Two comments are expected although the pair stored question uids 1 and 9999 and answer
        // uid 4, so the missing uid yields no row.
        assertEquals(List.of("北京", "晴天"), nodes.stream().map(QaNode::getComments).toList());
        assertEquals(qid, nodes.get(0).getQid());
        // Cleanup keeps category 7 empty for the count in storeReadAndDelete.
        dao.deleteQaPair(List.of(qid));
    }

    @Test
    void templateQuestionsPassTheFilterOnlyWhenAllowed() {
        QaUidFilter filter = new QaUidFilter();
        filter.setQuestionLimitSet(Set.of("宽带"));
        filter.setContainPlaceholder(false);
        // With placeholders disallowed, no pair passes for node 16 in category 1; allowing them
        // lets seeded pair qid 2 through, keyed as (2, 1).
        assertTrue(dao.getQaUids(0, 1, List.of(16), filter).isEmpty());
        filter.setContainPlaceholder(true);
        assertEquals(Set.of(new ImmutablePair<>(2, 1)), dao.getQaUids(0, 1, List.of(16), filter).keySet());
    }
}
