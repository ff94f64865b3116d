package unnamed;

import java.io.IOException;

public class HorizontalRuleRecord
  implements Storable, SizeProvider
{
  private int style;
  private int size;
  private boolean flipped;

  public HorizontalRuleRecord(int size, int style, boolean flipped)
  {
    this.size = size;
    this.style = style;
    this.flipped = flipped;
  }

  public void writeTo(EncodingDataOutputStream out) throws IOException
  {
    out.writeByte(51);
    out.writeByte(this.style);
    // The size goes in the third byte when not flipped and in the fourth when flipped. For
    // example, size 5 flipped writes 0, then 5.
    out.writeByte(this.flipped ? 0 : this.size);
    out.writeByte(this.flipped ? this.size : 0);
  }

  public int getLength() {
    return 4;
  }
}
