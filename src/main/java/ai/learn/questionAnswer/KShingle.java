/*
 * Measures how much of one string's character k-grams (shingles) appear in another, counting how
 * often each shingle occurs.
 */
package ai.learn.questionAnswer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KShingle {
	

	/**
	 * Returns {shared distinct shingles / distinct shingles of s1, occurrences in s2 of those
	 * shared shingles / distinct shingles of s1}, so the measure is asymmetric. For s1 "abab", s2
	 * "abx" and k 2, s1 has ab:2 and ba:1, s2 has ab:1 and bx:1, giving {0.5, 0.5}. If s1 is
	 * shorter than k, both values are NaN.
	 */
	public double[] similarity(String s1, String s2, int k) {
		Map<String, Integer> shingle1 = getShingles(s1, k);
		Map<String, Integer> shingle2 = getShingles(s2, k);
		Set<String> union = new HashSet<>();
		union.addAll(shingle1.keySet());
		union.addAll(shingle2.keySet());		
		// Inclusion-exclusion: the sizes of both key sets minus the size of their union.
		int inter = shingle1.keySet().size() + shingle2.keySet().size() - union.size();
		Map<String, Integer> result = new HashMap<String, Integer>(shingle2);               
        result.keySet().retainAll(shingle1.keySet());
        int freq = 0;
        for(Integer i : result.values()) {
        	freq += i;
        }
        double d1 = 1.0 * inter/shingle1.size();
        double d2 =  (double)freq/shingle1.size();
        return new double[]{d1,d2};
	}
	
	public Map<String, Integer> getShingles(String str, int k) {
		Map<String, Integer> shingles = new HashMap<String, Integer>();
		// A string shorter than k yields an empty map.
		for (int i = 0; i < str.length() - k + 1; ++i) {
			String shingle = str.substring(i, i + k);
			Integer old = shingles.get(shingle);
			if (old != null) {
				shingles.put(shingle, old + 1);
			} else {
				shingles.put(shingle, 1);
			}
		}
		return shingles;
	}

	public Map<String, Integer> getShingles(String str, int minK, int maxK) {
		Map<String, Integer> shingles = new HashMap<String, Integer>();
		// maxK itself is excluded; shingles of different lengths never share a key, so putAll adds
		// entries without merging counts.
		for(int k = minK; k < maxK; k++) {
			 shingles.putAll(getShingles(str, k));
		}
		return shingles;
	}
}
