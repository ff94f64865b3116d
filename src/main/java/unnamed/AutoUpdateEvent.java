/*
 * Event object that carries one ExpiryTimer, fixed at construction.
 */
package unnamed;

public class AutoUpdateEvent {
  private final ExpiryTimer value;

  public AutoUpdateEvent(ExpiryTimer timer) {
    this.value = timer;
  }

  public ExpiryTimer getValue() {
    return value;
  }
}
