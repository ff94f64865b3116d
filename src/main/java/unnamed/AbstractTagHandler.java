package unnamed;

/**
 * Abstract base class for handlers that apply a text style to the
 * current element.
 */
public abstract class AbstractTagHandler implements ElementListener {

    /**
     * Each start tag gets a fresh style, which the subclass fills in through applyStyle.
     */
    public void onStart(HtmlSaxHandler request, StyledElement tag) {
        TextStyle style = new TextStyle();
        applyStyle(style);
        tag.setStyle(style);
    }

    public abstract void applyStyle(TextStyle style);

    public void onFinish(HtmlSaxHandler request, StyledElement style) {
    }
}
