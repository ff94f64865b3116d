package unnamed;

/**
 * Sets the underline flag on a style.
 **/
public class FlagSettingAction extends AbstractTagHandler
  {
  public FlagSettingAction()
    {
    super();
    }

  public void applyStyle(TextStyle style)
    {
    style.setUnderline(true);
    }
  }
