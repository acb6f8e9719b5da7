package ai.learning.service;

/**
 * String.trim strips only characters up to U+0020, so a full-width space stays.
 */
public class CompletionService {

    /** The model's reply trimmed; null stays null. */
    protected static String filterContextText(String text) {
        return text == null ? null : text.trim();
    }
}
