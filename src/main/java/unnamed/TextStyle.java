/*
 * Holds the character and paragraph settings for a run of styled text as plain fields. Some
 * setters check or clamp their values: heading must be 0 to 6, alignment 1 to 4, and a negative
 * indent or spacing is raised to 0. isPlain reports whether bold, monospace, subscript,
 * superscript and heading are all off.
 */
package unnamed;

import java.awt.Color;

/**
 * Utility data structure to group the settings that can be made to any
 * particular style object
 **/
public class TextStyle
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private boolean bold;

  private boolean italic;

  private boolean underline;

  private boolean strikeout;

  private boolean monospace;

  private boolean subscript;

  private boolean superscript;

  private int heading;

  /**
   * Null until a color is set.
   */
  private Color color;

  /**
   * Starts at 0, a value setAlignment never accepts, so 0 marks a style whose alignment was never
   * set.
   */
  private int alignment = 0;

  private int indent;

  private int spacing;

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------

  public TextStyle()
    {
    super();
    }

  // ------------------------------------------------------------------------
  // Accessors
  // ------------------------------------------------------------------------

  public boolean isBold()
    {
    return bold;
    }

  public void setBold(boolean bold)
    {
    this.bold = bold;
    }

  public boolean isItalic()
    {
    return italic;
    }

  public void setItalic(boolean italic)
    {
    this.italic = italic;
    }

  public boolean isUnderline()
    {
    return underline;
    }

  public void setUnderline(boolean underline)
    {
    this.underline = underline;
    }

  public boolean isStrikeout()
    {
    return strikeout;
    }

  public void setStrikeout(boolean strikeout)
    {
    this.strikeout = strikeout;
    }

  public boolean isMonospace()
    {
    return monospace;
    }

  public void setMonospace(boolean monospace)
    {
    this.monospace = monospace;
    }

  public boolean isSubscript()
    {
    return subscript;
    }

  public void setSubscript(boolean subscript)
    {
    this.subscript = subscript;
    }

  public boolean isSuperscript()
    {
    return superscript;
    }

  public void setSuperscript(boolean superscript)
    {
    this.superscript = superscript;
    }

  /**
   * Italic, underline, strikeout, color, alignment, indent and spacing are not checked, so an
   * italic red style still counts as plain.
   */
  public boolean isPlain()
    {
    return !bold
        && !monospace
        && !subscript
        && !superscript
        && heading==0;
    }

  public int getHeading()
    {
    return heading;
    }

  public void setHeading(int heading)
    {
    // 0 means no heading and 1 to 6 are the heading levels; 7 or -1 throws and leaves the old
    // value in place.
    if(heading < 0 || heading > 6)
      throw new IllegalArgumentException(
        new StringBuffer("Invalid heading value ").append(heading).toString());
    this.heading = heading;
    }

  public Color getColor()
    {
    return color;
    }

  public void setColor(Color color)
    {
    this.color = color;
    }

  public int getAlignment()
    {
    return alignment;
    }

  public void setAlignment(int align)
    {
    // Only 1 to 4 pass; 0 throws, so once alignment is set this setter cannot return it to the
    // initial 0.
    if((align < 1) || (align > 4))
      throw new IllegalArgumentException(
        new StringBuffer("Invalid alignment ").append(align).toString());

    this.alignment = align;
    }

  public int getIndent()
    {
    return indent;
    }

  public void setIndent(int indent)
    {
    // A negative indent is clamped rather than rejected, so -5 is stored as 0.
    if(indent < 0) indent = 0;
    this.indent = indent;
    }

  public int getSpacing()
    {
    return spacing;
    }

  public void setSpacing(int spacing)
    {
    // Clamped the same way as indent, so -2 is stored as 0.
    if(spacing < 0) spacing = 0;
    this.spacing = spacing;
    }
  }
