/*
 * Adjusts keyboard focus around key presses, both before and after normal dispatch. When a key is
 * pressed in a component with no focus cycle root, focus goes to the initial component of its
 * enclosing window. On Tab, the root's traversal policy is swapped for the length of that one
 * event. The previous policy is kept in a field, and postProcessKeyEvent puts it back, so both
 * methods must be registered and must run in that order.
 */
package com.sap.xmii.common.ui.focus;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;

public class WorkbenchKeyDispatcher implements KeyEventDispatcher, KeyEventPostProcessor
{
	/**
	 * Holds the root's policy from dispatch until post-processing of one key press. Null means
	 * nothing is waiting to be restored.
	 */
	private FocusTraversalPolicy oldPolicy = null;
		
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component comp = e.getComponent();

			// A null root means the component is in no focus cycle. That case is handled before
			// any Tab logic.
			Container root = comp.getFocusCycleRootAncestor();
			
			if (root == null)
			{
				Container parent;
				if(comp instanceof Window || comp instanceof Applet)
					parent = (Container)comp;
				else
					for(parent = comp.getParent(); parent != null && !(parent instanceof Window) && !(parent instanceof Applet); parent = parent.getParent()); 

				Window frame = null;
				if(parent != null)
					frame = (Window)parent;
				
				if (frame != null)
				{
					Component initComp = frame.getFocusTraversalPolicy().getInitialComponent(frame);
					if (initComp != null)					
					{
						initComp.requestFocus();					
						// Returning true marks the event as handled, so the key press itself is
						// not delivered on.
						return true;
					}		
				}	
			}
			
			if (e.getKeyCode() == KeyEvent.VK_TAB)
			{
				FocusTraversalPolicy newPolicy = null;
						
				// Ctrl+Tab takes the group policy and plain Tab takes the focus policy, both from
				// FocusPolicyManager.
				if (e.isControlDown())
				{
					newPolicy = FocusPolicyManager.getGroupPolicy();
				}
				else 
				{
					newPolicy = FocusPolicyManager.getFocusPolicy();
				}

				if (newPolicy != null && root != null)			
				{				
					// The current policy is saved even when it is not replaced, so post-processing
					// still reinstalls it.
					oldPolicy = root.getFocusTraversalPolicy();
					// A root already using WorkbenchFocusTraversalPolicy keeps it; a component
					// with no focus cycle root gets no policy swap.
					if (!(oldPolicy instanceof WorkbenchFocusTraversalPolicy))
					{
						root.setFocusTraversalPolicy(newPolicy);
					}								
				}

				// A focusable but disabled component is stepped past here. Shift reverses the
				// direction, and the event is consumed.
				if (comp.isFocusable() && (!comp.isEnabled()))
				{
					if (e.isShiftDown())
					{
						comp.transferFocusBackward();
					}
					else
					{
						comp.transferFocus();
					}
					e.consume();
					return true;					
				}	
			}
		}
		return false;
	}

	
	public boolean postProcessKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (oldPolicy != null)
			{
				Component comp = e.getComponent();
			
				Container root = comp.getFocusCycleRootAncestor();
				if (root == null)
				{
					return false;
				}
				else
				{
					// A Swing legacy glue policy is not reinstalled; the default policy from
					// FocusPolicyManager is set instead.
					if (oldPolicy.getClass().getName().equals("javax.swing.LegacyGlueFocusTraversalPolicy"))
					{
						oldPolicy = FocusPolicyManager.getDefaultPolicy();						
					}
					root.setFocusTraversalPolicy(oldPolicy);	
					oldPolicy = null;
				}
			}
		}			
		// Always false, so post-processing never claims the event.
		return false;
	}
}
