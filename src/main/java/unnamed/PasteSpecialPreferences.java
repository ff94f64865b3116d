/*
 * Stores six boolean options in a fixed node of the user preference tree. A single instance,
 * created on first use, is reached through getInstance. Each getter reads its key with a default
 * of true, so every option is on until a setter writes false for that key.
 */
package unnamed;

import java.util.prefs.Preferences;

public class PasteSpecialPreferences extends PreferenceStore {
    /**
     * The instance is created when this nested class is first initialized, on the first
     * getInstance call, and JVM class initialization runs that creation once.
     */
    public static class PasteSpecialPreferencesHolder {
        private static PasteSpecialPreferences instance = new PasteSpecialPreferences();
    
        public static PasteSpecialPreferences getInstance() {
            return instance;
        }
    }
    
    public static PasteSpecialPreferences getInstance() {
        return PasteSpecialPreferencesHolder.getInstance();
    }
    
    /**
     * Private, so the holder's instance is the only one; the inherited preferences field used by
     * every accessor is the node passed here.
     */
    private PasteSpecialPreferences() {
        super(Preferences.userRoot().node("sunrise/desktop/pastespecial"));
    }
     
    /**
     * Preferences.getBoolean also returns the default when the stored text is not a boolean or the
     * backing store cannot be read.
     */
    public boolean getPasteCategory() {
        return preferences.getBoolean("paste_category", true);
    }
    
    public boolean getPasteDestinations() {
        return preferences.getBoolean("paste_destinations", true);
    }
    
    public boolean getPasteImageSettings() {
        return preferences.getBoolean("paste_image_settings", true);
    }
    
    public boolean getPasteLastConversionSettings() {
        return preferences.getBoolean("paste_last_conversion_settings", true);
    }
    
    public boolean getPasteSchedules() {
        return preferences.getBoolean("paste_schedules", true);
    }

    public boolean getUseDefaultSettings() {
        return preferences.getBoolean("use_default_settings", true);
    }

    /**
     * putBoolean stores the text "true" or "false"; the Preferences API may write to the backing
     * store later rather than at once.
     */
    public void setPasteCategory(boolean value) {
        preferences.putBoolean("paste_category", value);
    }
    
    public void setPasteDestinations(boolean value) {
        preferences.putBoolean("paste_destinations", value);
    }
    
    public void setPasteImageSettings(boolean value) {
        preferences.putBoolean("paste_image_settings", value);
    }
    
    public void setPasteLastConversionSettings(boolean value) {
        preferences.putBoolean("paste_last_conversion_settings", value);
    }
    
    public void setPasteSchedules(boolean value) {
        preferences.putBoolean("paste_schedules", value);
    }
    
    public void setUseDefaultSettings(boolean value) {
        preferences.putBoolean("use_default_settings", value);
    }
}
