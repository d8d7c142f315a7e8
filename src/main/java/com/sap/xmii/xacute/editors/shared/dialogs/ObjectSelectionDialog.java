/*
 * A modal dialog in which the user picks a folder in a tree and then a file from that folder's
 * object list, and the caller reads the chosen path back afterwards. The constructors record the
 * initial folder and file, choose folderType from the target class or file info, then build and
 * lay out the widgets. show() loads the tree in the background and selects a folder. The tree
 * listener loads that folder's files in a second background task and preselects the remembered
 * file. List clicks copy the name into the entry panel and notify listeners, and callers read
 * wasOKPressed() and getSelectedFullPath() once show() returns.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.io.FolderInfo;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CMFileTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.FileTree;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.WebServiceConstants;
import com.sap.xmii.xacute.editors.shared.components.ButtonClickList;
import com.sap.xmii.xacute.editors.shared.components.SingleComboBoxEntryPanel;
import com.sap.xmii.xacute.editors.shared.components.SingleTextEntryPanel;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The ObjectSelectionDialog class is a general purpose object selection dialog. The user can
 * choose several file folders and select a file within a given repository.
 */
public class ObjectSelectionDialog extends WorkbenchDialog implements
      TreeSelectionListener, ListSelectionListener, ActionListener, TemplateTypeListener
{
   /**
    * When true, the entry panel holds folder plus file name instead of the bare name;
    * getSelectedFullPath then returns the text as is because it contains a slash.
    */
   private boolean showFullPathInValue = false;

   /**
    * Stays null unless showClassEntry was set; layoutMainPanel adds the class row only when this
    * is non-null.
    */
   private SingleComboBoxEntryPanel classEntry = null;

   private String helpFileName = null;
   private FileTree folderTree;
   private JScrollPane folderTreeScroller;
   private JList     objectList;
   private JButton newFolderButton;
   private JButton expandAllButton;
   private JButton collapseAllButton;
   private OKCancelButtonPanel panelOKCancel;
   private SingleTextEntryPanel panelEntry;
   private JSplitPane splitter;
   private String sTargetClass;
   /**
    * Replaces WebServiceConstants.CLASS_LIST as the combo choices; it is read in
    * createLayoutObjects, so it must be set before createObject runs.
    */
   private String[] classList;
   private String sListFilter;
   private boolean allowEdit;
   
   private boolean showClassEntry = false;
   /**
    * Passed to the FileTree constructor and used to return empty lists for top-level folders; it
    * must be set by setFromArgs before createLayoutObjects builds the tree.
    */
   private int folderType;
   private String templateType = "";

   /**
    * Cached values refreshed lazily from the tree and the entry panel by getSelectedFullPath;
    * direct reads may lag behind the widgets.
    */
   private String strSelectedFolder = "";
   private String strSelectedFile   = "";
   /**
    * Set only by actionPerformed (true on a valid OK, false on Cancel) or by setWasOKPressed.
    */
   private boolean bWasOKPressed = false;

public ObjectSelectionDialog(Frame parentFrame, String title, 
      String sClass, String sInitialSelection, String sFilter, 
      boolean allowEdit, boolean showClassEntry) 
{
   super(parentFrame, localizer.getLabel(title), true);
   setFromArgs(sClass, sInitialSelection, sFilter, allowEdit, showClassEntry);
   createObject();
   this.setLocationRelativeTo(parentFrame);
}

public ObjectSelectionDialog(Frame parentFrame, String title,
    String sClass, String sInitialSelection, String sFilter,
    boolean allowEdit, String[] classList)
{
  super(parentFrame, localizer.getLabel(title), true);
  setFromArgs(sClass, sInitialSelection, sFilter, allowEdit, true);
  this.classList = classList; // this overrides the default list of Target Class Types
  // classList was assigned just above, so the combo built here uses the caller's class types
  // rather than the default list.
  createObject();
  this.setLocationRelativeTo(parentFrame);
}

public ObjectSelectionDialog(Dialog parentDialog, String title,
    String sClass, String sInitialSelection, String sFilter,
    boolean allowEdit, boolean showClassEntry)
{
  super(parentDialog, localizer.getLabel(title), true);
  setFromArgs(sClass, sInitialSelection, sFilter, allowEdit, showClassEntry);
  createObject();
  this.setLocationRelativeTo(parentDialog);
}
public ObjectSelectionDialog(Frame parentFrame,
   String title,
   AbstractFileInfo fIF,
   String selectedFolder,
   boolean allowEdit)
{
   super(parentFrame, localizer.getLabel(title), true);
   // The class entry is never shown for this form, and the folder and file come from the given
   // file info.
   setFromArgs(fIF, selectedFolder, allowEdit, false);
   createObject();
   this.setLocationRelativeTo(parentFrame);
}

   /**
    * Records the arguments and derives the initial folder, file and folderType; it runs before any
    * widget exists, so setSelectedFile only stores the name and does not touch the entry panel.
    */
   protected void setFromArgs(String sClass, String sInitialSelection, String sFilter, 
         boolean allowEdit, boolean showClassEntry) 
   {
      sTargetClass = sClass;
      sListFilter = sFilter;
      this.allowEdit = allowEdit;
      this.showClassEntry = showClassEntry;
      if( sInitialSelection != null )
      {
         // Splits the selection into folder and name, e.g. a selection "A/B/Chart" gives a folder
         // of "A/B" and a file of "Chart" if the split is at the last slash.
         String[] pathArray = FileConstants.getPathAndName( sInitialSelection );
         String selectedFolder = pathArray[0];
         // If the path conversion throws, the error is only logged and the folder keeps its
         // previous value, which is "" for a new dialog.
         try
         {
           setSelectedFolder(WorkbenchUtils
              .convertPath("PLAIN", selectedFolder));
         } catch(Exception e) {
            ConsoleLogger.error(e);
         }
         setSelectedFile(pathArray[1]);
      }
      else
      {
         // sInitialSelection is null on this branch, so the folder becomes null; the OK handler
         // treats null and empty alike.
         setSelectedFolder(sInitialSelection);
         setSelectedFile("");
      }

    // choose the kind of folders shown in the tree from the target class
    folderType = 12;
    // A null class or "Content" gives 10, templates and transaction-like classes give 11, MDO
    // classes give 16, and any other class keeps 12.
    if ((sTargetClass == null) || sTargetClass.equals("Content"))
    {
      folderType = 10;
    }
    else if (FileConstants.isTemplate(sTargetClass) ||
          "Transaction".equals(sTargetClass) ||
          "AnimatedObject".equals(sTargetClass))
    {
      folderType = 11;
    }
    else if (FileConstants.isMDO(sTargetClass))
    {
      folderType = 16;
    }
    else if ("MDODataSource".equals(sTargetClass) || "KPIDataSource".equals(sTargetClass) 
       || "DeliveryTransaction".equals(sTargetClass))
    {
        folderType = 11;
    }
      else
      {
         folderType = 12;
    }
  }

  // If no target folder is specified, then we use the one that the file comes from.
  protected void setFromArgs(final AbstractFileInfo fIF, String selectedFolder,
      final boolean allowEdit, final boolean showClassEntry)
  {
    // Passing a null class first sets folderType to 10 and splits the file's full name, so
    // getSelectedFolder() below already holds the file's own folder.
    setFromArgs(null, fIF.getFullName(), null, allowEdit, showClassEntry);
    String tempFolder = null;
    // A null or empty selectedFolder falls back to the file's WorkbenchFolder path, and otherwise
    // to the folder derived from its full name.
    if( (selectedFolder == null) || (selectedFolder.length() == 0) )
    {
      tempFolder = (fIF.getFolder() != null) ? fIF.getFolder().FolderPath : getSelectedFolder();
    }
    else {
      tempFolder = selectedFolder;
    }
    
    // The folderType from the string overload is discarded; when the file has a non-empty folder,
    // its web, meta or MDO flags decide the value, and a project folder always gives 11.
    folderType = 12;
    WorkbenchFolder folder = fIF.getFolder();
    if (folder != null && folder.FolderPath.length() > 0)
    {
      if(folder.isWebFolder() && !folder.isProject())
      {
        folderType = 10;
      }
      else if(folder.isMetaFolder() && !folder.isProject())
      {
        folderType = 15;
      } 
      else if(folder.isMDOFolder() && !folder.isProject())
      {
        folderType = 16;
      }
      else {
        folderType = 11;
      }
    }
    else 
    {
      // Without a usable folder the class type decides, much as in the string overload, except
      // that KPIDataSource and DeliveryTransaction fall through to 12 here.
      String fileType = fIF.getClassType();
      if (fileType.equals("Content"))
      {
        folderType = 10;
      }
      else if (FileConstants.isTemplate(fileType) ||
          "Transaction".equals(fileType) ||
          "AnimatedObject".equals(fileType))
      {
        folderType = 11;
      }
      else if (FileConstants.isMDO(fileType))
      {
        folderType = 16;
      }
      else if ("MDODataSource".equals(fileType))
      {
        folderType = 11;
      }
        else
        { 
        folderType = 12;
      }
    }
    // Applied last so that the tempFolder choice overrides the folder set by the nested
    // setFromArgs call.
    setSelectedFolder(tempFolder);
    setSelectedFile(fIF.getFileName());
  }


  /**
   * Called by every constructor after setFromArgs, because the tree needs folderType and the combo
   * needs sTargetClass and classList.
   */
  protected void createObject() 
  {
    setSize(700, 425);
    createLayoutObjects();
    // Must follow createLayoutObjects, since setHelpFileName enables or disables a button on
    // panelOKCancel; with a null file the Help button starts disabled.
    this.setHelpFileName(null);
    layoutMainPanel();
  }
  
  /**
   * Runs loadFolders in a ThreadCreator worker, shows the dialog's hourglass until finished()
   * runs, then selects a folder to start the file-list load.
   */
  protected void loadModel() 
  {
    // Captured before the tree model is replaced, so finished() restores the folder that was
    // selected when loading began.
    final String fSelectedFolder = this.getSelectedFolder();
    
    ThreadCreator worker = new ThreadCreator()
    {
      // Any Throwable is returned as the worker's result rather than thrown, and finished() reads
      // it back with get().
      public Object construct()
      {
        try {
          loadFolders();
          return null;
        }
        catch( Throwable t )
        {
          return t;
        }
      }

      public void finished()
      {
        // A null result means loadFolders completed; the scroll and selection steps below run even
        // after an error dialog.
        Throwable t = (Throwable)this.get();
        if( t != null )
        {
          WorkbenchOptionPane.showErrorDialog( ObjectSelectionDialog.this, t );
        }
        ComponentOrientation localeOrientation =
           ComponentOrientation.getOrientation(localizer.getLocale());
        if (localeOrientation == ComponentOrientation.LEFT_TO_RIGHT) 
        {
           // align scrollpane view with the right side of the tree
           JScrollBar hBar = folderTreeScroller.getHorizontalScrollBar();
           hBar.setValue(hBar.getMaximum());
        }
        else 
        { // "rtl"
           // align scrollpane view with the left side of the tree
           folderTreeScroller.getHorizontalScrollBar().setValue(0);
        }
        // Selecting a path fires valueChanged(TreeSelectionEvent), which fills the object list;
        // with no saved folder, row 1 (the first row below the root) is selected instead.
        if (!StringUtil.isNullOrEmpty(fSelectedFolder))
        {
          folderTree.setSelectionPath(fSelectedFolder);
        }
        else {
           folderTree.setSelectionRow(1);
        }
        GUIUtils.turnOffHourglassForDialog( ObjectSelectionDialog.this );
      }

    };
    // The hourglass is turned on before start() and turned off only in finished().
    GUIUtils.turnOnHourglassForDialog( this );
    worker.start();
  }

  /**
 * This method initializes the components for the dialog's objects
 */

protected void createLayoutObjects()
  {
    // The panel receives this dialog, and its OK, Cancel and Help events are told apart in
    // actionPerformed by event ID.
    panelOKCancel = new OKCancelButtonPanel(this, localizer);
getRootPane().setDefaultButton(panelOKCancel.getOKButton());
	  // Files are hidden in the tree; they appear only in objectList, which is filled per folder.
	  folderTree = new FileTree(FileTree.HIDE_FILES, FileTree.NO_THREADS, folderType, false);
    folderTree.setShowsRootHandles(true);

    folderTree.setCellRenderer(new ObjectTreeRenderer(this));
    folderTree.setPopupMenuEnabled(false);
    // The list is given the OK button, so it is bound to that button rather than to a plain JList.
    objectList = new ButtonClickList(panelOKCancel.getOKButton());
    objectList.setAutoscrolls(true);

    objectList.setCellRenderer(new ObjectTreeRenderer(this));

    String panelLabel = sTargetClass;
       panelLabel = localizer.getLabel("XFLD_FILENAME");

    panelEntry = new SingleTextEntryPanel(panelLabel, "", 80,
          132, allowEdit);

    classEntry = null;
    if(showClassEntry) {
      if(classList != null)
        classEntry = new SingleComboBoxEntryPanel(localizer.getLabel("XFLD_CLASS_TYPE"), sTargetClass, 80,
            false, classList);
      else classEntry = new SingleComboBoxEntryPanel(localizer.getLabel("XFLD_CLASS_TYPE"), sTargetClass, 80,
            false, WebServiceConstants.CLASS_LIST);

      // An empty first item lets the user clear the class; selecting sTargetClass afterwards
      // restores the initial choice after the insert.
      classEntry.getComboBox().insertItemAt("", 0);
      classEntry.getComboBox().setSelectedItem(sTargetClass);

      // The combo's current selection is read from the event source, so sTargetClass follows the
      // user's choice and later list loads use the new class.
      classEntry.getComboBox().addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // The following gets the selected value
          Object[] selectedObjects = e.getItemSelectable().getSelectedObjects();
          if(selectedObjects.length > 0) {
           sTargetClass = (String) selectedObjects[0];
           // updatePanel is an empty hook here that subclasses can override to react to the new
           // class.
           updatePanel(sTargetClass);
          }
        }
      });
    }

    newFolderButton = new JButton(localizer.getLabel("XBUT_NEW_FOLDER"));
    newFolderButton.addActionListener(this);
    // New Folder is usable only in edit mode; Expand All and Collapse All are always enabled.
    newFolderButton.setEnabled(allowEdit);

    expandAllButton = new JButton(localizer.getLabel("XBUT_EXPAND_ALL"));
    expandAllButton.addActionListener(this);

    collapseAllButton = new JButton(localizer.getLabel("XBUT_COLLAPSE_ALL"));
    collapseAllButton.addActionListener(this);

    /* Bind the folder tree and the object list */
    folderTree.addTreeSelectionListener(this);

    objectList.addListSelectionListener(this);

    // The folder tree scroller always lays out its viewport with left-to-right
    // computations; the horizontal scroll position starts at the left.
    folderTreeScroller = new WorkbenchScrollPane(folderTree);
    folderTreeScroller.getHorizontalScrollBar().setValue(0);
    
    // The replacement layout forces left-to-right while the viewport is laid out and sets
    // right-to-left afterwards, whatever the orientation was before.
    folderTreeScroller.setLayout(new ScrollPaneLayout() 
    {
       // override the viewport layout with ltr computations
       public void layoutContainer(Container parent) 
       {
          JScrollPane scrollPane = (JScrollPane)parent;
          scrollPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

          super.layoutContainer(parent);
          scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
       }
    });
    JScrollPane objectListScroller = new WorkbenchScrollPane(objectList);
    objectListScroller.setAutoscrolls(true);
    folderTreeScroller.setAutoscrolls(true);
      
     // The tree sits before the file list in the reading direction: on the left for left-to-right
     // locales, on the right otherwise.
     if (ComponentOrientation.getOrientation(Workbench.getLocalizer().getLocale()) == 
        ComponentOrientation.LEFT_TO_RIGHT)
     {
        splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                folderTreeScroller, objectListScroller);
     }
     else 
     {
         splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            objectListScroller, folderTreeScroller);
     }        
    // A weight of 0.5 shares extra width equally between the tree and the list when the dialog is
    // resized.
    splitter.setResizeWeight(0.5);
  }

