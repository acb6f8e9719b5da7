/*
 * One completion choice, holding only its text.
 */
package ai.openai.pojo;

import lombok.Data;

@Data
public class CompletionChoice {
    private String text;
}
