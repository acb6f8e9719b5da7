/*
 * Search-hit data: id, category, file name and path, author, distance, text and image.
 */
package ai.learning.pojo;

import lombok.Data;

@Data
public class IndexSearchData {
    private String id;
    private String category;
    private String filename;
    private String filepath;
    private String author;
    private Double distance;
    private String text;
    private String image;
}
