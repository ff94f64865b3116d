/*
 * Handles a list item element. On start it begins a new block. Inside a list it adds a number or a
 * bullet and gives the element a new style carrying the item's indent. Outside a list it writes a
 * bullet and a space as plain text. On finish it begins another block, so any following content
 * does not continue the item's paragraph.
 */
package unnamed;

public class ListItemTagHandler implements ElementListener {

	public void onStart(HtmlSaxHandler handler, StyledElement element) {
        final Paragraph paragraph = handler.startBlockWithLevel(0);
        final TextStyle style = element.computeStyle();
            
            // Add a new item if this is a list item.
            final var listItem = handler.getLists().getCurrentListItem();
            if (listItem != null) {
                listItem.start();
                final TextStyle liStyle = new TextStyle();
                element.setStyle(liStyle);
                if (listItem.isNumbered()) {
                    paragraph.addNumberedItem(style.getIndent(), listItem.getNumber());
                    // Extra indent for the number's width is 3 for items 1 to 9, 8 for 10 to 99
                    // and 13 from 100 up; for example item 12 at indent 10 gives scale(18).
                    int lliWidth = 3;
                    if (listItem.getNumber() > 9) lliWidth += 5;
                    if (listItem.getNumber() > 99) lliWidth += 5;
                    liStyle.setIndent(handler.scale(style.getIndent() + lliWidth));
                    handler.markSizeApplied();
                } else {
                    // The bullet indent is a fixed scale(6); unlike the numbered case, it does not
                    // add the element's own indent.
                    paragraph.addBullet(style.getIndent());
                    
                    // Add 6 to the indent for the bullet and some whitespace.
                    liStyle.setIndent(handler.scale(6));
                    handler.markSizeApplied();
                }
            } else {
                // Add some initial whitespace.
                paragraph.appendTextRun(TextBuffer.bullet()).addPlainText(" ");
            }
	}
	
	
	public void onFinish(HtmlSaxHandler handler, StyledElement element) {
	    handler.startBlockWithLevel(0);
	}
}
