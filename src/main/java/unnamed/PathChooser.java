/*
 * Combines a path text field and a " ... " button in a two-column grid, with the field stretching
 * to fill the row. Pressing the button opens a PathDialog that starts from the field's current
 * text. Only when the dialog closes with OK is the chosen path written back into the field.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PathChooser extends Composite {

	private final Text text;
	
	public PathChooser(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = WidgetUtils.createGridLayout(2);
		DialogUnitConverter converter = new DialogUnitConverter(this);
		// The gap between field and button is given in dialog units, so it scales with the font.
		layout.horizontalSpacing = converter.convertHorizontalDlus(4);
		
		setLayout(layout);
		
		text = WidgetUtils.createTextField(this);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button button = WidgetUtils.createPushButton(this, " ... ");
		button.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					browse();
				}
			}
		);
	}
	
	private void browse() {
		String path = WidgetUtils.getTextOrNull(text);
		PathDialog dialog = new PathDialog(getShell(), path);
		dialog.open();
		
		if (dialog.getResult() == DialogResult.OK) {
			text.setText(dialog.getPath());
		}
	}
	
	public String getText() {
		return WidgetUtils.getTextOrNull(text);
	}

	public void setText(String text) {
		WidgetUtils.setTextOrEmpty(this.text, text);
	}
}
