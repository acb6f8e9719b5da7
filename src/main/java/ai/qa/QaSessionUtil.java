/*
 * Keeps per-session state in two static concurrent maps keyed by session id: the latest Tuling
 * reply text and a set of integer ids. Each update replaces the earlier value, and getters return
 * null for sessions never stored or already cleared.
 */
package ai.qa;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QaSessionUtil {
	// 每个会话最近一次的图灵应答
	private static Map<String, String> lastTulingAnswer = new ConcurrentHashMap<String, String>();

	public static void updateTulingAnswer(String sessionId, String answer) {
		lastTulingAnswer.put(sessionId, answer);
	}

	public static String getTulingAnswer(String sessionId) {
		return lastTulingAnswer.get(sessionId);
	}

	private static Map<String, Set<Integer>> qaPairAnswer = new ConcurrentHashMap<String, Set<Integer>>();

	public static void updateQaPairAnswer(String sessionId, Set<Integer> qaUids) {
		qaPairAnswer.put(sessionId, qaUids);
	}

	/**
	 * The stored set is returned as the same object, so changes a caller makes to it are seen by
	 * later readers.
	 */
	public static Set<Integer> getQaPairAnswer(String sessionId) {
		return qaPairAnswer.get(sessionId);
	}

	public static void clearQaPairAnswer(String sessionId) {
		qaPairAnswer.remove(sessionId);
	}

}
