/*
 * Pairs a display name with a File and orders entries by the name alone, ignoring case, so "apple"
 * sorts before "Banana".
 */
package unnamed;

import java.io.File;
import java.net.URI;

/**
 * Named file, ordered by name ignoring case.
 */
public class FileEntry implements Comparable {
    private final String name;
    private final File file;

    public FileEntry(String name, File file) {
        // Both values are required, so a null for either fails here rather than later in getName,
        // getUri or compareTo.
        if (name == null || file == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public URI getUri() {
        return file.toURI();
    }

    public int compareTo(Object obj) {
        // An argument that is not a FileEntry throws ClassCastException here.
        FileEntry other = (FileEntry)obj;
        return name.compareToIgnoreCase(other.name);
    }
}