/**
 * Called with the new class whenever the class combo changes; it does nothing in this class.
 */
protected void updatePanel(String targetClass)
{
}
/**
 * Runs on the loadModel worker; the loading model shows a placeholder until setupModel replaces
 * it.
 */
protected void loadFolders()
{
  this.folderTree.setModel( WorkbenchUtils.LOADING_TREE_MODEL );
  // An empty rootFolder is turned into null before setupModel, so "" and null give the same tree.
  if (rootFolder != null && rootFolder.length() == 0)
      rootFolder = null;
  this.folderTree.setupModel( rootFolder );
}
/**
 * The splitter fills column 0 over rows 0 to 2, the three tree buttons sit in column 1, and the
 * entry, class and OK/Cancel rows span both columns below.
 */
protected void layoutMainPanel() 
{
  this.getContentPane().setLayout(new GridBagLayout());
  GridBagConstraints c = new GridBagConstraints();
  c.insets = ActionUtilities.standardSquareInsets;

  c.gridx = 0; c.gridy = 0; c.gridheight = 3;
  c.weightx = 1.0; c.weighty = 1.0; c.fill = GridBagConstraints.BOTH;
  this.getContentPane().add(splitter,c);

  // gridheight stays 1 from here on, so every later component occupies a single row.
  c.gridx = 1; c.gridy = 0; c.gridheight = 1;
  c.weightx = 0.0; c.weighty = 1.0; c.fill = GridBagConstraints.NONE;
  this.getContentPane().add(expandAllButton,c);

  c.gridy = 1;
  this.getContentPane().add(collapseAllButton, c);

  c.gridy = 2;
  this.getContentPane().add(this.newFolderButton, c);
 
  // gridy is 2 after the New Folder button, so the entry panel lands on row 3, the class combo on
  // row 4 and the OK/Cancel panel on row 5; without the combo, OK/Cancel is on row 4.
  c.gridx = 0; c.gridy++; c.gridwidth = 2;
  c.weightx = 1.0; c.weighty = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
  this.getContentPane().add(this.panelEntry, c);

  if (classEntry != null) {
    c.gridx = 0; c.gridy++; c.gridwidth = 2;
    c.weightx = 1.0; c.weighty = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
    this.getContentPane().add(classEntry, c);
  }

  // NONE with LINE_END keeps the OK/Cancel panel at its preferred size, aligned to the trailing
  // edge.
  c.gridy++; c.gridwidth = 2;
  c.weightx = 1.0; c.weighty = 0.0; c.fill = GridBagConstraints.NONE;
  c.anchor = GridBagConstraints.LINE_END;
  this.getContentPane().add(this.panelOKCancel, c);
}
/**
 * getRowCount() is re-read each pass, so rows uncovered by an expansion are visited too and the
 * whole tree ends up expanded.
 */
