package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class abstracts the listener logic for UI controls which activate
 * in a similar manner, such as menu items, toolbar items and buttons.
 */
public abstract class ActionButton implements SelectionListener, KeyListener {

	private int accelerator;
	/**
	 * Every control created from this action is kept in buttons, menuItems or toolItems until it is
	 * disposed, so that setEnabled, setSelected, setText and setToolTip can update it later.
	 */
	private List buttons;
	private String message;
	private Image disabledImage;
	/**
	 * Enabled and selected are the states new controls start in; the setters push later changes to
	 * existing controls.
	 */
	private boolean enabled = true;
	private Image image;
	private List menuItems;
	private boolean selected = false;
	private String shortcutText;
	private String text;
	private List toolItems;
	private String toolTip;
	
	/**
	 * Creates a new basic empty action.
	 * 
	 * @param text
	 *            the text shown on the control for this action
	 */
	public ActionButton(String text) {
		this(text, null, 0, null, null, null, null);
	}
	
	public ActionButton(String text, int accelerator) {
		this(text, null, accelerator);
	}

	public ActionButton(String text, String shortcutText, int accelerator) {
		this(text, shortcutText, accelerator, null, null, null, null);
	}
	
	public ActionButton(String text, String shortcutText, int accelerator, String message) {
		this(text, shortcutText, accelerator, message, null, null, null);
	}

	/**
	 * Creates a new action.
	 * 
	 * @param text
	 *            the text shown on the control for this action
	 * @param shortcutText
	 *            the shortcut text, or <code>null</code> if the action has none
	 * @param accelerator
	 *            the key shortcut, or 0 if the action has none
	 * @param message
	 *            the message to attach to menu items, or
	 *            <code>null</code> if the action has none
	 * @param toolTip
	 *            the tooltip text to display in a toolbar button, or
	 *            <code>null</code> if the action has none
	 * @param image
	 *            the icon to show for this action, or <code>null</code> if none
	 */
	public ActionButton(String text, String shortcutText, int accelerator, String message, String toolTip, Image image) {
		this(text, shortcutText, accelerator, message, toolTip, image, null);
	}
	
	public ActionButton(String text, String shortcutText, int accelerator, String message, String toolTip, Image image, Image disabledImage) {
		// The lists must exist before the setters run, since setText and setToolTip iterate over
		// them.
		menuItems = new ArrayList();
		toolItems = new ArrayList();
		buttons = new ArrayList();
		
		// setText throws for null text, so no constructor accepts a null text. Shortcut text,
		// accelerator, message and images are only stored and apply to controls created
		// afterwards.
		setText(text);
		setShortcutText(shortcutText);
		setAccelerator(accelerator);
		setMessage(message);
		setToolTip(toolTip);
		setImage(image);
		setDisabledImage(disabledImage);
	}
	
