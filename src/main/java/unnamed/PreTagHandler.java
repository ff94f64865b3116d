package unnamed;

/**
 * Applies a monospace text style to its element.
 *
 */
public class PreTagHandler implements ElementListener {
    /**
     * Unless the converter preserves whitespace, a level-4 block is started at both the start and
     * the finish of the element.
     */
    public void onStart(HtmlSaxHandler converter, StyledElement el) {
        // apply a monospace style to the element
        final TextStyle style = new TextStyle();
        style.setMonospace(true);
        el.setStyle(style);

        if (!converter.isPreserveWhitespace()) {
            converter.startBlockWithLevel(4);
        }
    }

    public void onFinish(HtmlSaxHandler converter, StyledElement el) {
        if (!converter.isPreserveWhitespace()) {
            converter.startBlockWithLevel(4);
        }
    }
}
