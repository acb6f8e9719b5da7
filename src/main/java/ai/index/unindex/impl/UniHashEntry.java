package ai.index.unindex.impl;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UniHashEntry {
	/** the node's parts as (12)(34); a plain word reads as (uid) */
	private String shortEncoding;
}
