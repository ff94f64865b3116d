package unnamed;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Single-valued and multi-valued headers live in separate maps. Each getter reads only one of
 * them.
 */
public class HttpRequest {
  /**
   * The URL of the document.
   */
  private final String url;
  /**
   * Map of String -> String. Can be empty.
   */
  private final Map singleValues;
  /**
   * Map of String -> String[]. Can be empty.
   */
  private final Map multiValues;
  /**
   * The response content.
   */
  private final InputStream body;

  /**
   * Constructor.
   *
   * @param url          the URL.
   * @param body         the response content.
   * @param singleValues a map whose keys are header names and whose values are header values.
   * @param multiValues  a map whose keys are header names and whose values are arrays of String.
   */
  public HttpRequest(String url, InputStream body, Map singleValues,
                     Map multiValues) {
    // The maps are stored as given, so later changes by the caller show through.
    this.url = url;
    this.body = body;
    this.singleValues = singleValues;
    this.multiValues = multiValues;
  }

  /**
   * Returns a named header.
   *
   * @param key the key.
   * @return the header value.
   */
  public String getHeader(String key) {
    // Reads only the single-valued map. An absent name returns null.
    return (String)singleValues.get(key);
  }

  /**
   * Returns the first value for a named header, or null if there are no values for that mutli-valued name.
   *
   * @param key the key.
   * @return the first value for the header.
   */
  public String getFirstValue(String key) {
    String[] vals = getValues(key);
    // A missing name and an empty array both return null.
    if (vals.length == 0) {
      return null;
    } else {
      return vals[0];
    }
  }

  /**
   * Returns all header names.
   *
   * @return all header names.
   */
  public String[] getHeaderNames() {
    // Names of single-valued headers only. Multi-valued names come from getMultiValueNames.
    Set s = singleValues.keySet();
    return (String[])s.toArray(new String[s.size()]);
  }

  /**
   * Returns the names of headers that could have multiple values.
   *
   * @return the names of headers that could have multiple values.
   */
  public String[] getMultiValueNames() {
    Set s = multiValues.keySet();
    return (String[])s.toArray(new String[s.size()]);
  }

  /**
   * Returns all the values for a multi-valued header name.
   *
   * @param key the key.
   * @return all the values for a multi-valued header name. Not null.
   */
  public String[] getValues(String key) {
    String[] atts = (String[])multiValues.get(key);
    if (atts == null) {
      // A missing name yields a new empty array, so callers never see null.
      atts = new String[0];
    }
    return atts;
  }

  /**
   * Returns the URL.
   *
   * @return the URL.
   */
  public String getUrl() {
    return url;
  }
}
