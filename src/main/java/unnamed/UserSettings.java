/*
 * Typed getters and setters over the preferences node sunrise/desktop under the user root. Each
 * setting has its own key and a default that is returned when the key is absent. Lists are stored
 * as numbered keys (category1, tab1, ...) in child nodes and read until the first missing number.
 * Compound values are stored as delimited strings and fall back to defaults when they don't parse.
 * The shared instance comes from UserSettingsHolder through getInstance.
 */
package unnamed;

import com.tallelin.palm.hotsync.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserSettings extends PreferenceStore
{
  public static UserSettings getInstance()
  {
    return UserSettingsHolder.get();
  }

  private UserSettings()
  {
    super(Preferences.userRoot().node("sunrise/desktop"));
  }

  // Used by UserSettingsHolder to create the shared instance.
  public UserSettings(UserSettings other)
  {
    this();
  }

  public String getActiveTab()
  {
    // The active tab is stored in the opentabs node alongside the numbered tab keys.
    return this.preferences.node("opentabs").get("active", null);
  }

  public String[] getCategories()
  {
    List cats = new ArrayList();

    int i = 1;
    Preferences pref = this.preferences.node("categories");

    // Reading stops at the first missing number. With category1, category2 and category4 stored,
    // only two categories are returned, sorted without regard to case.
    for (String category = pref.get("category" + i, null); category != null; 
      category = pref.get("category" + i, null)) {
      cats.add(category);
      i++;
    }

    String[] categories = (String[])cats.toArray(new String[cats.size()]);
    Arrays.sort(categories, String.CASE_INSENSITIVE_ORDER);

    return categories;
  }

  public ExportTarget getDefaultDestination()
  {
    // A missing or unrecognised type gives null.
    String type = this.preferences.get("default_destination", null);

    if ("directory".equalsIgnoreCase(type)) {
      return getDirectoryDestination();
    }
    if ("hotsync".equalsIgnoreCase(type)) {
      return getHotSyncDestination();
    }

    return null;
  }

  public DocumentFolder getDirectoryDestination()
  {
    String dir = this.preferences.get("directory", null);
    // With no stored directory, DocumentFolder.DEFAULT_FOLDER is returned.
    if (dir == null) {
      return DocumentFolder.DEFAULT_FOLDER;
    }
    return new DocumentFolder(dir);
  }

  public HotSyncDestination getHotSyncDestination()
  {
    User[] users = User.getAll();
    // Without a stored user, the first HotSync user is used. With no stored user and no users at
    // all, the result is null.
    String name = this.preferences.get("hotsync_user", users.length > 0 ? users[0].getName() : null);
    if (name == null) {
      return null;
    }

    String slotType = this.preferences.get("hotsync_type", "ram");
    // Any stored type other than "ram", ignoring case, becomes CARD. setHotSyncDestination writes
    // getType().toString(), which this comparison reads back.
    return new HotSyncDestination(name, slotType.equalsIgnoreCase("ram") ? HotSyncType.RAM : HotSyncType.CARD);
  }

  public String getLastOpenedDirectory()
  {
    return this.preferences.get("last_opened_directory", null);
  }

  public ImageSize getImageSettings()
  {
    String value = this.preferences.get("last_specified_image_settings", "150x150x1");
    // The format is width x height x depth, for example "320x240x16". A failed parse keeps the
    // values parsed before it, so "320x240xq" gives 320, 240, 1. Fewer than three parts gives 150,
    // 150, 1, and extra parts are ignored.
    String[] parts = value.split("x");

    int width = 150;
    int height = 150;
    int depth = 1;

    if (parts.length >= 3) {
      try {
        width = Integer.parseInt(parts[0]);
        height = Integer.parseInt(parts[1]);
        depth = Integer.parseInt(parts[2]);
      }
      catch (NumberFormatException e)
      {
      }
    }

    return new ImageSize(width, height, depth, false, true);
  }

  public String[] getOpenTabs()
  {
    List openTabs = new ArrayList();

    int i = 1;
    Preferences pref = this.preferences.node("opentabs");

    for (String tab = pref.get("tab" + i, null); tab != null; 
      tab = pref.get("tab" + i, null)) {
      openTabs.add(tab);
      i++;
    }
    return (String[])openTabs.toArray(new String[openTabs.size()]);
  }

  public int[] getProgressColumnWidths()
  {
    try
    {
      // "200;150" gives {200, 150}. Any unparsable part, including an empty stored string, returns
      // the default pair instead.
      String[] parts = this.preferences.get("progress_column_widths", "200;150").split(";");
      int[] result = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
        result[i] = Integer.parseInt(parts[i]);
      }
      return result;
    }
    catch (Exception e)
    {
    }return new int[] { 200, 150 };
  }

  public int[] getSashWeights()
  {
    String value = this.preferences.get("sash_weights", "6:4");
    try
    {
      // Weights are colon-separated. Any parse failure returns a fixed fallback array.
      String[] parts = value.split(":");
      int[] result = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
        result[i] = Integer.parseInt(parts[i]);
      }
      return result;
    }
    catch (Exception e)
    {
    }return new int[] { 3, 1 };
  }

  public boolean isAutoCleanProgress()
  {
    return this.preferences.getBoolean("auto_clean_progress", false);
  }

  public boolean isAutoUpdate()
  {
    return this.preferences.getBoolean("auto_update", false);
  }

  public boolean isMinimizeToTray()
  {
    return this.preferences.getBoolean("minimize_to_tray", false);
  }

  public boolean isShowCompletionMessage()
  {
    return this.preferences.getBoolean("show_completion_message", true);
  }

  public boolean isStatusbar()
  {
    return this.preferences.getBoolean("statusbar", true);
  }

  public boolean isToolbar()
  {
    return this.preferences.getBoolean("toolbar", true);
  }

  public boolean isUseTitleSorting()
  {
    return this.preferences.getBoolean("use_title_sorting", false);
  }

  public boolean isUseWhiteTabBackground()
  {
    return this.preferences.getBoolean("use_white_tab_background", false);
  }

  public void setActiveTab(String tab)
  {
    // A null tab removes the key, so getActiveTab returns null afterwards.
    if (tab == null)
      this.preferences.node("opentabs").remove("active");
    else
      this.preferences.node("opentabs").put("active", tab);
  }

  public void setAutoCleanProgress(boolean b)
  {
    this.preferences.putBoolean("auto_clean_progress", b);
  }

  public void setAutoUpdate(boolean b)
  {
    this.preferences.putBoolean("auto_update", b);
  }

  public void setCategories(String[] cats)
  {
    try
    {
      // Sorts the caller's array in place. clear removes the old numbered keys, so a shorter list
      // leaves no stale entries.
      Arrays.sort(cats, String.CASE_INSENSITIVE_ORDER);

      Preferences pref = this.preferences.node("categories");
      pref.clear();
      for (int i = 0; i < cats.length; i++)
        pref.put("category" + (i + 1), cats[i]);
    }
    catch (BackingStoreException bsx)
    {
      throw new RuntimeException(bsx);
    }
  }

  public void setDefaultDestination(ExportTarget destination)
  {
    // Any other destination type leaves the stored value unchanged.
    if ((destination instanceof DocumentFolder))
      this.preferences.put("default_destination", "directory");
    else if ((destination instanceof HotSyncDestination)) {
      this.preferences.put("default_destination", "hotsync");
    }
  }

  public void setDirectoryDestination(DocumentFolder location)
  {
    this.preferences.put("directory", location.getPath());
  }

  public void setHotSyncDestination(HotSyncDestination destination)
  {
    this.preferences.put("hotsync_user", destination.getUserName());
    this.preferences.put("hotsync_type", destination.getType().toString());
  }

  public void setLastOpenedDirectory(String path)
  {
    this.preferences.put("last_opened_directory", path);
  }

  public void setImageSettings(ImageSize settings)
  {
    StringBuffer buffer = new StringBuffer();
    // Written in the same width x height x depth form that getImageSettings parses.
    buffer.append(settings.getWidth()).append("x");
    buffer.append(settings.getHeight());
    buffer.append("x");
    buffer.append(settings.getBitsPerPixel());
    this.preferences.put("last_specified_image_settings", buffer.toString());
  }

  public void setMinimizeToTray(boolean selection)
  {
    this.preferences.putBoolean("minimize_to_tray", selection);
  }

  public void setOpenTabs(String[] openTabs)
  {
    Preferences pref = this.preferences.node("opentabs");

    for (int i = 0; i < openTabs.length; i++) {
      pref.put("tab" + (i + 1), openTabs[i]);
    }
    // Removes keys after the new last tab until one is missing. Writing 3 tabs over 5 stored
    // removes tab4 and tab5, so getOpenTabs then stops at tab3.
    for (int i = openTabs.length + 1; pref.get(new StringBuffer("tab").append(i).toString(), null) != null; i++)
      pref.remove(new StringBuffer("tab").append(i).toString());
  }

  public void setProgressColumnWidths(int[] widths)
  {
    String value = "";
    // Joins with ";" without a trailing separator, so {200, 150} becomes "200;150" and an empty
    // array becomes "".
    for (int i = 0; i < widths.length; i++) {
      value = value + widths[i];
      if (i < widths.length - 1) {
        value = value + ";";
      }
    }
    this.preferences.put("progress_column_widths", value);
  }

  public void setSashWeights(int[] weights)
  {
    String value = "";
    // Same join with ":", so {6, 4} becomes "6:4", the form getSashWeights splits.
    for (int i = 0; i < weights.length; i++) {
      value = value + weights[i];
      if (i < weights.length - 1) {
        value = value + ":";
      }
    }
    this.preferences.put("sash_weights", value);
  }

  public void setShowCompletionMessage(boolean b)
  {
    this.preferences.putBoolean("show_completion_message", b);
  }

  public void setStatusbar(boolean b)
  {
    this.preferences.putBoolean("statusbar", b);
  }

  public void setToolbar(boolean b)
  {
    this.preferences.putBoolean("toolbar", b);
  }

  public void setUseTitleSorting(boolean b)
  {
    this.preferences.putBoolean("use_title_sorting", b);
  }

  public void setUseWhiteTabBackground(boolean b)
  {
    this.preferences.putBoolean("use_white_tab_background", b);
  }
}
