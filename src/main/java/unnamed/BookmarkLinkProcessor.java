/*
 * When an element with rel bookmark, ignoring case, starts and has both an href and a title, its
 * href is resolved through the handler and stored with the title as the name; nothing happens when
 * the element ends.
 */
package unnamed;

public class BookmarkLinkProcessor implements ElementListener {
    public void onStart(HtmlSaxHandler handler, StyledElement node) {
        String rel = node.getAttributes().getValue("rel");
        if (rel != null && rel.equalsIgnoreCase("bookmark")) {
            String href = node.getAttributes().getValue("href");
            String bookmarkTitle = node.getAttributes().getValue("title");
            // Bookmark elements missing either attribute are skipped.
            if (href != null && bookmarkTitle != null) {
                // An href that is no URI even when escaped is kept unresolved, as AnchorTagHandler
                // keeps it.
                try {
                    href = handler.resolve(href);
                }
                catch (IllegalArgumentException e) {
                }
                // The title is the name and the resolved or raw href is the value.
                handler.addAttribute(bookmarkTitle, href);
            }
        }
    }

    public void onFinish(HtmlSaxHandler handler, StyledElement node) {
    }
}
