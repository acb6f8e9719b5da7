package ai.learn.questionAnswer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * k-shingle similarity
 */
class KShingleFilterTest {

	@Test
	void similarTexts() {
		KShingleFilter filter = new KShingleFilter(7, 0.33, 0.5);
		// The short text is seven characters, one whole 7-shingle, and it appears inside the
		// longer text.
		assertTrue(filter.isSimilar("资料维护时提示", "2.1.1.资料维护时提示：该联系方式已经存在"));
		// The first text shares no seven-character run with the second.
		assertFalse(filter.isSimilar("我的联通我的连", "中国联通企业文化理念体系由使命、愿景组成"));
		// 2-shingles of abab: ab x2, ba; of abc: ab, bc. Shared: ab, found once in abc
		assertArrayEquals(new double[] { 0.5, 0.5 }, new KShingle().similarity("abab", "abc", 2));
	}
}
