package unnamed;

import java.util.prefs.Preferences;
import java.util.zip.Deflater;

/**
 * Settings are stored under the user preferences node "sunrise/general"; each getter returns its
 * default when the key is unset.
 */
public class GeneralPreferences extends PreferenceStore {
	/**
	 * Returns a singleton instance.
	 * 
	 * @return the singleton.
	 */
	public static GeneralPreferences getInstance() {
		return GeneralPreferencesHolder.get();
	}

	/**
	 * Creates an instance backed by the general preferences node.
	 */
	GeneralPreferences() {
		super(Preferences.userRoot().node("sunrise/general")); //$NON-NLS-1$
	}

	/**
	 * Returns last pruning time.
	 */
	public long getCacheLastCleaned() {
		// -1 means the cache has never been cleaned.
		return preferences.getLong("cache_last_cleaned", -1);
	}

	/**
	 * Returns the name of the conversion log file.
	 * 
	 * @return the name of the log file
	 */
	public String getConversionLogFile() {
		return preferences.get("conversion_log_file", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns max size of fullsize image.
	 * 
	 * @return the max size
	 */
	public int getFullsizeImageThreshold() {
		// The key is spelled "treshold" in both getter and setter, and both must keep that
		// spelling to find stored values.
		return preferences.getInt("fullsize_image_treshold", 90);
	}

	/**
	 * Returns the next log id.
	 * 
	 * @return the next log id.
	 */
	public int getLogId() {
		return preferences.getInt("log_id", 1); //$NON-NLS-1$
	}

	/**
	 * Returns max cache age.
	 */
	public int getMaxCacheDays() {
		return preferences.getInt("max_cache_days", 14);
	}
	
	/**
	 * Returns the max size of log file, in Kb.
	 * 
	 * @return the max log file size
	 */
	public int getMaxLogSize() {
		// Default of 100 Kb; the setter rejects anything below 1.
		return preferences.getInt("max_log_size", 100);
	}

	/**
	 * Returns maximum concurrent updates
	 */
	public int getMaxUpdates() {
		return preferences.getInt("max_updates", 2); //$NON-NLS-1$
	}

	/**
	 * Returns the ZLIB compression level: {@link Deflater#BEST_COMPRESSION}
	 * if set to best, otherwise {@link Deflater#DEFAULT_COMPRESSION}.
	 * 
	 * @return the ZLIB compression level
	 */
	public int getZlibLevel() {
		String level = preferences.get("zlib_compression", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		// Any stored value other than "best", ignoring case, means the default level.
		if (level.equalsIgnoreCase("best")) { //$NON-NLS-1$
			return Deflater.BEST_COMPRESSION;
		}
		/* i.e "default" */
		return Deflater.DEFAULT_COMPRESSION;
	}

	/**
	 * Returns true if verbose logging is enabled.
	 * 
	 * @return true if verbose logging is enabled
	 */
	public boolean isVerboseLogging() {
		return preferences.getBoolean("verbose_logging", false); //$NON-NLS-1$
	}

	/**
	 * Sets the time the cache was last cleaned.
	 */
	public void setCacheLastCleaned(long time) {
		preferences.putLong("cache_last_cleaned", time);
	}

	/**
	 * Sets the conversion log filename.
	 * 
	 * @param filename the conversion log filename
	 */
	public void setConversionLogFile(String filename) {
		preferences.put("conversion_log_file", filename); //$NON-NLS-1$
	}

	/**
	 * Sets max size of fullsize image.
	 * 
	 * @param threshold a width
	 */
	public void setFullsizeImageThreshold(int threshold) {
		preferences.putInt("fullsize_image_treshold", threshold);
	}

	/**
	 * Sets the next log id.
	 * 
	 * @param i the next log id.
	 */
	public void setLogId(int i) {
		preferences.putInt("log_id", i); //$NON-NLS-1$
	}

	/**
	 * Sets max cache age.
	 */
	public void setMaxCacheDays(int days) {
		preferences.putInt("max_cache_days", days);
	}

	/**
	 * Sets the max size of the log file.
	 * 
	 * @param logfileSizeKb the new max size, in Kb
	 */
	public void setMaxLogSize(int logfileSizeKb) {
		// Zero and negative sizes are rejected; there is no upper limit.
		if (logfileSizeKb < 1) {
			throw new IllegalArgumentException(
					"Log size must be at least 1Kb");
		}
		preferences.putInt("max_log_size", logfileSizeKb);
	}

	/**
	 * Sets maximum concurrent updates.
	 * 
	 * @param maxConversions the maximum number of concurrent updates.
	 */
	public void setMaxUpdates(int maxConversions) {
		if (maxConversions < 1) {
			throw new IllegalArgumentException();
		}
		// Listeners hear "maxConversions" only when the value actually changes.
		if (getMaxUpdates() != maxConversions) {
			preferences.putInt("max_updates", maxConversions); //$NON-NLS-1$
			notifyListeners("maxConversions"); //$NON-NLS-1$
		}
	}

	/**
	 * Sets flag for verbose logging.
	 * 
	 * @param flag true if verbose logging is enabled
	 */
	public void setVerboseLogging(boolean flag) {
		preferences.putBoolean("verbose_logging", flag); //$NON-NLS-1$
	}

	/**
	 * Sets the ZLIB compression level; {@link Deflater#DEFAULT_COMPRESSION}
	 * selects the default, any other value the best compression.
	 * 
	 * @param level
	 *            the level to set
	 */
	public void setZlibCompression(int level) {
		// Every level other than DEFAULT_COMPRESSION, including 0, is stored as "best". For
		// example, a level of 1 reads back as BEST_COMPRESSION (9).
		if (level == Deflater.DEFAULT_COMPRESSION) {
			preferences.put("zlib_compression", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			preferences.put("zlib_compression", "best"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
