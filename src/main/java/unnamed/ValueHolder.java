package unnamed;

/**
 * Holds one ExpiryTimer fixed at construction.
 */
public class ValueHolder {
  private final ExpiryTimer value;

  public ValueHolder(ExpiryTimer timer) {
    this.value = timer;
  }

  public ExpiryTimer getValue() {
    return value;
  }
}
