/*
 * Lazily creates one filter that reads file extensions from the UnhandledTypes.txt resource beside
 * this class, skipping lines that start with # and sorting the rest. For each node, handle takes
 * the lowercased extension of the URI path and marks the node excluded when that extension is in
 * the list, and included otherwise. getFileExtension is also used by ImageTypeFilter.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Marks a URI node as excluded when its file extension is listed in UnhandledTypes.txt.
 */
public class UnhandledTypeFilter implements LinkFilter {
    private static UnhandledTypeFilter instance;
    
    public static UnhandledTypeFilter getInstance() {
        if (instance == null) {
            instance = new UnhandledTypeFilter();
        }
        return instance;
    }

    private UnhandledTypeFilter() {
        InputStream inputStream = null;
        LineNumberReader reader = null;
        
        List extensionsList = new ArrayList();
        try {
            inputStream = UnhandledTypeFilter.class.getResourceAsStream("UnhandledTypes.txt");
            reader = new LineNumberReader(new InputStreamReader(inputStream));
            
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed before the test, so an indented # line is still skipped.
                if (!line.startsWith("#")) {
                    // Make sure the extension is unique.
                    assert !extensionsList.contains(line) : "Duplicate extension: " + line;
                    extensionsList.add(line);
                }
            }
            
            // Sorting is required because handle looks up extensions with Arrays.binarySearch.
            Collections.sort(extensionsList);
            unhandledExtensions = (String[])extensionsList.toArray(new String[extensionsList.size()]);
        } catch (IOException e) {
            // Reading from our own classpath is not expected to fail.
            assert false;
            throw new RuntimeException(e);
        } finally {
            // Closing the reader also closes the stream it wraps.
            StreamUtils.close(reader);
        }
    }
    
    public void handle(final UriNode node) {
        String fileExtension = getFileExtension(node.getUri());
        // A URI with no extension leaves the node's mark as it was.
        if (fileExtension == null) return;
        
        // binarySearch returns zero or more only on an exact match, and the extension is
        // lowercased, so list entries match only when they are lowercase too.
        final boolean unhandled = Arrays.binarySearch(unhandledExtensions, fileExtension) > -1;
        node.setExcluded(unhandled);
    }
    
    public static String getFileExtension(String uri) {
        try {
            // The URI is escaped before parsing; if parsing still fails, the catch below returns
            // null.
            uri = UrlUtil.escapeUrl(uri);
            URI javaUri = new URI(uri);
            String file = javaUri.getPath();
            if (file == null) return null;
            
            // Only the path is examined, so a query is ignored; for example /docs/Report.PDF?x=1
            // gives pdf, while a path with no dot or ending in a dot gives null.
            int extensionPosition = file.lastIndexOf('.');
            if (extensionPosition == -1 || extensionPosition == file.length() - 1) return null;
            
            return file.substring(extensionPosition + 1).toLowerCase();
        } catch (URISyntaxException e) {
            return null; // Invalid URIs have no extensions.
        }
    }
    
    /**
     * Replaced in the constructor by the sorted list read from the resource.
     */
    private String[] unhandledExtensions = new String[0];
}
