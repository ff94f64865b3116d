/*
 * Turns color strings into AWT colors and shifts a color's brightness. parseColor tries numeric
 * decoding first and falls back to the lowercase names registered in the static block, so that map
 * must hold lowercase keys.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ColorUtil {

  private static Map namedColors = new HashMap();
  
  private ColorUtil() { }
  
  public static Color parseColor(String value) {
    try {
      value = value.toLowerCase();
      return Color.decode(value);
    } catch (Exception e) { }
    // Reached when decode rejects the text, for example "navy", or when value is null; an unknown
    // name or a null input yields null.
    return (Color)namedColors.get(value);
  }
  
  public static Color adjustBrightness(Color color, int percent) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    
    // Adds the same share of 255 to every channel: percent 20 adds 51, so a red of 230 becomes 281
    // and is clamped to 255 below; a negative percent darkens.
    r = (int)Math.round(r + (percent / 100.0) * 255.0);
    g = (int)Math.round(g + (percent / 100.0) * 255.0);
    b = (int)Math.round(b + (percent / 100.0) * 255.0);
    
    r = r < 0? 0 : r; r = r > 255? 255 : r;
    g = g < 0? 0 : g; g = g > 255? 255 : g;
    b = b < 0? 0 : b; b = b > 255? 255 : b;
    
    return new Color(r, g, b);
  }

  static {
    namedColors.put("aqua", Color.decode("#00ffff"));
    namedColors.put("black", Color.BLACK);
    namedColors.put("blue", Color.BLUE);
    namedColors.put("fuchsia", Color.decode("#ff00ff"));
    namedColors.put("green", Color.decode("#008000"));
    namedColors.put("gray", Color.decode("#808080"));
    namedColors.put("lime", Color.decode("#00ff00"));
    namedColors.put("maroon", Color.decode("#800000"));
    namedColors.put("navy", Color.decode("#000080"));
    namedColors.put("olive", Color.decode("#808000"));
    namedColors.put("purple", Color.decode("#800080"));
    namedColors.put("red", Color.RED);
    namedColors.put("silver", Color.decode("#c0c0c0"));
    namedColors.put("teal", Color.decode("#008080"));
    namedColors.put("yellow", Color.decode("#ffff00"));
    namedColors.put("white", Color.WHITE);
  }
  
}
