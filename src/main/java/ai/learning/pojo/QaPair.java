/*
 * Lombok data holder for one stored question-answer pair with its category.
 */
package ai.learning.pojo;

import lombok.Data;

@Data
public class QaPair {
	private int qid;
	private String question;
	private String answer;
	private int categoryId;
	private int typeId;
	private String type;
}
