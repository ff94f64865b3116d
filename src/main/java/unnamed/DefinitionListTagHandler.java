/*
 * For an element directly under dl, gives it a scaled 12-unit indent; otherwise starts a block
 * holding one non-breaking space at a margin 12 past the inherited indent, then restores the
 * inherited margins.
 */
package unnamed;

public class DefinitionListTagHandler implements ElementListener {

  public void onStart(HtmlSaxHandler handler, StyledElement element) {
    if (element.getParent().getLocalName().equals("dl")) {
      TextStyle style = new TextStyle();
      style.setIndent(handler.scale(12));
      element.setStyle(style);

      handler.startBlockWithLevel(0);
      
    } else {
      TextStyle inherited = element.computeStyle();
      handler.startBlockWithLevel(0)
        .setMargins(inherited.getIndent() + 12, inherited.getSpacing())
        .appendTextRun(TextBuffer.nonBreakingSpace())
        .setMargins(inherited.getIndent(), inherited.getSpacing());
    }
  }
  
  public void onFinish(HtmlSaxHandler handler, StyledElement element) {
    handler.startBlockWithLevel(0);
  }
}
