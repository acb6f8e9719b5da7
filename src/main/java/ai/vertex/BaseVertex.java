/*
 * Node record holding uid, name, desc, subIndex and subId, with Lombok accessors and constructor.
 */
package ai.vertex;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BaseVertex {
	private int uid;
	private String name;
	private String desc;
	private int subIndex;
	private int subId;
}
