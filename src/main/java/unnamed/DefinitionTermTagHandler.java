package unnamed;

/**
 * Resets the block level to zero at the start and end of an element.
 **/
public class DefinitionTermTagHandler implements ElementListener
  {
  public void onStart(HtmlSaxHandler saxHandler, StyledElement el)
    {
    saxHandler.startBlockWithLevel(0);
    }

  public void onFinish(HtmlSaxHandler saxHandler, StyledElement el)
    {
    saxHandler.startBlockWithLevel(0);
    }
  }
