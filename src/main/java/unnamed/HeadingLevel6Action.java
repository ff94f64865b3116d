/*
 * Gives the element a heading level 6 style and opens a paragraph when it starts and another when
 * it ends, so following text begins a new block.
 */
package unnamed;

public class HeadingLevel6Action implements ElementListener, Alignable
  {

  public void onStart(HtmlSaxHandler saxHandler, StyledElement el)
    {
    TextStyle currentStyle = new TextStyle();
    currentStyle.setHeading(6);
    el.setStyle(currentStyle);
    saxHandler.startParagraph();
    }

  public void onFinish(HtmlSaxHandler saxHandler, StyledElement el)
    {
    // set new paragraph after block of text
    saxHandler.startParagraph();
    }
  }
