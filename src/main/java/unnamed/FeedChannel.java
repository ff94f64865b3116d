/*
 * Marks feed channels as a Labeled type without adding any methods.
 */
package unnamed;

public interface FeedChannel extends Labeled {
	
}
