/*
 * Tag handler that marks the style it is given as italic.
 */
package unnamed;

public class ItalicStyle extends AbstractTagHandler {
  public void applyStyle(TextStyle style) {
    style.setItalic(true);
  }
}
