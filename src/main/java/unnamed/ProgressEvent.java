package unnamed;

/**
 * Immutable progress of a CrawlNode: the bytes read so far and the expected total.
 */
public class ProgressEvent
{
  private final CrawlNode node;
  private final int current;
  private final int max;

  public ProgressEvent(CrawlNode node, int current, int max)
  {
    this.node = node;
    this.current = current;
    this.max = max;
  }

  public int getCurrent() {
    return this.current;
  }

  public CrawlNode getNode() {
    return this.node;
  }

  public int getMax() {
    return this.max;
  }
}
