/*
 * Moves keyboard focus through a fixed, ordered array of components, keeping the current position
 * in a marker index. Before stepping forward or backward, it resyncs the marker to the list entry
 * that contains the currently focused component. Stepping back from the first entry hands focus to
 * beforeComp, and stepping forward from the last hands it to afterComp. The first, last and
 * initial component queries all return the entry at the marker, so they depend on the most recent
 * step or sync.
 */
package com.sap.xmii.Illuminator.gui.workbench.focus;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.focus.DefaultFocusPolicy;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public class WorkbenchFocusTraversalPolicy extends DefaultFocusPolicy {

    /**
     * Index into focusList that every traversal method reads, so each step also changes what the
     * first, last and initial queries return.
     */
    private int currentFocusMarker = 0;
    private Component[] focusList = null;
    private Component beforeComp = null;
    private Component afterComp = null;

    public WorkbenchFocusTraversalPolicy(Component[] list, Component beforeComp,
        Component afterComp) {
        super();
        this.focusList = list;
        this.beforeComp = beforeComp;
        this.afterComp = afterComp;
        
        setImplicitDownCycleTraversal(true);
    }    

    public WorkbenchFocusTraversalPolicy(Collection list, Component beforeComp,
        Component afterComp) {
        super();
        if(list != null) {
            // A null collection leaves focusList null.
            this.focusList = (Component[])list.toArray(new Component[list.size()]);
        }
        
        this.beforeComp = beforeComp;
        this.afterComp = afterComp;
        
        setImplicitDownCycleTraversal(true);
    }
    
    public Component getComponentBefore(Container focusCycleRoot,
        Component aComponent) {
        
        // When aComponent lies inside a list entry, the marker jumps to that entry first, so
        // stepping starts from where focus actually is rather than from the last value returned.
        syncMarker(aComponent);

        // At the first entry, backward traversal leaves the list for beforeComp and does not move
        // the marker.
        if(currentFocusMarker == 0){
            currentFocusMarker = 0;
            ConsoleLogger.debug("getComponentBefore focusMarker: "+currentFocusMarker+", returning beforeComp");
            return beforeComp;
        }
        
        currentFocusMarker--;
        ConsoleLogger.debug("getComponentBefore focusMarker: "+currentFocusMarker);

        Component comp = focusList[currentFocusMarker];
        
        debugComp(aComponent);
        debugComp(comp);
        
        return comp;
    }
    
    public Component getComponentAfter(Container focusCycleRoot,
        Component aComponent) {
        
        syncMarker(aComponent);

        // With three entries, marker 2 returns afterComp and stays at 2, while marker 1 advances
        // to 2 and returns focusList[2].
        if(currentFocusMarker >= (focusList.length -1) ){
            currentFocusMarker = focusList.length-1;
            ConsoleLogger.debug("getComponentAfter focusMarker: "+currentFocusMarker+", returning afterComp");
            return afterComp;
        }
        
        currentFocusMarker++;
        ConsoleLogger.debug("getComponentAfter focusMarker: "+currentFocusMarker);

        Component comp = focusList[currentFocusMarker];
        
        debugComp(aComponent);
        debugComp(comp);
        
        return comp;
    }
    
    private void syncMarker(Component aComponent){
        // The first entry that contains aComponent wins. With no match or a null component, the
        // marker keeps its previous value.
        for(int i=0; i<focusList.length; i++){
            if(aComponent != null && SwingUtilities.isDescendingFrom(aComponent, focusList[i])){
                currentFocusMarker = i;
                return;
            }
        }
    }

    private static Component checkComp(Component comp){
        if(comp.equals(WorkbenchUtils.emptyPanel)) {
            return MainBrowserPane.getInstance().getFocusableComponent();
        }

        return comp;
    }

    /**
     * Logs the class name, the size and the class names of direct children. Each step calls it for
     * both the current and the chosen component.
     */
    public static void debugComp(Component comp){
        ConsoleLogger.debug("comp "+Utils.getFinalClassName(comp));
        ConsoleLogger.debug("size "+comp.getSize().width+", "+comp.getSize().height);
        
        if(comp instanceof Container){
            Container cont = (Container)comp;
            Component[] comps = cont.getComponents();
            
            int n = comps.length;
            for(int i=0; i<n; i++){
                ConsoleLogger.debug(" subcomp "+Utils.getFinalClassName(comps[i]));
            }
        }
    }
    
    
    
    /**
     * Both first and last return the entry at the marker, not the ends of the list.
     */
    public Component getFirstComponent(Container focusCycleRoot) {
        return focusList[currentFocusMarker];
    }

    public Component getLastComponent(Container focusCycleRoot) {
        return focusList[currentFocusMarker];
    }

    public Component getInitialComponent(JInternalFrame frame) {
        return focusList[currentFocusMarker];
    }
 
}
