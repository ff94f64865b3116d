/*
 * Holds a fixed list of languages, read once from the languages.txt resource beside the class when
 * the class is initialised and sorted by name. values hands out a copy of that array, so callers
 * cannot reorder the shared one. findByCode searches the same array by code.
 */
package unnamed;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Language {

	private static Language[] VALUES = null;

	static {
		loadLanguages();
	}

	public static Language[] values() {
		return VALUES.clone();
	}
	
	/**
	 * Linear search ignoring case, so "en" finds a code stored as "EN". Returns null when nothing
	 * matches, which includes a null code.
	 */
	public static Language findByCode(String code) {
		Language returnValue = null;
		
		for (int i = 0; i < VALUES.length; i++) {
			Language l = VALUES[i];
			
			if (l.code.equalsIgnoreCase(code)) {
				returnValue = l;
				break;
			}
		}
		
		return returnValue;
	}

	private String code;
	private String name;

	private Language(String code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	public String toString() {
		return name + " (" + code+ ")";
	}
	
	/**
	 * Each line is split on ';' into code and name, so "fr;French" gives code "FR". A line without
	 * ';' or a missing resource ends in the RuntimeException below, which makes class
	 * initialisation fail.
	 */
	private static void loadLanguages() {
		LineNumberReader in = null;

		try {
			in = new LineNumberReader(
				new InputStreamReader(
					Language.class.getResourceAsStream("languages.txt")
				)
			);
			
			List values = new ArrayList();
			String line;
			
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(";");
				Language language = new Language(parts[0].toUpperCase(), parts[1]);
				values.add(language);
			}
			
			in.close();
			
			VALUES = (Language[])values.toArray(new Language[values.size()]);
			
			// Finally, we sort the list.
			Arrays.sort(VALUES, new Comparator() {
				public int compare(Object o1, Object o2) {
					Language l1 = (Language)o1;
					Language l2 = (Language)o2;
					
					return nameOf(l1).compareTo(nameOf(l2));
				}
			});
			
		} catch (Exception e) {
			throw new RuntimeException(e);
			
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	public static String nameOf(Language language) {
		return language.name;
	}
}
