/*
 * Builds a modal preferences dialog with General, Network, Proxy and Advanced tabs, fills its
 * controls from the user, conversion, network and proxy settings singletons, and writes them back
 * when OK is pressed. The constructor creates all four tabs before loadSettings, which reads from
 * and writes into their controls; createAdvancedTab also attaches a listener to logPathText, so
 * the General tab has to be built first. Edits to the use-proxy check, the proxy host, user and
 * password fields and the log path are routed to changeListener, an EventForwarder built around
 * this Refreshable dialog. refresh validates those fields, shows an error in the header panel and
 * enables OK only when everything passes. The Advanced tab also opens the disk cache to report its
 * size and lets the user compact it.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.Deflater;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Preferences dialog.
 */
public class PreferencesDialog extends ModalDialog
    implements Refreshable {
    /**
     * Panel at the top of the dialog; refresh uses it to show a validation error or to return to
     * the message page.
     */
    private final StatusPanel header;
    /**
     * Taken from the application context when the dialog is built; updateCacheInfo opens it, and a
     * dispose listener on the shell closes it.
     */
    private final DiskCache cache = AppContext.getInstance().getDiskCache();

    /**
     * Compact button.
     */
    private ActionButton compactButton = new ActionButton(" Compact... ") {
        // Asks for confirmation first; any answer other than YES, including closing the box,
        // leaves the cache untouched.
        public void onSelected(SelectionEvent e) {
            MessageBox dialog = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            dialog.setText("Compact Cache");
            dialog.setMessage("Are you sure you want to compact the cache?");
            int result = dialog.open();
            if (result != SWT.YES) {
                return;
            }
            // Compaction runs, then updateCacheInfo reads the sizes again, so the label and the
            // compact button reflect the compacted cache; a failure is shown with
            // WidgetUtils.showException and the dialog stays open.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        cache.compact();
                        updateCacheInfo();
                    } catch (Exception e) {
                        WidgetUtils.showException(e);
                    }
                }
            };
            // BusyIndicator.showWhile runs the runnable on this UI thread and shows a busy cursor
            // until it returns.
            BusyIndicator.showWhile(Display.getCurrent(), r);
        }
    };

    /**
     * Compression level.
     */
    private Combo compressionCombo;

    /**
     * Connect timeout spinner.
     */
    private Spinner connectTimeoutSpinner;

    /**
     * Change listener.
     */
    private EventForwarder changeListener = new EventForwarder(this);

    /**
     * Log path text.
     */
    private Text logPathText;

    /**
     * Cookies.txt reference.
     */
    private Text cookiesText;

    /**
     * User settings.
     */
    private UserSettings settings = UserSettings.getInstance();

    /**
     * Loading flag.
     */
    private boolean loading;

    /**
     * Cache size label.
     */
    private Label cacheSizeLabel;

    /**
     * Conversion settings.
     */
    private GeneralPreferences conversionSettings = GeneralPreferences.getInstance();

    /**
     * Network settings.
     */
    private HttpSettings networkSettings = HttpSettings.getInstance();

    /**
     * Max download attempts.
     */
    private Spinner maxAttemptsSpinner;

    /**
     * Cache days.
     */
    private Spinner cacheDaysSpinner;

    /**
     * Log size.
     */
    private Spinner logSizeSpinner;

    /**
     * Max. redirects.
     */
    private Spinner maxRedirectsSpinner;

    /**
     * Tray check button.
     */
    private Button trayCheck;

    /**
     * Network timeout spinner.
     */
    private Spinner networkTimeoutSpinner;

    /**
     * OK button.
     */
    private final ActionButton okButton = new ActionButton("OK") {
        // Settings are saved before the dialog closes with the OK result; refresh keeps this
        // button disabled while any checked field is invalid.
        public void onSelected(SelectionEvent e) {
            saveSettings();
            close(DialogResult.OK);
        }
    };

    /**
     * Proxy host text.
     */
    private Text proxyHostText;

    /**
     * Proxy settings panel.
     */
    private Composite proxyFields;

    /**
     * Proxy password text.
     */
    private Text proxyPasswordText;

    /**
     * Proxy port spinner.
     */
    private Spinner proxyPortSpinner;

    /**
     * Proxy settings.
     */
    private ProxySettings proxySettings = ProxySettings.getInstance();

    /**
     * Proxy username text.
     */
    private Text proxyUsernameText;

    /**
     * Tab folder.
     */
    private TabFolder tabFolder;

    /**
     * Use proxy check button.
     */
    private Button useProxyCheck;

    /**
     * User agent textfield.
     */
    private PathChooser userAgentField;

    /**
     * Sort check control.
     */
    private Button sortCheck;

    /**
     * White tabs checkbox.
     */
    private Button whiteTabsCheck;

    /**
     * Verbose logging checkbox.
     */
    private Button verboseCheck;

    /**
     * Cache fields control.
     */
    private Composite cacheFields;

    /**
     * Update completion check button.
     */
    private Button updateMessageCheck;

    /**
     * Thumbnail spinner.
     */
    private Spinner thumbnailSpinner;

    /**
     * No proxy text field.
     */
    private Text noProxyText;

    /**
     * Ctor.
     */
    public PreferencesDialog(Shell parent) {
        // Application modal with a border, title bar and close box.
        super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
        // The image is looked up next to this class in its package on the classpath.
        InputStream is = PreferencesDialog.class.getResourceAsStream("config_wiz.gif");
        Image img = new Image(Display.getCurrent(), is);
        header = new StatusPanel(shell, "Preferences", "Change application settings", img);
        GridBuilder rb = new GridBuilder(shell, 1);
        rb.add(header, GridSpec.FILL_VERTICAL);
        rb.add(new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR), GridSpec.FILL_VERTICAL);
        Composite contentPanel = new Composite(shell, SWT.NONE);
        rb.add(contentPanel, GridSpec.FILL_VERTICAL);

        // Tab folder
        tabFolder = new TabFolder(contentPanel, SWT.TOP);
        initialFocus = tabFolder;

        // General tab
        createGeneralTab();

        // Network tab
        createNetworkTab();

        // Proxy tab
        createProxyTab();

        // Advanced tab
        createAdvancedTab();

        // Buttons
        Composite buttonPanel = new Composite(contentPanel, SWT.NONE);
        // Panel for the OK and Cancel buttons added below.
        GridBuilder rbButton = new GridBuilder(buttonPanel, 2, 4);

        // The local Button only shadows the okButton field; this.okButton is the ActionButton
        // whose enabled state refresh sets.
        Button okButton = rbButton.addButton(this.okButton);
        // Making OK the default button lets Enter in the dialog trigger it, as long as it is
        // enabled.
        shell.setDefaultButton(okButton);
        rbButton.addButton(new CancelAction(this));

        // Content panel
        rb = new GridBuilder(contentPanel, 1, 4, 4, 4);
        rb.add(tabFolder);
        rb.add(buttonPanel, GridSpec.aligned(SWT.END, SWT.CENTER));

        // Apply white tabs
        if (Platform.isWindowsXp() && settings.isUseWhiteTabBackground()) {
            WidgetUtils.setTabBackground(tabFolder, Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        }

        // Dialog settings
        shell.setText("Preferences");
        // The shell is sized before loadSettings fills the controls, which is why the cache label
        // is given placeholder lines when it is created.
        shell.pack();

        // Init data
        loadSettings();
    }

    /**
     * Refresh.
     */
    public void refresh() {
        // valid starts true and each failed check sets it false. The proxy checks run before the
        // log path check, so when both fail, the log path error is the last message shown.
        boolean valid = true;
        boolean useProxy = useProxyCheck.getSelection();
        // The proxy fields are enabled only while the check is selected; with it cleared, proxy
        // validation is skipped entirely, so invalid proxy text left behind does not block OK.
        WidgetUtils.setEnabledRecursive(proxyFields, useProxy);
        if (useProxy) {
            String host = WidgetUtils.getTextOrNull(proxyHostText);
            String user = WidgetUtils.getTextOrNull(proxyUsernameText);
            String pass = WidgetUtils.getTextOrNull(proxyPasswordText);

            // The host check comes first, so an empty host hides any credential error. While
            // loading is set, all three checks are skipped and the header is reset instead.
            if (!loading && host == null) {
                header.showError("Proxy host not specified");
                valid = false;
            } else if (!loading && user != null && pass == null) {
                header.showError("Proxy password not specified");
                valid = false;
            } else if (!loading && user == null && pass != null) {
                header.showError("Proxy username not specified");
                valid = false;
            } else {
                header.showMessagePage();
            }
        }

        // Check log path
        String logPath = logPathText.getText().trim();
        if (logPath.length() > 0) {
            File f = new File(logPath);
            // getParentFile returns null for a bare name such as "log.txt", so the directory check
            // is skipped and the name resolves against the working directory.
            File dir = f.getParentFile();
            // An existing directory is rejected; a file that does not exist yet is fine as long as
            // its parent directory exists.
            if (f.exists() && !f.isFile()) {
                header.showError("Log path does not point to a file.");
                valid = false;
            } else if (dir != null && !dir.exists()) {
                header.showError("Log path directory does not exist.");
                valid = false;
            } else if (valid) {
                // Clear message
                header.showMessagePage();
            }
        } else if (valid) {
            // Clear message
            header.showMessagePage();
        }

        // The field ActionButton, not the Button returned by addButton in the constructor.
        okButton.setEnabled(valid);
        // Clears the flag so that every later refresh validates the proxy fields.
        loading = false;
    }

    /**
     * Create advanced tab.
     */
    private void createAdvancedTab() {
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText("&Advanced");
        Composite contentPanel = new Composite(tabFolder, SWT.NONE);
        tab.setControl(contentPanel);

        // Cache: Days
        cacheFields = new Composite(contentPanel, SWT.NONE);
        // Allows 1 to 99 days.
        cacheDaysSpinner = new Spinner(cacheFields, SWT.BORDER);
        cacheDaysSpinner.setMinimum(1);
        cacheDaysSpinner.setMaximum(99);
        GridBuilder rb = new GridBuilder(cacheFields, 3, 0);
        rb.addLabel("Keep downloads in cache for ");
        rb.add(cacheDaysSpinner);
        rb.addLabel(" days");

        // Cache: Disk usage
        cacheSizeLabel = new Label(contentPanel, SWT.LEFT);
        // Three blank lines reserve the height of the three-line text updateCacheInfo writes,
        // because the shell is packed before that text is set.
        cacheSizeLabel.setText(" \n \n ");

        // Compression level
        compressionCombo = new Combo(contentPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The item index is what counts: saveSettings maps index 1 to BEST_COMPRESSION and any
        // other index to DEFAULT_COMPRESSION.
        compressionCombo.setItems(new String[] {
            "Default (faster document generation)",
            "Best (smaller documents)"
        });

        // Thumbnail %
        Composite thumbnailPanel = new Composite(contentPanel, SWT.NONE);
        // Threshold as a percentage, from 1 to 99.
        thumbnailSpinner = new Spinner(thumbnailPanel, SWT.BORDER);
        thumbnailSpinner.setMinimum(1);
        thumbnailSpinner.setMaximum(99);
        rb = new GridBuilder(thumbnailPanel, 3, 0);
        rb.addLabel("Thumbnail must be smaller than ");
        rb.add(thumbnailSpinner);
        rb.addLabel("%");

        // Form
        GridFormBuilder fb = new GridFormBuilder(contentPanel, 7);
        fb.addFlushHeading("Download Cache");
        fb.addControl(cacheFields);
        fb.addControlWithLayout(cacheSizeLabel, GridSpec.FILL_VERTICAL);
        // The SWT button for compactButton is created here; updateCacheInfo sets its enabled state
        // later.
        fb.addControl(compactButton.createButton(contentPanel));
        fb.addIndentedHeading("Document Compression Level");
        fb.addControl(compressionCombo);
        fb.addIndentedHeading("Full-size Image Treshold");
        fb.addControl(thumbnailPanel);

        // Notify
        logPathText.addModifyListener(changeListener);
        // Called from the last tab to be built, when the text fields of all four tabs already
        // exist.
        WidgetUtils.installTextListeners(shell);
    }

    /**
     * Create general tab.
     */
    private void createGeneralTab() {
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText("&General");
        Composite contentPanel = new Composite(tabFolder, SWT.NONE);
        tab.setControl(contentPanel);

        // Tray
        trayCheck = WidgetUtils.createCheckButton(contentPanel, "Move to tray when closing main window");

        // Show update dialog
        updateMessageCheck = WidgetUtils.createCheckButton(contentPanel, "Show update completion message");

        // Sorting check button
        sortCheck = WidgetUtils.createCheckButton(contentPanel, "Sort name column using title sorting");

        // White tabs check button (for Windows Xp)
        if (Platform.isWindowsXp()) {
            // Created only on Windows XP; elsewhere it stays null, and every later use is guarded
            // by a null check.
            whiteTabsCheck = WidgetUtils.createCheckButton(contentPanel, "Use white background for tab controls");
        }

        // Log path
        Composite logPathPanel = new Composite(contentPanel, SWT.NONE);
        logPathText = WidgetUtils.createTextField(logPathPanel);

        GridBuilder rb = new GridBuilder(logPathPanel, 2, 4);
        rb.add(logPathText, GridSpec.FILL_VERTICAL);
        rb.add(new ActionButton(" ... ") {
            public void onSelected(SelectionEvent event) {
                // A SAVE dialog lets the user name a file that does not exist yet; the current
                // path is preselected, and cancelling returns null, which leaves the field
                // unchanged.
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                dialog.setText("Select conversion log file");
                dialog.setFilterNames(new String[] { "Text files (*.txt)" });
                dialog.setFilterExtensions(new String[] { "*.txt" });
                dialog.setFileName(logPathText.getText());
                String result = dialog.open();
                if (result != null) {
                    // Setting the text fires a modify event, so the new path reaches the change
                    // listener and is validated.
                    logPathText.setText(result);
                }
            }
        }.createButton(logPathPanel));

        // Log size
        Composite logSizePanel = new Composite(contentPanel, SWT.NONE);
        // Maximum log size in KB, from 1 to 1000.
        logSizeSpinner = new Spinner(logSizePanel, SWT.BORDER);
        logSizeSpinner.setMinimum(1);
        logSizeSpinner.setMaximum(1000);
        rb = new GridBuilder(logSizePanel, 2, 4);
        rb.add(logSizeSpinner);
        rb.addLabel("KB");

        // Verbose logging
        verboseCheck = WidgetUtils.createCheckButton(contentPanel, "Verbose");

        // Layout
        GridFormBuilder fb = new GridFormBuilder(contentPanel, 7);
        fb.addFlushHeading("Interface");
        fb.addControl(trayCheck);
        fb.addControl(updateMessageCheck);
        fb.addControl(sortCheck);
        if (whiteTabsCheck != null) {
            fb.addControl(whiteTabsCheck);
        }
        fb.addIndentedHeading("Conversion Log File");
        fb.addControlWithLayout(logPathPanel, GridSpec.FILL_VERTICAL);
        fb.addLabeledControl("Max. Size", logSizePanel);
        fb.addLabeledControl("Log Level", verboseCheck);
    }

    /**
     * Create network tab.
     */
    private void createNetworkTab() {
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText("&Network");
        Composite contentPanel = new Composite(tabFolder, SWT.NONE);
        tab.setControl(contentPanel);

        // HTTP connect timeout (3 - 60 seconds)
        TimeoutRow connectTimeoutRow = new TimeoutRow(contentPanel);
        // The outer class reads the nested row's private spinner directly, which Java permits for
        // nested classes.
        connectTimeoutSpinner = connectTimeoutRow.timeoutSpinner;

        // HTTP read (network) timeout (3 - 60 seconds)
        TimeoutRow networkTimeoutRow = new TimeoutRow(contentPanel);
        networkTimeoutSpinner = networkTimeoutRow.timeoutSpinner;

        // HTTP max attempts (1 - 10)
        maxAttemptsSpinner = new Spinner(contentPanel, SWT.BORDER);
        // 1 to 10 attempts, so at least one attempt is always configured.
        maxAttemptsSpinner.setMinimum(1);
        maxAttemptsSpinner.setMaximum(10);

        // Max. redirects (0 - 20)
        maxRedirectsSpinner = new Spinner(contentPanel, SWT.BORDER);
        // 0 to 20 redirects; 0 is a valid choice.
        maxRedirectsSpinner.setMinimum(0);
        maxRedirectsSpinner.setMaximum(20);

        // User agent
        userAgentField = new PathChooser(contentPanel);

        // cookies.txt file
        Composite cookiesPanel = new Composite(contentPanel, SWT.NONE);
        cookiesText = WidgetUtils.createTextField(cookiesPanel);
        GridBuilder rb = new GridBuilder(cookiesPanel, 2, 4);
        rb.add(cookiesText, GridSpec.FILL_VERTICAL);
        rb.addButton(new ActionButton(" ... ") {
            public void onSelected(SelectionEvent e) {
                // The dialog is seeded with the current path, or null when the field is blank
                // according to getTextOrNull.
                FirefoxCookieSourceDialog dialog = new FirefoxCookieSourceDialog(shell,
                    WidgetUtils.getTextOrNull(cookiesText));
                dialog.open();
                // The field changes only when the dialog ends with OK.
                if (dialog.getResult() == DialogResult.OK) {
                    cookiesText.setText(dialog.getCookiesPath());
                }
            }
        }, GridSpec.DEFAULT);

        // Form
        GridFormBuilder fb = new GridFormBuilder(contentPanel, 7);
        fb.addFlushHeading("Connection Settings");
        fb.addLabeledControl("Connection Timeout", connectTimeoutRow);
        fb.addLabeledControl("Network Timeout", networkTimeoutRow);
        fb.addLabeledControl("Max. Download Attempts", maxAttemptsSpinner);
        fb.addLabeledControl("Max. Redirects", maxRedirectsSpinner);
        fb.addIndentedHeading("Default User Agent");
        fb.addControlWithLayout(userAgentField, GridSpec.horizontalFill(150, 0));
        fb.addIndentedHeading("Mozilla / Netscape cookies.txt file");
        fb.addControlWithLayout(cookiesPanel, GridSpec.horizontalFill(150, 0));
    }

    /**
     * Create proxy tab.
     */
    private void createProxyTab() {
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText("&Proxy");
        Composite contentPanel = new Composite(tabFolder, SWT.NONE);
        tab.setControl(contentPanel);

        // Use proxy check button
        useProxyCheck = WidgetUtils.createCheckButton(contentPanel, "Use proxy server");

        // Proxy fields
        proxyFields = new Composite(contentPanel, SWT.NONE);
        GridBuilder rb = new GridBuilder(contentPanel, 1, 1, 7, 7);
        rb.add(useProxyCheck);
        rb.add(proxyFields, GridSpec.FILL_VERTICAL);

        // Proxy host
        proxyHostText = WidgetUtils.createTextField(proxyFields);

        // Proxy port
        proxyPortSpinner = new Spinner(proxyFields, SWT.BORDER);
        // Port range 1 to 20000.
        proxyPortSpinner.setMinimum(1);
        proxyPortSpinner.setMaximum(20000);

        // Proxy username and password
        proxyUsernameText = WidgetUtils.createTextField(proxyFields);
        proxyPasswordText = WidgetUtils.createTextField(proxyFields);
        // Masks the password as it is typed.
        proxyPasswordText.setEchoChar('*');

        // No proxy text field
        noProxyText = WidgetUtils.createTextField(proxyFields);

        // Form
        GridFormBuilder fb = new GridFormBuilder(proxyFields, 0);
        fb.addFlushHeading("Server");
        fb.addLabeledControlWithLayout("Host", proxyHostText, GridSpec.FILL_VERTICAL);
        fb.addLabeledControl("Port", proxyPortSpinner);
        fb.addIndentedHeading("Authentication");
        fb.addLabeledControlWithLayout("Username", proxyUsernameText, GridSpec.FILL_VERTICAL);
        fb.addLabeledControlWithLayout("Password", proxyPasswordText, GridSpec.FILL_VERTICAL);
        fb.addIndentedHeading("Host Exceptions");
        fb.addLabeledControlWithLayout("No Proxy For", noProxyText, GridSpec.FILL_VERTICAL);

        // Notify
        useProxyCheck.addSelectionListener(changeListener);
        proxyHostText.addModifyListener(changeListener);
        proxyUsernameText.addModifyListener(changeListener);
        proxyPasswordText.addModifyListener(changeListener);
    }

    /**
     * Apply and save settings.
     */
    private void saveSettings() {
        // Copies every control into its settings singleton; the white tab option is saved only
        // where its check box exists.
        settings.setMinimizeToTray(trayCheck.getSelection());
        settings.setUseTitleSorting(sortCheck.getSelection());
        if (whiteTabsCheck != null) {
            settings.setUseWhiteTabBackground(whiteTabsCheck.getSelection());
        }
        settings.setShowCompletionMessage(updateMessageCheck.getSelection());

        // Network settings
        networkSettings.setConnectionTimeout(connectTimeoutSpinner.getSelection());
        networkSettings.setNetworkTimeout(networkTimeoutSpinner.getSelection());
        networkSettings.setMaxAttempts(maxAttemptsSpinner.getSelection());
        networkSettings.setMaxRedirects(maxRedirectsSpinner.getSelection());
        // The cookies path and user agent are saved untrimmed, unlike the proxy and log fields
        // below.
        networkSettings.setCookiesFile(cookiesText.getText());
        networkSettings.setUserAgent(userAgentField.getText());

        // Proxy settings
        proxySettings.setUseProxy(useProxyCheck.getSelection());
        // Trimmed, so " proxy " is saved as "proxy"; the password is trimmed the same way.
        proxySettings.setHost(proxyHostText.getText().trim());
        proxySettings.setPort(proxyPortSpinner.getSelection());
        proxySettings.setUsername(proxyUsernameText.getText().trim());
        proxySettings.setPassword(proxyPasswordText.getText().trim());
        proxySettings.setNoProxy(noProxyText.getText().trim());

        // Conversion settings
        conversionSettings.setConversionLogFile(logPathText.getText().trim());
        conversionSettings.setMaxLogSize(logSizeSpinner.getSelection());
        conversionSettings.setVerboseLogging(verboseCheck.getSelection());
        // Index 1 stores BEST_COMPRESSION (9); every other case, including no selection (-1),
        // stores DEFAULT_COMPRESSION (-1).
        if (compressionCombo.getSelectionIndex() == 1) {
            conversionSettings.setZlibCompression(Deflater.BEST_COMPRESSION);
        } else {
            conversionSettings.setZlibCompression(Deflater.DEFAULT_COMPRESSION);
        }
        conversionSettings.setMaxCacheDays(cacheDaysSpinner.getSelection());
        conversionSettings.setFullsizeImageThreshold(thumbnailSpinner.getSelection());

        // Apply
        AppContext context = AppContext.getInstance();
        // The application context is called only after all settings objects have been updated.
        context.commitChanges();
        context.applyChanges();
        context.reconfigure();
        // Title sorting is also copied to AgentSettings.DEFAULT, after the context calls.
        AgentSettings.DEFAULT.setTitleSorting(settings.isUseTitleSorting());
    }

    /**
     * Update cache info.
     */
    private void updateCacheInfo() {
        try {
            // Any exception from open or from the size queries goes to the catch branch, which
            // shows the error and disables compaction.
            cache.open();
            int size = cache.dataSize();
            int total = cache.totalDataSize();
            // Closes the cache when the dialog's shell is disposed.
            shell.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    cache.close();
                }
            });

            // Checked only when assertions are enabled: the size on disk must be at least the
            // total record size.
            assert (size >= total) : "Size on disk must be at least equal to the total record size.";

            // For example, size 1000 and total 750 give 0.25, shown as "25.0%". A size of 0 keeps
            // 0.0 and avoids dividing by zero.
            double percent = 0.0;
            if (size > 0) {
                percent = (double)(size - total) / (double)size;
            }
            cacheSizeLabel.setText(new StringBuffer()
                .append("Total data size: ").append(total).append(" bytes\n")
                .append("Size on disk: ").append(size).append(" bytes\n")
                .append("Wasted space: ")
                .append(new DecimalFormat("0.0").format(percent * 100.0))
                .append("%")
                .toString());
            // Compaction is offered only when there is wasted space.
            compactButton.setEnabled(size > total);
        } catch (Exception e) {
            // The trailing "\n " keeps the error text at three lines, like the normal text.
            cacheSizeLabel.setText(new StringBuffer()
                .append("Cannot open cache:\n").append(e.getMessage()).append("\n ")
                .toString());
            compactButton.setEnabled(false);
        }
    }

    /**
     * Load settings.
     */
    private void loadSettings() {
        // General
        trayCheck.setSelection(settings.isMinimizeToTray());
        sortCheck.setSelection(settings.isUseTitleSorting());
        if (whiteTabsCheck != null) {
            whiteTabsCheck.setSelection(settings.isUseWhiteTabBackground());
        }
        updateMessageCheck.setSelection(settings.isShowCompletionMessage());
        // Fills the General tab from the conversion settings; these setText calls run while
        // loading is still false.
        logPathText.setText(conversionSettings.getConversionLogFile());
        logSizeSpinner.setSelection(conversionSettings.getMaxLogSize());
        verboseCheck.setSelection(conversionSettings.isVerboseLogging());

        // Network
        connectTimeoutSpinner.setSelection(networkSettings.getConnectionTimeout());
        networkTimeoutSpinner.setSelection(networkSettings.getNetworkTimeout());
        maxAttemptsSpinner.setSelection(networkSettings.getMaxAttempts());
        maxRedirectsSpinner.setSelection(networkSettings.getMaxRedirects());
        userAgentField.setText(networkSettings.getUserAgent());
        cookiesText.setText(networkSettings.getCookiesFile());

        // Proxy
        useProxyCheck.setSelection(proxySettings.isUseProxy());
        proxyHostText.setText(proxySettings.getHost());
        proxyPortSpinner.setSelection(proxySettings.getPort());
        proxyUsernameText.setText(proxySettings.getUsername());
        proxyPasswordText.setText(proxySettings.getPassword());
        noProxyText.setText(proxySettings.getNoProxy());

        // Advanced
        cacheDaysSpinner.setSelection(conversionSettings.getMaxCacheDays());
        // Reads the cache sizes each time settings are loaded, which also sets whether the compact
        // button is enabled.
        updateCacheInfo();
        // Any level other than BEST_COMPRESSION shows as Default; a stored level of 5, for
        // example, appears as Default and is saved back as DEFAULT_COMPRESSION.
        if (conversionSettings.getZlibLevel() == Deflater.BEST_COMPRESSION) {
            compressionCombo.select(1);
        } else {
            compressionCombo.select(0);
        }
        thumbnailSpinner.setSelection(conversionSettings.getFullsizeImageThreshold());

        // The flag is set just before refresh, so this first pass shows no proxy errors; refresh
        // clears it again at its end.
        loading = true;
        refresh();
    }

    /**
     * Spinner row for a timeout in seconds.
     */
    public static class TimeoutRow extends Composite {
        /**
         * Read directly by the outer dialog through connectTimeoutSpinner and
         * networkTimeoutSpinner.
         */
        private Spinner timeoutSpinner;

        public TimeoutRow(Composite parent) {
            super(parent, SWT.NONE);
            // Converts dialog units for this composite; here it gives a gap of 2 horizontal units
            // between the spinner and the label.
            DialogUnitConverter dc = new DialogUnitConverter(this);
            GridLayout layout = WidgetUtils.createGridLayout(2);
            layout.horizontalSpacing = dc.convertHorizontalDlus(2);
            setLayout(layout);

            timeoutSpinner = new Spinner(this, SWT.BORDER);
            // Limits the timeout to 3 to 60 seconds.
            timeoutSpinner.setMaximum(60);
            timeoutSpinner.setMinimum(3);
            new Label(this, SWT.LEFT).setText("seconds");
        }
    }
}
