/*
 * A static lookup from lower-case tag name to the ElementListener that handles it, filled once by
 * the static initializer. Several aliases share one handler instance, such as b and strong, or
 * cite, em and i. Lookup is an exact, case-sensitive key match.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TagRegistry {
  /**
   * Written only by registerHandlers during class initialization. Nothing here changes it
   * afterwards.
   */
  private static Map handlers = new HashMap();

  private static void registerHandlers() {
  //Spacing handlers
    BlockquoteTagHandler quoteHandler = new BlockquoteTagHandler();

    handlers.put("blockquote", quoteHandler);
    handlers.put("bq", quoteHandler);

    //Logical emphasis
    BoldTagHandler boldHandler = new BoldTagHandler();

    // The same handler object is stored under each alias, so aliased tags share any state it
    // holds.
    handlers.put("b", boldHandler);
    handlers.put("strong", boldHandler);

    //Logical emphasis
    MonospaceTagHandler codeHandler = new MonospaceTagHandler();

    handlers.put("code", codeHandler);
    handlers.put("tt", codeHandler);

    //Logical emphasis
    ItalicStyle italicHandler = new ItalicStyle();

    handlers.put("cite", italicHandler);
    handlers.put("em", italicHandler);
    handlers.put("i", italicHandler);

    //Block-level
    BlockTagHandler blockHandler = new BlockTagHandler();

    handlers.put("div", blockHandler);
    handlers.put("p", blockHandler);

    //Logical emphasis
    StrikeoutTagHandler strikeHandler = new StrikeoutTagHandler();

    handlers.put("del", strikeHandler);
    handlers.put("strike", strikeHandler);

    //Table cells
    TableTagHandler cellHandler = new TableTagHandler();

    //Miscellaneous
    handlers.put("a", new AnchorTagHandler());
    handlers.put("base", new BaseHrefHandler());
    handlers.put("br", new LineBreakTagHandler());
    handlers.put("center", new CenterTagHandler());
    handlers.put("dd", new DefinitionListTagHandler());
    // dl gets its own BlockTagHandler rather than the one shared by div and p.
    handlers.put("dl", new BlockTagHandler());
    handlers.put("dt", new DefinitionTermTagHandler());
    handlers.put("font", new FontTagHandler());
    handlers.put("h1", new HeadingLevel1Action());
    handlers.put("h2", new HeadingLevel2Action());
    handlers.put("h3", new HeadingLevel3Action());
    handlers.put("h4", new HeadingLevel4Action());
    handlers.put("h5", new HeadingLevel5Action());
    handlers.put("h6", new HeadingLevel6Action());
    handlers.put("hr", new HorizontalRuleTagHandler());
    handlers.put("img", new ImageTagHandler());
    handlers.put("li", new ListItemTagHandler());
    handlers.put("link", new BookmarkLinkProcessor());
    handlers.put("ol", new ListTagHandler());
    handlers.put("pre", new PreTagHandler());
    handlers.put("sub", new SubscriptTagHandler());
    handlers.put("sup", new SuperscriptTagHandler());
    handlers.put("table", new BorderHandler());
    handlers.put("body", new BodyTagHandler());
    // td and th share one TableTagHandler. These are also the two names at which StyledElement
    // resets inherited styles.
    handlers.put("td", cellHandler);
    handlers.put("th", cellHandler);
    handlers.put("tr", new TableRowTagHandler());
    handlers.put("u", new UnderlineTagHandler());
    // ol and ul each get a separate ListTagHandler instance.
    handlers.put("ul", new ListTagHandler());
  }

  static {
  //Register tag handlers
    registerHandlers();
  }

  public static ElementListener findHandler(String key) {
    // Returns null for any tag that is not registered, including upper-case spellings.
    return (ElementListener) handlers.get(key);
  }
}
