package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * '*' matches any run of characters and '?' matches one character; everything else must match
 * literally. Matching ignores case by default.
 */
public class WildcardPattern implements Cloneable, Serializable {

	private boolean caseSensitive;
	private String pattern;
	private String[] tokens;
	private Pattern regex;
	
	public WildcardPattern(String pattern) {
		this(pattern, false);
	}
	
	public WildcardPattern(String pattern, boolean caseSensitive) {
		this.pattern = pattern;
		this.caseSensitive = caseSensitive;
		
		tokenize();
		compile();
	}
	
	/**
	 * A shallow copy shares the tokens array and the compiled pattern, which only the constructor
	 * assigns.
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
		return regex.matcher(text).matches();
	}
	
	/**
	 * The tokens as one regular expression: literals quoted, '*' as ".*" and '?' as "."; the whole
	 * text must match, and '*' tries every place where the rest of the pattern may start.
	 */
	private void compile() {
		StringBuffer regex = new StringBuffer();
		
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			
			if (token.equals("*")) {
				regex.append(".*");
			} else if (token.equals("?")) {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(token));
			}
		}
		
		int flags = caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		this.regex = Pattern.compile(regex.toString(), flags);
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
