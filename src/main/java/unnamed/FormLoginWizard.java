/*
 * Runs a five-panel dialog that builds a FormLogin. The start panel takes a login-page URL, and
 * the download panel fetches it on a background thread, then on the UI thread moves to the login
 * panel or returns to the start panel on failure. loadForm supplies the submitted URL, method and
 * fields and jumps to the logout panel, which leads to the finish panel. Hiding the finish panel
 * combines these values with the typed name and logout pattern into the FormLogin returned by
 * getLogin. Closing the shell cancels a running download.
 */
package unnamed;

import com.tallelin.sunrise.apps.Desktop;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FormLoginWizard extends WizardDialog {

  /**
   * Set only by loadForm and null until then, which keeps the login panel incomplete.
   */
  private String url;
  private String method;
  /**
   * Holds its own copy of the array passed to loadForm; the FormParam objects themselves are
   * shared.
   */
  private FormLogin.FormParam[] params;
  /**
   * Built when the finish panel hides; null before that.
   */
  private FormLogin formLogin;
  /**
   * Copied from the manual radio button when the start panel hides, and returned by isEditRequested.
   */
  private boolean editRequested;  
  private PanelBase startPanel;
  private PanelBase downloadPanel;
  private PanelBase loginPanel;
  private PanelBase finishPanel;
  private PanelBase logoutPanel;
  /**
   * Checked on the finish panel so that a new login's name does not clash with an existing source.
   */
  private final DocumentSet store;
  
  private ProgressBar progressBar;
  private Text urlText;
  private FormLoginPage loginPage;
  private Text nameText;
  private Button manualButton;
  private Button wizardButton;
  private Text logoutText;
  
  /**
   * Download thread from the latest onShow; it stays null until the download panel first shows,
   * which the dispose listener tests.
   */
  private Thread thread;
  
  public void loadForm(String url, String method, FormLogin.FormParam[] fields) {
    this.url = url;
    this.method = method;
    
    // Cloning an array copies only its slots; a null fields argument throws NullPointerException
    // here.
    params = fields.clone();
    // Moves past the login panel, which cannot advance on its own until url is set.
    showPage(logoutPanel);
  }

  public FormLoginWizard(Shell parent, DocumentSet store) {
    super(parent);
    this.store = store;
    InputStream resourceAsStream = FormLoginWizard.class.getResourceAsStream("schema_wiz.gif");
    setImage(new Image(Display.getCurrent(), resourceAsStream));
    // The stream is only needed while the Image is built, so it is closed right after.
    StreamUtils.closeQuietly(resourceAsStream);
    
    shell.setText("Form Login Wizard");

    startPanel = new PanelBase(this) {

      // Declared before the initializer block, so it already exists when that block fills it.
      private Composite urlArea = new Composite(this, SWT.NONE);
      
      {
        wizardButton = WidgetUtils.createRadioButton(this, "Create a new Form Login using the wizard");
        wizardButton.setSelection(true);
        manualButton = WidgetUtils.createRadioButton(this, "Create a new Form Login manually");
        urlText = WidgetUtils.createTextField(urlArea);
        FormLoginWizard.this.initialFocus = urlText;
        
        GridBuilder grid = new GridBuilder(urlArea, 1, 3, 3, 0);
        grid.addLabel("Specify the URL of the login page:");
        grid.add(urlText, GridSpec.horizontalFill(175, 0));
        grid.addLabel("The wizard will download and process this page.");
        
        grid = new GridBuilder(this, 1, 7, 7, 0);
        grid.add(wizardButton);
        grid.add(urlArea, GridSpec.indentedFill(14, 0, 0));
        grid.add(manualButton);
        
        EventForwarder watcher = new EventForwarder(this);
        wizardButton.addSelectionListener(watcher);
        manualButton.addSelectionListener(watcher);
        urlText.addModifyListener(watcher);
        
        WidgetUtils.installTextListeners(this);
        
        urlText.setText("http://");
      }
      
      public void refresh() {
        FormLoginWizard.this.setBackEnabled(false);
        
        boolean selected = wizardButton.getSelection();
        WidgetUtils.setEnabledRecursive(urlArea, selected);

        // Manual mode can finish from here; the wizard route must go through the later panels.
        setFinishAllowed(!selected);
        boolean validUrl = SourceSpec.HTTP_URL_PATTERN.matcher(urlText.getText()).matches();

        // Same as !selected || validUrl: manual mode is always complete, and wizard mode needs a
        // URL matching HTTP_URL_PATTERN.
        FormLoginWizard.this.setPageComplete(selected && validUrl || !selected);
        
        if (!active && selected && !validUrl) {
          FormLoginWizard.this.setErrorMessage("URL not specified");
        } else {
          FormLoginWizard.this.clearErrorMessage();
        }
      }
      
      public void onHide() {
        // Captured on hide so isEditRequested reflects the choice made when the user left this panel.
        editRequested = manualButton.getSelection();
      }
      
      public PanelBase getParentPanel() {
        return null;
      }
      
      public PanelBase getNextPanel() {
        return downloadPanel;
      }
      
      public String getTitle() {
        return "Create a new Form Login";
      }
      
      public String getKey() {
        return "Form Login Wizard";
      }
      
    };
    addPanel(startPanel);
    
    downloadPanel = new PanelBase(this) {
     
      {
        progressBar = new ProgressBar(this, SWT.HORIZONTAL);
        GridBuilder grid = new GridBuilder(this, 1, 0, 7, 0);
        grid.addLabel("Retrieving login page...");
        grid.add(progressBar, GridSpec.indentedFill(14, 0, 0));
      }
      
      public PanelBase getParentPanel() {
        return null;
      }
      
      // With no next panel and the page never complete, the user cannot advance; only the download
      // callback changes the page.
      public PanelBase getNextPanel() {
        return null;
      }
      
      public void refresh() {
        FormLoginWizard.this.setBackEnabled(false);
        FormLoginWizard.this.setPageComplete(false);
      }
      
      public void onShow() {
        // A new fetcher is made each time the panel shows, replacing the one getFetcher returns.
        loginPage = new FormLoginPage(WidgetUtils.getTextOrNull(urlText));
        ProgressBarListener listener = new ProgressBarListener(progressBar);
        loginPage.addProgressListener(listener);
        
        thread = new Thread(new Runnable() {

          public void run() {
            loginPage.run();
            
            // A cancelled fetch, as the dispose listener requests, returns without touching the
            // UI.
            if (loginPage.getStatus() == DocumentState.CANCELLED) {
              return;
            }
            
            Runnable r = new Runnable() {
              public void run() {
                
                DocumentState status = loginPage.getRoot().getResult();
                if (status == DocumentState.LOADED) { 
                  FormLoginWizard.this.showPage(loginPanel);
                } else {
                
                  String error = "Could not retrieve form:\n";
                  String httpError = loginPage.getRoot().getResultDetail();
                  // Prefers the result detail text and falls back to the status name when there is
                  // none.
                  if (httpError != null) {
                    error += httpError;
                  } else {
                    error += status.toString();
                  }
                
                  MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                  box.setText("Form Login");
                  box.setMessage(error);
                  box.open();
                  // After the warning closes, the user is back at URL entry to try again.
                  FormLoginWizard.this.showPage(startPanel);
                }
              }
            };
            
            // SWT widgets may only be touched on the UI thread; syncExec runs r there and blocks
            // this thread until it finishes.
            Display.getDefault().syncExec(r);
          }
          
        });
        thread.start();
      }
      
      public String getTitle() {
        return "Retrieving login page";
      }
      
      public String getKey() {
        return "Downloading Login Page";
      }
      
    };
    addPanel(downloadPanel);
    
    loginPanel = new PerformLoginPage(this);
    addPanel(loginPanel);
    
    finishPanel = new PanelBase(this) {

      {
        nameText = WidgetUtils.createTextField(this);
        
        GridBuilder grid = new GridBuilder(this, 1, 7, 7, 0);
        grid.addLabel("To complete the Wizard, enter a name for the form login:");
        grid.add(nameText, GridSpec.indented(14, 100));
        grid.addLabel("Click Finish to create the Form Login.");
        
        nameText.addModifyListener(new EventForwarder(this));
        
      }
      
      public void refresh() {
        String name = WidgetUtils.getTextOrNull(nameText);
        boolean duplicate = FormLoginWizard.this.store.findSource(name) != null;
        
        // The missing-name message is suppressed while the inherited active flag is set;
        // duplicates are reported regardless.
        if (!active && name == null) {
          FormLoginWizard.this.setErrorMessage("Name not specified");
        } else if (duplicate) {
          FormLoginWizard.this.setErrorMessage("Duplicate name \"" + name + "\". Every Form Login must have a unique name.");
        } else {
          FormLoginWizard.this.clearErrorMessage();
        }
        
        // Finish needs a non-null name that store does not already hold; an existing name keeps
        // the page incomplete while the duplicate message shows.
        FormLoginWizard.this.setPageComplete(name != null && !duplicate);
      }
      
      public PanelBase getParentPanel() {
        return loginPanel;
      }
      
      public PanelBase getNextPanel() {
        return null;
      }
      
      public String getTitle() {
        return "";
      }
      
      public void onHide() {
        // Combines the name with url, method and params from loadForm and the optional logout
        // pattern, so getLogin stays null until this panel has hidden once.
        formLogin = new FormLogin(nameText.getText(), url, method, WidgetUtils.getTextOrNull(logoutText));
        formLogin.setParams(params);
      }
      
      public boolean isFinishAllowed() {
        return true;
      }
      
      public String getKey() {
        return "Finish";
      }
      
    };
    addPanel(finishPanel);
    
    logoutPanel = new PanelBase(this) {

      {
        logoutText = WidgetUtils.createTextField(this);

        GridBuilder grid = new GridBuilder(this, 1, 7, 7, 0);
        grid.addLabel("It is customary for a site to have a \"logout\" link. Following\n" +
        		"this link invalidates the login, however.");
        grid.addLabel("You can specify a wildcard pattern here to prevent the spider\n" +
        		"from following the logout link.");
        grid.add(logoutText, GridSpec.FILL_VERTICAL);
        grid.addLabel("(* = any sequence of characters, ? = any single character)");
      }
      
      public PanelBase getParentPanel() {
        return loginPanel;
      }
      
      public PanelBase getNextPanel() {
        return finishPanel;
      }
      
      public String getTitle() {
        return "";
      }
      
      public String getKey() {
        return "Logout Link";
      }
      
      public void refresh() {
        FormLoginWizard.this.setBackEnabled(true);
        // The logout pattern is optional, so this step is always complete and allows going back.
        FormLoginWizard.this.setPageComplete(true);
      }
      
    };
    addPanel(logoutPanel);
    
    // All panels are registered first, and the wizard opens on the start panel.
    showPage(startPanel);
    
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        // No download has started, so there is nothing to stop.
        if (thread == null) return;
        if (thread.isAlive()) {
          // Cancel comes first so the fetcher ends with CANCELLED and the thread skips its UI
          // callback; the interrupt can then break a blocking wait.
          loginPage.cancel();
          thread.interrupt();
        }
      }
    });

    Desktop.getInstance().getLoginHandler().setWizard(this);
  }
  
  public FormLogin getLogin() {
    return formLogin;
  }
  
  public boolean isEditRequested() {
    return editRequested;
  }
  
  /**
   * PerformLoginPage reads this to decide whether the login step is complete.
   */
  String getUrl() {
    return url;
  }
  
  /**
   * Lets PerformLoginPage name the logout panel as its next panel.
   */
  PanelBase getLogoutPanel() {
    return logoutPanel;
  }

  /**
   * Returns the fetcher of the most recent download, or null before the download panel has shown.
   */
  static FormLoginPage getFetcher(FormLoginWizard wizard) {
    return wizard.loginPage;
  }

}
