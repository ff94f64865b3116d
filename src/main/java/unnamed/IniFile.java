package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Windows-style .ini file: <code>[Section]</code> headers and <code>key=value</code> lines.
 * Each section is an IniFile of its own holding that section's values.
 */
public class IniFile {
	private final Map values = new HashMap();
	private final Map sections = new HashMap();

	private IniFile() {
	}

	public IniFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			IniFile current = this;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new IniFile();
					sections.put(line.substring(1, line.length() - 1).trim(), current);
					continue;
				}
				int eq = line.indexOf('=');
				if (eq > 0) {
					current.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		finally {
			StreamUtils.closeQuietly(reader);
		}
	}

	/**
	 * @return the named section, or null if the file has none of that name
	 */
	public IniFile getSection(String name) {
		return (IniFile) sections.get(name);
	}

	public String getValue(String key, String defaultValue) {
		String value = (String) values.get(key);
		return (value == null) ? defaultValue : value;
	}
}
