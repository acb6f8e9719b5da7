package ai.utils.qa;

import ai.dao.store.DictRepository;
import ai.dao.store.NodeRepository;
import ai.index.DictZindex;
import ai.keywords.SubstitutionUtil;
import ai.learning.service.CategoryInstanceService;
import ai.learning.text.SubstitutionString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WildcardUtils {
	
	private static int _APPROACH_UID = 2 ;
	
	private static volatile List<String> wildcardDict = null;
	private static volatile Set<Integer> ignoringDict = null;
	
	private static Map<String,Collection<Integer>> limitMap = new ConcurrentHashMap<>() ;
	private static CategoryInstanceService categoryInstanceService = new CategoryInstanceService() ;
	
	/**
	 * The first call for a category queries NodeRepository and later calls reuse that result for
	 * the life of the JVM. A null result would make the put throw, because ConcurrentHashMap
	 * rejects null values.
	 */
	private static Collection<Integer> getRange( String category ) {
		Collection<Integer> result ;
		if( limitMap.containsKey(category)) {
			result = limitMap.get(category) ;
		} else {
			result = (new NodeRepository()).findNodesByCategory(category) ;
			limitMap.put(category, result) ;
		}
		return result ;
	}
	
	/**
	 * grouping the wildcard as one wildcard groups
	 * 
	 * @param wildcards the original set of wildcard
	 * @param category the category limiting the candidate uids
	 * @return grouped wildcards
	 */
	public static Collection<Set<Integer>> groupWildcards(Collection<String> wildcards, String category ) {
		// A set of sets: wildcards whose groups resolve to the same uid set collapse into a single
		// group.
		Set<Set<Integer>> wildcardGroups = new HashSet<>() ;
		DictRepository dictRepository = new DictRepository() ;
		for( String wildcard : wildcards ) {
			Set<String> wildcardSet = dictRepository.getWildcardGroup(wildcard);
			wildcardGroups.add( getUids( wildcardSet, category ));
		}
		return wildcardGroups ;
	}
	
	public static Set<Integer> getUids( Collection<String> strs, String category  ) {
		Set<Integer> result = new HashSet<Integer>() ;
		List<Integer> uids = new ArrayList<Integer>() ;
		
		// translate the strs to uid leaves
		List<String> filtered = new ArrayList<String>(new HashSet<String>(strs));
		// The input was deduplicated just above, so each distinct string is substituted once and
		// the input order is lost.
		Collection<SubstitutionString> substitutions = SubstitutionUtil.parallelFuzzySubstitution( filtered );
        for( SubstitutionString sub : substitutions ) {
        	uids.addAll(SubstitutionUtil.substitutedStringtoUidList(sub));
        }
        // The range cache is keyed by the real category name, not by the name passed in.
        String realCategory = categoryInstanceService.getRealCategoryName(category) ;
        
		// get the similarity word pool with current uids and translator
		Map<Integer, Map<Integer,Double>> translate = SubstitutionUtil.generateTranslator(
				uids, getRange(realCategory), _APPROACH_UID) ;
		
		// Uids with no translator entry add nothing. The result holds only the translator's keys
		// within the range, so an original uid appears only if the translator lists it.
		for( Integer uid : uids ) {
			if( translate.containsKey(uid)) {
				result.addAll(translate.get(uid).keySet());
			}
		}
		
		return result ;
	}
	
	/**
	 * extract the wildcard from given words
	 * @param words the words origin words
	 * @return all wildcard in words, empty set will be returned if no one 
	 */
	public static Set<String> extractWildcards( Collection<String> words ) {
		// The first use of any of the three public lookups loads both dictionaries together.
		if( wildcardDict == null ) {
			initWildcards() ;
		}
		Set<String> wildcards = new HashSet<>() ;
		for( String word : words ){
			for( String wildcard : wildcardDict ) {
				if( word.contains(wildcard)) {
					wildcards.add(wildcard) ;
					// Removing the match keeps later, overlapping wildcards from matching the same
					// text, so dictionary order decides which one wins. Example: with dict
					// ["ab","a"], "ab" is kept and "a" is not. replaceAll reads the wildcard as a
					// regex.
					word = word.replaceAll(wildcard, "") ;
				}
			}
		}
		return wildcards ;
	}
	
	/**
	 * get the uids of the ignorable words
	 * @return uids for the ignorable words
	 */
	public static Collection<Integer> ignoreWildcards() {
		if( ignoringDict == null ) {
			initWildcards() ;
		}
		return ignoringDict ;
	}
	
	public static boolean ignorableWildcards(int uid) {
		if( ignoringDict == null ) {
			initWildcards() ;
		}
		return ignoringDict.contains(uid) ;
	}
	
	/**
	 * This is not synchronized, so concurrent first callers may each load. ignoringDict is
	 * assigned only after it is fully built, so readers never see a partial set.
	 */
	private static void initWildcards() {
		if( wildcardDict == null ) {
			wildcardDict = (new DictRepository()).getWildcards() ;
		}
		
		if( ignoringDict == null ) {
			DictZindex idx = new DictZindex() ;
			Map<Integer, Map<Integer, Double>> nidMap = idx.getNidByDid(new DictRepository().getIgnorings() );
			Set<Integer> ignorings = new HashSet<> () ;
			// Takes the union of node ids across all ignoring entries; the weights are dropped.
			for( Map<Integer,Double> valueMap :  nidMap.values()) {
				ignorings.addAll(valueMap.keySet());
			}
			ignoringDict = ignorings ;
			
		}
	}
	
}
