/*
 * Modal dialog that creates or edits a form parameter made of a name, a value and a flag for
 * hiding the value. Given null, it builds a new FormParam on OK. Given an existing parameter, it
 * writes the fields back into that same object on OK, so a cancel leaves it untouched. Edits to
 * the name or value go to an EventForwarder built on this dialog. refresh keeps OK disabled while
 * getTextOrNull gives null for the name.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import unnamed.FormLogin.FormParam;

public class ParameterDialog extends ModalDialog implements Refreshable {

	private final Text nameField;

	private final Text valueField;

	private final ActionButton okButton = new ActionButton("OK") {

		public void onSelected(SelectionEvent event) {
			// No parameter was passed in, so one is created here. getParameter then returns it,
			// and it stays null if the dialog is cancelled.
			if (parameter == null) {
				parameter = new FormParam(nameField.getText(), valueField
						.getText(), passwordCheck.getSelection());
			} else {
				parameter.setName(nameField.getText());
				parameter.setValue(valueField.getText());
				parameter.setHidden(passwordCheck.getSelection());
			}
			close(DialogResult.OK);
		}
	};

	private final Button passwordCheck;

	private FormParam parameter;

	public ParameterDialog(Shell parentShell, FormParam parameter) {
		super(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.parameter = parameter;

		Composite fields = new Composite(shell, SWT.NONE);
		nameField = WidgetUtils.createTextField(fields);
		initialFocus = nameField;
		valueField = WidgetUtils.createTextField(fields);
		if (parameter != null) {
			// The value is masked before its text is filled in further down, so a hidden value is
			// never drawn in clear.
			if (parameter.isHidden()) {
				valueField.setEchoChar('*');
			}
		}
		passwordCheck = WidgetUtils.createCheckButton(fields,
				"Value contains a password");
		GridBuilder rowBuilder = new GridBuilder(fields, 2, 7, 3, 0);
		rowBuilder.addLabel("Name");
		rowBuilder.add(nameField, GridSpec.hinted(120, 0));
		rowBuilder.addLabel("Value");
		rowBuilder.add(valueField, GridSpec.hinted(120, 0));
		rowBuilder.addLabel("Password");
		rowBuilder.add(passwordCheck);

		Composite buttons = new Composite(shell, SWT.NONE);
		rowBuilder = new GridBuilder(buttons, 2, 4);
		// Making OK the shell's default button lets Enter trigger it.
		shell.setDefaultButton(rowBuilder.addButton(okButton));
		rowBuilder.addButton(new CancelAction(this));

		rowBuilder = new GridBuilder(shell, 1, 0, 7, 7);
		rowBuilder.add(fields);
		rowBuilder.add(buttons, GridSpec.aligned(SWT.END, SWT.CENTER));

		EventForwarder listener = new EventForwarder(this);
		nameField.addModifyListener(listener);
		valueField.addModifyListener(listener);
		passwordCheck.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Unchecking clears the value before removing the mask ('\0' turns masking off),
				// so a hidden value is not revealed.
				if (passwordCheck.getSelection()) {
					valueField.setEchoChar('*');
				} else {
					valueField.setText("");
					valueField.setEchoChar('\0');
				}
			}
		});
		WidgetUtils.installTextListeners(shell);

		if (parameter == null) {
			shell.setText("Add Parameter");
		} else {
			shell.setText("Edit Parameter");
			WidgetUtils.setTextOrEmpty(nameField, parameter.getName());
			WidgetUtils.setTextOrEmpty(valueField, parameter.getValue());
			passwordCheck.setSelection(parameter.isHidden());
		}

		// refresh runs after the fields are filled, so OK starts enabled only when an edited
		// parameter already has a name.
		shell.pack();
		refresh();
	}

	public FormParam getParameter() {
		return parameter;
	}

	public void refresh() {
		okButton.setEnabled(WidgetUtils.getTextOrNull(nameField) != null);
	}
}
