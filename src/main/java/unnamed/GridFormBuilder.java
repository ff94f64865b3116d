package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 *  A helper class to support the creation of controls in a Form.
 */
public class GridFormBuilder {

    private final Composite parent;
    private Control lastControl;
    private final DialogUnitConverter units;
    /**
     * Indent is in dialog units and is applied as horizontalIndent on full-width controls and
     * labels.
     */
    private int indent = 9;

    /**
     * Replaces the parent's layout with a two-column grid, label then control. Spacing is 7 by 3
     * DLUs, and the margin is given in DLUs.
     */
    public GridFormBuilder(Composite parent, int margin) {
        this.parent = parent;
        units = new DialogUnitConverter(parent);

        // Set the layout of the parent control.
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = units.convertHorizontalDlus(7);
        layout.verticalSpacing = units.convertVerticalDlus(3);
        layout.marginHeight = units.convertVerticalDlus(margin);
        layout.marginWidth = units.convertHorizontalDlus(margin);
        parent.setLayout(layout);
    }

    public void addControl(Control control) {
        addControlWithLayout(control, GridSpec.DEFAULT);
    }

    public void setIndent(int indent) {
        this.indent = indent < 0 ? 0 : indent;
    }

    /**
     * GridLayout places children in child order, so each control is moved directly after the
     * previous one. The first goes to the top.
     */
    public void addControlWithLayout(Control control, GridSpec gridSpecs) {
        // Reposition and modify the grid information of the new control.
        if (lastControl == null) {
            control.moveAbove(null);
        } else {
            control.moveBelow(lastControl);
        }

        GridData data = gridSpecs.toGridData(units);
        // Forces the control across both columns, overriding any span from gridSpecs.
        data.horizontalSpan = 2;
        data.horizontalIndent = units.convertHorizontalDlus(indent);
        control.setLayoutData(data);
        lastControl = control;
    }

    public void addText(String text) {
        addControl(WidgetUtils.createLabel(parent, text));
    }

    public void addLabeledControl(String label, Control control) {
        addLabeledControlWithLayout(label, control, GridSpec.DEFAULT);
    }

    /**
     * The label fills column one and the control column two. The label copies the control's
     * vertical alignment so the two line up.
     */
    public void addLabeledControlWithLayout(String label, Control control, GridSpec gridSpecs) {
        // Create the label for the text field.
        Label labelControl = new Label(parent, SWT.LEFT);
        // A null label still leaves an empty Label so the two columns stay paired.
        if (label != null) {
            labelControl.setText(label);
        }
        GridData data = gridSpecs.toGridData(units);

        // Set the layout information for the label.
        GridData labelGrid = new GridData();
        labelGrid.horizontalAlignment = GridData.FILL;
        labelGrid.verticalAlignment = data.verticalAlignment;
        labelGrid.horizontalIndent = units.convertHorizontalDlus(indent);
        labelControl.setLayoutData(labelGrid);

        if (lastControl != null) {
            labelControl.moveBelow(lastControl);
        }

        // Move the associated control below the label.
        control.moveBelow(labelControl);

        // Set the layout information for the associated control.
        control.setLayoutData(data);
        lastControl = control;
    }

    public void addControlBefore(Control label, Control control) {
        addControlBeforeWithLayout(label, control, GridSpec.DEFAULT);
    }

    /**
     * The label must already be a child of parent. The control is reparented to parent before its
     * layout data is set.
     */
    public void addControlBeforeWithLayout(Control label, Control control, GridSpec gridSpecs) {
        // Modify the layout of the label widget.
        GridData labelGrid = new GridData();
        labelGrid.verticalAlignment = SWT.CENTER;
        labelGrid.horizontalIndent = units.convertHorizontalDlus(indent);
        label.setLayoutData(labelGrid);

        if (lastControl != null) {
            label.moveBelow(lastControl);
        }

        // Reposition and modify the grid information of the control.
        control.setParent(parent);
        control.moveBelow(label);
        control.setLayoutData(gridSpecs.toGridData(units));
        lastControl = control;
    }

    public LabelledRow addFlushHeading(String text) {
        return addHeading(text, 0);
    }

    public LabelledRow addIndentedHeading(String text) {
        return addHeading(text, 2);
    }

    /**
     * heightHint is the preferred height plus the indent, and END alignment puts the extra space
     * above the text. For example, an indent of 2 DLUs gives a gap above the heading.
     */
    public LabelledRow addHeading(String text, int verticalIndentInDlu) {
        LabelledRow heading = new LabelledRow(parent, text);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;

        // Move the heading below the previous control.

        if (lastControl == null) {
            heading.moveAbove(null);
        } else {
            heading.moveBelow(lastControl);
        }
        // The heading is given its preferred height plus the vertical indent.
        final int height = heading.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + units.convertVerticalDlus(verticalIndentInDlu);
        data.verticalAlignment = GridData.END;
        data.heightHint = height;
        heading.setLayoutData(data);
        lastControl = heading;

        return heading;
    }
}
