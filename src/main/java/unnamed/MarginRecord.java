/*
 * Holds a horizontal and a vertical margin, both at least 0, and serializes them as three bytes:
 * the tag byte 0x22 followed by each margin.
 */
package unnamed;

import java.io.IOException;

public class MarginRecord implements Storable {
  /**
   * The horizontal margin.
   */
  private int horizontalMargin;
  /**
   * The vertical margin.
   */
  private int verticalMargin;

  public MarginRecord(int horizontalMargins, int verticalMargin) {
    // Negative margins are rejected here, so writeTo never sees a negative value.
    if (horizontalMargins < 0 || verticalMargin < 0) {
      throw new IllegalArgumentException(
          "Invalid margin " + horizontalMargins + "," + verticalMargin);
    }
    this.horizontalMargin = horizontalMargins;
    this.verticalMargin = verticalMargin;
  }

  public void writeTo(EncodingDataOutputStream out) throws IOException {
    out.writeByte(0x22);
    out.writeByte(horizontalMargin);
    out.writeByte(verticalMargin);
  }

  public int getLength() {
    // Must stay equal to the number of bytes writeTo emits, which is one tag byte plus two
    // margins.
    return 3;
  }
}
