package unnamed;

/**
 * The purpose of this queue is to support multiple producers and consumers.
 * <p>
 * Producers put new items on the queue by calling
 * {@link #put(CrawlNode)}.
 * <p>
 * Consumers take items off the queue by calling
 * {@link #take()}.  The {@code take} method blocks until an item
 * is available.  If {@code null} is returned, the queue has been closed.
 **/
public class BlockingItemQueue
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private final PrioritizedQueue items = new PrioritizedQueue();

  private boolean closed;

  // ------------------------------------------------------------------------
  // Public methods
  // ------------------------------------------------------------------------

  public void put(CrawlNode uri)
    {
    synchronized(items)
      {
      items.enqueue(uri, uri.getPriority());
      items.notifyAll();
      }
    }

  public boolean contains(CrawlNode uri)
    {
    synchronized(items)
      {
      return items.contains(uri);
      }
    }

  public void remove(CrawlNode uri)
    {
    synchronized(items)
      {
      items.remove(uri);
      }
    }

  public CrawlNode take() throws InterruptedException
    {
    synchronized(items)
      {
      while(!closed && !items.hasItems())
        {
        items.wait();
        }
      if(items.hasItems())
        return (CrawlNode)items.dequeue();
      else
        return null; // closed
      }
    }

  public void close()
    {
    // Prevent multiple call to close
    synchronized(this)
      {
      if(closed) return;
      else closed = true;
      }
    // Clear queue and notify all waiters to exit
    synchronized(items)
      {
      items.clear();
      items.notifyAll();
      }
    }
  }
