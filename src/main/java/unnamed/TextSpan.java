package unnamed;

/**
 * This value holder associates an interval of numbers with a boolean property.
 **/
public class TextSpan
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private boolean enabled;
  private int start;
  private int end;

  // ------------------------------------------------------------------------
  // Ctor
  // ------------------------------------------------------------------------

  public TextSpan(int start, int end, boolean enabled)
    {
    this.start = start;
    this.end = end;
    this.enabled = enabled;
    }

  // ------------------------------------------------------------------------
  // Accessors
  // ------------------------------------------------------------------------

  public int getStart()
    {
    return start;
    }

  public int getEnd()
    {
    return end;
    }

  public boolean isEnabled()
    {
    return enabled;
    }
  }
