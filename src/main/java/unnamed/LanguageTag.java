/*
 * Checks a tag against LanguageTagPattern, keeps its lowercased language code and an optional
 * country code, and prints them joined by a hyphen.
 */
package unnamed;

import java.text.ParseException;

/**
 * A language tag of a two-letter language code and an optional two-letter
 * country code.
 * 
 */
public class LanguageTag {

    public LanguageTag(String value) throws ParseException {
        if (!LanguageTagPattern.getPattern().matcher(value).matches()) {
            throw new ParseException("Cannot parse language tag: " + value, 0);
        }
        String[] parts = value.split("-");
        this.language = parts[0].toLowerCase();
        // Only a two-character second part becomes the country, so "en-GB" prints "en-gb" while
        // "en-abc" prints "en".
        if (parts.length > 1 && parts[1].length() == 2) {
            this.country = parts[1].toLowerCase();
        }
    }

    private String language;

    private String country;

    public String toString() {
        return this.language + (this.country != null ? "-" + this.country : "");
    }
}