public void expandAll()
{
    for(int row = 0; row < folderTree.getRowCount(); row++)
    {
        folderTree.expandRow(row);
    }
}

/**
 * Going from the last row upward means collapsing a row only removes rows already visited, so the
 * indices still to be visited stay valid.
 */
public void collapseAll()
{
    for(int row = folderTree.getRowCount()-1; row >= 0; row--)
    {
        folderTree.collapseRow(row);
    }
}

/**
 * Scrolls to the root's last leaf, so the path leading to that leaf is brought into view; the root
 * must be a DefaultMutableTreeNode.
 */
public void expandAllToLast()
{
   DefaultMutableTreeNode root = (DefaultMutableTreeNode)folderTree.getModel().getRoot();
   folderTree.scrollPathToVisible( new TreePath(root.getLastLeaf().getPath()) );
}

public boolean wasOKPressed()
{
   return bWasOKPressed;
}
public void setWasOKPressed(boolean pressed)
{
   bWasOKPressed = pressed;
}

/**
 * Listeners are kept in insertion order and notified in that order, and no method removes them.
 */
private java.util.List selectedObjectListeners = new ArrayList();
/**
 * Each listener gets getSelectedFullPath(), which re-reads the tree and entry panel first, so it
 * sees the latest folder and file.
 */
