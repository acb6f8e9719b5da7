package ai.dao.asynchron;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * a structure found in text, encoded as its root uid followed by its parts: 15(3)(7)
 */
@Data
@AllArgsConstructor
public class StructProbEntry {
	private String encoding;
}
