/*
 * Reuses one shared TableTagHandler when a row starts; ending a row starts no paragraph.
 */
package unnamed;

public class TableRowTagHandler implements ElementListener {
  private static TableTagHandler delegate = new TableTagHandler();
  
  public void onStart(HtmlSaxHandler handler, StyledElement element) {
    delegate.onStart(handler, element);
  }

  public void onFinish(HtmlSaxHandler handler, StyledElement element) {
  }

}
