package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * This class represents an XSLT stylesheet.
 * It consists of a path and a name.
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

  private String name;

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------
  /**
   * Constructs and initializes an XslStylesheet with the specified name and
   * path.
   *
   * @param name The name of this XslStylesheet.
   * @param path The path that specifies where the XSLT
   * stylesheet can be found; must not be null.
   */
  public XslStylesheet(String name, String path)
    {
    // Set the stylesheet's name and path
    setName(name);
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

  public String getName()
    {
    return name;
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

  public void setName(String value)
    {
    name = value;
    }

  }
