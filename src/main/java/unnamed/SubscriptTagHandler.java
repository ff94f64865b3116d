/*
 * Sets the subscript flag on each style passed to applyStyle.
 */
package unnamed;

public class SubscriptTagHandler extends AbstractTagHandler {

  public void applyStyle(TextStyle style) {
    style.setSubscript(true);
  }

}
