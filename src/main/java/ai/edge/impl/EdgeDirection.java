/*
 * The directions an edge can take; parent to child is the only one.
 */
package ai.edge.impl;

public enum EdgeDirection {
	PARENT_TO_CHILD
}
