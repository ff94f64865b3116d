/*
 * Keeps a cascade menu's items in step with a RecentFiles list and hands the File of a clicked
 * item to a FileOpenListener. The constructor needs the given item to own a menu and throws
 * NullPointerException otherwise; it then fills the menu once. The menu changes only when refresh
 * runs. The parent item is enabled only while the list has files.
 */
package unnamed;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class RecentFilesMenu implements SelectionListener {
    private RecentFiles recentFiles;
    private FileOpenListener listener;
    private Menu menu;
    private MenuItem menuItem;

    public RecentFilesMenu(RecentFiles recentFiles, MenuItem menuItem, FileOpenListener listener) {
        this.recentFiles = recentFiles;
        this.menuItem = menuItem;
        menu = menuItem.getMenu();
        if (menu == null) {
            throw new NullPointerException("No menu assigned to item.");
        }
        this.listener = listener;
        refresh();
    } // RecentFilesMenu

    public void refresh() {
        int count = recentFiles.size();
        
        int itemCount = menu.getItemCount();
        
        // Adds push items only for the shortfall and reuses existing ones, so each item this class
        // creates gets this listener once, when it is created.
        for (int i = itemCount; i < count; i++) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.addSelectionListener(this);
        }
        
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            
            File file = recentFiles.getFile(i);
            
            // Label example: index 0 for /data/report.sdl gives "&1 report.sdl\t[/data]". The &
            // makes 1 the mnemonic, and the tab separates the directory.
            item.setText(new StringBuffer(i < count ? "&" : "")
                    .append(i + 1)
                    .append(" ")
                    .append(file.getName())
                    .append("\t[")
                    .append(IntParser.truncate(file.getParent(), 50))
                    .append("]")
                    .toString());
                    
            item.setData(file);
            item.setData("message", file.getAbsolutePath());
        }
        
        // Items beyond the current count are disposed; each disposal moves the next one up to count.
        for (int i = count; i < itemCount; i++) {
            menu.getItem(count).dispose();
        }
        
        menuItem.setEnabled(count > 0);
    } // refresh()

    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    } // widgetDefaultSelected()

    public void widgetSelected(SelectionEvent e) {
        listener.open((File) ((MenuItem) e.widget).getData());
    } // widgetSelected()

} // RecentFilesMenu
