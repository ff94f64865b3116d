package unnamed;

import java.io.IOException;

public class HorizontalRuleRecord
  implements Storable, SizeProvider
{
  private int height;
  private int size;
  private boolean percent;

  public HorizontalRuleRecord(int size, int height, boolean percent)
  {
    this.size = size;
    this.height = height;
    this.percent = percent;
  }

  public void writeTo(EncodingDataOutputStream out) throws IOException
  {
    out.writeByte(51);
    out.writeByte(this.height);
    // The size goes in the third byte as pixels and in the fourth as a percentage. For
    // example, size 5 percent writes 0, then 5.
    out.writeByte(this.percent ? 0 : this.size);
    out.writeByte(this.percent ? this.size : 0);
  }

  public int getLength() {
    return 4;
  }
}