private void fireSelectedObjectChanged()
{
  Iterator i = selectedObjectListeners.iterator();
  while (i.hasNext())
  {
    SelectionListener l = (SelectionListener) i.next();
    l.selectionChanged(this.getSelectedFullPath());
  }
}
/**
 * Adding the same listener twice has no effect.
 */
public void addSelectionListener(SelectionListener l)
{
  if (!selectedObjectListeners.contains(l))
  {
    selectedObjectListeners.add(l);
  }
}

public String getSelectedClassType() {
  return sTargetClass;
}
public String getHelpFileName() 
{
  return helpFileName;
}
public SingleTextEntryPanel getEntryPanel() 
{
  return panelEntry;
}
public SingleComboBoxEntryPanel getClassPanel() 
{
  return classEntry;
}
/**
 * Switching folders first shows the loading placeholder in the list, then reloads it for the newly
 * selected folder.
 */
public void valueChanged(TreeSelectionEvent e) 
{
  // Determine what changed and fill the object list accordingly
  DefaultMutableTreeNode node = (DefaultMutableTreeNode) folderTree.getLastSelectedPathComponent();
  
  objectList.setModel( WorkbenchUtils.LOADING_LIST_MODEL );
  
  if (node == null) 
  {
    // Nothing is selected.
    return;
  }
  
  Object userObj = node.getUserObject();
  // A WorkbenchHandle supplies its full path, and other user objects are turned into text; a
  // RootHandle or an empty node selects rootFolder, or "" if none is set.
  if ((userObj != null) && !(userObj instanceof RootHandle)) 
  {
     if (userObj instanceof WorkbenchHandle)
     {
        WorkbenchHandle nodeInfo = (WorkbenchHandle) userObj;
        setSelectedFolder(nodeInfo.getFullPath());
     }
     else {
        setSelectedFolder(WorkbenchUtils.getStringForObject(userObj));
     }
  }
  else if (StringUtil.isNullOrEmpty(rootFolder))
     setSelectedFolder("");
  else
     setSelectedFolder(rootFolder);
   // The current file name is passed along so that finishListLoad can preselect it in the new
   // folder's list.
   fillListWithObjects(objectList, sTargetClass,
                       getSelectedFolder(), getSelectedFile());
}

 /**
  * Each list selection is scrolled into view and its item's file name passed to
  * changeSelectedFileName; -1 (no selection) is skipped.
  */
 public void valueChanged(ListSelectionEvent e) {
    JList target = (JList)e.getSource();
    target.ensureIndexIsVisible(target.getSelectedIndex());
    int selectedListIdx = target.getSelectedIndex();
    if(selectedListIdx != -1) {
       changeSelectedFileName( ((IFileInfo)target.getModel().getElementAt(selectedListIdx)).getFileName());
    }
}
    public String getSelectedFile() {
    return strSelectedFile;
}
/**
 * Does nothing before the tree exists; otherwise the first selected folder wins, and a folder with
 * an empty path leaves the cached folder unchanged.
 */
