package unnamed;

import java.io.Serializable;

/**
 * Holds information about a size to which an image can be scaled.
 */
public class ImageSize implements Cloneable, Serializable {

  /**
   * 150x150 at 1 bit per pixel, no alternate images, images enabled.
   */
  public static final ImageSize DEFAULT =
    new ImageSize(150, 150, 1, false, true);
  
  private int width;
  private int height;
  private int bitsPerPixel;
  
  private boolean alternate;
  private boolean enabled;
  
  /**
   * Creates an <code>ImageSize</code>.
   * 
   * @param width - target width of image
   * @param height - target height of image
   * @param bpp - number of bits per pixel
   * @param alternate - whether full-size alternates of scaled images are kept
   * @param enabled - whether images are included
   */
  public ImageSize(int width, int height, int bpp, boolean alternate,
      boolean enabled) {
    // Goes through the setters, so invalid arguments throw IllegalArgumentException here too.
    setWidth(width);
    setHeight(height);
    setBitsPerPixel(bpp);
    setAlternate(alternate);
    setEnabled(enabled);
  }
  
  /**
   * All fields are primitive, so the shallow copy is complete. The class is Cloneable, so the
   * catch cannot run.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new Error(e);
    }
  }

  /**
   * Fits the source inside width by height. For a 150x150 target, a 300x200 source gives 0.5, and
   * a 200x600 source gives 0.75, which is cut to 0.25 by height. Width set through the setters is
   * positive, so the first branch is taken. A zero source dimension yields infinity, not an
   * exception.
   */
  public double computeScale(int sourceWidth, int sourceHeight) {
    double scale;
    
    if (width > 0) {
      scale = (double)width / sourceWidth;
      if (height > 0 && sourceHeight * scale > height) {
        scale = (double)height / sourceHeight;
      }
    }
    else {
      scale = (double)height / sourceHeight;
      double w = Math.round(sourceWidth * scale);
      if (width > 0 && w > width) {
        scale = (double)width / sourceWidth;
      }
    }
    return scale;
  }
  
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ImageSize)) return false;
    
    ImageSize s = (ImageSize)o;
    if (width == s.width && height == s.height && bitsPerPixel == s.bitsPerPixel
        && alternate == s.alternate && enabled == s.enabled) {
      return true;
    }
    
    return false;
  }
  
  public int getBitsPerPixel() {
    return bitsPerPixel;
  }
  
  public int getHeight() {
    return height;
  }
  
  public int getWidth() {
    return width;
  }
  
  /**
   * Uses the same five fields as equals, so equal sizes hash alike.
   */
  public int hashCode() {
    int hc = 17;
    hc = 37 * hc + width;
    hc = 37 * hc + height;
    hc = 37 * hc + bitsPerPixel;
    hc = 37 * hc + (alternate ? 1 : 0);
    hc = 37 * hc + (enabled ? 1 : 0);
    return hc;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean isAlternate() {
    return alternate;
  }
  
  public void setBitsPerPixel(int bpp) {
    // Only 1, 2, 4, 8 or 16 bits per pixel are accepted.
    if (bpp != 1 && bpp != 2 && bpp != 4 && bpp != 8 && bpp != 16) {
      throw new IllegalArgumentException("bpp: " + bpp);
    }
    bitsPerPixel = bpp;
  }
  
  public void setEnabled(boolean flag) {
    enabled = flag;
  }
  
  public void setAlternate(boolean flag) {
    alternate = flag;
  }
  
  public void setHeight(int height) {
    // Height must be at least 1.
    if (height < 1) throw new IllegalArgumentException(String.valueOf(height));
    this.height = height;
  }
  
  public void setWidth(int width) {
    // Width must be at least 1.
    if (width < 1) throw new IllegalArgumentException(String.valueOf(width));
    this.width = width;
  }
  
  public String toString() {
    // For example, "150x150x1". Alternate and enabled are omitted, so unequal sizes can print the
    // same.
    return width + "x" + height + "x" + bitsPerPixel;
  }
}
