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
	public static ByteValueWriter getDefaultScheme() {
		return DEFAULT_SCHEME;
	}
	
	public static ByteValueWriter getGreyScheme() {
		return GREY_SCHEME;
	}
	
	public static final ByteValueWriter getBlueScheme() {
		return BLUE_SCHEME;
	}
	
	public static final ByteValueWriter getRedScheme() {
		return RED_SCHEME;
	}

	public static final ByteValueWriter getGreenScheme() {
		return GREEN_SCHEME;
	}

	public static final ByteValueWriter getYellowScheme() {
		return YELLOW_SCHEME;
	}

	public static final ByteValueWriter getOrangeScheme() {
		return ORANGE_SCHEME;
	}
	
	public static final ByteValueWriter getPurpleScheme() {
		return PURPLE_SCHEME;
	}	
	
	public static final FontTypeRecord getFontType0() {
		return FONT_TYPE_0;
	}
	
	public static final FontTypeRecord getFontType1() {
		return FONT_TYPE_1;
	}

	public static final FontTypeRecord getFontType2() {
		return FONT_TYPE_2;
	}	
	
	public static final FontTypeRecord getFontType3() {
		return FONT_TYPE_3;
	}

	public static final FontTypeRecord getFontType4() {
		return FONT_TYPE_4;
	}	
	
	public static final FontTypeRecord getFontType5() {
		return FONT_TYPE_5;
	}

	public static final FontTypeRecord getFontType6() {
		return FONT_TYPE_6;
	}	
	
	public static final FontTypeRecord getFontType7() {
		return FONT_TYPE_7;
	}

	public static final FontTypeRecord getFontType8() {
		return FONT_TYPE_8;
	}

	public static final FontTypeRecord getFontType10() {
		return FONT_TYPE_10;
	}
	
	public static final FontTypeRecord getFontType11() {
		return FONT_TYPE_11;
	}	
	
	public static final AlignmentCommand getAlignment0() {
		return ALIGNMENT_0;
	}	
	
	public static final AlignmentCommand getAlignment1() {
		return ALIGNMENT_1;
	}	
	
	public static final AlignmentCommand getAlignment2() {
		return ALIGNMENT_2;
	}	
	
	public static final AlignmentCommand getAlignment3() {
		return ALIGNMENT_3;
	}	
	
    /**
     * Shared color constants, the same instance for every caller.
     */
    public static final RgbColor BLACK = new RgbColor(0, 0, 0);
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
