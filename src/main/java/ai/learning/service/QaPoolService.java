/*
 * Turns question ids into QaNode records. QaPoolDao maps each qid to a uid, NodeRepository loads
 * the vertex for that uid, and the vertex's sub-table index, sub id and name are copied into the
 * node. Pairs whose vertex is missing are skipped, so the result can be shorter than the pair
 * list.
 */
package ai.learning.service;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.NodeRepository;
import ai.learning.dao.QaPoolDao;
import ai.learning.pojo.QaNode;
import ai.vertex.BaseVertex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class QaPoolService {

    private QaPoolDao qaPoolDao = new QaPoolDao();
    private NodeRepository nodeRepository = new NodeRepository();

    /**
     * 通过qid获取对应节点信息
     * @param qidList
     * @return
     */
    public List<QaNode> getVertexByQid(List<Integer> qidList) {
        List<QaNode> result = new ArrayList<>();
        // Opened before the lookups and closed in finally, whether they succeed or fail.
        IConn conn = new Conn();
        try {
            List<Pair<Integer, Integer>> qaIndexList = qaPoolDao.getIndexPair(qidList);
            for (Pair<Integer, Integer> qaIndex : qaIndexList) {
                QaNode qaNode = new QaNode();
                int qid = qaIndex.getKey();
                int uid = qaIndex.getValue();
                BaseVertex node = nodeRepository.getVertex(uid);
                if (node == null) {
                    continue;
                }
                qaNode.setQid(qid);
                qaNode.setUid(uid);
                qaNode.setSubTableIndex(node.getSubIndex());
                qaNode.setSubIdInTable(node.getSubId());
                // The vertex name is stored as the node's comments.
                qaNode.setComments(node.getName());
                result.add(qaNode);
            }
            return result;
        } catch (IOException e) {
            // An IOException from the lookups is rethrown unchecked, so callers need no throws
            // clause.
            throw new UncheckedIOException(e);
        } finally {
            conn.close();
        }
    }
}
