package unnamed;

/**
 * Posts a "Sunrise" notification; the buffer is read when run() executes, not at construction.
 */
public final class SunriseMessageTask implements Runnable {
  private final StringBuffer message;
  public final SunriseOwner owner;

  public SunriseMessageTask(SunriseOwner o, StringBuffer buf) {
    this.owner = o;
    this.message = buf;
  }

  public void run() {
    MainWindow.showSunriseMessage(SunriseOwner.windowOf(owner), Notification.create("Sunrise", message.toString(), 1, 2, MainWindow.trayTooltipFor(SunriseOwner.windowOf(owner)), MainWindow.clipboardPathFor(SunriseOwner.windowOf(owner))));
  }
}
