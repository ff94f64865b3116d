package unnamed;

import java.util.regex.Pattern;

public class LanguageTagPattern {

    /**
     * The first two letters may be in either case; the rest after a hyphen is not checked.
     */
    private static Pattern PATTERN = Pattern.compile("[a-z]{2}(-.*)?", Pattern.CASE_INSENSITIVE);

    /**
     * Obtain precompiled pattern.
     * @return compiled regular Pattern
     */
    public static Pattern getPattern() {
        return PATTERN;
    }
}
