package ai.aspect;

/**
 * an edge type that sorts words into buckets
 */
public interface IAspect {
	String getName();
}
