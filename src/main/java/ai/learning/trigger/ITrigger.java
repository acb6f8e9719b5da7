/*
 * The two trigger steps: pooling returns a string and learning a boolean.
 */
package ai.learning.trigger;

public interface ITrigger {

	String triggerPooling();

	boolean triggerLearning();
}
