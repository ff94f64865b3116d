package unnamed;

/**
 * This value holder keeps the saved state of one table column: its id, its width and whether
 * it is shown.
 **/
public class ColumnState
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private boolean enabled;
  private int id;
  private int width;

  // ------------------------------------------------------------------------
  // Ctor
  // ------------------------------------------------------------------------

  public ColumnState(int id, int width, boolean enabled)
    {
    this.id = id;
    this.width = width;
    this.enabled = enabled;
    }

  // ------------------------------------------------------------------------
  // Accessors
  // ------------------------------------------------------------------------

  public int getId()
    {
    return id;
    }

  public int getWidth()
    {
    return width;
    }

  public boolean isEnabled()
    {
    return enabled;
    }
  }
