/*
 * Finds the node names in a question by running the substitution on the question alone and turning
 * each matched uid back into its name. Repeated words collapse in the set, and a uid whose name
 * cannot be read adds null.
 */
package ai.learn.questionAnswer;

import ai.keywords.SubstitutionUtil;
import ai.learning.text.SubstitutionString;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QaKeywordFinder {

	/**
	 * @return the names of the graph's nodes in the question
	 */
	public static Set<String> getKeywordList(String question) {
		Set<String> result = new HashSet<>();
		for (SubstitutionString sub : SubstitutionUtil.parallelFuzzySubstitution(List.of(question)))
			for (Integer uid : sub.getUids())
				result.add(SubstitutionUtil.getPlainText(uid));
		return result;
	}
}
