package unnamed;

public class EnableAction extends AbstractTagHandler
{
    /**
     * Applying this handler marks the current style as hidden.
     */
    public void applyStyle(TextStyle currentStyle) 
    {
        currentStyle.setHidden(true);
    }
}
