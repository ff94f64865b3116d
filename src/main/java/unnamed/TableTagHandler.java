/*
 * Starts a paragraph for each table part, draws a border rule between siblings when the table's
 * border attribute is positive, and makes th cells bold.
 */
package unnamed;

/**
 * Handles common aspects of parsing tables.
 */
public class TableTagHandler implements ElementListener, Alignable {

  public void onStart(HtmlSaxHandler handler, StyledElement element) {
    Paragraph parent = handler.startParagraph();
    
    XmlElement table = element.findAncestor("table");
    
    if (table != null && element.getSiblings().length > 0) {
      try {
        // A missing or non-numeric border attribute throws, and the catch below skips the rule.
        int border =
          Integer.parseInt(table.getAttributes().getValue("border"));
        
        if (border > 0) {
          if (element.getLocalName().equals("tr")) {
            // Rows get twice the border: border="1" gives a rule of 2 on a tr and 1 on a cell.
            border *= 2;
          }
          
          parent.addPercentRule(100, border);
          handler.startParagraph();
        }
      } catch (Exception e) {
        // ignore
      }
    }

    if (element.getLocalName().equals("th")) {
      TextStyle style = new TextStyle();
      style.setBold(true);
      element.setStyle(style);
    }
    
  }

  public void onFinish(HtmlSaxHandler handler, StyledElement element) {
    handler.startParagraph();
  }
}
