/*
 * Shared, synchronized cache of DocumentSet objects keyed by canonical File and reached through
 * SdlFileCacheHolder. open returns the cached set for a file, or parses a new one and caches it.
 * store saves a set and then caches it under its file if it is not cached yet. WeakHashMap holds
 * the keys weakly.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.xml.sax.SAXException;

public class SdlFileCache {
    private Map cache = new WeakHashMap();

    private SdlFileCache() {
    }

    public static SdlFileCache getInstance() {
        return SdlFileCacheHolder.getInstance();
    } // getInstance()

    public synchronized DocumentSet open(File file) throws IOException {
        try {
            // Canonicalizing first makes different spellings of one path, such as ones with "..",
            // share a single DocumentSet.
            file = file.getCanonicalFile();
            DocumentSet doc = (DocumentSet) cache.get(file);
            
            if (doc != null) {
                return doc;
            }
            
            doc = new DocumentSet(file);
            cache.put(file, doc);
            
            return doc;
            
        } catch (SAXException exc) {
            throw new IOException(new StringBuffer("Error opening SDL: ")
                    .append(exc.getMessage())
                    .toString());
        }
    } // open()

    public synchronized void store(DocumentSet docSet) throws IOException {
        // A set without a file is neither saved nor cached.
        if (docSet.getFile() == null) {
            return;
        }
        
        docSet.save();
        
        if (!cache.containsValue(docSet)) {
            cache.put(docSet.getFile().getCanonicalFile(), docSet);
        }
    } // store()

    // Lets SdlFileCacheHolder create the shared instance.
    public SdlFileCache(SdlFileCache other) {
        this();
    }

} // SdlFileCache
