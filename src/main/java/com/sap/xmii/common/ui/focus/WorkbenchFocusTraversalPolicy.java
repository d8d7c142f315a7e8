/*
 * Walks focus through a fixed array of components using one cursor index. Stepping back from the
 * first entry hands focus to beforeComp, and stepping forward past the last hands it to afterComp.
 * The cursor is instance state shared by all traversal methods, so the first, last and initial
 * component are whatever entry the cursor points at, not fixed ends of the list. Each step logs
 * debug details of the source and target components.
 */
package com.sap.xmii.common.ui.focus;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;

import javax.swing.JInternalFrame;

public class WorkbenchFocusTraversalPolicy extends DefaultFocusPolicy
{
	/**
	 * Index into focusList of the component treated as current; only getComponentBefore and
	 * getComponentAfter move it.
	 */
	private int currentFocusMarker = 0;
	private Component [] focusList = null;
        private Component beforeComp = null;
        private Component afterComp = null;

	public WorkbenchFocusTraversalPolicy(Component [] list, Component beforeComp, Component afterComp)
	{
		this.focusList = list;
                this.beforeComp = beforeComp;
                this.afterComp = afterComp;
		setImplicitDownCycleTraversal(true);
	}

	/**
	 * The collection is copied into the array once, so later changes to the collection do not
	 * affect traversal; a null collection leaves focusList null.
	 */
	public WorkbenchFocusTraversalPolicy(Collection list, Component beforeComp, Component afterComp)
	{
		if (list != null)
		{
			focusList = (Component[]) list.toArray(new Component[list.size()]);
		}	
                this.beforeComp = beforeComp;
                this.afterComp = afterComp;
		setImplicitDownCycleTraversal(true);
	}
	
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
        {
		// At the first entry the cursor stays at 0 and focus leaves the list to beforeComp instead
		// of wrapping to the end.
		if (currentFocusMarker == 0)
                {
			currentFocusMarker = 0;
			ConsoleLogger.debug("getComponentBefore focusMarker: " + currentFocusMarker + ", returning beforeComp");
			return beforeComp;
                }

		currentFocusMarker--;
		ConsoleLogger.debug("getComponentBefore focusMarker: " + currentFocusMarker);

		Component comp = focusList[currentFocusMarker];
		debugComp(aComponent);
		debugComp(comp);

 		return comp;
    	}


        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) 
	{       
		// Example: with three entries, forward calls move the cursor 0 to 1 to 2; once it reaches
		// 2 (length-1), each further call pins it there and returns afterComp.
		if (currentFocusMarker >= focusList.length-1 )
                {
			currentFocusMarker = focusList.length-1;
			return afterComp;
                }


		currentFocusMarker++;
		ConsoleLogger.debug("getComponentAfter focusMarker: " + currentFocusMarker);
		
		Component comp = focusList[currentFocusMarker];
		debugComp(aComponent);
		debugComp(comp);

		return comp;
    	}

	
	/**
	 * Logs the class name and size of a component and, for a container, the class name of each
	 * direct child; comp must be non-null because its size is read unconditionally.
	 */
	public static void debugComp(Component comp)
	{
		ConsoleLogger.debug("comp " + Utils.getFinalClassName(comp));
		ConsoleLogger.debug("size " + comp.getSize().width + ", " + comp.getSize().height);
		if (comp instanceof Container)
		{
			Component [] comps = ((Container) comp).getComponents();
			for (int i = 0, n = comps.length; i < n; i++) 
			{
				ConsoleLogger.debug(" subcomp " + Utils.getFinalClassName(comps[i]));
			}
		}
	}	
    

	
        /**
         * Returns the current cursor entry rather than index 0, so traversal resumes from where
         * the cursor was last left.
         */
        public Component getFirstComponent(Container focusCycleRoot) 
	{       
		return focusList[currentFocusMarker];
    	}
    
        public Component getLastComponent(Container focusCycleRoot) 
	{ 
		return focusList[currentFocusMarker];
    	}		
    	
        public Component getInitialComponent(JInternalFrame frame) 
	{
		return focusList[currentFocusMarker];
    	}	
	
	
	
};
