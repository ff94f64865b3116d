package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This is a cache that keeps one copy of each loaded image, and keeps them cached
 * in memory.
 *
 */
public class ImageCache {

    /**
     * Maps resource name to Image and is not synchronized. Cached images are shared between
     * callers and should be released only through clearCache.
     */
    private static Map cache = new HashMap();

    public static void clearCache() {
        for (Iterator i = cache.values().iterator();  i.hasNext();) {
            ((Image)i.next()).dispose();
        }
        cache.clear();
    }

    /**
     * Fetches an image from the classpath, loading it into the cache on first use.
     *
     * @param name name of the image in the classpath.
     * @return the image, or null if no such resource exists.
     */
    public static Image loadImage(String name) {
        Image image = (Image)cache.get(name);
        if (image == null) {
            InputStream in = ImageCache.class.getResourceAsStream(name);
            if (in == null) {
                // Missing resources are not cached, so each call looks them up again.
                return null;
            }
            // Display.getCurrent() is the display only on the user-interface thread, so loading
            // belongs there.
            try {
                image = new Image(Display.getCurrent(), in);
            } finally {
                StreamUtils.closeQuietly(in);
            }
            cache.put(name, image);
        }
        return image;
    }

    public static Image loadDisabledImage(String name) {
        // Only the first ".gif" is changed, for example "open.gif" to "open-d.gif". A name without
        // ".gif" loads the same image.
        return loadImage(name.replaceFirst("\\.gif", "-d.gif"));
    }

    /**
     * Cannot instantiate one of these.
     */
    private ImageCache() { }
}
