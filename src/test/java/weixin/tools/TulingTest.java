/*
 * Checks TulingUtil's replies and TulingThread's cached lookup against the service at tuling_url.
 * Because that URL is a static field, it is swapped for an unused local port and restored in
 * finally.
 */
package weixin.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class TulingTest {

    @Test
    void tulingReply() {
        assertEquals("你好联动", TulingUtil.getTulingApi("你好图灵"));
        // Empty input gives an empty reply.
        assertEquals("", TulingUtil.getTulingApi(""));
        JSONObject v1 = JSONObject.fromObject(TulingUtil.getTulingApiV1("早上 好"));
        assertEquals(100000, v1.getInt("code"));
        assertEquals("早上 好", v1.getString("text"));
        // an unreachable service gives no answer instead of a parse failure
        String url = TulingUtil.tuling_url;
        TulingUtil.tuling_url = "http://localhost:1/openapi/api/v2";
        try {
            assertEquals("", TulingUtil.getTulingApi("你好"));
        } finally {
            TulingUtil.tuling_url = url;
        }
    }

    @Test
    void tulingThreadCachesReply() {
        TulingThread thread = new TulingThread();
        // As a daemon, the started thread cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        assertEquals("晚安联动", TulingThread.lookupKeywords("晚安图灵"));
        assertEquals("晚安联动", TulingThread.myKeywords.get("晚安图灵"));
    }
}
