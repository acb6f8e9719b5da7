package ai.utils.qa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.TestData;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * wildcards and ignorable words of the seeded dictionary
 */
class WildcardUtilsTest {

	/**
	 * runs once for the class; every lookup below reads the seeded dictionary
	 */
	@BeforeAll
	static void seed() throws Exception {
		TestData.seed();
	}

	@Test
	void wildcardsAndIgnorableWords() {
		assertEquals(Set.of("哪里"), WildcardUtils.extractWildcards(List.of("营业厅在哪里", "北京")));
		// both uids of 哪儿 fall into a single group
		assertEquals(List.of(Set.of(10, 11)), List.copyOf(WildcardUtils.groupWildcards(Set.of("哪儿"), "weixin")));
		// longest match first: 中国联通 is one node, characters of no node are skipped
		assertEquals(Set.of(9, 14), WildcardUtils.getUids(List.of("中国联通在营业厅"), "weixin"));
		// and candidates links within two steps, in the category's range (座机 is not)
		assertEquals(Set.of(30, 31, 33), WildcardUtils.getUids(List.of("手机"), "weixin"));
		// Set.copyOf ignores order; 12 is the only ignorable uid, as checked next
		assertEquals(Set.of(12), Set.copyOf(WildcardUtils.ignoreWildcards()));
		assertTrue(WildcardUtils.ignorableWildcards(12));
		assertFalse(WildcardUtils.ignorableWildcards(1));
	}
}
