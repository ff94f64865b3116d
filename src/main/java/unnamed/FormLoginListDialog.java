/*
 * Modal dialog that lists the form login names of a DocumentSet in sorted order and lets the user
 * add, edit or delete them. The New and Delete handlers change the store first, then call
 * saveStore, which writes the set only when it has a file, and then update the SWT list to match.
 * Logins are always looked up in the store by the text of the selected list entry. refresh enables
 * Edit and Delete only while exactly one entry is selected. OK records the selected login before
 * closing, and getSelectedLogin returns it afterwards.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog displays a list of all of the form logins defined in the current
 * Document set, and allows them to be created, edited, and deleted.
 **/
public class FormLoginListDialog extends ModalDialog implements Refreshable
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private final List loginList;

  /**
   * Logins are found in this set by the name shown in the list, so list entries and source names
   * must match exactly.
   */
  private final DocumentSet store;

  /**
   * Set only by the OK button, and only when an entry is selected; it stays null if nothing is
   * selected or the dialog closes another way.
   */
  private FormLogin selectedLogin;

  // ------------------------------------------------------------------------
  // Buttons
  // ------------------------------------------------------------------------

  private final ActionButton deleteButton = new ActionButton("Delete...")
    {
    public void onSelected(SelectionEvent e)
      {
      // Asks for confirmation; nothing changes unless the answer is Yes.
      MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
      msg.setText("Delete Form Login");
      // Takes the first selected name; refresh enables this button only when exactly one entry is
      // selected, so this index exists.
      String name = getLoginList().getSelection()[0];
      msg.setMessage(new StringBuffer("Delete form login \"").append(name).append("\"?").toString());
      if(msg.open() == SWT.YES)
        {
        // The login is removed from the store and saved before its list entry is removed, so a
        // save error is shown while the list still changes.
        FormLogin source = getStore().findSource(name);
        getStore().removeSource(source);
        saveStore();
        // Removing the selected entry leaves nothing selected, so the refresh that follows
        // disables Edit and Delete.
        getLoginList().remove(getLoginList().getSelectionIndex());
        refresh();
        }
      }
    };

  private final ActionButton editButton = new ActionButton("Edit...")
    {
    public void onSelected(SelectionEvent e)
      {
      // The dialog is given the existing login found by the selected name.
      FormLoginDialog dlg = new FormLoginDialog(getShell(),
        getStore().findSource(getLoginList().getSelection()[0]));
      dlg.open();
      if(dlg.getResult() == DialogResult.OK)
        {
        FormLogin source = dlg.getLogin();
        // The entry is replaced in place: it is removed at its index, re-added at that same index
        // with the name of the login the dialog returns, and selected again so Edit and Delete
        // stay enabled.
        int selected = getLoginList().getSelectionIndex();
        getLoginList().remove(selected);
        // The store is written before the list entry is re-added.
        saveStore();
        getLoginList().add(source.getName(), selected);
        getLoginList().select(selected);
        }
      }
    };

  private final ActionButton newButton = new ActionButton("New...")
    {
    public void onSelected(SelectionEvent e)
      {
      // The wizard is given the store; only an OK result goes on to add a login.
      FormLoginWizard w = new FormLoginWizard(getShell(), getStore());
      w.open();
      if(w.getResult() == DialogResult.OK)
        {
        // Allow the form login to be edited in a FormLoginDialog
        FormLogin source = null;
        // When the wizard asks for editing, its own login is not used; a FormLoginDialog builds
        // the login instead, and cancelling that dialog leaves the store and the list untouched.
        if(w.isEditRequested())
          {
          FormLoginDialog dlg = new FormLoginDialog(getShell(), getStore());
          dlg.open();
          if (dlg.getResult() == DialogResult.OK)
            source = dlg.getLogin();
          else
            // User cancelled the form dialog
            return;
          }
        else
          {
          // Without an edit request, the wizard's login is added as it is.
          source = w.getLogin();
          }
        // Add the new login to the document set immediately
        getStore().addSource(source);
        // Saved straight after adding, so a store with a file is written before the list changes.
        saveStore();
        // Add and select the new login's name
        getLoginList().add(source.getName());
        // New names are appended rather than inserted in sorted order, so the last index is the
        // login just added.
        getLoginList().select(getLoginList().getItemCount() - 1);
        // Enable 'edit', 'delete', etc...
        refresh();
        }
      }
    };

  private final ActionButton okButton = new ActionButton("OK")
    {
    public void onSelected(SelectionEvent e)
      {
      // Could be -1 if nothing is selected
      if(getLoginList().getSelectionIndex() > -1)
        setSelectedLogin(
          getStore().findSource(
            getLoginList().getItem(getLoginList().getSelectionIndex())));
      // Closes with an OK result even when nothing is selected; in that case getSelectedLogin
      // returns null.
      close(DialogResult.OK);
      }
    };

  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------

  public FormLoginListDialog(Shell parent, DocumentSet store)
    {
    super(parent, SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
    this.store = store;

    // Basic layout
    GridBuilder row = new GridBuilder(shell, 2, 4, 3, 7);

    // List of form logins
    loginList = new List(shell, SWT.BORDER | SWT.V_SCROLL);
    row.add(loginList, new GridSpec(SWT.BEGINNING, 100, true, 1, 0, SWT.BEGINNING, 120, true, 4));

    // Buttons: OK, New..., Edit..., Delete...
    Button ok = row.addButton(okButton);
    row.addButton(newButton);
    row.addButton(editButton);
    row.addButton(deleteButton);

    // Fill the list
    String[] sources = store.getSourceNames();
    // The names are sorted only once, here; names added later by New go to the end of the list.
    Arrays.sort(sources);
    loginList.setItems(sources);
    loginList.addSelectionListener(new EventForwarder(this));
    loginList.addSelectionListener(new DefaultSelectionActivator(editButton));

    // Final configuration
    shell.pack();
    shell.setDefaultButton(ok);
    shell.setText("Form Logins");
    // Run once here so that Edit and Delete start disabled, because no entry is selected yet.
    refresh();
    }

  // ------------------------------------------------------------------------
  // Dynamic behavior
  // ------------------------------------------------------------------------

  public void refresh()
    {
    // The list has no multi-select style, so the count is 0 or 1, and 0 disables both buttons.
    boolean complete = loginList.getSelectionCount() == 1;
    editButton.setEnabled(complete);
    deleteButton.setEnabled(complete);
    }

  // ------------------------------------------------------------------------
  // Accessors
  // ------------------------------------------------------------------------

  private DocumentSet getStore()
    {
    return store;
    }

  private List getLoginList()
    {
    return loginList;
    }

  public FormLogin getSelectedLogin()
    {
    return selectedLogin;
    }

  private void setSelectedLogin(FormLogin value)
    {
    selectedLogin = value;
    }

  private void saveStore()
    {
    // If the document set is associated with a file, save changes now
    try
      {
      // A store without a file changes only in memory; a save failure is shown to the user, and
      // the caller still updates the list.
      if(store.getFile() != null) store.save();
      }
    catch(IOException ex)
      {
      WidgetUtils.showException(ex);
      }
    }
  }
