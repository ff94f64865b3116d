package unnamed;

import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;

/**
 * Converts sizes expressed in dialog units to pixels and allows various related measurements to be calculated.
 */
public class DialogUnitConverter {
    private int averageCharWidth;
    private int lineHeight;
    
    public DialogUnitConverter(Drawable drawable) {
        final GC gc = new GC(drawable);
        final FontMetrics metrics = gc.getFontMetrics();
        
        averageCharWidth = metrics.getAverageCharWidth();
        // Average widths under 6 pixels are raised to 6, which keeps small fonts from shrinking
        // layouts.
        if (averageCharWidth < 6) averageCharWidth = 6;
        lineHeight = metrics.getHeight();
        
        // The GC holds a native resource, so it is released once the metrics are read.
        gc.dispose();
    }
    
    public int convertHorizontalDlus(int dlus) {
        // A horizontal DLU is a quarter of the average character width. For example, 50 DLUs at 7
        // pixels gives round(87.5) = 88.
        return (int)Math.round(dlus * averageCharWidth / 4.0);
    }

    public int convertVerticalDlus(int dlus) {
        // A vertical DLU is an eighth of the line height. For example, 14 DLUs at 16 pixels gives
        // 28.
        return (int)Math.round(dlus * lineHeight / 8.0);
    }
    
    /**
     * Returns the standard horizontal margin between the side of the dialog and other controls (7 DLUs).
     */
    public int getHorizontalMargin() {
        return convertHorizontalDlus(7);
    }
    
    /**
     * Returns the standard vertical margin between the top or bottom sides of the dialog and other controls (7 DLUs).
     */
    public int getVerticalMargin() {
        return convertVerticalDlus(7);
    }
    
    public int getStandardButtonWidth() {
        return convertHorizontalDlus(50);
    }
    
    public int getStandardButtonHeight() {
        return convertVerticalDlus(14);
    }
}