private void updateSelectedFolder()
{
   if (folderTree == null)
      return;
   
   List selectedFolderList = folderTree.getSelectedFolders();
   FolderInfo selectedFolder = null;
   if (selectedFolderList.size() >0){
      selectedFolder = (FolderInfo)selectedFolderList.get(0);
      if (!StringUtil.isNullOrEmpty(selectedFolder.FolderPath))
         setSelectedFolder(selectedFolder.FolderPath);
   }
   else
      setSelectedFolder("");
}
/**
 * Before the panel exists, the file set by setFromArgs is kept; afterwards the trimmed panel text
 * is the file name.
 */
private void updateSelectedFile()
{
   if(panelEntry != null)
      strSelectedFile = panelEntry.getValue().trim();
}
    private String getSelectedFolder() {
    return strSelectedFolder;
}
/**
 * Joins folder and file only when the file has no slash: folder "P/Sub" and file "Chart" give
 * "P/Sub/Chart", file "X/Chart" is returned as is, and an empty folder returns the file alone.
 */
public String getSelectedFullPath() 
{
   updateSelectedFolder();
   updateSelectedFile();
   String selectedFolder = getSelectedFolder();
  String selectedFile = getSelectedFile();
  if (selectedFile == null) return "";
  if ((selectedFolder.length() > 0) && (selectedFile.indexOf("/") == -1))
  {
    return selectedFolder + "/" + selectedFile;
  }
  else {
    return selectedFile;
  }
}

public String getTemplateType() {
  return templateType;
}

