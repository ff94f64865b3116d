package unnamed;

import org.xml.sax.Attributes;

/**
 * Handles <code>a</code> elements: <code>mailto:</code> addresses and
 * resolved URLs are written as text, other links are recorded as hrefs,
 * and anchors without an href are recorded by name.
 */
public class LinkHandler2 implements RecordListener {
    public void onStart(HtmlSaxHandler handler, StyledElement element) {
        Attributes attrs = element.getAttributes();
        String href = attrs.getValue("href");
        String name = attrs.getValue("name");
        if (href != null) {
            if (href.startsWith("mailto:")) {
                // Drops the seven-character mailto: prefix and any query, so
                // mailto:user@host?subject=x becomes user@host.
                String email = href.substring(7);
                int query = email.indexOf('?');
                if (query > -1) {
                    email = email.substring(0, query);
                }
                // Whitespace stays preserved until onFinish flushes this element's output.
                handler.setPreserveWhitespace(true);
                handler.getOutput().addText(email);
            }
            else {
                try {
                    // If resolve throws IllegalArgumentException, the unresolved href is recorded
                    // as an href instead.
                    href = handler.resolve(href);
                    if (UrlUtil.isUrl(href)) {
                        handler.getOutput().addText(href);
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
        // Only output for which whitespace preservation was switched on is flushed and reset here.
        if (handler.isPreserveWhitespace()) {
            handler.getOutput().flush();
            handler.setPreserveWhitespace(false);
        }
    }
}
