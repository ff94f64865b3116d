package unnamed;

import org.eclipse.swt.graphics.Image;

/**
 * Gives an element's text and image per column, and whether the element is enabled.
 */
public abstract interface ImageLabelProvider
{
  public abstract boolean isEnabled(Object element);

  public abstract String getText(Object element, int column);

  public abstract Image getImage(Object element, int column);
}
