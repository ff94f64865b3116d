package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog that shows its panels one at a time: a header with the panel's key, its title or
 * a message, then the panel, then Back, Next, Finish and Cancel. Back goes to the panel's parent,
 * Next to its next panel; Finish is offered on panels that allow it (finish panels). Every
 * switch and Finish call the old panel's onHide().
 */
public class WizardDialog extends ModalDialog implements Refreshable {
	private final List panels = new ArrayList();
	private PanelBase current;
	private StatusPanel header;
	private Image image;
	private final Label separator;
	private boolean pageComplete = true;

	private final ActionButton backAction = new ActionButton("< &Back") {
		public void onSelected(SelectionEvent e) {
			PanelBase parent = current.getParentPanel();
			if (parent != null)
				showPage(parent);
		}
	};

	private final ActionButton nextAction = new ActionButton("&Next >") {
		public void onSelected(SelectionEvent e) {
			PanelBase next = current.getNextPanel();
			if (next != null)
				showPage(next);
		}
	};

	private final ActionButton finishAction = new ActionButton("&Finish") {
		public void onSelected(SelectionEvent e) {
			current.onHide();
			close(DialogResult.OK);
		}
	};

	public WizardDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		shell.setLayout(layout);

		separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		GridBuilder builder = new GridBuilder(buttons, 4, 4, 7, 7);
		builder.addButton(backAction);
		shell.setDefaultButton(builder.addButton(nextAction));
		builder.addButton(finishAction);
		builder.addButton(new CancelAction(this));
	}

	/**
	 * The header is made on first use, so that an image set beforehand becomes its banner.
	 */
	private StatusPanel getHeader() {
		if (header == null) {
			header = new StatusPanel(shell, "", "", image);
			header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			header.moveAbove(null);
		}
		return header;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void addPanel(PanelBase panel) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalIndent = 10;
		data.verticalIndent = 10;
		data.exclude = true;
		panel.setLayoutData(data);
		panel.setVisible(false);
		panel.moveAbove(separator);
		panels.add(panel);
	}

	public void showPage(PanelBase page) {
		if (current != null) {
			current.onHide();
			current.setVisible(false);
			((GridData) current.getLayoutData()).exclude = true;
		}
		current = page;
		((GridData) page.getLayoutData()).exclude = false;
		page.setVisible(true);
		page.onShow();
		getHeader().setTitle(page.getKey());
		clearErrorMessage();
		backAction.setEnabled(page.getParentPanel() != null);
		setPageComplete(true);
		page.active = true;
		page.refresh();
		page.active = false;
		shell.layout(true, true);
		page.focusFirst();
	}

	/**
	 * Refreshes the panel shown.
	 */
	public void refresh() {
		if (current != null)
			current.refresh();
	}

	public void setBackEnabled(boolean enabled) {
		backAction.setEnabled(enabled);
	}

	public void setNextEnabled(boolean enabled) {
		nextAction.setEnabled(enabled);
	}

	/**
	 * A complete panel may go on: with Finish when it is a finish panel, else with Next.
	 */
	public void setPageComplete(boolean complete) {
		pageComplete = complete;
		boolean finish = current != null && current.isFinishAllowed();
		nextAction.setEnabled(complete && !finish);
		finishAction.setEnabled(complete && finish);
	}

	/**
	 * Called when a panel changes whether it allows Finish.
	 */
	public void setFinishAllowed(boolean finishAllowed) {
		setPageComplete(pageComplete);
	}

	public void setErrorMessage(String message) {
		getHeader().showError(message);
	}

	public void setWarningMessage(String message) {
		getHeader().showWarning(message);
	}

	public void clearErrorMessage() {
		getHeader().showMessage(current == null ? "" : current.getTitle());
	}

	/**
	 * Sizes the dialog to its largest panel before it is shown.
	 */
	public DialogResult open() {
		int width = 0;
		int height = 0;
		for (Iterator it = panels.iterator(); it.hasNext();) {
			Point size = ((PanelBase) it.next()).computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			width = Math.max(width, size.x);
			height = Math.max(height, size.y);
		}
		for (Iterator it = panels.iterator(); it.hasNext();) {
			GridData data = (GridData) ((PanelBase) it.next()).getLayoutData();
			data.widthHint = width;
			data.heightHint = height;
		}
		shell.pack();
		if (shell.getParent() != null)
			centerOnParent();
		return super.open();
	}
}
