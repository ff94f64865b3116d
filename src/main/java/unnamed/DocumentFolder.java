/*
 * An export target that writes each named document as a file directly inside one directory path.
 * Folders compare, hash and print by that path string. The default folder is chosen once, when the
 * class loads.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
Represents a folder that documents are written to.
*/
public class DocumentFolder implements ExportTarget {
  public static final DocumentFolder DEFAULT_FOLDER;

  static {
    String home = System.getProperty("user.home");
    String docs = new StringBuffer().append(home).append(File.separator).append("My Documents").toString();
    // Falls back to the home directory when no My Documents folder exists under it.
    DEFAULT_FOLDER = new DocumentFolder((new File(docs)).exists() ? docs : home);
  }

  private String path;

  public DocumentFolder(String p) {
    setPath(p);
  }

  public Object clone() {
    try {
      // A shallow copy, so the clone shares the same path string. A CloneNotSupportedException
      // becomes an Error rather than a checked exception.
      return super.clone();
    } catch (CloneNotSupportedException err) {
      throw new Error(err);
    }
  }

  public OutputStream openStream(String name) throws IOException {
    // Creates or truncates the named file inside path. The caller owns the returned buffered
    // stream and must close it so buffered bytes are flushed.
    return new BufferedOutputStream(new FileOutputStream(new File(path, name)));
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (!(obj instanceof DocumentFolder))
      return false;

    DocumentFolder other = (DocumentFolder) obj;
    return path.equals(other.path);
  }

  /**
  Returns the path of the folder that documents are exported to.
  */
  public String getPath() {
    return path;
  }

  public int hashCode() {
    return 17 * 37 + path.hashCode();
  }

  private void setPath(String p) {
    this.path = p;
  }

  public String toString() {
    return path;
  }
}
