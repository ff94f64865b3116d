/*
 * Lists named User-Agent header values, read from the useragents.txt resource on the first call to
 * getAll and sorted by name ignoring case. Each call returns a copy of the cached array. Equality
 * needs both name and value to match, while ordering compares the name alone.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAgent implements Comparable {

	private static UserAgent[] AGENTS;
	private static boolean loaded = false;
	
	public static UserAgent[] getAll() {
		// We use lazy loading.
		if (!loaded) {
			LineNumberReader in = null;
			
			try {
				List values = new ArrayList();
				in = new LineNumberReader(
					new InputStreamReader(
						UserAgent.class.getResourceAsStream("useragents.txt")
					)
				);
				
				String line;
				
				while ((line = in.readLine()) != null) {
					// Name and value are separated by a tab. A line without a tab throws an
					// ArrayIndexOutOfBoundsException, which is not caught here.
					String[] parts = line.split("\t");
					UserAgent ua = new UserAgent(parts[0], parts[1]);
					
					values.add(ua);
				}
				
				AGENTS = (UserAgent[])values.toArray(new UserAgent[values.size()]);
				
				// We sort the user agents
				Arrays.sort(AGENTS);
				
				// Set only after a full successful read, so after any failure the next call reads
				// the file again.
				loaded = true;
				
			} catch (IOException e) {
				// This should theoretically never happen.
				assert false;
				// An IOException while reading ends in an Error. With assertions enabled, an
				// AssertionError is raised first.
				throw new Error(e);
			} finally {
				StreamUtils.closeQuietly(in);
			}
		}
		
		return AGENTS.clone();
	}
	
	private final String name;
	
	private final String value;
	
	private UserAgent(String name, String defaultHeader) {
		this.name = name;
		this.value = defaultHeader;
	}
	
	public int compareTo(Object other) {
		UserAgent o = (UserAgent)other;
		
		return name.compareToIgnoreCase(o.name);
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof UserAgent)) {
			return false;
		}
		
		UserAgent o = (UserAgent)obj;
		
		if (this.name.equals(o.name) && this.value.equals(o.value)) {
			return true;
		}
		
		return false;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + name.hashCode();
		result = 37 * result + value.hashCode();
		
		return result;
	}

	public String toString() {
		return name + ": " + value;
	}
}
