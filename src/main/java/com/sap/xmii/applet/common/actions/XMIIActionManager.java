/*
 * Registry of XMIIActions keyed by string id, backed by a HashMap. Each per-id operation first
 * resolves the action through getAction, which throws NullPointerException with the id in its
 * message when the id is not registered. The manager then forwards the call to that action.
 */
package com.sap.xmii.applet.common.actions;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

public class XMIIActionManager {
	
	private Map<String, XMIIAction> actions;

	public XMIIActionManager(){
		actions = new HashMap<String, XMIIAction>();
	}
	
	/**
	 * Adding under an id that is already present replaces the earlier action.
	 */
	public void addAction(String id, XMIIAction action){
		actions.put(id, action);
	}
	
	public XMIIAction getAction(String id){
		XMIIAction act = actions.get(id);
		if( act == null )
			throw new NullPointerException("Action " + id + " not found");
		return actions.get(id);
	}
	
	public void addActionListener(String id, ActionListener listener){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.addActionListener(listener);
	}
	
	public void removeActionListener(String id, ActionListener listener){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.removeActionListener(listener);
	}
	
	public void enableAction(String id, boolean enabled){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.setEnabled(enabled);
	}
	
	public void setSelected(String id, boolean selected){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.setSelected(selected);
	}
	
	public void setVisible(String id, boolean visible){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.setVisible(visible);
	}
	
	/**
	 * The result is a new array, and its order follows HashMap iteration, which is unspecified.
	 */
	public String[] getActionNames(){
		return actions.keySet().toArray(new String[0]);
	}
	
	public int getActionCount(){
		return actions.size();
	}
	
	/**
	 * This does the same as enableAction.
	 */
	public void setEnabled(String id, boolean b){
		XMIIAction act =  getAction( id );
		if ( act != null )
			act.setEnabled(b);		
	}
	
}
