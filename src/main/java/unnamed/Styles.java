/*
 * Hands out formatting records for a document writer. Each no-argument method returns the same
 * preallocated instance on every call, so any state on those records is shared by all callers. The
 * methods that take arguments (fromColor, newMargins and the two rule factories) build a new
 * object each time. The private constructor means the class is used only through its static
 * members.
 */
package unnamed;

import java.awt.Color;

public class Styles {
    private Styles() {
    }
    
	private static final LinkEndRecord LINK_END = new LinkEndRecord();
	/**
	 * The line break is a LineBreakRecord, handed out as a ByteValueWriter.
	 */
	private static final ByteValueWriter LINE_BREAK = new LineBreakRecord(); 
	/**
	 * In each start/end pair the end value is the start value plus 8 (0x40/0x48, 0x60/0x68,
	 * 0x70/0x78); a new pair must keep its two values distinct.
	 */
	private static final ByteValueWriter ITALIC_START = new ByteValueWriter(0x40);
	private static final ByteValueWriter ITALIC_END = new ByteValueWriter(0x48);
	private static final ByteValueWriter UNDERLINE_START = new ByteValueWriter(0x60);
	private static final ByteValueWriter UNDERLINE_END = new ByteValueWriter(0x68);
	private static final ByteValueWriter STRIKETHROUGH_START = new ByteValueWriter(0x70);
	private static final ByteValueWriter STRIKETHROUGH_END = new ByteValueWriter(0x78);

	/**
	 * Font type numbers run 0 to 8 and then 10 and 11; the accessors below choose among them by
	 * name.
	 */
	private static final FontTypeRecord FONT_TYPE_0 = new FontTypeRecord(0);
	private static final FontTypeRecord FONT_TYPE_1 = new FontTypeRecord(1);
	private static final FontTypeRecord FONT_TYPE_2 = new FontTypeRecord(2);
	private static final FontTypeRecord FONT_TYPE_3 = new FontTypeRecord(3);
	private static final FontTypeRecord FONT_TYPE_4 = new FontTypeRecord(4);
	private static final FontTypeRecord FONT_TYPE_5 = new FontTypeRecord(5);
	private static final FontTypeRecord FONT_TYPE_6 = new FontTypeRecord(6);
	private static final FontTypeRecord FONT_TYPE_7 = new FontTypeRecord(7);
	private static final FontTypeRecord FONT_TYPE_8 = new FontTypeRecord(8);
	private static final FontTypeRecord FONT_TYPE_10 = new FontTypeRecord(10);
	private static final FontTypeRecord FONT_TYPE_11 = new FontTypeRecord(11);    

	/**
	 * Alignment numbers 0 to 3 go to left, right, center and justify in that order, so right is 1
	 * and center is 2.
	 */
	private static final AlignmentCommand ALIGNMENT_0 = new AlignmentCommand(0);
	private static final AlignmentCommand ALIGNMENT_1 = new AlignmentCommand(1);
	private static final AlignmentCommand ALIGNMENT_2 = new AlignmentCommand(2);
	private static final AlignmentCommand ALIGNMENT_3 = new AlignmentCommand(3);

	/**
	 * The link end is a LinkEndRecord, returned through its ByteValueWriter type.
	 */
	public static ByteValueWriter endLink() {
		return LINK_END;
	}
	
	/**
	 * Like endLink, returns a subclass instance typed only as ByteValueWriter.
	 */
	public static ByteValueWriter lineBreak() {
		return LINE_BREAK;
	}
	
	public static final ByteValueWriter startItalic() {
		return ITALIC_START;
	}
	
	public static final ByteValueWriter endItalic() {
		return ITALIC_END;
	}

	public static final ByteValueWriter startUnderline() {
		return UNDERLINE_START;
	}

	public static final ByteValueWriter endUnderline() {
		return UNDERLINE_END;
	}

	public static final ByteValueWriter startStrikethrough() {
		return STRIKETHROUGH_START;
	}
	
	public static final ByteValueWriter endStrikethrough() {
		return STRIKETHROUGH_END;
	}	
	
	/**
	 * Normal text is type 0, and heading levels 1 to 6 use the type equal to the level, e.g.
	 * fontHeading3 returns type 3.
	 */
	public static final FontTypeRecord fontNormal() {
		return FONT_TYPE_0;
	}
	
	public static final FontTypeRecord fontHeading1() {
		return FONT_TYPE_1;
	}

	public static final FontTypeRecord fontHeading2() {
		return FONT_TYPE_2;
	}	
	
	public static final FontTypeRecord fontHeading3() {
		return FONT_TYPE_3;
	}

	public static final FontTypeRecord fontHeading4() {
		return FONT_TYPE_4;
	}	
	
	public static final FontTypeRecord fontHeading5() {
		return FONT_TYPE_5;
	}

	public static final FontTypeRecord fontHeading6() {
		return FONT_TYPE_6;
	}	
	
	/**
	 * Bold is type 7 and monospace type 8; subscript and superscript below use 10 and 11.
	 */
	public static final FontTypeRecord fontBold() {
		return FONT_TYPE_7;
	}

	public static final FontTypeRecord fontMonospace() {
		return FONT_TYPE_8;
	}

	public static final FontTypeRecord fontSubscript() {
		return FONT_TYPE_10;
	}
	
	public static final FontTypeRecord fontSuperscript() {
		return FONT_TYPE_11;
	}	
	
	/**
	 * Shared instance; the same AlignmentCommand comes back on every call, like the other
	 * alignment accessors.
	 */
	public static final AlignmentCommand alignLeft() {
		return ALIGNMENT_0;
	}	
	
	public static final AlignmentCommand alignRight() {
		return ALIGNMENT_1;
	}	
	
	public static final AlignmentCommand alignCenter() {
		return ALIGNMENT_2;
	}	
	
	public static final AlignmentCommand alignJustify() {
		return ALIGNMENT_3;
	}	
	
    /**
     * Public shared colors; defaultColor passes 0 for all three channel arguments, RED sets only
     * the first to 0xFF and BLUE only the third.
     */
    public static final RgbColor defaultColor = new RgbColor(0, 0, 0);
    public static final RgbColor RED = new RgbColor(0xFF, 0, 0);
    public static final RgbColor BLUE = new RgbColor(0, 0, 0xFF);

    /**
     * Creates a color from an AWT color.
     */
    public static final RgbColor fromColor(Color color) {
        // Unlike the color constants, a new RgbColor is built on each call.
        return new RgbColor(color);
    }
    
	/**
	 * Builds a new MarginRecord on each call; the margins are passed through unchanged.
	 */
	public static final MarginRecord newMargins(int horizontal, int vertical) {
	    return new MarginRecord(horizontal, vertical);
	}

    /**
     * Creates a rule whose width is a percentage.
     */
    public static final HorizontalRuleRecord newPercentRule(int width, int height) {
        // The two rule factories differ only in the third argument: true here, so
        // newPercentRule(50, 2) gives width 50 read as a percentage.
        return new HorizontalRuleRecord(width, height, true);
    }

    /**
     * Creates a rule whose width is in pixels.
     */
    public static final HorizontalRuleRecord newRule(int width, int height) {
        // Passes false, so the same width is read in pixels.
        return new HorizontalRuleRecord(width, height, false);
    }

}
