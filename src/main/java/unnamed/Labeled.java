/*
 * Gives an item's title, path and description as strings.
 */
package unnamed;

public interface Labeled {

    String getTitle();
    String getPath();
    String getDescription();

}
