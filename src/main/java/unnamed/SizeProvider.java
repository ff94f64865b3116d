package unnamed;

/**
 * Marks paragraph elements that take room on the page by themselves (images, rules), so a
 * paragraph holding one counts as having content.
 */
public interface SizeProvider {
}
