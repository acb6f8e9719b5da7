/*
 * Checks how the chat services shape their output. This covers OpenAI completion text cleanup and
 * the Vicuna service copying index-search metadata into its responses, for one request, for a list
 * and concurrently. It also covers date and time answers, compared with values built from the
 * local calendar.
 */
package ai.learning.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.learning.pojo.IndexSearchData;
import ai.openai.pojo.ChatMessage;
import ai.openai.pojo.ChatRequestWithContext;
import ai.openai.pojo.ChatResponseWithContext;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChatServicesTest {

    @Test
    void openAiCompletion() throws Exception {
        OpenAIService service = new OpenAIService();
        // The assertions expect the part before the comma to be dropped in the first case but kept
        // in the second; a one-character reply stays as it is, and an empty reply becomes null.
        assertEquals("进不去", service.handleCompletion("啊，进不去"));
        assertEquals("好，进去了", service.handleCompletion("好，进去了"));
        assertEquals("好", service.handleCompletion("好"));
        assertNull(service.handleCompletion(""));
    }

    private static ChatRequestWithContext request(String content) {
        // Each field gets a distinct value so the assertion can see that every one is copied into
        // the response.
        IndexSearchData index = new IndexSearchData();
        index.setId("7");
        index.setCategory("faq");
        index.setFilename("a.txt");
        index.setFilepath("/docs/a.txt");
        index.setAuthor("li");
        index.setDistance(0.25);
        index.setText("context");
        index.setImage("a.png");
        ChatRequestWithContext request = new ChatRequestWithContext();
        request.setMessages(List.of(new ChatMessage("user", content)));
        request.setIndexSearchData(index);
        return request;
    }

    @Test
    void vicunaCompletion() throws Exception {
        // The padded content is expected back trimmed as the response text.
        ChatResponseWithContext r = VicunaCompletionService.handleCompletion(request(" 你好 "));
        assertEquals(List.of("7", "faq", "a.txt", "/docs/a.txt", "li", "context", "a.png", "你好"),
                List.of(r.getIndexId(), r.getCategory(), r.getFilename(), r.getFilepath(),
                        r.getAuthor(), r.getContext(), r.getImage(), r.getText()));
        // distance is a double, so it is compared apart from the string fields.
        assertEquals(0.25, r.getDistance());
        List<ChatRequestWithContext> requests = List.of(request("一"), request("二"));
        assertEquals(2, VicunaCompletionService.handleCompletion(requests).size());
        // Both the sequential and the concurrent list forms must give one response per request.
        assertEquals(2, VicunaCompletionService.concurrentHandleCompletion(requests).size());
    }

    private static String ask(String prompt) {
        List<ChatResponseWithContext> result =
                new TimeService().timeInference(List.of(new ChatMessage("user", prompt)));
        // An empty result, where no time answer was produced, is turned into null.
        return result.isEmpty() ? null : result.get(0).getText();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Builds the expected answer in the service's format. Calendar.MONTH is zero-based, hence
        // the +1, and DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the
        // seven-character weekday string, which starts at Sunday. Calendar.add carries into month
        // and year, so offset -1 on the first of a month gives the previous month's last day.
        return String.format("%d年%02d月%02d日 星期%s", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
    }

    @Test
    void timeInference() {
        assertEquals(day(0), ask("今天星期几"));
        assertEquals(day(1), ask("明天几号"));
        assertEquals(day(-1), ask("昨天是几号"));
        // The current-time answer is the date followed by a two-digit hour and minute, so a
        // pattern is matched instead of an exact time.
        assertTrue(ask("现在几点了").matches(day(0) + " \\d{2}时\\d{2}分"));
        // A greeting produces no time answer, which is an empty list.
        assertTrue(new TimeService().timeInference(List.of(new ChatMessage("user", "你好"))).isEmpty());
    }
}
