package unnamed;

public class SuperscriptTagHandler extends AbstractTagHandler
{
    /**
     * Applying this handler marks the current style as superscript.
     */
    public void applyStyle(TextStyle currentStyle) 
    {
        currentStyle.setSuperscript(true);
    }
}