private void setSelectedFolder(String selectedFolder)
{
   strSelectedFolder = selectedFolder;
}


/**
 * Updates the entry panel and notifies listeners only when the new name differs from the current
 * full path.
 */
private void changeSelectedFileName(String newFileName) 
{
  String formerSelected = getSelectedFullPath();
  // getSelectedFullPath also refreshes the cached folder and file, so getSelectedFolder() below
  // reflects the tree's current selection.
  if ((newFileName != null) && !newFileName.equals(formerSelected)) {
    String filename = FileConstants.getFileNameFromPath(newFileName);
    String selectedFolder = this.getSelectedFolder();
    String newFullPath = FileConstants.getFullPath(selectedFolder, filename);
    // With the full-path option on, the panel gets folder plus name; otherwise it gets the name
    // alone, as getFileNameFromPath extracts it.
    if (showFullPathInValue) {
      panelEntry.setValue(newFullPath);
    }
    else {
      panelEntry.setValue(filename);
    }
    // Fired after the panel is updated, so listeners receive the path built from the new text.
    this.fireSelectedObjectChanged();
  }
}
/**
 * Before createLayoutObjects the panel is null and only the cached name is stored; the panel is
 * filled later through finishListLoad.
 */
private void setSelectedFile(String selectedFile) 
{
   strSelectedFile = selectedFile;
   if(panelEntry != null) 
      if (showFullPathInValue) 
      {
        String selectedFolder = this.getSelectedFolder();
        panelEntry.setValue(selectedFolder + "/" +selectedFile);
      }
      else {
         panelEntry.setValue(selectedFile);
      }
}

/**
 * OK, Cancel and Help are recognised by the event ID from OKCancelButtonPanel, and the three tree
 * buttons by the event source.
 */
public void actionPerformed(ActionEvent e) 
{
   if (e.getID() == OKCancelButtonPanel.CANCEL_ID) 
   { // Simulate a cancel
      dispose();
      bWasOKPressed = false;
   }
   else if (e.getID() == OKCancelButtonPanel.OK_ID) 
   { // Simulate an okay
      // OK needs both a selected folder and a non-blank entry; either gap shows the same warning
      // and leaves the dialog open.
      String sSelectedFolder = getSelectedFolder();
      if((sSelectedFolder == null) || (sSelectedFolder.length() == 0)) 
      {
         String msg = localizer.getMessage("PLEASE_SELECT_AN_ITEM");
         WorkbenchOptionPane.showMessageDialog(this,
                 msg, localizer.getLabel("XTIT_SELECTION_DIALOG"),
                 JOptionPane.WARNING_MESSAGE);
         }
         else if(panelEntry.getValue().trim().length() == 0) 
         {
         String msg = localizer.getMessage("PLEASE_SELECT_AN_ITEM");
         WorkbenchOptionPane.showMessageDialog(this,
                 msg, localizer.getLabel("XTIT_SELECTION_DIALOG"),
                 JOptionPane.WARNING_MESSAGE);
      }
      else 
      {
         dispose();
         bWasOKPressed = true;
      }
   } 
   
   else if (e.getSource() == newFolderButton) 
   {
      // A tree selection is required. The selected folders are passed to the folder-creation
      // action, then the first one is refreshed and reselected so its contents reload.
      WorkbenchHandle[] selectedFolderArray = null;
      List selectedFolderList = folderTree.getSelectedFolders();
      if(selectedFolderList == null || selectedFolderList.size() <= 0)
      {
         String msg = localizer.getMessage("PLEASE_SELECT_AN_ITEM");
         WorkbenchOptionPane.showMessageDialog(this,
                 msg, localizer.getLabel("XTIT_SELECTION_DIALOG"), JOptionPane.WARNING_MESSAGE);
         return;
      }
      else
         selectedFolderArray = (WorkbenchHandle[])selectedFolderList.toArray(new WorkbenchHandle[selectedFolderList.size()]);
         WorkbenchActionHandler.doAction(this, selectedFolderArray, WorkbenchActionHandler.CREATE_FOLDER, true);
         clearObjectList();
         if (selectedFolderArray != null)
         {
            // Refreshing the node and the model before reselecting makes the new subfolder appear,
            // and the reselection refills the list for that folder.
            folderTree.getFileTreeModel().refreshNode(selectedFolderArray[0]);
            folderTree.refreshModel();
           folderTree.setSelectionPath(selectedFolderArray[0].getFullPath());
         }
      
   } 
   else if (e.getSource() == expandAllButton) 
   {
     expandAll();
   } 
   else if (e.getSource() == collapseAllButton) 
   {
     collapseAll();
   } 
   else if (e.getID() == OKCancelButtonPanel.HELP_ID) 
   { // Help
     // A null help file name only produces a warning; a failing help service call is reported with
     // the exception message instead of being thrown.
     if (helpFileName == null) 
     {
       WorkbenchOptionPane.showWarningDialog(this,
              localizer.getError("NO_HELP_FILE"));
     }
     else
     {
       try 
       {
         HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), helpFileName);
       }
       catch (Exception ex) 
       {
          WorkbenchOptionPane.showWarningDialog(this,
             localizer.getError("CANNOT_LOAD_HELP_PARAM", new Object[]{ex.getMessage()}));
       }
     }
   }
  }
  /**
   * Casts the current list model, so it needs a DefaultListModel to be installed at the time of
   * the call.
   */
  protected void clearObjectList()
  {
    ((DefaultListModel)objectList.getModel()).removeAllElements();
  }
