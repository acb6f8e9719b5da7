/*
 * Holds max_tokens, temperature and the chat messages, with Lombok accessors.
 */
package ai.openai.pojo;

import java.util.List;

import lombok.Data;

@Data
public class ChatCompletionRequest {
    private Integer max_tokens;
    private Double temperature;
    private List<ChatMessage> messages;
}
