/*
 * Chat messages paired with one search hit's data.
 */
package ai.openai.pojo;

import ai.learning.pojo.IndexSearchData;

import java.util.List;

import lombok.Data;

@Data
public class ChatRequestWithContext {
    private List<ChatMessage> messages;
    private IndexSearchData indexSearchData;
}
