package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Allows for more concise specification of grid cells.
 */
public class GridSpec {

	/**
	 * Begins horizontally and is centred vertically in a single cell, with no hints.
	 */
	public static final GridSpec DEFAULT = new GridSpec(SWT.BEGINNING, 0, false, 1,
			0, SWT.CENTER, 0, false, 1);

	/**
	 * Spans two columns; grabExcessHorizontal is true, so toGridData replaces the END alignment
	 * with SWT.FILL.
	 */
	public static final GridSpec FILL_HORIZONTAL = new GridSpec(SWT.END, 0,
			true, 2, 0, SWT.CENTER, 0, false, 1);

	public static final GridSpec FILL_VERTICAL = new GridSpec(SWT.BEGINNING, 0,
			true, 1, 0, SWT.CENTER, 0, false, 1);

	/**
	 * Preferred size of 50 by 14 dialog units, converted to pixels in toGridData.
	 */
	public static final GridSpec DEFAULT_HINT = GridSpec.hinted(50, 14);

	/**
	 * Creates a spec for a cell that fills out all available horizontal and
	 * vertical space.
	 *
	 * @param widthHint a default preferred width or <code>0</code>
	 * @param heightHint a default preferred height or <code>0</code>
	 * @return a filling <code>GridSpec</code>
	 */
	public static GridSpec fillBoth(int widthHint, int heightHint) {
		// Both grab flags are true, so toGridData sets both alignments to SWT.FILL and the
		// BEGINNING values passed here never take effect.
		return new GridSpec(SWT.BEGINNING, widthHint, true, 1, 0, SWT.BEGINNING,
				heightHint, true, 1);
	}

	/**
	 * Creates a spec for a cell that fills out all available horizontal
	 * space. Equivalent to <code>GridData.FILL_HORIZONTAL</code>.
	 *
	 * @return a filling <code>GridSpec</code>
	 */
	public static GridSpec horizontalFill(int widthHint, int heightHint) {
		return new GridSpec(SWT.BEGINNING, widthHint, true, 1, 0, SWT.CENTER,
				heightHint, false, 1);
	}

	/**
	 * Creates a spec for an indented cell that fills out all available
	 * horizontal space.
	 *
	 * @return a filling <code>GridSpec</code>
	 */
	public static GridSpec indentedFill(int horizontalIndent, int widthHint,
			int heightHint) {
		return new GridSpec(SWT.BEGINNING, widthHint, true, 1, horizontalIndent,
				SWT.CENTER, heightHint, false, 1);
	}

	/**
	 * Creates a spec for a cell that occupies <code>horizontalSpan</code>
	 * columns in a grid and is indented by <code>horizontalIndent</code>.
	 *
	 * @param horizontalIndent indent of the cell
	 * @param horizontalSpan width in cells
	 * @return a cell <code>GridSpec</code>
	 */
	public static GridSpec spanned(int horizontalIndent, int horizontalSpan) {
		return new GridSpec(SWT.BEGINNING, 0, false, horizontalSpan,
				horizontalIndent, SWT.BEGINNING, 0, false, 1);
	}

	/**
	 * Creates a spec for a cell that occupies <code>horizontalSpan</code>
	 * columns in a grid.
	 *
	 * @param horizontalSpan width in cells
	 * @return a cell <code>GridSpec</code>
	 */
	public static GridSpec spannedDefault(int horizontalSpan) {
		// Same as sized with no width hint and no horizontal grab.
		return GridSpec.sized(horizontalSpan, 0, false);
	}

	/**
	 * Creates a spec for a cell that occupies <code>horizontalSpan</code>
	 * columns in a grid. The cell grows to fill remaining space when
	 * <code>grabExcessHorizontal</code> is <code>true</code>.
	 *
	 * @param horizontalSpan width in cells
	 * @return a cell <code>GridSpec</code>
	 */
	public static GridSpec sized(int horizontalSpan, int widthHint,
			boolean grabExcessHorizontal) {
		return new GridSpec(SWT.BEGINNING, widthHint, grabExcessHorizontal,
				horizontalSpan, 0, SWT.BEGINNING, 0, false, 1);
	}

	/**
	 * Creates a spec for a cell that occupies <code>verticalSpan</code> rows
	 * in a grid. Also sets up horizontal and vertical expansion when
	 * <code>grab</code> is <code>true</code>.
	 *
	 * @param verticalSpan height in cells
	 * @param grab whether the cell expands to fill available space
	 * @return a cell <code>GridSpec</code>
	 */
	public static GridSpec spanning(int verticalSpan, boolean grab) {
		// A single column wide; grab applies to both directions at once.
		return new GridSpec(SWT.BEGINNING, 0, grab, 1, 0, SWT.BEGINNING, 0, grab,
				verticalSpan);
	}

