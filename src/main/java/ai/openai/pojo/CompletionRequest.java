/*
 * Holds the model, prompt, n, token limit and temperature; Gson writes maxTokens as max_tokens.
 */
package ai.openai.pojo;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CompletionRequest {
    private String model;
    private String prompt;
    private Integer n;
    @SerializedName("max_tokens")
    private Integer maxTokens;
    private Double temperature;
}
