/*
 * Gives the element a style with alignment value 2 when it starts, and begins a new paragraph both
 * when the element starts and when it finishes.
 */
package unnamed;

public class CenterTagHandler implements ElementListener {
  public void onStart(HtmlSaxHandler request, StyledElement response) {
    TextStyle style = new TextStyle();
    style.setAlignment(2);
    response.setStyle(style);
    request.startParagraph();
  }

  public void onFinish(HtmlSaxHandler request, StyledElement response) {
    request.startParagraph();
  }
}
