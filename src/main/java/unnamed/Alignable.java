package unnamed;

/**
 * Marks the tag handlers whose element honours an align attribute.
 */
public interface Alignable {
}
