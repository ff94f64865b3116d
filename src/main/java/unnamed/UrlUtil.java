package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Contains useful methods to deal with URLs.
 */
public class UrlUtil {

	/**
	 * Only the prefix decides: the trailing .* accepts anything after http:, https: or file:, in
	 * any letter case.
	 */
	public static Pattern URL_PATTERN = Pattern.compile("https?:.*|file:.*", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Made private to prevent instantiation.
	 */
	private UrlUtil() {
		// Nothing to do.
	}
	
	/**
	 * Checks if the specified string constitutes a valid URL.
	 * <p>
	 * This method does <i>not</i> perform a strict URL check. Instead, it only
	 * ensures that a {@link URL} can be created from the string.
	 * </p>
	 * 
	 * @param location
	 *            the URL to validate
	 * @return <code>true</code> if the string is a valid URL for the
	 *         application, <code>false</code> otherwise
	 */
	public static boolean isUrl(String location) {
		// Only checks that java.net.URL can parse the string and knows its protocol; a relative
		// path or plain word fails.
		try {
			new URL(location);
			return true;
			
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Strips a URL from the fragment if present. If no fragment is present, the
	 * original URL is returned.
	 * 
	 * @param url
	 *            the original URL
	 * @return the resulting URL without a fragment
	 */
	public static String stripFragment(String url) {
		// Cuts at the first '#', e.g. "a.html#top" becomes "a.html".
		int index = url.indexOf('#');
		
		if (index > -1) {
			return url.substring(0, index);
		}
		
		return url;
	}
	
	/**
	 * Cleans and escapes a URL.
	 * 
	 * @param url
	 *            the original URL, in a form which might or not contain a
	 *            protocol
	 * @return the same URL without leading or trailing whitespace, with some
	 *         unsupported characters URL-encoded and backslashes replaced by
	 *         slashes
	 */
	public static String escapeUrl(String url) {
		// Whitespace at the ends is removed first, so only inner spaces become %20, e.g. " a b\\c
		// " becomes "a%20b/c".
		url = url.trim();
		
		char[] chars = url.toCharArray();
		StringBuffer buf = new StringBuffer(url.length());
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			
			// '%' passes through unchanged, so an existing "%20" is not encoded twice.
			switch (c) {
				case ' ':
					buf.append("%20");
					break;
					
				case '"':
					buf.append("%22");
					break;
				
				case '\\':
					buf.append('/');
					break;
					
				case '^':
					buf.append("%5e");
					break;
					
				case '{':
					buf.append("%7b");
					break;
				
				case '|':
					buf.append("%7c");
					break;
					
				case '}':
					buf.append("%7d");
					break;
					
				default:
					buf.append(c);
					break;
			}
		}
		
		return buf.toString();
	}
}
