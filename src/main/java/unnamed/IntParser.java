package unnamed;

public class IntParser {
  private IntParser() {
    // utility class.
  }

  /**
   * Cuts the value to at most maxLen characters, preferably at a word boundary, and appends "..." unless the result
   * ends with a period.
   */
  public static String truncate(String value, int maxLen) {
    // A null value fails here with a NullPointerException. A result that gets "..." appended can
    // be up to three characters longer than maxLen.
    if (value.length() > maxLen) {
      String chars = value.substring(0, maxLen);
      boolean sawWhite = false;
      // Walks back to the last whitespace run and cuts just after the word before it. With no
      // whitespace the hard cut stays. Example: "hello world foo" with 13 gives "hello world...".
      for (int i = chars.length() - 1; i >= 0; i--) {
        char ch = chars.charAt(i);
        if (sawWhite && !Character.isWhitespace(ch)) {
          chars = chars.substring(0, i + 1);
          break;
        } else if (Character.isWhitespace(ch)) {
          sawWhite = true;
        }
      }
      if (chars.charAt(chars.length() - 1) != '.') {
        chars = chars + "...";
      }
      return chars;
    } else {
      return value;
    }
  }

  public static int parseInt(String s) {
    return parseInt(s, 0);
  }

  public static int parseInt(String s, int def) {
    // Null input, and text that Integer.parseInt rejects (such as "12a" or a value outside int
    // range), both return def.
    if (s == null) {
      return def;
    }
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException ex) {
      return def;
    }
  }
}
