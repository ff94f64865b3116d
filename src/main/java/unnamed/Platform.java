package unnamed;

/**
Inspects the current operating system.
*/
public class Platform {
  private Platform() {}

  /**
   * Prefix match on the os.name property, so any name beginning "Windows XP" qualifies.
   */
  public static boolean isWindowsXp() {
    String osName = System.getProperty("os.name");
    return osName.startsWith("Windows XP");
  }
}
