package unnamed;

/**
 * Applies an element's border attribute.
 */
public class BorderHandler implements ElementListener {
    public BorderHandler() {
    }

    /**
     * The border is applied at both the start and the end of the element, each time on a fresh
     * paragraph.
     */
    public void onStart(HtmlSaxHandler handler, StyledElement elem) {
        applyBorder(handler, elem);
        handler.startParagraph();
    }

    /**
     * Apply border; a missing or invalid attribute is ignored.
     */
    private void applyBorder(HtmlSaxHandler handler, StyledElement elem) {
        try {
            // A missing or non-numeric attribute makes parseInt throw and is ignored; for example
            // border 3 gives addPercentRule(100, 6).
            int border = Integer.parseInt(elem.getAttributes().getValue("border"));
            if (border > 0) {
                handler.startParagraph().addPercentRule(100, border * 2);
            }
        } catch (Exception e) {
        }
    }

    public void onFinish(HtmlSaxHandler handler, StyledElement elem) {
        applyBorder(handler, elem);
        handler.startParagraph();
    }
}
