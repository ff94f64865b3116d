package unnamed;

/**
 * Utility class used to house values for a name/value pair.
 */
public class FormParameter
  {
  /**
   * Name of the parameter.
   */
  public String name;

  /**
   * Value of the parameter.
   */
  public String value;

  public String rawText;

  public int index;

  public int length;

  /**
   * Returns the name of this parameter.
   *
   * @return the name of this parameter.
   */
  public String getName()
    {
    return name;
    }

  /**
   * Returns the value of this parameter.
   *
   * @return the value of this parameter.
   */
  public String getValue()
    {
    return value;
    }
  }
