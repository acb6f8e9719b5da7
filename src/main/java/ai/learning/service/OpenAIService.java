/*
 * Sends a prompt to the configured completions endpoint and cleans up the first choice that comes
 * back. The request always uses a fixed model, one choice, a 2000-token cap and temperature 0.7.
 * Both public methods run the same steps: build bearer-auth JSON headers, post through HttpUtil,
 * and parse the reply with Gson. They then strip leading punctuation with completionFilter and,
 * when the text has blank-line-separated paragraphs, keep everything after the first. A null HTTP
 * body or an empty choice list yields null.
 */
package ai.learning.service;

import ai.openai.pojo.CompletionRequest;
import ai.openai.pojo.CompletionResult;
import ai.qa.LLMConfig;
import ai.utils.StringUtils;
import ai.utils.qa.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * OPENAI服务
 *
 */
public class OpenAIService {
    /**
     * Shared by every instance and call; a Gson instance can be used from several threads.
     */
    private static Gson gson = new Gson();
    private static final String COMPLETIONS_URL = LLMConfig.OPENAI_COMPLETIONS_URL;
    private static final String COMPLETIONS_MODEL = "text-davinci-003";
    private static final String OPENAI_API_KEY = LLMConfig.OPENAI_API_KEY;

    private static final int MAX_TOKENS = 2000;

    private static final int HTTP_TIMEOUT = -15000;

    /**
     * Single characters that are kept when they open the completion and are followed by
     * punctuation, instead of being cut off by completionFilter.
     */
    private static final String[] COMPLETION_FILTER_WORD = {"对", "好", "是", "行", "不", "成", "啥"};

    /**
     * Returns the filtered first choice, or the text after its first paragraph when there are
     * several; null when the body is missing or there are no choices.
     */
    public String translate(String prompt) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String authHeader = "Bearer " + OPENAI_API_KEY;
        headers.put("Authorization", authHeader);

        CompletionRequest data = new CompletionRequest();
        data.setModel(COMPLETIONS_MODEL);
        data.setPrompt(prompt);
        data.setN(1);
        data.setMaxTokens(MAX_TOKENS);
        data.setTemperature(0.7);

        String jsonResult = HttpUtil.httpPost(COMPLETIONS_URL, headers, data, HTTP_TIMEOUT);

        if (jsonResult == null) {
            return null;
        }

        CompletionResult completionResult = gson.fromJson(jsonResult, CompletionResult.class);

        if (completionResult == null || completionResult.getChoices().size() == 0) {
            return null;
        } else {
            String choice = completionFilter(completionResult.getChoices().get(0).getText());
            // Splits on blank lines. With more than one paragraph the first is dropped and the
            // rest are joined with no separator, so "Q\n\nA1\n\nA2" becomes "A1A2". A single
            // paragraph is returned whole.
            String[] answers = choice.split("\n\n");

            if(answers.length > 1) {
                StringBuilder sb = new StringBuilder();
                for(int i = 1;i<answers.length;i++) {
                    sb.append(answers[i]);
                }
                return sb.toString();
            } else {
                return choice;
            }
        }
    }


    /**
     * Posts the prompt exactly as translate does and applies the same first-choice filtering and
     * paragraph trimming.
     */
    public String handleCompletion(String prompt) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String authHeader = "Bearer " + OPENAI_API_KEY;
        headers.put("Authorization", authHeader);

        CompletionRequest data = new CompletionRequest();
        data.setModel(COMPLETIONS_MODEL);
        data.setPrompt(prompt);
        data.setN(1);
        data.setMaxTokens(MAX_TOKENS);
        data.setTemperature(0.7);

        String jsonResult = HttpUtil.httpPost(COMPLETIONS_URL, headers, data, HTTP_TIMEOUT);

        if (jsonResult == null) {
            return null;
        }

        CompletionResult completionResult = gson.fromJson(jsonResult, CompletionResult.class);

        if (completionResult == null || completionResult.getChoices().size() == 0) {
            return null;
        } else {
            String choice = completionFilter(completionResult.getChoices().get(0).getText());
            String[] answers = choice.split("\n\n");

            if(answers.length > 1) {
                StringBuilder sb = new StringBuilder();
                for(int i = 1;i<answers.length;i++) {
                    sb.append(answers[i]);
                }
                return sb.toString();
            } else {
                return choice;
            }
        }
    }

    /**
     * test code
     *
     * @param args
     */
    public static void main(String[] args) throws IOException {
        // Manual check: sends one sample question through handleCompletion against the configured
        // endpoint and prints the reply.
        OpenAIService openAIService = new OpenAIService();
        String prompt = "怎么进不去啊？";
        String result = openAIService.handleCompletion(prompt);
        System.out.println(result);
        System.out.println(result);
    }
    /**
     * 过滤语料匹配相关特殊符号
     *
     * @param text
     * @return
     */
    private String completionFilter(String text) {
        // Commons Lang substring clamps out-of-range indices, so a one-character text gives an
        // empty secondChar instead of throwing.
        String firstChar = org.apache.commons.lang3.StringUtils.substring(text, 0, 1);
        String secondChar = org.apache.commons.lang3.StringUtils.substring(text, 1, 2);
        // A leading mark that StringUtils.hasPunctuation accepts is cut and nothing else is
        // checked, so ",你好" returns "你好".
        if (StringUtils.hasPunctuation(firstChar)) {
            return text.substring(1);
        }

        // Rebuilt from COMPLETION_FILTER_WORD on each call.
        Set<String> completionFilterSet = new HashSet<>(Arrays.asList(COMPLETION_FILTER_WORD));
        // Cuts the first two characters when the second is punctuation, unless the first is one of
        // the listed words. So "A.你好" becomes "你好", while "好，你好" is returned unchanged.
        if (StringUtils.hasPunctuation(secondChar) && !completionFilterSet.contains(firstChar)) {
            return text.substring(2);
        } else {
            return text;
        }
    }
}
