/*
 * Callback that receives a file chosen for opening, as RecentFilesMenu does.
 */
package unnamed;

import java.io.File;

public interface FileOpenListener {

    void open(File file);

} // FileOpenListener