/**
 * Loads the folder's objects off the calling path in a ThreadCreator, then fills objectList with
 * the result and preselects SelectedFile; the hourglass covers the whole load.
 */
protected void fillListWithObjects(final JList list,
                                   final String Class, 
                                   final String SelectedFolder,
                                   final String SelectedFile)
{
  ThreadCreator worker = new ThreadCreator()
  {
     String errorMsg = null;
     
     public Object construct()
     {
        AbstractFileInfo[] list = null;
        try 
        {
           // A folder without a slash is top level; for folder types 16, 10 and 15 such a folder
           // yields an empty list without asking the server.
           if (!SelectedFolder.contains("/")) 
           {
              if (folderType == 16
               || folderType == 10
               || folderType == 15)
              {
                return new AbstractFileInfo[0];
              }
           }
           // Chart lists merge two classes, e.g. 3 iSPCChart and 2 i5SPCChart results give an
           // array of 5, with the second list copied starting at index 3.
           if (Class != null && Class.equalsIgnoreCase("iSPCChart"))
           {
             // SPC chart objects can be either iSPCChart or i5SPCChart
             AbstractFileInfo[] list1 = loadFileList(Class, SelectedFolder);
             AbstractFileInfo[] list2 = loadFileList("i5SPCChart", SelectedFolder);
             list = Arrays.copyOf(list1, list1.length + list2.length);
             System.arraycopy(list2, 0, list, list1.length, list2.length);
           }
           else {
              list = loadFileList(Class, SelectedFolder);
           }
        } 
        catch (Exception e) 
        {
           // On failure the message is kept for finished(), and whatever list was built so far is
           // returned but not shown.
           ConsoleLogger.error(e);
           errorMsg = e.getMessage();
           return list;
        }
        return list;
     }

     // On error only a warning is shown, and the list keeps the empty model set before the worker
     // started.
     public void finished()
     {
        if (errorMsg != null)
        { // something went wrong during the list loading
           WorkbenchOptionPane.showWarningDialog(ObjectSelectionDialog.this,
                 localizer.getError("CANNOT_LOAD_FILE_LIST") +
                 " : " + errorMsg);
           ConsoleLogger.error(errorMsg);
           GUIUtils.turnOffHourglassForDialog( ObjectSelectionDialog.this );
        }
        else
        {
           // The result fills the field objectList, not the list argument; the existing
           // DefaultListModel is reused after clearing, or a new one is created.
           AbstractFileInfo[] objectListArray = (AbstractFileInfo[])this.get();
           DefaultListModel defModel = null;
           ListModel model = objectList.getModel();
           if(!(model instanceof DefaultListModel))
              defModel = new DefaultListModel();
           else {
              defModel = (DefaultListModel)model;
              defModel.clear();
           }
           if (objectListArray != null) {
              int nObjects = objectListArray.length;
              for (int i = 0; i < nObjects; i++) 
              {
                 defModel.addElement(objectListArray[i]);
              }
           }
           objectList.setModel(defModel);
           objectList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           // Runs after the model is set, so the remembered file can be selected among the loaded
           // items.
           finishListLoad(SelectedFile);
           GUIUtils.turnOffHourglassForDialog( ObjectSelectionDialog.this );
        }
    }
  };
  
  // show busy cursor for duration of load
  GUIUtils.turnOnHourglassForDialog( this );
  // Installing an empty DefaultListModel before the worker starts keeps clearObjectList's cast
  // valid while the load runs.
  list.setModel(new DefaultListModel());
  worker.start();
}
/**
 * Returns an empty array for top-level folders when the class is "Content" or folderType is 10;
 * otherwise it asks the catalog for the folder's files with the current filter.
 */
protected AbstractFileInfo[] loadFileList(final String Class, String Folder) 
{
   if ((Folder != null) && (Class != null) &&
         ((Folder.indexOf("/") == -1) &&
          Class.equals("Content")))
   {
     // Cannot get a list of the Web folders...
     return new AbstractFileInfo[0];
   }
   else if ((Folder != null) && (Folder.indexOf("/") == -1)
        && (folderType == 10))
   {
     return new AbstractFileInfo[0];
   }
   
   // Extensions are trimmed unless the selected folder is a web folder outside a project; no
   // selected folder also trims them.
   WorkbenchFolder folder = folderTree.getSelectedFolder();
   boolean trimExtension = (folder == null ||
      !folder.isWebFolder() || folder.isProject());

   return ClientCatalogUtilities.LoadFileList(
         HostConnection.getServiceConnection(),
         Class, Folder, sListFilter, trimExtension, "List");
}

