package unnamed;

public class SuperscriptTagHandler extends AbstractTagHandler
{
    /**
     * Applying this handler marks the current style as hidden.
     */
    public void applyStyle(TextStyle currentStyle) 
    {
        currentStyle.setHidden(true);
    }
}
