/*
 * Marker interface that adds no members to Labeled.
 */
package unnamed;

public interface Renderable extends Labeled {}
