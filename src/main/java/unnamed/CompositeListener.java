package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeListener implements LinkFilter {
  /**
   * My registered listeners.
   */
  private List listeners;

  /**
   * Ctor.
   */
  public CompositeListener() {
    listeners = new ArrayList();
  }

  /**
   * Adds a listener.
   *
   * @param m the listener.
   */
  public void addListener(LinkFilter m) {
    // Duplicates by equals are ignored. Listeners run in the order they were added.
    if (!listeners.contains(m)) {
      listeners.add(m);
    }
  }

  /**
   * Handles the object. The first listener to handle the object wins.
   *
   * @param item the object.
   */
  public void handle(UriNode item) {
    // Delegate to the listeners.
    for (Iterator i = listeners.iterator(); i.hasNext(); ) {
      LinkFilter m = (LinkFilter)i.next();
      m.handle(item);
      // Stops at the first listener that marks the item excluded, so later listeners never see it.
      if (item.isExcluded()) {
        break;
      }
    }
  }
}
