package unnamed;

/**
 * Processes <img> tags. Looks for a 'src' attribute as well as an 'alt'
 * attribute.
 * <p>
 * It resolves the image URL specified in the src attribute and adds it to the
 * handler's output object.
 * <p>
 * Tags look like <img src="URL" alt="Image location">.
 */
public class ImageTagHandler extends TagHandler {

    /**
     * Fragments are stripped so the same image with different anchors gives one URL. If resolving
     * or recording fails with any exception, the raw src is kept with addHref instead, unless it
     * is null.
     */
    public void onStart(HtmlSaxHandler handler, StyledElement element) {
        String srcUrl = element.getAttributes().getValue("src");
        try {
            String url = UrlUtil.stripFragment(handler.resolve(srcUrl));
            handler.getOutput().addImage(url, element.getAttributes().getValue("alt"));
            if (handler.isEnabled()) {
                handler.addName(url);
            }
        } catch (Exception e) {
            if (srcUrl != null) {
                handler.addHref(srcUrl);
            }
        }
    }

}
