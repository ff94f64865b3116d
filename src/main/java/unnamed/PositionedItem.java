package unnamed;

/**
 * Immutable pairing of a CrawlNode with a width and height.
 */
public class PositionedItem
{
  private final CrawlNode format;
  private final int width;
  private final int height;

  public PositionedItem(CrawlNode format, int width, int height)
  {
    this.format = format;
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return this.width;
  }

  public CrawlNode getFormat() {
    return this.format;
  }

  public int getHeight() {
    return this.height;
  }
}
