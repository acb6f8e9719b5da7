/*
 * Holds only a list of chat completion choices.
 */
package ai.openai.pojo;

import java.util.List;

import lombok.Data;

@Data
public class ChatCompletionResult {
    private List<ChatCompletionChoice> choices;
}