	/**
	 * Creates a spec for a cell that is aligned in a specified manner.
	 *
	 * @param horizontalAlignment the horizontal alignment; one of
	 *        <code>SWT.BEGINNING</code>, <code>SWT.END</code>,
	 *        <code>SWT.CENTER</code>, <code>SWT.LEFT</code>,
	 *        <code>SWT.RIGHT</code> or <code>SWT.FILL</code>
	 * @param verticalAlignment the vertical alignment; one of
	 *        <code>SWT.BEGINNING</code>, <code>SWT.END</code>,
	 *        <code>SWT.CENTER</code>, <code>SWT.TOP</code>,
	 *        <code>SWT.BOTTOM</code> or <code>SWT.FILL</code>
	 * @return a cell <code>GridSpec</code>
	 */
	public static GridSpec aligned(int horizontalAlignment,
			int verticalAlignment) {
		return new GridSpec(horizontalAlignment, 0, false, 1, 0,
				verticalAlignment, 0, false, 1);
	}

	/**
	 * Centred vertically with no height hint; a widthHint of 0 leaves the width at its default.
	 */
	public static GridSpec indented(int horizontalIndent, int widthHint) {
		return new GridSpec(SWT.BEGINNING, widthHint, false, 1, horizontalIndent,
				SWT.CENTER, 0, false, 1);
	}

	public static GridSpec indentedDefault(int horizontalIndent) {
		return GridSpec.indented(horizontalIndent, 0);
	}

	/**
	 * Both hints are in dialog units; 0 leaves that dimension at the GridData default.
	 */
	public static GridSpec hinted(int widthHint, int heightHint) {
		return new GridSpec(SWT.BEGINNING, widthHint, false, 1, 0, SWT.BEGINNING,
				heightHint, false, 1);
	}

	public static GridSpec sizedAligned(int horizontalAlignment,
			int verticalAlignment, int widthHint, int heightHint) {
		return new GridSpec(horizontalAlignment, widthHint, false, 1, 0,
				verticalAlignment, heightHint, false, 1);
	}

	/**
	 * Holds attributes of a <code>GridData</code> object; useful when caching
	 * data to be passed to <code>GridData</code>.
	 */

	// Horizontal alignment.
	private int horizontalAlignment;

	private int widthHint;

	// Excess horizontal space?
	private boolean grabExcessHorizontal;

	// Horizontal span in cells.
	private int horizontalSpan;

	// Indent
	private int horizontalIndent;

	// Vertical alignment.
	private int verticalAlignment;

	private int heightHint;

	// Excess vertical space?
	private boolean grabExcessVertical;

	// Vertical span in cells.
	private int verticalSpan;

	/**
	 * Arguments come as a horizontal group (alignment, hint, grab, span, indent) followed by a
	 * vertical group (alignment, hint, grab, span). Hints and indent are in dialog units.
	 */
	public GridSpec(int horizontalAlignment, int widthHint,
			boolean grabExcessHorizontal, int horizontalSpan,
			int horizontalIndent, int verticalAlignment, int heightHint,
			boolean grabExcessVertical, int verticalSpan) {

		this.horizontalAlignment = horizontalAlignment;
		this.widthHint = widthHint;
		this.grabExcessHorizontal = grabExcessHorizontal;
		this.horizontalSpan = horizontalSpan;
		this.horizontalIndent = horizontalIndent;
		this.verticalAlignment = verticalAlignment;
		this.heightHint = heightHint;
		this.grabExcessVertical = grabExcessVertical;
		this.verticalSpan = verticalSpan;
	}

	/**
	 * Builds a new GridData on each call. Hints and indent are converted from dialog units only
	 * when positive, so 0 or a negative value keeps GridData's own default.
	 */
	public GridData toGridData(DialogUnitConverter converter) {
		GridData gridData = new GridData();

		// Set horizontal alignment
		gridData.horizontalAlignment = horizontalAlignment;

		// Set vertical alignment.
		gridData.verticalAlignment = verticalAlignment;

		// Set up horizontal expansion.
		if (grabExcessHorizontal) {
			// This must stay after the alignment assignment above, or the stored alignment would
			// overwrite SWT.FILL.
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.FILL;
		}

		// Set up vertical expansion.
		if (grabExcessVertical) {
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
		}

		// Set horizontal span.
		gridData.horizontalSpan = horizontalSpan;

		// Set vertical span.
		gridData.verticalSpan = verticalSpan;

		// Set default width
		if (widthHint > 0) {
			// For example, DEFAULT_HINT's width of 50 becomes the pixel value of
			// convertHorizontalDlus(50).
			gridData.widthHint = converter.convertHorizontalDlus(widthHint);
		}
		if (heightHint > 0) {
			gridData.heightHint = converter.convertVerticalDlus(heightHint);
		}
		if (horizontalIndent > 0) {
			gridData.horizontalIndent = converter
					.convertHorizontalDlus(horizontalIndent);
		}

		// Return result.
		return gridData;
	}
}
