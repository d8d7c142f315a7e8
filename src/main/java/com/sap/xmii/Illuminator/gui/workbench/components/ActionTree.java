package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ICustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.Category;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of the actions available to the current file. Double-click or Enter acts on the selected
 * node according to its type.
 */
public class ActionTree extends WorkbenchTree
{
    public ActionTree()
    {
        super(new ActionTreeModel());
    }

    public ActionTree(ActionTreeModel model)
    {
        super(model);
    }

    protected void init()
    {
        super.init();
        setRootVisible(false);
        setShowsRootHandles(false);
        setCellRenderer(new ActionTreeCellRenderer());
        setExpandsSelectedPaths(true);
        this.addFocusListener(WorkbenchFocusListenerFactory.createListener(this));
        setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ACTION_TREE"));
    }

    /**
     * Enter is mapped to the same handling as a double-click on the selected row.
     */
    protected void setupKeystrokes() {
        // register keystroke for the Enter key
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterKey");
        getActionMap().put("enterKey", new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                TreePath selTreePath = getSelectionPath();
                Rectangle rect = getPathBounds(selTreePath);
                // No selection or an invisible row gives null bounds, and then nothing happens.
                if(rect == null) {
                    return;
                } else {
                    // simulate a double click on the selected row
                    MouseEvent evt = new MouseEvent(ActionTree.this,
                            MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                            0, rect.x, rect.y,2, false, MouseEvent.BUTTON1);
                    // The synthetic event carries click count 2, so mouseController treats it as a
                    // double-click.
                    mouseController(evt);
                    handleDoubleClickAction(evt);
                }
            }
        });
    }


    /**
     * Any TreeModel is accepted, but getActionModel casts to ActionTreeModel and will throw if a
     * foreign model was set.
     */
    public void setModel(TreeModel m)
    {
        if (!(m instanceof ActionTreeModel)) {
            ConsoleLogger.warn("assigning a bad model: " + m.getClass());
        }
        super.setModel(m);
    }

    public ActionTreeModel getActionModel()
    {
        return (ActionTreeModel)getModel();
    }

    public void clear()
    {
        getActionModel().clear();
    }

    public ActionComponent getSelectedActionComponent()
    {
        Object obj = getSelectedTreeNodeValue();
        if (obj instanceof ActionComponent) {
            return (ActionComponent)obj;
        }
        return null;
    }

    /**
     * Final because init calls it during construction, so a subclass override would run before its
     * own fields are set.
     */
    public final void setToolTipText(String tip)
    {
        super.setToolTipText(tip);
    }
    private class ActionTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public ActionTreeCellRenderer()
        {
        }
        /**
         * Shared renderer. Icon, text and tooltip are chosen by the node's type. Categories and
         * unknown values switch between an open box when selected and a closed box otherwise.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            // The base call resets the colours and the default icon. The fields set below then
            // override it.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Object obj = null;
            if (value instanceof DefaultMutableTreeNode) {
                obj = ((DefaultMutableTreeNode)value).getUserObject();
            } else {
                obj = value;
            }
            Icon img = null;
            String toolTipText = "";
            String text = null;
            if (obj instanceof ICategory) {
                ICategory category = (ICategory)obj;
                // Disabled categories are drawn greyed. handleCategorySelection also refuses them.
                setEnabled(category.isEnabled());
                img = category.getIcon();
                if(img == WorkbenchIcons.BOX_ICON) {
                    if(sel) {
                        img = WorkbenchIcons.BOX_ICON;
                    }
                    else
                    {
                        img = WorkbenchIcons.CLOSED_BOX_ICON;
                    }
                }
                text = String.valueOf(obj);
                toolTipText = Workbench.getLocalizer().getLabel("XFLD_CATEGORY") + " " + text;
            } else if (obj instanceof ActionComponent) {
                ActionComponent action = (ActionComponent)obj;
                Image bigImage = action.getIconImage();
                if (bigImage != null) {
                    // Action icons are scaled to 16x16 to match the tree's row icons.
                    img = new ImageIcon(bigImage.getScaledInstance(16, 16, Image.SCALE_FAST));
                }
                toolTipText = action.getDescription();
                // Falls back to the label when there is no description, so the tooltip is never
                // left blank for an action.
                if (StringUtil.isNullOrEmpty(toolTipText)) {
                    toolTipText = action.getLabel();
                }
                text = action.getLabel();
            } else if(obj instanceof Action) {
                Action action = (Action)obj;
                Icon bigImage = (Icon) action.getValue(Action.SMALL_ICON);
                if (bigImage != null) {
                    img = bigImage;
                } else {
                    img = WorkbenchIcons.BOX_ICON;
                }
                toolTipText = (String) action.getValue(AbstractAction.SHORT_DESCRIPTION);
                text = (String) action.getValue(AbstractAction.NAME);
            } else if(obj instanceof JMenuItem) {
                JMenuItem item = (JMenuItem)obj;
                Icon bigImage = item.getIcon();
                if (bigImage != null) {
                    img = bigImage;
                } else {
                    img = WorkbenchIcons.BOX_ICON;
                }
                toolTipText = item.getToolTipText();
                text = item.getText();
            } else if (obj instanceof Category) {
                if(sel) {
                    img = WorkbenchIcons.BOX_ICON;
                }
                else
                {
                    img = WorkbenchIcons.CLOSED_BOX_ICON;
                }
                text = String.valueOf(obj);
            } else {
                if(sel) {
                    img = WorkbenchIcons.BOX_ICON;
                }
                else
                {
                    img = WorkbenchIcons.CLOSED_BOX_ICON;
                }
                toolTipText = String.valueOf(obj);
                text = String.valueOf(obj);
            }
            if (img != null) {
                setIcon(img);
            }
            if (toolTipText != null && toolTipText.length() > 0) {
                // Sets the tooltip on the whole tree, not per cell. The last rendered row with a
                // non-empty tip wins until the next render.
                ActionTree.this.setToolTipText(toolTipText);
            }
            setText(text);
            return this;
        }
    }

    /**
     * Double-click dispatch. An action component is added to the open transaction, Swing actions
     * and menu items are fired, and categories open their own editor panels.
     */
    protected void mouseController(MouseEvent evt)
    {
        super.mouseController(evt);
        if (evt.getID() == MouseEvent.MOUSE_CLICKED && evt.getClickCount() == 2) {
            IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
            Object selectedValue = getSelectedTreeNodeValue();
            if (selectedValue == null) {
                return;
            } else if (selectedValue instanceof ActionComponent) {
                ActionComponent comp = (ActionComponent)selectedValue;
                // Assumes the current file is a TransactionInfo. Any other file type throws
                // ClassCastException here. A read-only transaction is left unchanged.
                if(comp != null && !((TransactionInfo)currentFile).getTransaction().getReadonly())
                    ((TransactionInfo)currentFile).getModel().AddAction(comp.getDescription(), comp);
            } else if (selectedValue instanceof FileCategory) {
                // nothing to do for file categories
            }
            //Handle selection
            else if(selectedValue instanceof Action) {
                Action action = (Action)selectedValue;
                // The current file is passed as the event source so the action can tell which file
                // it acts on.
                action.actionPerformed(new ActionEvent(currentFile, 0, ""));
            }
            else if(selectedValue instanceof JMenuItem) {
                JMenuItem action=(JMenuItem) selectedValue;
                action.doClick();
            }
            else if (selectedValue instanceof TemplateCategory)
            {
                handleCategorySelection((TemplateCategory) selectedValue);
            }
            else if (selectedValue instanceof MDOCategory)
            {
                handleCategorySelection((MDOCategory) selectedValue);
            }
            //Check if the selected value is KPICategory
            else if (selectedValue instanceof KPICategory)
            {
                handleCategorySelection((KPICategory) selectedValue);
            }
            //Check if the selected value is AlertCategory
            else if (selectedValue instanceof AlertCategory)
            {
                handleCategorySelection((AlertCategory) selectedValue);
            }
        }
    }

    /**
     * Opens the editor panel of an MDO category. A disabled or null category clears the selection
     * instead.
     */
    public void handleCategorySelection(MDOCategory selectedValue)
    {
        //Check if the selected category is null or disabled
        if ( selectedValue != null && selectedValue.isEnabled() )
        {
            //Get the currently selected FileInfo
            IFileInfo file = FileHolder.getInstance().getCurrentFile();
            //If the file is null or not MDO definition file just return
            if ( file == null || !( file instanceof MDODefinitionInfo ) )
            {
                // Categories of this type only open for an MDO definition file.
                return;
            }

            // Any failure while building the panel is logged and the previous canvas stays in
            // place.
            try
            {
                MDODefinitionInfo mdoInfo = (MDODefinitionInfo) file;
                Class[] getConstructorArgs = new Class[0];

                //Get the constructor of the display component class
                Constructor panelConstructor = selectedValue.getDisplayComponentClass().getConstructor( getConstructorArgs );
                Object[] constructorArgs = new Object[0];

                //Instantiate the display component
                ICustomPanel customPanel = (ICustomPanel) panelConstructor.newInstance(constructorArgs);

                //Initialize the display component with the selected category
                customPanel.populate( selectedValue, file );

                //set lastSelectedTreePath
                mdoInfo.setLastSelectedTreePath(this.getSelectionPath());

                //Set the displayed component to the custom panel
                MainBrowserPane.getInstance().setMainCanvas( (JComponent) customPanel, null, false);

                //Setup the template updaters for all the data fields of the custom panel
                customPanel.setupTemplateUpdaters();

                //Setup the focus policy of the custom panel
                customPanel.setupFocusPolicy(WorkbenchTabbedPane.getInstance(),
                    CentralDisplay.getInstance().getOpenButton());

                //For Read Only file and deployed files disable the panel of the file
                if ( ( file.isReadOnly() || file.getFolder().isDeployed() ) &&
                	!selectedValue.getName().equals(Workbench.getLocalizer().getLabel("XFLD_CUSTOMIZATION")) &&
                    !selectedValue.getName().equals(Workbench.getLocalizer().getLabel("XFLD_ATTRIBUTES")) )
                {
                    file.setFilePanelEnabled( false );
                }

                //Set selectable to all the focusables of the custom panel
                if ( customPanel instanceof Container )
                {
                    WorkbenchUtils.setupFocusables( (Container) customPanel );
                }
            }
            catch ( Exception ex )
            {
                ConsoleLogger.error( ex );
            }
        }
        else
        {
            //Set the selected tree path to null
            this.setSelectionPath( null );
        }
    }

    /**
     * Same flow as the MDO variant, for KPI definition files.
     */
    public void handleCategorySelection(KPICategory selectedValue)
    {
        //Check if the selected category is null or disabled
        if ( selectedValue != null && selectedValue.isEnabled() )
        {
            //Get the currently selected FileInfo
            IFileInfo file = FileHolder.getInstance().getCurrentFile();
            //If the file is null or not KPI definition file just return
            if ( file == null || !( file instanceof KPIDefinitionInfo ) )
            {
                return;
            }

            try
            {
                KPIDefinitionInfo kpiInfo = (KPIDefinitionInfo) file;
                Class[] getConstructorArgs = new Class[0];

                //Get the constructor of the display component class
                Constructor panelConstructor = selectedValue.getDisplayComponentClass().getConstructor( getConstructorArgs );
                Object[] constructorArgs = new Object[0];

                //Instantiate the display component
                ICustomPanel customPanel = (ICustomPanel) panelConstructor.newInstance(constructorArgs);

                //Initialize the display component with the selected category
                customPanel.populate( selectedValue, file );

                kpiInfo.setLastSelectedTreePath(this.getSelectionPath());

                //Set the displayed component to the custom panel
                MainBrowserPane.getInstance().setMainCanvas( (JComponent) customPanel, null, false);

                //Setup the template updaters for all the data fields of the custom panel
                customPanel.setupTemplateUpdaters();

                //Setup the focus policy of the custom panel
                customPanel.setupFocusPolicy(WorkbenchTabbedPane.getInstance(),
                    CentralDisplay.getInstance().getOpenButton());

                //For Read Only file and deployed files disable the panel of the file
                if ( ( file.isReadOnly() || file.getFolder().isDeployed() ) &&
                	!selectedValue.getName().equals(Workbench.getLocalizer().getLabel("XFLD_CUSTOMIZATION")) &&
                	!selectedValue.getName().equals(Workbench.getLocalizer().getLabel("XFLD_DIMENSIONS")) &&
                	!selectedValue.getName().equals(Workbench.getLocalizer().getLabel("XFLD_ALERT")) )
                {
                    file.setFilePanelEnabled( false );
                }

                //Set selectable to all the focusables of the custom panel
                if ( customPanel instanceof Container )
                {
                    WorkbenchUtils.setupFocusables( (Container) customPanel );
                }
            }
            catch ( Exception ex )
            {
                ConsoleLogger.error( ex );
            }
        }
        else
        {
            //Set the selected tree path to null
            this.setSelectionPath( null );
        }
    }

    /**
     Here Category selection in the TreeNode of the Alerts section is taken care of
     */
    public void handleCategorySelection(AlertCategory selectedCategory)
    {
        //Check if the selected category is null or disabled
        if ( selectedCategory != null && selectedCategory.isEnabled() )
        {
            //Get the currently selected FileInfo
            IFileInfo file = FileHolder.getInstance().getCurrentFile();

            //If the file is null or not Alert definition file just return
            if ( file == null || !( file instanceof AlertDefinitionInfo ) )
            {
                return;
            }

            try
            {
                AlertDefinitionInfo alertInfo = (AlertDefinitionInfo) file;
                Class[] getConstructorArgs = new Class[0];

                //Get the constructor of the display component class
                Constructor panelConstructor = selectedCategory.getDisplayComponentClass().getConstructor( getConstructorArgs );
                Object[] constructorArgs = new Object[0];

                //Instantiate the display component
                ICustomPanel customPanel = (ICustomPanel) panelConstructor.newInstance(constructorArgs);

                //Initialize the display component with the selected category
                customPanel.populate( selectedCategory, file );

                alertInfo.setLastSelectedTreePath(this.getSelectionPath());


                //Set the displayed component to the custom panel
                MainBrowserPane.getInstance().setMainCanvas( (JComponent) customPanel, null, false);

                //Setup the template updaters for all the data fields of the custom panel
                customPanel.setupTemplateUpdaters();

                //Setup the focus policy of the custom panel
                customPanel.setupFocusPolicy( WorkbenchTabbedPane.getInstance(),
                    CentralDisplay.getInstance().getOpenButton());

                //For Read Only file and deployed files disable the panel of the file
                if ( ( file.isReadOnly() || file.getFolder().isDeployed() ) &&
                        !selectedCategory.getName().equals("Customization") )
                {
                    file.setFilePanelEnabled( false );
                }

                //Set selectable to all the focusables of the custom panel
                if ( customPanel instanceof Container )
                {
                    WorkbenchUtils.setupFocusables( (Container) customPanel );
                }
            }
            catch ( Exception ex )
            {
                ConsoleLogger.error( ex );
            }
        }
        else
        {
            //Set the selected tree path to null
            this.setSelectionPath( null );
        }
    }

    /**
     * Shows the template's own panel for the category, or an empty panel when the category belongs
     * to another file.
     */
    public void handleCategorySelection(TemplateCategory selectedCategory)
    {
        //Check if the selected category is null or disabled
        if ( selectedCategory != null && selectedCategory.isEnabled() )
        {
            //Get the currently selected FileInfo
            IFileInfo file = FileHolder.getInstance().getCurrentFile();

            //If no file is selected just return
            if ( file == null )
            {
                return;
            }

            // Assumes any current file is a TemplateInfo, otherwise the cast throws.
            TemplateInfo template = (TemplateInfo)file;
            JComponent displayPanel = WorkbenchUtils.emptyPanel;
            TreePath selectionPath = this.getSelectionPath();

            // A category from a different file, or no selection, shows the empty panel and clears
            // the selection.
            if(file.equals(selectedCategory.getParentFile()) && selectionPath != null) {
                displayPanel = template.getFilePanel(selectedCategory);
            } else {
                this.setSelectionPath(null);
            }

            // Records the path after the possible clearing above, so a mismatch stores null.
            template.setLastSelectedTreePath(this.getSelectionPath());

            MainBrowserPane.getInstance().setMainCanvas(displayPanel, template.getFocusableComponent(), false);
            // Read-only templates get the whole displayed canvas disabled, not just the file
            // panel.
            if(template.isReadOnly())
                GUIUtils.setComponentEnabled(MainBrowserPane.getInstance().getMainCanvas(), false);
            if(displayPanel instanceof Container) {
                WorkbenchUtils.setupFocusables(displayPanel);
            }
        }
        else
        {
            //Set the selected tree path to null
            this.setSelectionPath( null );
        }
    }

}
