package ai.learning.pojo;

import java.util.Set;

import lombok.Data;

/**
 * containPlaceholder is a boxed Boolean, so it can be left unset as null.
 */
@Data
public class QaUidFilter {
	/** a QA pair's question must hold one of these words */
	private Set<String> questionLimitSet;
	/** whether template questions ($S0$, $N0$) may pass */
	private Boolean containPlaceholder;
}
