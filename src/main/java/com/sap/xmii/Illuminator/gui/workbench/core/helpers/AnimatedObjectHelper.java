/*
 * Builds the workbench menus for an animated object and flattens their entries into one list of
 * menu items. getMenus creates new menus and actions on every call, always in the same order: an
 * edit menu from EditMenuCreator, then a properties menu, then an animate menu. loadProperties
 * relies on that order. It drops the first (edit) menu and gathers the items of the other two, so
 * callers receive the seven property and animation items without the common edit commands.
 */
package com.sap.xmii.Illuminator.gui.workbench.core.helpers;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.AnimatedObjectDescriptionAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.CalculatedPropertiesAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.LinkEditorAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.PreviewAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.PropertiesAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.SelectSvgAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects.ViewSVGAction;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AnimatedObjectHelper {

    /**
     * Returns the items in menu order: the three properties items followed by the four animate
     * items. Each call goes through getMenus, so the items and their actions are new instances
     * every time.
     */
    public static List loadProperties(AbstractFileInfo file){
        List propList = new ArrayList();
        List menuList = getMenus();
        // With the list built by getMenus, n is 3, so the outer loop visits only indexes 1 and 2.
        int n = menuList.size();
        // skip the edit menu at index 0
        for (int i = 1; i < n; i++){
            JMenu menu = (JMenu) menuList.get(i);
            int k = menu.getItemCount();
            for ( int j = 0; j<k; j++){
                // Every item added by getMenus is a JMenuItem, so getItem returns no null for a
                // separator here.
                JMenuItem menuItem = menu.getItem(j);
                propList.add(menuItem);
            }
        }
        return propList;
    }

    /**
     * Returns a list of three JMenu objects, edit, properties and animate, at positions 0, 1 and
     * 2; loadProperties depends on the edit menu staying at index 0.
     */
    public static List getMenus(){
        EditMenuCreator editMenuCreator =  new EditMenuCreator();
        /////// Edit Menu with Common Stuff like cut, copy, paste , etc.
        final JMenu menuEdit = editMenuCreator.createEditMenu(null);
        /////// Object Properties Menu
        final JMenu mProperties = new JMenu(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        final JMenuItem objectPropertiesItem = new JMenuItem(new PropertiesAction());
        mProperties.add(objectPropertiesItem);
        final JMenuItem calculatedPropertiesItem = new JMenuItem(new CalculatedPropertiesAction());
        mProperties.add(calculatedPropertiesItem);
        final JMenuItem viewSvgObjectItem = new JMenuItem(new ViewSVGAction());
        mProperties.add(viewSvgObjectItem);
    
        /////// Animate Menu
        final JMenu mAnimate = new JMenu(Workbench.getLocalizer().getLabel("XMEN_ANIMATE"));
        final JMenuItem linksItem = new JMenuItem(new LinkEditorAction());
        // The animate items get accelerators of Ctrl with D, P, V and L; the properties items get
        // none.
        linksItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        mAnimate.add(linksItem);
        final JMenuItem previewItem = new JMenuItem(new PreviewAction());
        previewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        mAnimate.add(previewItem);
        final JMenuItem selectSVGObjectItem = new JMenuItem(new SelectSvgAction());
        selectSVGObjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        mAnimate.add(selectSVGObjectItem);
        final JMenuItem svgObjectPropertiesItem = new JMenuItem(new AnimatedObjectDescriptionAction());
        svgObjectPropertiesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
        mAnimate.add(svgObjectPropertiesItem);
        List menuList = new ArrayList();
        menuList.add(menuEdit);
        menuList.add(mProperties);
        menuList.add(mAnimate);
        return menuList;
    }

}
