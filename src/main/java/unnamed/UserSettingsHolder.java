/*
 * Creates one UserSettings when the class is initialised, and get always returns that instance.
 */
package unnamed;

public class UserSettingsHolder
{
  private static final UserSettings INSTANCE = new UserSettings(null);

  public static UserSettings get()
  {
    return INSTANCE;
  }
}
