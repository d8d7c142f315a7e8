package com.sap.xmii.applet.apptoolbar;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class implements ToggleButtonMenu componet for use within the menu area.
 * 
 */
public class ToggleButtonMenu extends JToggleButton {

	/**
	 * Starts as an empty menu so the item listener always has a popup to show, even when no menu
	 * is passed in.
	 */
	private JPopupMenu popup = new JPopupMenu();

	/**
	 * Only the action name or a non-empty label is used; with neither, the accessible name is left
	 * as it was.
	 */
	protected void setAccessibleName() {
		if (getAction() != null) {
			//The menubutton will be read as the name + "Menu Button"
			//by the screen reader.
			this.getAccessibleContext().setAccessibleName(getAction().getValue(Action.NAME) +
  			  "Menu Button - to activate press spacebar");
		} else if(getText() != null && (!getText().equals(""))){
			this.getAccessibleContext().setAccessibleName(getText() +
					"Menu Button - to activate press spacebar");
		}
	}

	public ToggleButtonMenu() {
		this(null, null, null);
	}

	public ToggleButtonMenu(String label) {
		this(label, null, null);
		setAccessibleName();
	}

	public ToggleButtonMenu(Icon icon) {
		this(null, icon, null);
	}

	/**
	 * The action's SMALL_ICON is replaced with a down arrow, so any icon the caller set on it is
	 * lost. config() runs a second time here, which adds a second item listener and popup
	 * listener.
	 */
	public ToggleButtonMenu(Action action) {
		this();
		action.putValue(Action.SMALL_ICON, new Arrow(true, 12, getForeground()));
		setAction(action);
		setAccessibleName();
		config();
	}

	/**
	 * The icon argument is not used: the arrow always replaces the icon. A null popup keeps the
	 * field's own empty popup.
	 */
	public ToggleButtonMenu(String label, Icon icon, JPopupMenu popup) {
		super(label, new Arrow(true, 12, Color.BLACK));
		if (popup != null) {
			this.popup = popup;
		}
		setAccessibleName();
		config();
	}

	private void config() {
		setHorizontalTextPosition(JToggleButton.LEADING);
		this.setPopupMenu(popup);
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (popup != null) {
					int state = e.getStateChange();
					if (state == ItemEvent.SELECTED) {
						// Drops the menu just below the button, aligned with its left edge.
						popup.show(ToggleButtonMenu.this, 0, getHeight());
					}
				}
			}
		});
		// setPopupMenu already registers the listener for the same popup, so this call adds it a
		// second time.
		registerPopupListener();
	}


	private void registerPopupListener() {
		if (popup != null) {
			popup.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
					// Releases the button whenever the menu closes, so the toggle state always
					// matches whether the menu is open.
					setSelected(false);
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					setSelected(false);
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
	}

	/**
	 * Returns the popup menu.
	 */
	public JPopupMenu getMenu() {
		return popup;
	}

	/**
	 * Sets the popup menu.
	 */
	public void setPopupMenu(JPopupMenu popup) {
		// A null menu is ignored, so the popup field never becomes null here.
		if (popup == null) {
			return;
		}
		this.popup = popup;
		// Listeners on a menu that was replaced stay attached and will still unselect this button.
		registerPopupListener();
	}
}
