package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * This class represents an XSLT stylesheet.
 * It consists of a path and a URI pattern.
 **/
public class XslStylesheet implements Cloneable, Serializable
  {

  // ------------------------------------------------------------------------
  // Constants
  // ------------------------------------------------------------------------

  public static final Pattern XSL_FILE_PATTERN =
    Pattern.compile(".*\\.xslt?", Pattern.CASE_INSENSITIVE);

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private String path;

  private String uriPattern;

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  /**
   * Constructs and initializes an XslStylesheet with the specified URI pattern and
   * path.
   *
   * @param uriPattern The URI pattern of the pages this XslStylesheet applies to; null for all.
   * @param path The path that specifies where the XSLT
   * stylesheet can be found; must not be null.
   */
  public XslStylesheet(String uriPattern, String path)
    {
    // Set the stylesheet's URI pattern and path
    setUriPattern(uriPattern);
    setPath(path);
    }
  // ------------------------------------------------------------------------
  // Public methods
  // ------------------------------------------------------------------------

  public Object clone()
    {
    try
      {
      return super.clone();
      }
    catch(CloneNotSupportedException ex)
      {
      // Should never happen
      throw new Error(ex);
      }
    }
  /**
   * Accessors
   */
  public String getPath()
    {
    return path;
    }

  public String getUriPattern()
    {
    return uriPattern;
    }

  /**
   * Modification methods
   */
  public void setPath(String value)
    {
    if(value == null)
      throw new NullPointerException();

    path = value;
    }

  public void setUriPattern(String value)
    {
    uriPattern = value;
    }

  }
