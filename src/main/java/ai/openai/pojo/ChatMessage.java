/*
 * One chat message, its role and content, with an empty constructor and an all-fields constructor.
 */
package ai.openai.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatMessage {
    private String role;
    private String content;
}
