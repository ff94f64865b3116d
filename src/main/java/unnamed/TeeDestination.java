/*
 * An export target that sends one written stream to several targets. openStream records the name
 * and spools everything written into a temporary file. finish then copies that file into a stream
 * opened on each destination under the same name, in array order. The temporary file is deleted
 * even when a copy fails.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeDestination
  implements ExportTarget
{
  private final ExportTarget[] destinations;
  private File tempFile;
  private String targetName;

  public TeeDestination(ExportTarget[] destinations)
  {
    this.destinations = new ExportTarget[destinations.length];
    // Copies the array so that later changes to the caller's array don't change the set of
    // destinations.
    System.arraycopy(destinations, 0, this.destinations, 0, destinations.length);
  }

  public OutputStream openStream(String name) throws IOException
  {
    this.targetName = name;
    this.tempFile = File.createTempFile("tmp", "");
    return new FinishingOutputStream(new BufferedOutputStream(new FileOutputStream(this.tempFile)))
    {
      public void finish() throws IOException {
        try {
          // An exception from one destination stops the loop, so later destinations get nothing.
          // The inner finally still closes the streams already opened, and the outer finally still
          // deletes the temporary file.
          for (int i = 0; i < TeeDestination.this.destinations.length; i++) {
            ExportTarget destination = TeeDestination.this.destinations[i];

            InputStream in = null;
            OutputStream out = null;
            try
            {
              in = new BufferedInputStream(new FileInputStream(TeeDestination.this.tempFile));
              out = destination.openStream(TeeDestination.this.targetName);

              StreamUtils.copy(in, out, 8192);
            } finally {
              if (in != null) in.close();
              if (out != null) out.close();
            }
          }
        }
        finally {
          TeeDestination.this.tempFile.delete();
        }
      }
    };
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException cnsex) {
      throw new Error(cnsex);
    }
  }
}
