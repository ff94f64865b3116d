/*
 * Indents each list by a scaled 6 units and keeps a stack of list kinds. A top-level list starts a
 * paragraph and a nested one starts a block; closing a list reopens the layout according to the
 * remaining depth.
 */
package unnamed;

public class ListTagHandler implements ElementListener {
  
  public void onStart(HtmlSaxHandler handler, StyledElement element) {
    TextStyle style = new TextStyle();
    style.setIndent(handler.scale(6));
    element.setStyle(style);
    
    if (handler.getLists().getDepth() == 0) {
      handler.startParagraph();
    } else {
      handler.startBlockWithLevel(0);
    }
    
    // Any tag other than "ul" gets a numbered list.
    if (element.getLocalName().equals("ul")) {
      handler.getLists().pushBulletList();
    } else {
      handler.getLists().pushNumberedList();
    }
  }
  
  public void onFinish(HtmlSaxHandler handler, StyledElement element) {
    handler.getLists().popList();
    if (handler.getLists().getDepth() == 0) {
      handler.startBlockForced(true);
    } else {
      handler.startBlock(0, true);
    }
  }
}
