package unnamed;

/**
 * Sets the underline flag on a style.
 **/
public class UnderlineTagHandler extends AbstractTagHandler
  {
  public UnderlineTagHandler()
    {
    super();
    }

  public void applyStyle(TextStyle style)
    {
    style.setUnderline(true);
    }
  }
