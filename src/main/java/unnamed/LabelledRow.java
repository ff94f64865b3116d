package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A UI component consisting of a label followed by a horizontal separator line.
 * 
 */
public class LabelledRow extends Composite {

    /**
     * The label UI component.
     */
    private Label title;

    /**
     * The separator line.
     */
    private Label separator;

    /**
     * Constructor.
     * 
     * @param parent the parent composite.
     * @param text the text to display.
     */
    public LabelledRow(Composite parent, String text) {
        super(parent, SWT.NONE);

        // Dialog units make the gap scale with the font rather than a fixed pixel count.
        DialogUnitConverter conv = new DialogUnitConverter(this);
        this.setLayout(new FormLayout());

        this.title = new Label(this, SWT.LEFT | SWT.CENTER);
        this.title.setText(text);
        FormData labelData = new FormData();
        labelData.left = new FormAttachment(0, 0);
        // The label is pinned to the left and bottom edges; its top is left free so it keeps its
        // natural height.
        labelData.bottom = new FormAttachment(100, 0);
        this.title.setLayoutData(labelData);

        this.separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);

        // line to the right of the label, vertically centered on it
        FormData fieldData = new FormData();
        // The line starts 5 horizontal dialog units right of the label and stretches to the right
        // edge.
        fieldData.left = new FormAttachment(this.title, conv
                .convertHorizontalDlus(5));
        // The line is centered vertically on the label.
        fieldData.top = new FormAttachment(this.title, 0,	SWT.CENTER);
        fieldData.right = new FormAttachment(100, 0);
        this.separator.setLayoutData(fieldData);
    }

    /**
     * Enables or disables this row together with its label and line.
     * 
     * @param value <code>true</code> to enable the row, <code>false</code>
     * to disable it.
     */
    @Override
    public void setEnabled(boolean value) {
        // The children are disabled explicitly as well, so they also show the disabled state.
        super.setEnabled(value);
        this.title.setEnabled(value);
        this.separator.setEnabled(value);
    }
}
