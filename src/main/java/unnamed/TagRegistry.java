package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps lower-case tag names to handler instances. Lookup is by exact string, so callers must pass
 * the name in the registered case.
 */
public class TagRegistry {
  /**
   * Filled once by the static initializer below and only read afterwards.
   */
  private static Map handlers = new HashMap();

  private static void registerHandlers() {
  //Spacing handlers
    RecordDecoder quoteHandler = new RecordDecoder();

    // Synonym tags share one instance, so any state a handler keeps is shared between those tags.
    handlers.put("blockquote", quoteHandler);
    handlers.put("bq", quoteHandler);

    //Logical emphasis
    EnableOptionVisitor boldHandler = new EnableOptionVisitor();

    handlers.put("b", boldHandler);
    handlers.put("strong", boldHandler);

    //Logical emphasis
    Enabler codeHandler = new Enabler();

    handlers.put("code", codeHandler);
    handlers.put("tt", codeHandler);

    //Logical emphasis
    ItalicStyle italicHandler = new ItalicStyle();

    handlers.put("cite", italicHandler);
    handlers.put("em", italicHandler);
    handlers.put("i", italicHandler);

    //Block-level
    DlElementWriter blockHandler = new DlElementWriter();

    handlers.put("div", blockHandler);
    handlers.put("p", blockHandler);

    //Logical emphasis
    ActionEnabler strikeHandler = new ActionEnabler();

    handlers.put("del", strikeHandler);
    handlers.put("strike", strikeHandler);

    //Table cells
    TableTagHandler cellHandler = new TableTagHandler();

    //Miscellaneous
    handlers.put("a", new LinkHandler2());
    handlers.put("base", new BaseHrefHandler());
    handlers.put("br", new LineBreakTagHandler());
    handlers.put("center", new ChunkHandler());
    handlers.put("dd", new DefinitionListTagHandler());
    handlers.put("dl", new DlElementWriter());
    handlers.put("dt", new ZeroingAction());
    handlers.put("font", new FontTagHandler());
    handlers.put("h1", new AckResponder());
    handlers.put("h2", new BreakTagHandler());
    handlers.put("h3", new SpacerHandler());
    handlers.put("h4", new HeadingLevel4Action());
    handlers.put("h5", new ResultHandler());
    handlers.put("h6", new HeadingLevel6Action());
    handlers.put("hr", new TableWidthTag());
    handlers.put("img", new ImageTagHandler());
    handlers.put("li", new ElementHandler());
    handlers.put("link", new BookmarkLinkProcessor());
    // ol and ul get separate ListTagHandler instances, unlike the shared synonyms above.
    handlers.put("ol", new ListTagHandler());
    handlers.put("pre", new SendHandler());
    handlers.put("sub", new StyleTagHandler());
    handlers.put("sup", new EnableAction());
    handlers.put("table", new BorderHandler());
    handlers.put("body", new LinkHandler());
    // td and th share the cell handler created above.
    handlers.put("td", cellHandler);
    handlers.put("th", cellHandler);
    handlers.put("tr", new TagHandlerDelegate());
    handlers.put("u", new FlagSettingAction());
    handlers.put("ul", new ListTagHandler());
  }

  static {
  //Register tag handlers
    registerHandlers();
  }

  /**
   * Returns null for tags that were never registered.
   */
  public static RecordListener findHandler(String key) {
    return (RecordListener) handlers.get(key);
  }
}
