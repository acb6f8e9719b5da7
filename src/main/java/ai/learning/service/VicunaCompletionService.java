/*
 * Sends chat requests to the configured Vicuna completions endpoint and turns the replies into
 * results. The single-request overloads post JSON with only a Content-Type header through HttpUtil
 * and parse it with Gson, returning null on an empty body or no choices. The context variant also
 * copies its IndexSearchData metadata and passes the first choice's text through the inherited
 * filterContextText. The list overloads run that context variant over many requests, one after
 * another or in a thread pool, and drop null replies.
 */
package ai.learning.service;

import ai.learning.pojo.IndexSearchData;
import ai.openai.pojo.ChatCompletionRequest;
import ai.openai.pojo.ChatCompletionResult;
import ai.openai.pojo.ChatRequestWithContext;
import ai.openai.pojo.ChatResponseWithContext;
import ai.qa.LLMConfig;
import ai.utils.qa.HttpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VicunaCompletionService extends CompletionService {

    /**
     * Debug switches; _DEBUG_2 controls the question/response printing in the list methods.
     */
    private static boolean _DEBUG_1 = false;
    private static boolean _DEBUG_2 = false;
    private static boolean _DEBUG_3 = false;
    private static boolean _DEBUG_4 = false;
    private static boolean _DEBUG_5 = false;

    private static Gson gson = new Gson();
    private static final String COMPLETIONS_URL = LLMConfig.VICUNA_COMPLETIONS_URL;
    private static final int MAX_TOKENS = LLMConfig.LLM_MAX_TOKENS;

    private static final double TEMPERATURE = 0.8;

    private static final int HTTP_TIMEOUT = -15000;

    static {
        // Runs once at class load and turns on the first four flags, overriding the false values
        // above.
        _DEBUG_4 = true;
        _DEBUG_3 = true;
        _DEBUG_2 = true;
        _DEBUG_1 = true;
    }

    /**
     * 处理完整请求（不带context）
     *
     * @param data
     * @return
     * @throws IOException
     */
    public static ChatCompletionResult handleCompletion(ChatCompletionRequest data) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String jsonResult = HttpUtil.httpPost(COMPLETIONS_URL, headers, data, HTTP_TIMEOUT);

        if (jsonResult == null) {
            return null;
        }

        ChatCompletionResult response = gson.fromJson(jsonResult, ChatCompletionResult.class);

        if (response == null || response.getChoices().size() == 0) {
            return null;
        } else {
            return response;
        }
    }

    /**
     * 处理完整请求（带context）
     *
     * @param chatRequestWithContext
     * @return
     * @throws IOException
     */
    public static ChatResponseWithContext handleCompletion(ChatRequestWithContext chatRequestWithContext) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        ChatCompletionRequest data = new ChatCompletionRequest();
        data.setMax_tokens(MAX_TOKENS);
        data.setTemperature(TEMPERATURE);
        data.setMessages(chatRequestWithContext.getMessages());

        String jsonResult = HttpUtil.httpPost(COMPLETIONS_URL, headers, data, HTTP_TIMEOUT);

        if (jsonResult == null) {
            return null;
        }

        ChatCompletionResult response = gson.fromJson(jsonResult, ChatCompletionResult.class);

        if (response == null || response.getChoices().size() == 0) {
            return null;
        } else {
            ChatResponseWithContext result = new ChatResponseWithContext();

            IndexSearchData indexData = chatRequestWithContext.getIndexSearchData();
            // Retrieval metadata is copied only when the request carries index data; otherwise the
            // result holds just the filtered text.
            if (indexData != null) {
                result.setIndexId(indexData.getId());
                result.setCategory(indexData.getCategory());
                result.setFilename(indexData.getFilename());
                result.setFilepath(indexData.getFilepath());
                result.setAuthor(indexData.getAuthor());
                result.setDistance(indexData.getDistance());
                result.setContext(indexData.getText());
                result.setImage(indexData.getImage());
            }

            // Only the first choice is read.
            String text = response.getChoices().get(0).getMessage().getContent();

            result.setText(filterContextText(text));

            return result;
        }
    }


    /**
     * 处理完整请求（带context）
     *
     * @param chatRequestWithContextList
     * @return
     * @throws IOException
     */
    public static List<ChatResponseWithContext> handleCompletion(List<ChatRequestWithContext> chatRequestWithContextList) throws IOException {
        List<ChatResponseWithContext> result = new ArrayList<>();
        for (ChatRequestWithContext chatRequestWithContext : chatRequestWithContextList) {
            ChatResponseWithContext response = handleCompletion(chatRequestWithContext);
            if (_DEBUG_2) {
                System.out.println("[DEBUG-2]Vicuna Chat Question: " + chatRequestWithContext);
                System.out.println("[DEBUG-2]Vicuna Chat Response: " + response);
            }
            if (response != null) {
                result.add(response);
            }
        }

        return result;
    }


    /**
     * Gives each request its own pool thread, then waits on the futures in submission order, so
     * replies come back in input order with nulls removed. The caller blocks until every call
     * finishes, and a failure inside a call surfaces from future.get as ExecutionException.
     */
    public static List<ChatResponseWithContext> concurrentHandleCompletion(List<ChatRequestWithContext> chatRequestWithContextList) throws IOException, InterruptedException, ExecutionException {
        // 线程池至少一个线程，空列表时不报错
        ExecutorService executorService = Executors.newFixedThreadPool(Math.max(1, chatRequestWithContextList.size()));

        List<Future<ChatResponseWithContext>> futures = new ArrayList<>();

        for (ChatRequestWithContext chatRequestWithContext : chatRequestWithContextList) {
            Callable<ChatResponseWithContext> callable = new Callable<ChatResponseWithContext>() {
                @Override
                public ChatResponseWithContext call() throws Exception {
                    // Uses the context overload above, so the same null and filtering rules apply
                    // to each request.
                    ChatResponseWithContext response = handleCompletion(chatRequestWithContext);
                    if (_DEBUG_2) {
                        System.out.println("[DEBUG-2]Vicuna Chat Question: " + chatRequestWithContext);
                        System.out.println("[DEBUG-2]Vicuna Chat Response: " + response);
                    }
                    return response;
                }
            };

            Future<ChatResponseWithContext> future = executorService.submit(callable);
            futures.add(future);
        }
        // shutdown only refuses new tasks: the calls already submitted still run to completion,
        // and the threads then exit, so the pool is not left alive.
        executorService.shutdown();

        List<ChatResponseWithContext> result = new ArrayList<>();
        for (Future<ChatResponseWithContext> future : futures) {
            // get blocks until this call ends; if it throws, the remaining futures are not read.
            ChatResponseWithContext response = future.get();
            if (response != null) {
                result.add(response);
            }
        }

        return result;
    }

}
