/*
 * Builds Swing buttons and menu items from an Action and ties each widget to that action in both
 * directions. Every factory method creates the widget with the action, then passes it to
 * connectActionAndButton. That method registers listeners so that SELECTED_KEY and VISIBLE_KEY
 * changes on the action reach the widget, and the widget's item and shown/hidden events write the
 * same keys back. It also adds a hand cursor on hover, and for an XMIIAction it copies the current
 * flags onto the new widget.
 */
package com.sap.xmii.applet.common.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

public final class ActionComponentAdapter {

	public static AbstractButton getButton(Action action){
		final AbstractButton button = new JButton(action);
		connectActionAndButton(action, button);
		return button;
	}
	
	public static AbstractButton getRadioButton(Action action){
		final AbstractButton button = new JRadioButton(action);
		connectActionAndButton(action, button);
		return button;
	}
	
	public static AbstractButton getToggleButton(Action action){
		final AbstractButton button = new JToggleButton(action);
		connectActionAndButton(action, button);
		return button;
	}
	

	/**
	 * Helper method to create and connect a JMenuItem to an Action.
	 */
	public static JMenuItem getRadioMenuItem(Action action) {
	    final JRadioButtonMenuItem menu = new JRadioButtonMenuItem(action);
	    connectActionAndButton(action, menu);
	    return menu;
	}
	
	public static JMenuItem getMenuItem(Action action) {
	    final JMenuItem menu = new JMenuItem(action);
	    connectActionAndButton(action, menu);
	    return menu;
	}
	
	public static JMenu getMenu(Action action) {
	    final JMenu menu = new JMenu(action);
	    connectActionAndButton(action, menu);
	    return menu;
	}
	
	
	public static JMenuItem getCheckBoxMenuItem(Action action) {
	    final JCheckBoxMenuItem menu = new JCheckBoxMenuItem(action);
	    connectActionAndButton(action, menu);
	    return menu;
	}
	
	
	public static JCheckBox getCheckBox(Action action) {
	    final JCheckBox menu = new JCheckBox(action);
	    connectActionAndButton(action, menu);
	    return menu;
	}

	 /**
	  * The two-way sync settles after one round trip because AbstractAction.putValue fires no
	  * property change when the new value equals the old one. For example, action selected true
	  * leads to button.setSelected(true), which fires an item event that puts true again, and
	  * nothing more happens.
	  */
	 private static void connectActionAndButton(final Action action, final AbstractButton button){
        action.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	                   public void propertyChange(PropertyChangeEvent evt) {
                        // Values under these keys must be non-null Booleans, because the cast and
                        // the unboxing into setSelected and setVisible rely on that.
                        if (evt.getPropertyName().equals(XMIIAction.SELECTED_KEY)) {
						    Boolean newSelectedState = (Boolean) evt.getNewValue();
                            button.setSelected(newSelectedState);
                        } else if (evt.getPropertyName().equals(XMIIAction.VISIBLE_KEY)) {
						    Boolean newSelectedState = (Boolean) evt.getNewValue();
                            button.setVisible(newSelectedState);
                        }
                    }
        });
       
        button.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent e) {
        		// SELECTED maps to true and DESELECTED maps to false, so a radio button that loses
        		// its group selection also clears the action's flag.
        		boolean value = ((e.getStateChange() == ItemEvent.SELECTED) ? true : false);
        		
        		Boolean valueObj = (Boolean)value;
        		action.putValue(XMIIAction.SELECTED_KEY, valueObj);
			}
        });
        // enable pointer cursor
        button.addMouseMotionListener(new MouseMotionListener() {
        	public void mouseDragged(MouseEvent e) {
			}
        	// This is per-button state kept across mouseMoved calls, since each listener instance
        	// belongs to one widget.
        	Cursor originalCursor = null;
			public void mouseMoved(MouseEvent e) {
				Object obj = e.getSource();
				Component comp = null;
				if ( obj instanceof Component ) comp = (Component)obj;
				if (comp != null ) { 
					// The event point is in the source's own coordinates, and the source is this
					// button, so contains() tests the pointer against the button's bounds.
					if (button.contains(e.getPoint())) {
						originalCursor = comp.getCursor();
						comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
				} else {
					if (originalCursor != null)
						comp.setCursor(originalCursor);
				}				
			}	         
        });
        
    	// setVisible on the widget fires these events, so hiding the widget directly also sets
    	// VISIBLE_KEY to false on the action.
    	button.addComponentListener(new ComponentAdapter(){
    		public void componentShown(ComponentEvent e){
    			action.putValue(XMIIAction.VISIBLE_KEY, (Boolean)true);
    		}
    		public void componentHidden(ComponentEvent e){
    			action.putValue(XMIIAction.VISIBLE_KEY, (Boolean)false);
    		}
    	});
    	
    	// A plain Action gets no initial sync, only later changes. For an XMIIAction, unset flags
    	// read as visible true and selected false.
    	if(action instanceof XMIIAction){
    		final XMIIAction xAct = (XMIIAction) action;
    		button.setVisible(xAct.isVisible());
    		button.setSelected(xAct.isSelected());
    	}
         
    }

}
