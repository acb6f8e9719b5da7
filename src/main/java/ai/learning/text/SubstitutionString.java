package ai.learning.text;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * a phrase and the uids of the nodes it holds, in order
 */
@Data
@AllArgsConstructor
public class SubstitutionString {
	private String text;
	private List<Integer> uids;
}
