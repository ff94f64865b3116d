package unnamed;

public class BookmarkLinkProcessor implements RecordListener {
    /**
     * Only rel=bookmark elements with both href and title add an attribute. It is keyed by the
     * title and holds the resolved href.
     */
    public void onStart(HtmlSaxHandler handler, StyledElement node) {
        String rel = node.getAttributes().getValue("rel");
        if (rel != null && rel.equalsIgnoreCase("bookmark")) {
            String href = node.getAttributes().getValue("href");
            String bookmarkTitle = node.getAttributes().getValue("title");
            if (href != null && bookmarkTitle != null) {
                handler.addAttribute(bookmarkTitle, handler.resolve(href));
            }
        }
    }

    public void onFinish(HtmlSaxHandler handler, StyledElement node) {
    }
}
