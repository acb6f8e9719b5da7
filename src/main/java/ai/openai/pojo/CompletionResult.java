/*
 * Holds only a list of completion choices.
 */
package ai.openai.pojo;

import java.util.List;

import lombok.Data;

@Data
public class CompletionResult {
    private List<CompletionChoice> choices;
}
