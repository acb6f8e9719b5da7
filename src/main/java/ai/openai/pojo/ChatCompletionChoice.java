package ai.openai.pojo;

import lombok.Data;

/**
 * One choice of a chat completion, holding its reply message.
 */
@Data
public class ChatCompletionChoice {
    private ChatMessage message;
}
