/*
 * Looks up every uid of each string in UniHash and keeps only entries with two or more parts. Each
 * kept node is encoded as its uid followed by its short encoding. A uid found in several strings
 * is added once per occurrence.
 */
package ai.simulate.localtree;

import ai.dao.asynchron.StructProbEntry;
import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;
import ai.learning.text.SubstitutionString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * finds the phrase nodes (of two or more parts) among the nodes of substituted text
 */
public class LocalTreeFinder<T extends SubstitutionString> {

	private UniHash uniHash = new UniHash();

	public Collection<StructProbEntry> findTrees(List<T> strings) {
		Collection<StructProbEntry> result = new ArrayList<>();
		for (T string : strings) {
			for (int uid : string.getUids()) {
				UniHashEntry entry = uniHash.findByUid(uid);
				// For (3)(7), split gives "(3" and "(7", two parts, so uid 15 yields 15(3)(7); a
				// plain word such as (15) splits into one part and is skipped.
				if (entry != null && entry.getShortEncoding().split("\\)").length >= 2)
					result.add(new StructProbEntry(uid + entry.getShortEncoding()));
			}
		}
		return result;
	}
}