/**
 * A null or empty value leaves the list selection and the entry panel untouched.
 */
protected void finishListLoad(String SelectedValue) 
{
  if ((SelectedValue != null) && (SelectedValue.length() > 0))
  {
    // Selects and scrolls to the matching list item, then copies the name into the entry panel and
    // notifies listeners.
    objectList.setSelectedValue(SelectedValue, true);
    changeSelectedFileName(SelectedValue);
  }
}

 /**
  * Needs panelOKCancel to exist; the Help button is enabled only while a file name is set.
  */
 public void setHelpFileName(String file) 
 {
    helpFileName = file;
    if(helpFileName == null) 
    {
       panelOKCancel.setHelpButtonEnabled(false);
    }
    else {
       panelOKCancel.setHelpButtonEnabled(true);
    }
}
protected JList getObjectList()
{
   return objectList;
}

public boolean isShowFullPathInValue() {
  return showFullPathInValue;
}

public void setShowFullPathInValue(boolean b) {
  showFullPathInValue = b;
}

public JButton getCollapseAllButton()
{
    return collapseAllButton;
}

public JButton getExpandAllButton()
{
    return expandAllButton;
}

public FileTree getFolderTree()
{
    return folderTree;
}

public JSplitPane getSplitter()
{
    return splitter;
}

public void setCollapseAllButton(JButton button)
{
    collapseAllButton = button;
}

public void setExpandAllButton(JButton button)
{
    expandAllButton = button;
}

public void setFolderTree(FileTree tree)
{
    folderTree = tree;
}

public int getFolderType()
{
    return folderType;
}

public void setFolderType(int i)
{
    folderType = i;
}

/**
 * @return Returns the newFolderButton.
 */
public JButton getNewFolderButton()
{
    return this.newFolderButton;
}
/**
 * @return Returns the panelOKCancel.
 */
public OKCancelButtonPanel getPanelOKCancel()
{
    return this.panelOKCancel;
}
/**
 * @return Returns the sListFilter.
 */
public String getListFilter()
{
    return this.sListFilter;
}
/**
 * @param listFilter The sListFilter to set.
 */
public void setListFilter(String listFilter)
{
    this.sListFilter = listFilter;
}
/**
 * @return Returns the selected file - not including folder
 */
public String getSelectedObject()
{
    return strSelectedFile;
}

/**
 * This method is used to check if the selected file exists for the selected folder in the 
 * folder tree and file list.
 * 
 * @return true if the list selection matches the selected folder and file
 */
public boolean doesSelectedFileExistForFolder()
{
   // Both widgets must exist; otherwise, or when no branch matches, the result is false.
   if (folderTree != null && objectList != null)
   {
      // get the selected entry from the object list
      String listSelection = String.valueOf(objectList.getSelectedValue());
      
      if (listSelection == null) 
      {
         return false;
      }
      else 
      {
         // check if the selection has a path in the item, then we need to split it up
         if (listSelection.indexOf("/") > -1)
         {
            // separate path from name
            String[] pathArray = FileConstants.getPathAndName(listSelection);
            
            // Both names go through FileConstants.getFileName before comparing, so a list entry
            // with a path matches the cached file when folder and name agree.
            pathArray[1] = FileConstants.getFileName(pathArray[1]);
            
            if (pathArray[0].equals(getSelectedFolder()) && pathArray[1].equals(FileConstants.getFileName(getSelectedFile())))
            {
               return true;
            }
         }
         else if (listSelection.equals(getSelectedFile()))
         {
            return true;
         }
      }
   }
   return false;
}

/**
 * loadModel starts the background tree load first, since a modal show() does not return until the
 * dialog is closed.
 */
public void show()
{
   loadModel();
   super.show();
}

public void setTemplateType(String val){
   templateType = val;
}

/**
 * Set by setRootFolder and read when the tree loads and when the tree root is selected; an empty
 * value counts as none.
 */
private String rootFolder = null;

/**
 * Sets the root folder (project name) of the folder tree.
 * 
 * @param projectName
 */
public void setRootFolder(final String projectName)
{
  this.rootFolder = projectName;
   // If the tree already has a model, it is updated at once; otherwise the value is used by the
   // next loadFolders.
   CMFileTreeModel model = this.folderTree.getFileTreeModel();
   if (model != null)
   {
      model.setRootFolder(projectName);
   }
}

/**
 * Returns the AbstractFileInfo of the file selected in the list.
 * 
 * @return AbstractFileInfo object corresponding to the selected file, or null
 */
public AbstractFileInfo getSelectedFileInfo()
{
   // Only AbstractFileInfo items are returned; with no selection or another item type the result
   // is null.
   Object obj = objectList.getSelectedValue();
   if (obj != null && obj instanceof AbstractFileInfo)
   {
      return (AbstractFileInfo) obj;
   }
   return null;
}

/**
 * Only the OK button is switched; the dialog and its other controls stay as they are.
 */
@Override
public void setEnabled(boolean flag)
{
   panelOKCancel.getOKButton().setEnabled(flag);
}
}