	/**
	 * Creates a new push button control.
	 * 
	 * @param parent
	 *            the parent control or window to display the button on
	 */
	public Button createButton(Composite parent) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.setEnabled(enabled);
		button.addSelectionListener(this);
		button.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					button.removeSelectionListener(ActionButton.this);
					buttons.remove(button);
				}
			}
		);
		// Takes the parent's background so the button matches its container.
		button.setBackground(parent.getBackground());
		
		buttons.add(button);
		
		return button;
	}
	
	/**
	 * Adds a new <i>push</i> menu item showing the action's image that
	 * activates the action.
	 * 
	 * @param menu
	 *            the menu to add the menu item to
	 */
	public MenuItem addMenuItem(Menu menu) {
		// Creates a push item that shows the image, if one is set.
		return createMenuItem(menu, SWT.PUSH, true, true);
	}
	
	/**
	 * Adds a new toolbar item that activates the action or, when its arrow
	 * is clicked, displays a pop up menu.
	 * 
	 * @param toolBar
	 *            the toolbar that will hold the tool item
	 * @param menu
	 *            the pop up to show when the arrow is clicked
	 */
	public ToolItem addToolItemWithMenu(ToolBar toolBar, final Menu menu) {
		ToolItem button = createToolItem(toolBar, SWT.DROP_DOWN);
		button.addListener(
			SWT.Selection,
			new Listener() {
				public void handleEvent(Event event) {
					// A click on the drop-down arrow only shows the menu below the item; a click
					// elsewhere runs the action as a normal selection.
					if (event.detail == SWT.ARROW) {
						ToolItem item = (ToolItem)event.widget;
						Rectangle rect = item.getBounds();
						Point pt = new Point(rect.x, rect.y + rect.height);
						// The bounds are in toolbar coordinates, so they are converted to display
						// coordinates before placing the pop-up.
						pt = item.getParent().toDisplay(pt);
						menu.setLocation(pt.x, pt.y);
						menu.setVisible(true);
				    } else {
				    	ActionButton.this.widgetSelected(new SelectionEvent(event));
				    }
				}
			}
		);
		
		toolItems.add(button);
		
		return button;
	}
	
	/**
	 * Adds a new <i>check</i> menu item that activates the action.
	 * 
	 * @param menu
	 *            the menu to add the menu item to
	 */
	public MenuItem addCheckMenuItem(Menu menu) {
		// Creates a check item without the image; the shortcut text is appended if set.
		return createMenuItem(menu, SWT.CHECK, false, true);
	}
	
	/**
	 * Creates a new menu item that activates the action.
	 * 
	 * @param menu
	 *            the menu to add the menu item to
	 */
	private MenuItem createMenuItem(final Menu menu, int style, boolean useImage, boolean useShortcut) {
		final MenuItem item = new MenuItem(menu, style);
		// setEnabled reads this flag back to decide whether to swap in the disabled image.
		item.setData("showImage", Boolean.valueOf(useImage));
		
		if (shortcutText != null && useShortcut) {
			// SWT shows the text after a tab as the accelerator label of a menu item.
			item.setText(text + "\t" + shortcutText);
		} else {
			item.setText(text);
		}
		
		item.setAccelerator(accelerator);
		
		if (useImage && image != null) {
			item.setImage(image);
		}
		
		item.addSelectionListener(this);
		
		if (message != null) {
			// The message is attached only at creation, so a later setMessage does not reach
			// existing items.
			item.setData("message", message);
		}

		item.setEnabled(enabled);
		item.setSelection(selected);
		item.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					item.removeSelectionListener(ActionButton.this);
					menuItems.remove(item);
				}
			}
		);
		
		menuItems.add(item);
		
		return item;
	}
	
	/**
	 * Adds a new <i>push</i> menu item that activates the action.
	 * 
	 * @param menu
	 *            the menu to add the <i>push</i> menu item to
	 */
	public MenuItem addPushMenuItem(Menu menu) {
		return createMenuItem(menu, SWT.PUSH, false, true);
	}
	
	/**
	 * Adds a new <i>radio</i> menu item that activates the action.
	 * 
	 * @param menu
	 *            the menu to add the <i>radio</i> menu item to
	 */
	public MenuItem addRadioMenuItem(Menu menu) {
		return createMenuItem(menu, SWT.RADIO, false, true);
	}
	
	/**
	 * Adds a toolbar item that activates the action.
	 * 
	 * @param bar
	 *            the toolbar bar that will hold the toolbar item
	 */
	public ToolItem addToolItem(ToolBar bar) {
		ToolItem item = createToolItem(bar, SWT.PUSH);
		// createToolItem adds no selection listener, so each public variant adds its own.
		item.addSelectionListener(this);

		return item;
	}

	/**
	 * Adds a <i>check</i> toolbar item that activates the action.
	 * 
	 * @param bar
	 *            the toolbar bar that will hold the toolbar item
	 */
	public ToolItem addCheckToolItem(ToolBar bar) {
		ToolItem item = createToolItem(bar, SWT.CHECK);
		item.addSelectionListener(this);

		return item;
	}
	
	public ToolItem createToolItem(ToolBar bar, int style) {
		final ToolItem button = new ToolItem(bar, style);
		
		if (image != null) {
			button.setImage(image);
		}
		
		if (disabledImage != null) {
			button.setDisabledImage(disabledImage);
		}
		
		button.setToolTipText(toolTip);
		button.setEnabled(enabled);
		// The action itself is stored as the item's data, so code holding the item can get back to
		// it.
		button.setData(this);
		button.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					button.removeSelectionListener(ActionButton.this);
					// addToolItemWithMenu lists its item twice
					toolItems.removeAll(Collections.singleton(button));
				}
			}
		);
		
		toolItems.add(button);
		
		return button;
	}
	
	/**
	 * Called when the action is activated via some means.
	 * 
	 * @param event
	 *            the SWT event
	 */
	public abstract void onSelected(SelectionEvent event);
	
	/**
	 * Returns the disabled image to use on controls.
	 */
	public Image getDisabledImage() {
		return disabledImage;
	}
	
	/**
	 * Returns the image to use on controls.
	 */
	public Image getImage() {
		return image;
	}
	
	/**
	 * Returns the action's text to show on controls.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Returns <code>true</code> if the action should be enabled,
	 * <code>false</code> otherwise.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets the key used to activate the action, if any. This property is not
	 * used by a button control at all.
	 * 
	 * @param accelerator
	 *            the key code, or 0 if the action has none
	 */
	public void setAccelerator(int accelerator) {
		this.accelerator = accelerator;
	}
	
	/**
	 * Stores an arbitrary text message which is attached to the menu items
	 * created afterwards.
	 * 
	 * @param message
	 *            the message to attach
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Defines the disabled image to use on toolbar buttons.
	 * <p>
	 * If the action contains a null image while this property is non-null, the
	 * disabled image will be used for disabled menu items.
	 * </p>
	 * 
	 * @param disabledImage
	 *            the image to use for a disabled icon in the UI, or
	 *            <code>null</code> to reuse the default image
	 */
	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
	}
	
	/**
	 * Changes the enabled state of the action.
	 * 
	 * @param enabled
	 *            <code>true</code> to enable the action, <code>false</code>
	 *            to disable it
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		
		for (Iterator i = menuItems.iterator(); i.hasNext(); ) {
			MenuItem item = (MenuItem)i.next();
			
			item.setEnabled(enabled);
			
			if (Boolean.TRUE.equals(item.getData("showImage"))) {
				// Only items created with showImage swap images; without a disabled image the
				// normal image stays.
				item.setImage(enabled ? image : (disabledImage != null ? disabledImage : image));
			}
		}
		
		for (Iterator i = toolItems.iterator(); i.hasNext(); ) {
			ToolItem item = (ToolItem)i.next();
			item.setEnabled(enabled);
		}

		for (Iterator i = buttons.iterator(); i.hasNext(); ) {
			Button item = (Button)i.next();
			item.setEnabled(enabled);
		}
	}
	
	/**
	 * Defines the image used for the action.
	 * 
	 * @param image
	 *            the image, or <code>null</code> if none
	 */
	public void setImage(Image image) {
		this.image = image;
	}
	
	/**
	 * Defines the selection state of the action.
	 * 
	 * @param selected
	 *            the selection state of the action
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		
		for (Iterator i = menuItems.iterator(); i.hasNext(); ) {
			MenuItem item = (MenuItem)i.next();
			item.setSelection(selected);
		}
		
		for (Iterator i = toolItems.iterator(); i.hasNext(); ) {
			ToolItem item = (ToolItem)i.next();
			item.setSelection(selected);
		}
	}
	
	public void setShortcutText(String shortcutText) {
		this.shortcutText = shortcutText;
	}
	
	/**
	 * Defines the action's text to display in UI controls.
	 * 
	 * @param text
	 *            the action's text
	 */
	public void setText(String text) {
		// Null text is rejected before anything changes. Tool items get no text from this action,
		// so only menu items and buttons are updated.
		if (text == null) {
			throw new IllegalArgumentException("Text cannot be null.");
		}
		this.text = text;
		
		for (Iterator i = menuItems.iterator(); i.hasNext(); ) {
			MenuItem item = (MenuItem)i.next();
			
			// Uses the current shortcutText, so call setShortcutText before setText for existing
			// menu items to pick up a new shortcut.
			if (shortcutText == null) {
				item.setText(text);
			} else {
				item.setText(text + "\t" + shortcutText);
			}
		}
		
		for (Iterator i = buttons.iterator(); i.hasNext(); ) {
			Button item = (Button)i.next();
			item.setText(text);
		}
	}
	
	/**
	 * Defines the tooltip for buttons and toolbar items representing this action.
	 * 
	 * @param toolTipMessage
	 *            the text to display as a tooltip
	 */
	public void setToolTip(String toolTipMessage) {
		this.toolTip = toolTipMessage;
		
		for (Iterator i = buttons.iterator(); i.hasNext(); ) {
			Button item = (Button)i.next();
			item.setToolTipText(toolTipMessage);
		}
		
		for (Iterator i = toolItems.iterator(); i.hasNext(); ) {
			ToolItem item = (ToolItem)i.next();
			item.setToolTipText(toolTipMessage);
		}
	}
	
	/**
	 * Default selection is handled the same way as a normal selection.
	 */
	public final void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}
	
	/**
	 * onSelected runs later through asyncExec, after the current event returns.
	 * Display.getCurrent() is null off the UI thread, so this must be called on the UI thread.
	 */
	public final void widgetSelected(final SelectionEvent event) {
		Runnable r = new Runnable() {
			public void run() {
				onSelected(event);
			}
		};
		
		Display.getCurrent().asyncExec(r);
	}
	
	public void keyPressed(KeyEvent event) {
		// Keys call onSelected directly with a null event, so implementations must accept null. A
		// disabled action ignores the key.
		if (event.keyCode == accelerator && enabled) {
			onSelected(null);
		}
	}
	
	public void keyReleased(KeyEvent event) {
		// Not needed.
	}
}
