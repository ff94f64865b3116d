/*
 * Turns an hr element into its own paragraph holding a rule, then starts a block at level 4. Width
 * defaults to 100 percent and size to 2. Alignment defaults to centred; "right" aligns right, and
 * any other value uses the paragraph's default.
 */
package unnamed;

public class HorizontalRuleTagHandler extends TagHandler
{
  public void onStart(HtmlSaxHandler handler, StyledElement recentElement)
  {
    String value = recentElement.getAttributes().getValue("width");

    int width = 100;
    boolean percentage = true;

    if (value != null) {
      value = value.trim();
      // "50%" gives a width of 50 percent, and "120" gives 120 pixels. A value that won't parse,
      // such as "wide" or an empty string, falls back to 100 percent.
      percentage = value.length() > 0 && value.charAt(value.length() - 1) == '%';
      if (percentage) value = value.substring(0, value.length() - 1);
      try
      {
        width = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        percentage = true;
      }
    }
    value = recentElement.getAttributes().getValue("size");
    int size = 2;
    try {
      // A missing size attribute passes null to parseInt, which throws NumberFormatException, so
      // the size stays 2.
      size = Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
    }
    Paragraph paragraph = handler.startParagraph();
    paragraph.setParagraphSpacing(4);

    String align = recentElement.getAttributes().getValue("align");
    if (align == null) align = "center";
    if (align.equalsIgnoreCase("center"))
      paragraph.alignCenter();
    else if (align.equalsIgnoreCase("right")) {
      paragraph.alignRight();
    }
    if (percentage) {
      // Percent widths are capped at 100 and pixel widths at 160, so "300" becomes a 160-pixel
      // rule.
      if (width > 100) width = 100;
      paragraph.addPercentRule(width, size);
    } else {
      if (width > 160) width = 160;
      paragraph.addRule(width, size);
    }
    handler.startBlockWithLevel(4);
  }
}
