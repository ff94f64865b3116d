/*
 * Builds one shared GeneralPreferences when the class loads and hands it out.
 */
package unnamed;

public class GeneralPreferencesHolder {
	private static final GeneralPreferences instance = new GeneralPreferences();

	public static GeneralPreferences get() {
		return instance;
	}
}
