/*
 * White panel showing a bold title over a switchable content area, with an optional image in a
 * second column. The content area stacks two pages: a message page with wrapping text, and an
 * error page with an icon beside wrapping detail text. showMessage and showMessagePage bring up
 * the first page; showError and showWarning bring up the second with the matching icon. The bold
 * font, the given image and both icons are disposed by a StatusPanelDisposeListener, which reads
 * them through the static accessors.
 */
package unnamed;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class StatusPanel extends Composite {
    private final Composite detailsPage;
    private final Label messageLabel;
    private Image errorIcon;
    private final Label iconLabel;
    private final Label detailLabel;
    private final Composite errorPage;
    private final StackLayout pageLayout;
    private Image warnIcon;
    private final Label titleLabel;
    private final Composite pageHolder;
    private final Font titleFont;

    public StatusPanel(Composite parent, String title, String text, Image image) {
        super(parent, SWT.NULL);

        // The grid gets a second column only when an image is given, matching the image label
        // added further down.
        GridBuilder rowBuilder = new GridBuilder(this,
                image == null ? 1 : 2,
                7, 0, 0);

        Color backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
        setBackground(backgroundColor);
        
        Composite titlePanel = new Composite(this, SWT.NULL);
        titlePanel.setBackground(backgroundColor);
        
        GridBuilder titleRow = new GridBuilder(titlePanel, 1, 7, 3, 7);
        titleLabel = titleRow.addLabel(title);
        titleLabel.setBackground(backgroundColor);
        
        // Derives a bold variant of the label's current font; the new Font belongs to this panel
        // and is released on disposal.
        FontData fontData = titleLabel.getFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        titleFont = new Font(Display.getCurrent(), fontData);
        
        titleLabel.setFont(titleFont);
        
        pageHolder = new Composite(titlePanel, SWT.NONE);
        
        titleRow.add(titleLabel, GridSpec.FILL_VERTICAL);
        titleRow.add(pageHolder, GridSpec.fillBoth(0, 0));
        
        rowBuilder.add(titlePanel, new GridSpec(
                SWT.LEFT, 0, true, 1, 1,
                SWT.TOP, 0, true, 1));
        
        if (image != null) {
            rowBuilder.addLabel("", GridSpec.aligned(SWT.END, SWT.END)).setImage(image);
        }
        
        // Both pages are children of pageHolder, whose StackLayout shows only its topControl.
        detailsPage = new Composite(pageHolder, SWT.NULL);
        detailsPage.setBackground(backgroundColor);
        
        messageLabel = new Label(detailsPage, SWT.WRAP);
        messageLabel.setBackground(backgroundColor);
        messageLabel.setText(text);
        new GridBuilder(detailsPage, 1).add(
                messageLabel,
                GridSpec.indentedFill(9, 0, 0));
                
        errorPage = new Composite(pageHolder, SWT.NULL);
        errorPage.setBackground(backgroundColor);
        
        rowBuilder = new GridBuilder(errorPage, 2, 3);
        iconLabel = rowBuilder.addLabel("",
                GridSpec.aligned(SWT.LEFT, SWT.TOP));
        // The warning icon is loaded now, so the error page has an image before any show call; the
        // error icon is loaded only on the first showError.
        InputStream in = StatusPanel.class.getResourceAsStream("showwarn_tsk.gif");
        warnIcon = new Image(getDisplay(), in);
        StreamUtils.closeQuietly(in);
        iconLabel.setImage(warnIcon);
        
        detailLabel = new Label(errorPage, SWT.WRAP);
        detailLabel.setBackground(backgroundColor);
        rowBuilder.add(detailLabel, GridSpec.fillBoth(0, 0));
        
        
        pageLayout = new StackLayout();
        pageHolder.setLayout(pageLayout);
        
        // The message page is visible first.
        pageLayout.topControl = detailsPage;
        
        titlePanel.layout();

        // The listener also disposes the image passed in, so the panel takes ownership of it.
        addDisposeListener(new StatusPanelDisposeListener(this, image));
        
        this.pack();
    } // StatusPanel()

    public void showError(String text) {
        if (errorIcon == null) {
            InputStream in = StatusPanel.class.getResourceAsStream("showerr_tsk.gif");
            errorIcon = new Image(getDisplay(), in);
            StreamUtils.closeQuietly(in);
        }
        // Skips setImage when that icon is already shown, as with repeated errors.
        if (iconLabel.getImage() != errorIcon) {
            iconLabel.setImage(errorIcon);
        }
        
        detailLabel.setText(text);
        
        // A StackLayout change takes effect only once the holder is laid out again.
        pageLayout.topControl = errorPage;
        pageHolder.layout();
    } // showError()

    public void showWarning(String text) {
        if (warnIcon == null) {
            InputStream in = StatusPanel.class.getResourceAsStream("showwarn_tsk.gif");
            warnIcon = new Image(getDisplay(), in);
            StreamUtils.closeQuietly(in);
        }
        if (iconLabel.getImage() != warnIcon) {
            iconLabel.setImage(warnIcon);
        }
        
        detailLabel.setText(text);
        
        pageLayout.topControl = errorPage;
        pageHolder.layout();
    } // showWarning()

    public void showMessagePage() {
        pageLayout.topControl = detailsPage;
        pageHolder.layout();
    } // showMessagePage()

    /**
     * Replaces the message text and switches back to the message page, hiding any error or warning
     * being shown.
     */
    public void showMessage(String text) {
        messageLabel.setText(text);
        showMessagePage();
    } // showMessage()

    public void setTitle(String text) {
        titleLabel.setText(text);
    } // setTitle()

    // Accessors used by StatusPanelDisposeListener.
    public static Font titleFontOf(StatusPanel panel) {
        return panel.titleFont;
    }

    public static Image warnIconOf(StatusPanel panel) {
        return panel.warnIcon;
    }

    public static Image errorIconOf(StatusPanel panel) {
        return panel.errorIcon;
    }

} // StatusPanel
