/*
 * Offers a bit-depth drop-down and a width-by-height pair of spinners, each ranging from 1 to
 * 9999. The combo is created directly in the caller's composite, while the spinners sit in their
 * own panel, so the caller places the two separately. getDepth and setDepth map combo positions 0
 * to 4 to depths 1, 2, 4, 8 and 16.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class ImageDepthPanel {
  private final Combo depthCombo;
  private final Spinner height;
  private final Spinner width;
  private final Composite panel;

  public ImageDepthPanel(Composite comp) {
    // The item order must match the index switches in getDepth and setDepth. Inserting an entry
    // shifts every mapping after it.
    depthCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    depthCombo.add("Black and white (1bpp)");
    depthCombo.add("4 shades of gray (2bpp)");
    depthCombo.add("16 shades of gray (4bpp)");
    depthCombo.add("230 colors (8bpp)");
    depthCombo.add("Thousands of colors (16bpp)");

    panel = new Composite(comp, SWT.NONE);
    width = new Spinner(panel, SWT.BORDER);
    width.setMinimum(1);
    width.setMaximum(9999);
    height = new Spinner(panel, SWT.BORDER);
    height.setMinimum(1);
    height.setMaximum(9999);
    // Four columns laid out as width, " x ", height, " pixels".
    GridBuilder b = new GridBuilder(panel, 4);
    b.add(width);
    b.addLabel(" x ");
    b.add(height);
    b.addLabel(" pixels");
  }

  public Combo getDepthCombo() {
    return depthCombo;
  }

  public int getDepth() {
    int depth;
    // With nothing selected the index is -1, which falls to the default, so depth is 1. Selecting
    // the fourth item (index 3) gives 8.
    switch (depthCombo.getSelectionIndex()) {
      case 0:
        default:
          depth = 1;
          break;

      case 1:
        depth = 2;
        break;

      case 2:
        depth = 4;
        break;

      case 3:
        depth = 8;
        break;

      case 4:
        depth = 16;
        break;
    }
    return depth;
  }

  public Composite getPanel() {
    return panel;
  }

  public int getHeight() {
    return height.getSelection();
  }

  public int getWidth() {
    return width.getSelection();
  }

  public void setDepth(int depth) {
    // Any depth not listed, for example 24, selects the first item, so setDepth(24) followed by
    // getDepth() returns 1.
    switch (depth) {
      case 1:
          default:
          depthCombo.select(0);
          break;


      case 2:
        depthCombo.select(1);
        break;

      case 4:
        depthCombo.select(2);
        break;

      case 8:
        depthCombo.select(3);
        break;

      case 16:
        depthCombo.select(4);
        break;
    }
  }

  public void setEnabled(boolean enabled) {
    // The combo is outside the panel, so the recursive call does not reach it and it must be set
    // on its own.
    WidgetUtils.setEnabledRecursive(panel, enabled);
    depthCombo.setEnabled(enabled);
  }

  public void setHeight(int height_) {
    height.setSelection(height_);
  }

  public void setWidth(int width_) {
    width.setSelection(width_);
  }
}
