package unnamed;

import org.xml.sax.Attributes;

/**
 * Handles <code>a</code> elements: <code>mailto:</code> addresses and
 * resolved URLs open links, other links are recorded as hrefs,
 * and anchors without an href are recorded by name.
 */
public class AnchorTagHandler implements ElementListener {
    public void onStart(HtmlSaxHandler handler, StyledElement element) {
        Attributes attrs = element.getAttributes();
        String href = attrs.getValue("href");
        String name = attrs.getValue("name");
        if (href != null) {
            if (href.startsWith("mailto:")) {
                // Drops any query, so
                // mailto:user@host?subject=x links to mailto:user@host.
                String email = href.substring(7);
                int query = email.indexOf('?');
                if (query > -1) {
                    email = email.substring(0, query);
                }
                // Whitespace stays preserved until onFinish closes the link.
                handler.setPreserveWhitespace(true);
                handler.getOutput().addLinkTarget("mailto:" + email);
            }
            else {
                try {
                    // If resolve throws IllegalArgumentException, the unresolved href is recorded
                    // as an href instead.
                    href = handler.resolve(href);
                    if (UrlUtil.isUrl(href)) {
                        handler.getOutput().addLinkTarget(href);
                        // The id is registered without its fragment.
                        handler.addId(UrlUtil.stripFragment(href));
                        handler.setPreserveWhitespace(true);
                        if (name != null) {
                            handler.getOutput().addName(name);
                        }
                    }
                    else {
                        handler.addHref(href);
                    }
                }
                catch (IllegalArgumentException e) {
                    handler.addHref(href);
                }
            }
        }
        else if (name != null) {
            // A named anchor without href opens a level-0 block to carry its name.
            handler.startBlockWithLevel(0).addName(name);
        }
    }

    public void onFinish(HtmlSaxHandler handler, StyledElement element) {
        // Only a link opened by onStart (whitespace preserved) is closed and reset here.
        if (handler.isPreserveWhitespace()) {
            handler.getOutput().endLink();
            handler.setPreserveWhitespace(false);
        }
    }
}
