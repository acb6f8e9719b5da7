/*
 * Lombok data holder linking a QA pair's qid to one node.
 */
package ai.learning.pojo;

import lombok.Data;

@Data
public class QaNode {
	private int qid;
	private int uid;
	private int subTableIndex;
	private int subIdInTable;
	private String comments;
}
