package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * '*' matches any run of characters and '?' matches one character; everything else must match
 * literally. Matching ignores case by default.
 */
public class WildcardPattern implements Cloneable, Serializable {

	private boolean caseSensitive;
	private String pattern;
	private String[] tokens;
	
	public WildcardPattern(String pattern) {
		this(pattern, false);
	}
	
	public WildcardPattern(String pattern, boolean caseSensitive) {
		this.pattern = pattern;
		this.caseSensitive = caseSensitive;
		
		tokenize();
	}
	
	/**
	 * A shallow copy shares the tokens array, which only tokenize assigns.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This will theoretically never happen.
			throw new Error(e);
		}
	}
	
	public boolean equals(Object obj) {
		WildcardPattern p = (WildcardPattern)obj;
		
		// Equality and hash use only the pattern text, not case sensitivity.
		return pattern.equals(p.pattern);
	}
	
	public int hashCode() {
		int result = 37;
		
		result = 37 * result + pattern.hashCode();
		
		return result;
	}
	
	public boolean matches(String text) {
		boolean match = true;
		int index = 0;
		
		if (!caseSensitive) {
			text = text.toLowerCase();
		}
		
		boolean wildcard = false;
		
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			
			if (token.equals("*")) {
				// '*' only sets a flag; the next literal may then be found anywhere after the
				// current position.
				wildcard = true;
				continue;
				
			} else if (token.equals("?")) {
				// Skips one character without checking that it exists; the final length check
				// catches the overrun, e.g. "a?" against "a" ends at index 2, not 1, and fails.
				index++;
				wildcard = false;
				continue;
			}
			
			if (!caseSensitive) {
				token = token.toLowerCase();
			}
			
			// After '*' the first occurrence from index is taken; without '*' the literal must
			// start exactly at index.
			int tmp = text.indexOf(token, index);
			
			if ((wildcard && tmp > -1) || (!wildcard && tmp == index)) {
				index = tmp + token.length();
				wildcard = false;
				
			} else {
				match = false;
				break;
			}
		}
		
		// Unless the pattern ends in '*', the whole text must be used up, e.g. "a*c" fails on
		// "abcd" because matching stops at index 3.
		if ((tokens.length == 0 || !tokens[tokens.length - 1].equals("*")) && index != text.length()) {
			match = false;
		}
		
		return match;
	}
	
	/**
	 * Splits e.g. "a*b?c" into "a", "*", "b", "?", "c"; consecutive wildcards stay separate
	 * tokens.
	 */
	private void tokenize() {
		List tokens = new ArrayList();
		
		StringBuffer buf = new StringBuffer();
		int length = pattern.length();
		
		for (int i = 0; i < length; i++) {
			char c = pattern.charAt(i);
			
			switch (c) {
				case '*':
				case '?':
					if (buf.length() > 0) {
						tokens.add(buf.toString());
						buf.delete(0, buf.length());
					}
					
					tokens.add(String.valueOf(c));
					break;
					
				default:
					buf.append(c);
					break;
			}
		}
		
		if (buf.length() > 0) {
			tokens.add(buf.toString());
		}
		
		this.tokens = (String[])tokens.toArray(new String[tokens.size()]);
	}

	public String getPattern() {
		return pattern;
	}
}
