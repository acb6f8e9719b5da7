/*
 * The root of a parsed struct encoding, kept as text, with Lombok accessors.
 */
package ai.learn.struct;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StructEncodingTree {
	private String root;
}
