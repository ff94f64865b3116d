package unnamed;

/**
 * Handler setting the base URI from the element's href attribute.
 */
public class BaseHrefHandler implements ElementListener {

    public void onStart(HtmlSaxHandler request, StyledElement tag) {
        String href = tag.getAttributes().getValue("href");
        // Without an href the base stays unchanged; a relative href resolves against the current
        // base.
        if (href != null) {
            request.setBase(href);
        }
    }

    public void onFinish(HtmlSaxHandler request, StyledElement tag) {
    }
}
