/*
 * Lombok data holder pairing a QA pair with a ratio and node uids.
 */
package ai.learning.pojo;

import java.util.Set;

import lombok.Data;

@Data
public class QaPairResult {
	private QaPair qaPair;
	private double ratio;
	private Set<Integer> qaUids;
}
