/*
 * Swing action whose display properties and two extra flags, selected and visible, live in
 * AbstractAction's key/value table, so property listeners such as the ones in
 * ActionComponentAdapter see every change. actionPerformed does no work itself and passes the
 * event to the ActionListeners registered on this action.
 */
package com.sap.xmii.applet.common.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

public class XMIIAction extends AbstractAction{
	
	private static final long serialVersionUID = 1L;
	/**
	 * The values of these keys are expected to be Booleans, and isSelected, isVisible and
	 * ActionComponentAdapter cast them to Boolean.
	 */
	public static final String SELECTED_KEY = "xmiiAction.selected";
	public static final String VISIBLE_KEY  = "xmiiAction.visible";
	private EventListenerList listenerList = new EventListenerList();;

	public XMIIAction(String name){
		this(name, null);
	}
	
	public XMIIAction(String name, Icon icon){
		this(name, icon, null, null, null, null);
	}
	
	public XMIIAction(String name, Icon icon, String desc, String actionCommand){
		this(name, icon, desc, actionCommand, null, null);
	}
	
	public XMIIAction(String name, Icon icon, String desc, String actionCommand, 
			Integer mnemonic){
		this(name, icon, desc, actionCommand, mnemonic, null);
	}
	
	/**
	 * Every shorter constructor ends here, passing null for the parts it leaves out, and each of
	 * those nulls is stored under its key.
	 */
	public XMIIAction(String name, Icon icon, String desc, String actionCommand, 
					  Integer mnemonic, KeyStroke accelerator){
		super(name, icon);
		setDescription(desc);
		setMneumonic(mnemonic);
		setAccelerator(accelerator);
		setActionCommand(actionCommand);
	}

    
	public void setIcon(Icon icon){
    	 this.putValue(Action.SMALL_ICON, icon);
    }
    
    public void setActionCommand(String command){
    	this.putValue(Action.ACTION_COMMAND_KEY, command);
    }
    
    public void setAccelerator(KeyStroke key){
    	this.putValue(Action.ACCELERATOR_KEY, key);
    }
    
    public void setDescription(String desc){
    	this.putValue(Action.SHORT_DESCRIPTION, desc);
    }
    
    public void setMneumonic(Integer key){
    	this.putValue(Action.MNEMONIC_KEY, key);
    }

    public void setSelected(Boolean selected){
    	this.putValue(SELECTED_KEY, selected);
    }
    
    /**
     * An unset flag reads as false, so a new action starts deselected.
     */
    public boolean isSelected(){
    	Object val = getValue(SELECTED_KEY);
    	return val == null  ? false : ((Boolean)val).booleanValue();
    }
    
    public void setVisible(Boolean visible){
    	this.putValue(VISIBLE_KEY, visible);
    }
    

    /**
     * Unlike selection, an unset visibility flag reads as true, so a new action starts visible.
     */
    public boolean isVisible(){
    	Object val = getValue(VISIBLE_KEY);
    	return val == null ? true : ((Boolean)val).booleanValue();
    }
    
	
	 public void addActionListener(ActionListener listener) {
			    listenerList.add(ActionListener.class, listener);
	}
	  
	 public void removeActionListener(ActionListener listener) {
		    listenerList.remove(ActionListener.class, listener);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		//delegate to registered listeners
		notifyListeners(e);
	}
	
	/**
	 * EventListenerList stores a flat array of (class, listener) pairs. Starting at length-2 and
	 * stepping by 2 visits each pair from the newest to the oldest, and i+1 is the listener. For
	 * example, with two listeners registered the array has four entries, so i takes the values 2
	 * and then 0.
	 */
	protected void notifyListeners(ActionEvent evt){
		 Object[] listeners = this.listenerList.getListenerList();
			
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==ActionListener.class) {
					((ActionListener)listeners[i+1]).actionPerformed(evt);
				}
			}
	}
	
	public String toString(){
		return "Name: " + getValue(Action.NAME) + ", " +
			   "actionCommand: " + getValue(Action.ACTION_COMMAND_KEY) +
			   ", description: " + getValue(Action.SHORT_DESCRIPTION) + 
			   ", visible: " + getValue(VISIBLE_KEY)+ ", " + 
			   "enabled:" + isEnabled() + ", " + 
			   "selected: " + getValue(SELECTED_KEY);
		
	}
	
}
