/*
 * Reply text together with its hit's index id, category, file, author, distance, context and
 * image.
 */
package ai.openai.pojo;

import lombok.Data;

@Data
public class ChatResponseWithContext {
    private String indexId;
    private String category;
    private String filename;
    private String filepath;
    private String author;
    private Double distance;
    private String context;
    private String image;
    private String text;
}
