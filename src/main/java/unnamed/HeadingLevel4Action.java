/*
 * When the element starts, it gets a heading level 4 style and opens a paragraph with spacing 2;
 * when it ends, another paragraph opens, so the heading stands in its own block.
 */
package unnamed;

public class HeadingLevel4Action implements ElementListener, Alignable
  {

  public void onStart(HtmlSaxHandler saxHandler, StyledElement el)
    {
    TextStyle currentStyle = new TextStyle();
    currentStyle.setHeading(4);
    el.setStyle(currentStyle);
    saxHandler.startParagraph().setParagraphSpacing(2);
    }

  public void onFinish(HtmlSaxHandler saxHandler, StyledElement el)
    {
    // set new paragraph after block of text
    saxHandler.startParagraph();
    }
  }
