/*
 * Reads each setting once, when the class initializes: the system property if one is set, else
 * llm.properties. A missing resource leaves every file value unset. A read error fails class
 * initialization with UncheckedIOException.
 */
package ai.qa;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** LLM settings from llm.properties; a system property of the same key overrides. */
public class LLMConfig {
    /**
     * Static fields initialize in the order written, so PROPS must come before the constants; if
     * it came after, get would find it null.
     */
    private static final Properties PROPS = load();

    public static final String OPENAI_API_KEY = get("openai.api.key");
    public static final String OPENAI_COMPLETIONS_URL = get("openai.completions.url");
    public static final String VICUNA_COMPLETIONS_URL = get("vicuna.completions.url");
    /**
     * llm.max.tokens must be set to an integer in one of the two sources, or class initialization
     * fails with NumberFormatException.
     */
    public static final int LLM_MAX_TOKENS = Integer.parseInt(get("llm.max.tokens"));

    private static Properties load() {
        Properties props = new Properties();
        try (InputStream in = LLMConfig.class.getResourceAsStream("/llm.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return props;
    }

    private static String get(String key) {
        return System.getProperty(key, PROPS.getProperty(key));
    }
}
