package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.focus.FocusUtils;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane holding the central display on top and a tabbed pane of bottom panels below. Bottom panels are kept per
 * file, plus a set of panels shared between all files.
 */
public class CentralDisplay extends JSplitPane implements IFileHolderListener
{

    /**
     * Panel lists keyed by file; SHARED_FILE_MARKER holds the panels shown for every file. An
     * entry for a file stays until removeTabbedPanel drops it.
     */
    private Map<AbstractFileInfo, FileStruct> bottomPanelMap = null;

    // marker key for the bottom panels shared between all files
    private static final SharedFileInfo SHARED_FILE_MARKER = new SharedFileInfo();

    /**
     * Static but assigned in the constructor, so it is only valid once getInstance has run.
     */
    private static BottomTabbedPane bottomTabbedPane;

    private static CentralDisplay instance = null;

    private FocusListener listener;

    /**
     * Per-file record of the bottom panels and the tab index last selected while that file was
     * current; -1 means no selection to restore.
     */
    private class FileStruct
    {
        List<IBottomPanel> list;
        int selectedIndex = -1;

        public FileStruct(final List<IBottomPanel> list)
        {
            this.list = list;
        }

        public FileStruct()
        {
            list = new ArrayList<IBottomPanel>();
        }


        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public void setSelectedIndex(final int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Default Constructor
     */
    private CentralDisplay()
    {
        // Vertical split with no continuous layout; both components are set later in the
        // constructor.
        super(
                JSplitPane.VERTICAL_SPLIT, false, null, null
        );

        FileHolder.getInstance().addFileListener(this);

        bottomPanelMap = new HashMap<AbstractFileInfo, FileStruct>();
        // Seeded so the shared entry always exists, which currentFileSelectionChanged relies on
        // when it dereferences its list.
        bottomPanelMap.put(SHARED_FILE_MARKER, new FileStruct(new ArrayList<IBottomPanel>()));
        bottomTabbedPane = new BottomTabbedPane();


        setDividerSize(6);
        // All extra height goes to the top component, so resizing the window leaves the bottom
        // panel height unchanged.
        setResizeWeight(1.0);
        setOneTouchExpandable(!HostConnection.isAccessible());
        addPropertyChangeListener("dividerLocation", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Converts the new divider position into the height left for the bottom panels,
                // e.g. pane 600, divider 450 gives 150.
                int height = (Integer) evt.getNewValue();
                int targetHeight = getPaneHeight() - height;
                // make sure this is set properly
                updateHeight(targetHeight);
            }
        });

        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String property = evt.getPropertyName();
                if (property.equals("autoShow"))
                {
                    // autoShow only opens a fully closed pane to 70%; an open pane keeps the size
                    // the user gave it.
                    if (getTargetHeight() == 0)
                    {
                        setDividerLocation(0.7);

                    }
                }
                else if (property.equals("closeSplitPane"))
                {
                    // close the pane
                    closePane();
                }
                else if (property.equals("openSplitPane"))
                {
                    openPane();
                }
                else if (property.equals("__index_to_remove__"))
                {
                    // Closes the pane once the last tab is gone, so an empty tab strip is never
                    // left showing.
                    if (bottomTabbedPane.getTabCount() == 0)
                    {
                        closePane();
                    }
                }
            }
        });

        bottomTabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Only records a real selection; -1 fires while tabs are being removed and would
                // wipe the remembered index.
                int idx = bottomTabbedPane.getSelectedIndex();
                if (idx > -1)
                {
                    AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
                    FileStruct tabInfo = getTabInfo(file);
                    tabInfo.setSelectedIndex(idx);
                    setTabInfo(file, tabInfo);
                }
            }
        });

        WorkbenchUtils.setupFocusables(this);
        setTopComponent(WorkbenchUtils.emptyPanel);
        setBottomComponent(bottomTabbedPane);
        // initialized in hidden state
        closePane();

        this.listener = new FocusListener()
        {

            // Kept so focusLost can put back whatever border the divider button had before focus.
            private Border originalBorder = null;

            public void focusGained(final FocusEvent e)
            {
                originalBorder = ((JComponent) e.getComponent()).getBorder();
                ((JComponent) e.getComponent()).setBorder(FocusUtils.smallFocusedBorder);
            }

            public void focusLost(final FocusEvent e)
            {
                ((JComponent) e.getComponent()).setBorder(originalBorder);
            }
        };
    }

    /**
     * Returns the target height the bottom panels should take up, in pixels.
     */
    private int getTargetHeight()
    {
        return getPaneHeight() - getDividerLocation();
    }

    private int getPaneHeight()
    {
        // Usable height excluding the top inset and the divider; the bottom inset is not
        // subtracted.
        int paneHeight = getSize().height - getInsets().top - getDividerSize();
        return paneHeight;
    }

    /**
     * Returns the single display, creating it on first use.
     */
    public static CentralDisplay getInstance()
    {
        if (instance == null)
        {
            instance = new CentralDisplay();
        }
        return instance;
    }

    /**
     * Returns the Swing component that is supposed to act as a central display (i.e., the center of the window).
     */
    public Component getCentralDisplay()
    {
        return getTopComponent();
    }

    /**
     * Sets the Swing component that is supposed to act as a central display (i.e., the center of the window).
     *
     * @param component component
     */
    public void setCentralDisplay(Component component)
    {
        setTopComponent(component);

        // this forces a repaint
        int marker = getDividerLocation();
        // Moving the divider by one pixel and back makes the split pane lay out the new top
        // component.
        setDividerLocation(marker - 1);
        setDividerLocation(marker);
        // The split pane forgets the size of a replaced top component, and a change of its own
        // height in the same layout pass would share the new space out from nothing, leaving the
        // top 2 pixels high; laying it out now keeps the divider at the marker.
        validate();
    }

    /**
     * Allows the retrieval of the bottom tab count
     */
    public int getBottomTabCount()
    {
        return bottomTabbedPane.getTabCount();
    }

    /**
     * Returns the bottom tab index at a given location
     *
     * @param x the x value
     * @param y the y value
     * @return the index
     */
    public int indexAtLocation(int x, int y)
    {
        return bottomTabbedPane.indexAtLocation(x, y);
    }

    /**
     * Below 11px the bottom panels count as hidden: they lose focusability and get deactivate
     * instead of activate.
     */
    public void updateHeight(int targetHeight)
    {
        // the bottom panels count as open above 10px
        boolean activate = targetHeight > 10;
        bottomTabbedPane.setFocusable(activate);

        if (activate)
        {
            WorkbenchUtils.focusAll(bottomTabbedPane);
            WorkbenchUtils.setupFocusables(bottomTabbedPane);
        }
        else
        {
            WorkbenchUtils.unfocusAll(bottomTabbedPane);
        }

        int n = bottomTabbedPane.getTabCount();
        for (int i = 0; i < n; i++)
        {
            Component comp = bottomTabbedPane.getComponentAt(i);
            if (activate)
            {
                // it can be assumed this will be an bottom panel interface;
                ((IBottomPanel) comp).activate();
            }
            else
            {
                ((IBottomPanel) comp).deactivate();
            }
        }
        IBottomPanel selectedPanel = getSelectedBottomPanel();

        // We do not open the pane if it is completely closed, that
        // is not a target for snapping.
        if (selectedPanel != null && targetHeight > 10)
        {
            int snapToHeight = selectedPanel.getPreferredSnapToHeight();
            // Only grows the pane, never shrinks it; e.g. target 100 with snap 250 moves the
            // divider to paneHeight - 250.
            if (snapToHeight > 0 && snapToHeight > targetHeight)
            {

                int snapToDividerLocation = getPaneHeight() - selectedPanel.getPreferredSnapToHeight();
                setDividerLocation(snapToDividerLocation);
            }
        }

    }

    /**
     * Sets the target component for the bottom panels
     *
     * @param component the component
     */
    public void setTargetComponent(JComponent component)
    {
        Component[] comps = bottomTabbedPane.getComponents();
        int n = comps.length;
        for (int i = 0; i < n; i++)
        {
            if (comps[i] instanceof IBottomPanel)
            {
                IBottomPanel comp = (IBottomPanel) comps[i];
                comp.setTargetComponent(component);
            }
        }
    }

    /**
     * Sets the target file for the bottom panels
     *
     * @param file the file
     */
    public void setTargetFile(IFileInfo file)
    {
        Component[] comps = bottomTabbedPane.getComponents();
        int n = comps.length;
        for (int i = 0; i < n; i++)
        {
            if (comps[i] instanceof IBottomPanel)
            {
                IBottomPanel comp = (IBottomPanel) comps[i];
                comp.setTargetFile(file);
            }
        }
    }

    /**
     * Returns a listener that closes the bottom pane
     */
    public static ActionListener getCloseListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CentralDisplay.getInstance().closePane();
            }
        };
    }


    /**
     * Provides the panel for the tabbed pane.
     *
     * @param idx the panel index
     */
    public IBottomPanel getBottomPanelAt(int idx)
    {
        return (IBottomPanel) bottomTabbedPane.getComponentAt(idx);
    }

    /**
     * @see IFileHolderListener
     */
    public void allFilesRemoved()
    {
        bottomTabbedPane.removeAll();
        closePane();
    }

    /**
     * @see IFileHolderListener
     */
    public void currentFileSelectionChanged(AbstractFileInfo file)
    {
        // reset the tabbed pane.
        bottomTabbedPane.removeAll();
        int selectedIndex = -1;
        if (file == SHARED_FILE_MARKER)
        {
            // A shared-panel change still has to show the current file's panels as well.
            file = FileHolder.getInstance().getCurrentFile();
        }

        // getTabInfo never returns null; it creates and stores an empty entry for an unknown file.
        FileStruct fileTabInfo = getTabInfo(file);
        if (fileTabInfo != null)
        {
            selectedIndex = fileTabInfo.getSelectedIndex();
            if (fileTabInfo.list == null)
            {
                // fail safe
                fileTabInfo.list = new ArrayList<IBottomPanel>();
                bottomPanelMap.put(file, fileTabInfo);
            }
            else
            {
                Iterator<IBottomPanel> i = fileTabInfo.list.iterator();
                while (i.hasNext())
                {
                    IBottomPanel panel = i.next();
                    if (panel != null && !bottomTabbedPane.contains((Component) panel))
                    {
                        bottomTabbedPane.addTab(panel.getTitle(), panel.getIcon(), (Component) panel, panel.getToolTipText());
                    }
                }
            }
        }
        // now also process the shared contents
        FileStruct sharedTabInfo = bottomPanelMap.get(SHARED_FILE_MARKER);
        if (sharedTabInfo != null)
        {
            Iterator<IBottomPanel> i = sharedTabInfo.list.iterator();
            while (i.hasNext())
            {
                IBottomPanel panel = i.next();
                if (panel != null && !bottomTabbedPane.contains((Component) panel))
                {
                    bottomTabbedPane.addTab(panel.getTitle(), panel.getIcon(), (Component) panel, panel.getToolTipText());
                }
            }
        }
        if (file != null)
        {
            setTargetComponent(file.getFocusableComponent());
            setTargetFile(file);
        }

        // restore the selected tab
        int tabCount = bottomTabbedPane.getTabCount();
        // The saved index is checked against the rebuilt tab count because the panel list may have
        // shrunk since it was stored.
        if (selectedIndex > -1 && selectedIndex < tabCount)
        {
            bottomTabbedPane.setSelectedIndex(selectedIndex);
        }

        // Divider buttons may not exist until the UI is installed, so they are looked up again on
        // every refresh.
        getDividerButtons();
    }


    /**
     * @see IFileHolderListener
     */
    public void fileAdded(AbstractFileInfo file)
    {
    }

    /**
     * @see IFileHolderListener
     */
    public void fileContentsChanged()
    {
    }

    /**
     * @see IFileHolderListener
     */
    public void fileRemoved(int oldIndex)
    {
        if (FileHolder.getInstance().getAllFileList().size() == 0)
        {
            allFilesRemoved();
        }
    }

    /**
     * @see IFileHolderListener
     */
    public void filesRemoved(int[] oldIndices)
    {
        if (FileHolder.getInstance().getAllFileList().size() == 0)
        {
            allFilesRemoved();
        }
    }

    /**
     * @see IFileHolderListener
     */
    public void filesRenamed(int[] indices)
    {
    }

    public IBottomPanel[] getTabArray(AbstractFileInfo file)
    {
        // Returns a copy; changes to the array do not touch the stored list. Calling this for an
        // unknown file creates an empty entry.
        return getTabInfo(file).list.toArray(new IBottomPanel[]{});
    }

    /**
     * Lookup that creates on demand, so callers can use .list without a null check.
     */
    private FileStruct getTabInfo(AbstractFileInfo file)
    {
        // a null file maps to the shared panels
        if (file == null)
        {
            file = SHARED_FILE_MARKER;
        }

        FileStruct fileTabInfo = bottomPanelMap.get(file);
        if (fileTabInfo == null)
        {
            fileTabInfo = new FileStruct();
            bottomPanelMap.put(file, fileTabInfo);
        }
        return fileTabInfo;
    }


    private void setTabList(AbstractFileInfo file, List<IBottomPanel> list)
    {
        if (file == null)
        {
            file = SHARED_FILE_MARKER;
        }
        if (list == null)
        {
            list = new ArrayList<IBottomPanel>();
        }

        // Replaces the entry with a fresh FileStruct, which resets the remembered selected index
        // to -1.
        bottomPanelMap.put(file, new FileStruct(list));
    }

    private void setTabInfo(AbstractFileInfo file, FileStruct fileTabInfo)
    {
        if (file == null)
        {
            file = SHARED_FILE_MARKER;
        }
        if (fileTabInfo == null)
        {
            fileTabInfo = new FileStruct();
        }

        bottomPanelMap.put(file, fileTabInfo);
    }


    public void addBottomPanel(IBottomPanel panel)
    {
        addBottomPanel(SHARED_FILE_MARKER, panel);
    }

    /**
     * Add a bottom panel to the end of the list
     */
    public void addBottomPanel(AbstractFileInfo file, IBottomPanel panel)
    {
        List<IBottomPanel> list = getTabInfo(file).list;
        // Appends at the end; an existing entry for the same panel is removed first in the indexed
        // overload.
        addBottomPanel(list.size(), file, panel);
    }

    /**
     * Adds a bottom panel at the specified index WARNING: this method rearranges the list, but will execute many
     * additional updates behind the scene. Use only when you're certain of what you're doing.
     *
     * @param targetIndex the index at which we should put this element
     * @param file the file the panel belongs to
     * @param panel the panel that is being placed
     */
    public void addBottomPanel(int targetIndex, AbstractFileInfo file, IBottomPanel panel)
    {
        if (file == null)
        {
            file = SHARED_FILE_MARKER;
        }

        List<IBottomPanel> list = getTabInfo(file).list;

        // check this before removal
        if (list.contains(panel))
        {
            list.remove(panel);
        }


        list.add(targetIndex, panel);
        setTabList(file, list);
        // Rebuilds the visible tabs even when the file is not current; a non-current file resolves
        // to the shared marker through the null branch only.
        currentFileSelectionChanged(file);
        Component comp = (Component) panel;
        // select and show the panel if it asks to be displayed
        if (panel.isDisplay())
        {
            bottomTabbedPane.setSelectedComponent(comp);
            openPane();
        }

    }

    /**
     * Removes a shared bottom panel
     *
     * @param panel the panel being removed.
     */
    public void removeBottomPanel(IBottomPanel panel)
    {
        removeBottomPanel(SHARED_FILE_MARKER, panel);
    }

    /**
     * Removes a bottom panel FOR A SPECIFIC FILE
     *
     * @param panel the panel being removed.
     */
    public void removeBottomPanel(AbstractFileInfo file, IBottomPanel panel)
    {
        removeBottomPanel(file, panel, false);
    }

    /**
     * Removes a bottom panel FOR A SPECIFIC FILE
     *
     * @param panel the panel being removed.
     */
    public void removeBottomPanel(AbstractFileInfo file, IBottomPanel panel, boolean overrideRemoveableFlag)
    {
        List<IBottomPanel> list = getTabInfo(file).list;
        // Equivalent to isRemovable() || overrideRemoveableFlag.
        if (panel.isRemovable() || !panel.isRemovable() && overrideRemoveableFlag)
        {
            if (list.contains(panel))
            {
                list.remove(panel);
            }

            setTabList(file, list);
            currentFileSelectionChanged(file);
        }
        if (bottomTabbedPane.getTabCount() == 0)
        {
            closePane();
        }
    }


    /**
     * Removes a bottom panel at this index, without overriding the removable flag
     *
     * @param idx the index
     */
    public void removeBottomPanel(int idx)
    {
        removeBottomPanel(idx, false);
    }

    /**
     * Removes a bottom panel at this index, if a panel is set to false for Removable, this will forcibly remove it
     *
     * @param idx the index
     */
    public void removeBottomPanel(int idx, boolean overrideRemoveableFlag)
    {
        // idx is a visible tab index, so the panel is looked up in the current file's list first,
        // then in the shared list.
        IBottomPanel panel = (IBottomPanel) bottomTabbedPane.getComponentAt(idx);
        if (panel.isRemovable() || overrideRemoveableFlag)
        {
            AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
            List<IBottomPanel> list = getTabInfo(file).list;
            if (list.contains(panel))
            {
                list.remove(panel);
                setTabList(file, list);
            }
            else
            {
                list = getTabInfo(SHARED_FILE_MARKER).list;
                if (list.contains(panel))
                {
                    list.remove(panel);
                    setTabList(SHARED_FILE_MARKER, list);
                }
            }
            currentFileSelectionChanged(file);
        }

        if (bottomTabbedPane.getTabCount() == 0)
        {
            closePane();
        }
    }

    /**
     * Dummy class to store shared files
     *
     */
    static private class SharedFileInfo extends AbstractFileInfo
    {

        /**
         * Marker only: every file operation does nothing and every getter returns null or 0.
         */
        @Override
        public void createNewFile() throws Exception
        {

        }

        @Override
        public String getClassType()
        {
            return null;
        }

        @Override
        public String getHelpFileName()
        {
            return null;
        }

        @Override
        public Icon getIcon()
        {
            return null;
        }

        @Override
        public void load() throws Exception
        {

        }

        @Override
        public void save() throws Exception
        {

        }

        @Override
        public void test() throws Exception
        {

        }

        @Override
        public void destroy()
        {

        }

        @Override
        public String getActionComponentName()
        {
            return null;
        }

        @Override
        public Object getFileListener(String name)
        {
            return null;
        }

        @Override
        public int getType()
        {
            return 0;
        }

    }

    private AbstractButton openButtonRef = null;
    private AbstractButton closeButtonRef = null;

    /**
     * Finds the one-touch expand buttons by position in the BasicSplitPaneDivider: first opens,
     * second closes. Other UIs leave the references unchanged.
     */
    private void getDividerButtons()
    {
        try
        {
            SplitPaneUI s = getUI();
            if (s instanceof BasicSplitPaneUI)
            {
                BasicSplitPaneDivider splitPaneUI = ((BasicSplitPaneUI) s).getDivider();
                Component[] comps = splitPaneUI.getComponents();
                if (comps != null && comps.length == 2)
                {
                    openButtonRef = (AbstractButton) comps[0];
                    closeButtonRef = (AbstractButton) comps[1];
                }
            }

            // now add listeners to these items
            if (openButtonRef != null)
            {
                FocusListener[] listeners = openButtonRef.getFocusListeners();
                boolean found = false;
                if (listeners != null)
                {
                    for (int i = 0; i < listeners.length; i++)
                    {
                        // Checks for an existing focus listener so repeated calls do not stack
                        // duplicates on the buttons.
                        if (listeners[i] != null && listeners[i].equals(listener))
                        {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                {
                    openButtonRef.addFocusListener(listener);
                }
                openButtonRef.setToolTipText("Open Display Pane");
                openButtonRef.getAccessibleContext().setAccessibleName("Open Display Pane");
                openButtonRef.getAccessibleContext().setAccessibleDescription("Opens the SplitPane For Internal Panel Interaction");
            }
            if (closeButtonRef != null)
            {
                FocusListener[] listeners = closeButtonRef.getFocusListeners();
                boolean found = false;
                if (listeners != null)
                {
                    for (int i = 0; i < listeners.length; i++)
                    {
                        if (listeners[i] != null && listeners[i].equals(listener))
                        {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                {
                    closeButtonRef.addFocusListener(listener);
                }
                closeButtonRef.setToolTipText("Close Display Pane");
                closeButtonRef.getAccessibleContext().setAccessibleName("Close Display Pane");
                closeButtonRef.getAccessibleContext().setAccessibleDescription("Closes the SplitPane For Internal Panel Interaction");
            }

        }
        catch (Throwable e)
        {
            // we want to trap basically any error. If this fails, there should be no effect on anything
        }
    }

    public AbstractButton getOpenButton()
    {
        if (openButtonRef == null)
        {
            getDividerButtons();
        }
        return openButtonRef;
    }


    /**
     * Opens the bottom pane unless it is already open
     */
    public void openPane()
    {
        if (openButtonRef == null)
        {
            getDividerButtons();
        }

        int height = getTargetHeight();
        // already open
        if (height > 15)
        {
            return;
        }

        IBottomPanel panel = getSelectedBottomPanel();
        int snapToHeight = 0;
        if (panel != null)
        {
            snapToHeight = panel.getPreferredSnapToHeight();
        }

        // check against minimum divider size of 200px
        if (snapToHeight > 200)
        {
            setDividerLocation(snapToHeight);
        }
        else
        {
            setDividerLocation(0.7);
        }
    }

    private IBottomPanel getSelectedBottomPanel()
    {
        return (IBottomPanel) bottomTabbedPane.getSelectedComponent();
    }

    /**
     * Closes the bottom pane.
     */
    public void closePane()
    {
        try
        {
            getDividerButtons();
            if (closeButtonRef != null)
            {
                // Clicking the collapse button uses the divider's own collapse logic;
                // updateHeight(0) then deactivates the panels even if no dividerLocation event
                // fires.
                closeButtonRef.doClick();
                // need to force this
                updateHeight(0);
            }
            else
            {
                // Without divider buttons, moving the divider fully down hides the bottom panels.
                setDividerLocation(1.0d);
            }
        }
        catch (NullPointerException ex)
        {
            ConsoleLogger.error("Error On Close Pane, Null Reference", ex);
        }
    }

    public void removeTabbedPanel(final AbstractFileInfo fileHolder)
    {
        // Drops the file's panels and saved selection; the tabs currently shown are left until the
        // next refresh.
        this.bottomPanelMap.remove(fileHolder);
    }
}
