package unnamed;

import java.awt.Color;

public class Styles {
    /**
     * Holds only static shared values and factories; it cannot be instantiated.
     */
    private Styles() {
    }
    
	/**
	 * Every getter returns the same shared instance on each call, so a change made through one
	 * caller is seen by all.
	 */
	private static final Depth8Settings DEFAULT_SCHEME = new Depth8Settings();
	/**
	 * The grey scheme is a Tag56Record, handed out as a ByteValueWriter.
	 */
	private static final ByteValueWriter GREY_SCHEME = new Tag56Record(); 
	private static final ByteValueWriter BLUE_SCHEME = new ByteValueWriter(0x40);
	private static final ByteValueWriter RED_SCHEME = new ByteValueWriter(0x48);
	private static final ByteValueWriter GREEN_SCHEME = new ByteValueWriter(0x60);
	private static final ByteValueWriter YELLOW_SCHEME = new ByteValueWriter(0x68);
	private static final ByteValueWriter ORANGE_SCHEME = new ByteValueWriter(0x70);
	private static final ByteValueWriter PURPLE_SCHEME = new ByteValueWriter(0x78);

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

	private static final AlignmentCommand ALIGNMENT_0 = new AlignmentCommand(0);
	private static final AlignmentCommand ALIGNMENT_1 = new AlignmentCommand(1);
	private static final AlignmentCommand ALIGNMENT_2 = new AlignmentCommand(2);
	private static final AlignmentCommand ALIGNMENT_3 = new AlignmentCommand(3);

	/**
	 * The default scheme is a Depth8Settings, returned through its ByteValueWriter type.
	 */
	public static ByteValueWriter fontItalic() {
		return DEFAULT_SCHEME;
	}
	
	public static ByteValueWriter lineBreak() {
		return GREY_SCHEME;
	}
	
	public static final ByteValueWriter fontBold() {
		return BLUE_SCHEME;
	}
	
	public static final ByteValueWriter lineSpacing() {
		return RED_SCHEME;
	}

	public static final ByteValueWriter fontMonospace() {
		return GREEN_SCHEME;
	}

	public static final ByteValueWriter fontNormal() {
		return YELLOW_SCHEME;
	}

	public static final ByteValueWriter fontSmall() {
		return ORANGE_SCHEME;
	}
	
	public static final ByteValueWriter fontLarge() {
		return PURPLE_SCHEME;
	}	
	
	public static final FontTypeRecord smallCaps() {
		return FONT_TYPE_0;
	}
	
	public static final FontTypeRecord center() {
		return FONT_TYPE_1;
	}

	public static final FontTypeRecord left() {
		return FONT_TYPE_2;
	}	
	
	public static final FontTypeRecord right() {
		return FONT_TYPE_3;
	}

	public static final FontTypeRecord justify() {
		return FONT_TYPE_4;
	}	
	
	public static final FontTypeRecord indentFirst() {
		return FONT_TYPE_5;
	}

	public static final FontTypeRecord heading() {
		return FONT_TYPE_6;
	}	
	
	public static final FontTypeRecord superscript() {
		return FONT_TYPE_7;
	}

	public static final FontTypeRecord subscript() {
		return FONT_TYPE_8;
	}

	public static final FontTypeRecord hidden() {
		return FONT_TYPE_10;
	}
	
	public static final FontTypeRecord ruled() {
		return FONT_TYPE_11;
	}	
	
	public static final AlignmentCommand underline() {
		return ALIGNMENT_0;
	}	
	
	public static final AlignmentCommand strikethrough() {
		return ALIGNMENT_1;
	}	
	
	public static final AlignmentCommand bold() {
		return ALIGNMENT_2;
	}	
	
	public static final AlignmentCommand italic() {
		return ALIGNMENT_3;
	}	
	
    /**
     * Shared color constants, the same instance for every caller.
     */
    public static final RgbColor defaultColor = new RgbColor(0, 0, 0);
    public static final RgbColor RED = new RgbColor(0xFF, 0, 0);
    public static final RgbColor BLUE = new RgbColor(0, 0, 0xFF);

    /**
     * Creates a color from an AWT color.
     */
    public static final RgbColor fromColor(Color color) {
        // Makes a new RgbColor on each call.
        return new RgbColor(color);
    }
    
	/**
	 * Builds a new MarginRecord on each call; width and height are passed through unchanged.
	 */
	public static final MarginRecord newGridSize(int width, int height) {
	    return new MarginRecord(width, height);
	}

    /**
     * Creates a filled border of the given size.
     */
    public static final PixelBorder newFillBorder(int width, int height) {
        return new PixelBorder(width, height, true);
    }

    /**
     * Creates an unfilled border of the given size.
     */
    public static final PixelBorder newBorder(int width, int height) {
        return new PixelBorder(width, height, false);
    }

}
