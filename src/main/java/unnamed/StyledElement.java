/*
 * An XML element that carries an optional TextStyle. It computes its effective style by merging
 * its own style with those of its ancestors. Only StyledElement children are accepted, so every
 * parent in the chain can be cast to this type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class StyledElement extends XmlElement {
  private TextStyle style;

  public StyledElement(String namespace, String name, String qname, Attributes atts) {
    super(namespace, name, qname, atts);
  }

  public TextStyle getStyle() {
    return style;
  }

  public void setStyle(TextStyle s) {
    this.style = s;
  }

  public void addChild(XmlElement elem) {
    // Enforces the invariant that computeStyle relies on when it casts each parent.
    if (!(elem instanceof StyledElement)) {
      StringBuffer message = new StringBuffer("Can only add children of type ");
      throw new IllegalArgumentException(message.append(StyledElement.class.getName()).append(".").toString());
    }

    super.addChild(elem);
  }

  /**
   * Applies styles from the root down to this element. Nearer elements therefore apply later and
   * win for the exclusive flags, heading, colour and alignment. Italic, strikeout and underline,
   * once set, stay on, while indent and spacing add up along the chain.
   */
  public TextStyle computeStyle() {
    List ancestors = new ArrayList();

    // Collect this element and its ancestors, root first
    for (StyledElement elem = this; elem != null; elem = (StyledElement) elem.getParent())
      ancestors.add(0, elem);

    // Inherit properties from parents
    TextStyle current = new TextStyle();

    for (Iterator i = ancestors.iterator(); i.hasNext();) {
      StyledElement elem = (StyledElement) i.next();

      // A td or th discards everything inherited from above, so only styles from the cell down
      // apply. For example, root indent 2, then td, then child indent 3 gives indent 3, not 5.
      if (elem.getLocalName().equals("td") || elem.getLocalName().equals("th"))
        current = new TextStyle();

      TextStyle parentStyle = elem.getStyle();

      // An element without a style adds nothing. A td or th has already reset the style before
      // this check.
      if (parentStyle == null)
        continue;

      // Bold, monospace, subscript and superscript exclude each other. Within one style the later
      // check wins, and a nearer element overrides a farther one.
      if (parentStyle.isBold()) {
        current.setBold(true);
        current.setMonospace(false);
        current.setSubscript(false);
        current.setSuperscript(false);
      }

      if (parentStyle.isItalic())
        current.setItalic(true);

      if (parentStyle.isMonospace()) {
        current.setMonospace(true);
        current.setBold(false);
        current.setSubscript(false);
        current.setSuperscript(false);
      }

      if (parentStyle.isSubscript()) {
        current.setSubscript(true);
        current.setBold(false);
        current.setMonospace(false);
        current.setSuperscript(false);
      }

      if (parentStyle.isSuperscript()) {
        current.setSuperscript(true);
        current.setBold(false);
        current.setMonospace(false);
        current.setSubscript(false);
      }

      if (parentStyle.isStrikeout())
        current.setStrikeout(true);

      if (parentStyle.isUnderline())
        current.setUnderline(true);

      // A heading of 0 or below keeps the inherited heading.
      if (parentStyle.getHeading() > 0)
        current.setHeading(parentStyle.getHeading());

      if (parentStyle.getColor() != null)
        current.setColor(parentStyle.getColor());

      // An alignment of 0 keeps the inherited alignment.
      if (parentStyle.getAlignment() != 0)
        current.setAlignment(parentStyle.getAlignment());

      // Indents accumulate: indent 4 on an outer element and 2 on an inner one gives 6.
      if (parentStyle.getIndent() > 0)
        current.setIndent(current.getIndent() + parentStyle.getIndent());

      if (parentStyle.getSpacing() > 0)
        current.setSpacing(current.getSpacing() + parentStyle.getSpacing());
    }

    return current;
  }
}
