/*
 * Shows the workbench folder and file hierarchy as a Swing tree and turns user gestures on it into
 * workbench actions. The constructor flags decide whether files are listed, whether the model
 * loads without threads, and which kind of folder is shown. These flags feed a CMFileTreeModel,
 * which is built either at once or later, when getFileTreeModel or checkModelBeforeUse replaces
 * the loading placeholder. Selection helpers filter the selected nodes by the type of their user
 * object. Mouse handling opens a shared popup menu or opens files on double-click, the inner
 * editor renames files and folders, and the static handleDrop moves or copies dragged items and
 * records which paths need refreshing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.io.FolderInfo;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.LoadAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.MoveFolderAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RenameAction;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.WorkbenchPopupMenu;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOJoinedDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOOnDemandDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOPersistentDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.shared.utils.TreeFolderNode;

import java.awt.Component;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The constructors only set flags and the model; fileBrowserInit installs the renderer, popup
 * menu, drag-and-drop registration and rename editor.
 */
public class FileTree extends WorkbenchTree
{
  /**
   * The constructor tests only for SHOW_FILES, so HIDE_FILES or any other value hides files.
   */
  public static final int SHOW_FILES = 1;
  public static final int HIDE_FILES = 2;
  /**
   * Likewise, only NO_THREADS sets noThreads; THREADS_OK or any other value leaves it false.
   */
  public static final int NO_THREADS = 5;
  public static final int THREADS_OK = 6;
  /**
   * Gates the popup in mouseController. Both setPopupMenuEnabled and setShowPopup write it, but
   * only setPopupMenuEnabled also prepares the menu or removes its action.
   */
  private boolean bShowPopup = true;
  private boolean showFiles = true;
  private boolean noThreads = false;
  /**
   * Holds one of the FileConstants folder-filter values and is passed into every model that
   * setupModel builds.
   */
  private int showFolderType = FileConstants.SHOW_ALL_DB_FOLDERS;

  /**
   * One menu instance is shared by every FileTree; each call to show receives the clicked tree and
   * that tree's selected handles.
   */
  private static WorkbenchPopupMenu workbenchPopupMenu = null;

  static
  {
    workbenchPopupMenu = new WorkbenchPopupMenu();
  }

  /**
   * Uses the field defaults (files shown, threaded loading, all database folders, no root folder)
   * and builds the model immediately.
   */
  public FileTree()
  {
    this.showFiles = true;
    setupModel();
  }

  public FileTree(int showFiles, int noThreads, int showFolderType)
  {
    this(showFiles, noThreads, showFolderType, true, null);
  }

  public FileTree(int showFiles, int noThreads, int showFolderType, String rootFolder)
  {
    this(showFiles, noThreads, showFolderType, true, rootFolder);
  }

  public FileTree(int showFiles, int noThreads, int showFolderType, boolean setupModel)
  {
    this(showFiles, noThreads, showFolderType, setupModel, null);
  }

  /**
   * The int flags become booleans before any model is built, because setupModel reads the fields.
   * With setupModel false, the tree shows WorkbenchUtils.LOADING_TREE_MODEL until
   * checkModelBeforeUse or getFileTreeModel installs the real model.
   */
  public FileTree(int showFiles, int noThreads, int showFolderType, boolean setupModel, String rootFolder)
  {
    this.showFiles = (showFiles == SHOW_FILES);
    this.noThreads = (noThreads == NO_THREADS);
    this.showFolderType = showFolderType;
    if (setupModel)
    {
      setupModel(rootFolder);
    }
    else {
      setModel(WorkbenchUtils.LOADING_TREE_MODEL);
    }
  }

  public void setupModel()
  {
    setupModel(null);
  }

  /**
   * Builds a fresh model from the current flags and registers it as the tree's expansion and
   * will-expand listener, so node expansion events reach the model.
   */
  public void setupModel(String rootFolder)
  {
    CMFileTreeModel model = new CMFileTreeModel(this, this.showFiles, this.noThreads, this.showFolderType, rootFolder);
    setModel(model);
    addTreeExpansionListener(model);
    addTreeWillExpandListener(model);
  }

  /**
   * Gives the tree a visible root, a localized tooltip and accessible name, a focus listener and
   * the actions that WorkbenchTransferHandler assigns.
   */
  protected void init()
  {
    super.init();

    setRootVisible(true);
    setToolTipText(Workbench.getLocalizer().getLabel("XTIT_FILE_BROWSER"));

    getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XTIT_FILE_BROWSER"));
    getAccessibleContext().setAccessibleDescription("Used to browse the XMII File System");

    addFocusListener(WorkbenchFocusListenerFactory.createListener(this));

    WorkbenchTransferHandler.assignActions(this);
  }

  /**
   * The editor gets the same renderer instance, so getTreeCellEditorComponent can update that
   * renderer for the node being edited.
   */
  protected void fileBrowserInit()
  {
    setPopupMenuEnabled(true);

    FileTreeCellRenderer renderer = new FileTreeCellRenderer();
    setCellRenderer(renderer);

    // Registers this tree as the file browser with the drag-and-drop adapter singleton.
    WorkbenchDragAndDropAdapter.getInstance().setFileBrowser(this);

    setEditable(true);
    FileTreeCellEditor treeEditor = new FileTreeCellEditor(this, renderer);
    setCellEditor(treeEditor);
  }

  /**
   * Enabling prepares the shared menu for this tree; disabling removes the "postMenuAction" entry
   * from this tree's action map. Both paths also set bShowPopup, which mouseController checks.
   */
  public void setPopupMenuEnabled(boolean val)
  {
    this.bShowPopup = val;
    if (val)
    {
      workbenchPopupMenu.preparePopupMenu(this);
    } else {
      getActionMap().put("postMenuAction", null);
    }
  }

  /**
   * Returns the current model if it is already a CMFileTreeModel; otherwise it builds one on the
   * spot, for example when the constructor left the loading placeholder in place. It returns null
   * only if setupModel did not install a CMFileTreeModel.
   */
  public CMFileTreeModel getFileTreeModel()
  {
    Object model = getModel();
    if ((model instanceof CMFileTreeModel))
      return (CMFileTreeModel)model;
    // noThreads is forced to true only for this build and restored afterwards, so later setupModel
    // calls still use the constructor's choice.
    boolean originalThread = this.noThreads;
    this.noThreads = true;
    setupModel();
    model = getModel();
    this.noThreads = originalThread;
    if ((model instanceof CMFileTreeModel))
      return (CMFileTreeModel)model;
    return null;
  }

  /**
   * Delegates to the model, which getFileTreeModel builds first if needed.
   */
  public void refreshModel()
  {
    getFileTreeModel().refreshModel();
  }

  public void refreshModel(String classType)
  {
    getFileTreeModel().refreshModel();
  }

  /**
   * Returns the tree nodes themselves, not their user objects, for nodes whose user object is a
   * FolderInfo. Unlike getSelectedFolders, it leaves out the root handle.
   */
  public List getSelectedFolderNodes()
  {
    List selectedNodes = getSelectedNodes();
    List folderList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof FolderInfo)) {
        folderList.add(node);
      }
    }
    return folderList;
  }

  /**
   * Returns the user object of the first selected node that holds a WorkbenchFolder, in the order
   * getSelectedNodes gives, or null if no such node is selected.
   */
  public WorkbenchFolder getSelectedFolder()
  {
    List selectedNodes = getSelectedNodes();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof WorkbenchFolder))
      {
        return (WorkbenchFolder)userObj;
      }
    }

    return null;
  }

  /**
   * Collects user objects, so the list can mix FolderInfo and RootHandle entries; an empty
   * selection gives an empty list.
   */
  public List getSelectedFolders()
  {
    List selectedNodes = getSelectedNodes();
    List folderList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof FolderInfo)) || ((userObj instanceof RootHandle)))
      {
        folderList.add(userObj);
      }
    }
    return folderList;
  }

  /**
   * The node counterpart of getSelectedFiles, but it filters on the IFileInfo interface instead of
   * AbstractFileInfo.
   */
  public List getSelectedFileNodes()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof IFileInfo)) {
        fileList.add(node);
      }
    }
    return fileList;
  }

  /**
   * Collects every selected AbstractFileInfo. When nothing matches, the result is an empty array,
   * not null, because toArray sizes it to the list.
   */
  public AbstractFileInfo[] getSelectedFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof AbstractFileInfo))
        fileList.add(userObj);
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  public TransactionInfo[] getSelectedTransactions()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof TransactionInfo))
        fileList.add(userObj);
    }
    return (TransactionInfo[])fileList.toArray(new TransactionInfo[fileList.size()]);
  }

  /**
   * Requires both the TemplateInfo class and the QUERY_TEMPLATE_TYPE code; a TemplateInfo of any
   * other type is skipped.
   */
  public TemplateInfo[] getSelectedQueryTemplates()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof TemplateInfo)) && (((TemplateInfo)userObj).getType() == IFileInfo.QUERY_TEMPLATE_TYPE))
      {
        fileList.add(userObj);
      }
    }
    return (TemplateInfo[])fileList.toArray(new TemplateInfo[fileList.size()]);
  }

  /**
   * The same filter as for query templates, but it keeps only DISPLAY_TEMPLATE_TYPE.
   */
  public TemplateInfo[] getSelectedDisplayTemplates()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof TemplateInfo)) && (((TemplateInfo)userObj).getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE))
      {
        fileList.add(userObj);
      }
    }
    return (TemplateInfo[])fileList.toArray(new TemplateInfo[fileList.size()]);
  }

  /**
   * Checks the type code as well as the class, so a ValueHelpInfo whose type is not
   * VALUE_HELP_TYPE is left out.
   */
  public ValueHelpInfo[] getSelectedValueHelpObjects()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof ValueHelpInfo)) && (((ValueHelpInfo)userObj).getType() == IFileInfo.VALUE_HELP_TYPE))
      {
        fileList.add(userObj);
      }
    }
    return (ValueHelpInfo[])fileList.toArray(new ValueHelpInfo[fileList.size()]);
  }

  /**
   * Accepts any MDODefinitionInfo. The next method narrows this to the persistent, on-demand and
   * joined definition classes.
   */
  public AbstractFileInfo[] getSelectedMDODefinitionFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof MDODefinitionInfo))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  public AbstractFileInfo[] getSelectedMDODefinitionFilesForMDOQuery()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof MDOPersistentDefinitionInfo)) || ((userObj instanceof MDOOnDemandDefinitionInfo)) || ((userObj instanceof MDOJoinedDefinitionInfo)))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  /**
   * Keeps only MDOPersistentDefinitionInfo objects.
   */
  public AbstractFileInfo[] getSelectedMDOPersistentDefinitionFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if ((userObj instanceof MDOPersistentDefinitionInfo))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  /**
   * Requires both the AlertDefinitionInfo class and the ALERT_DEFINITION_TYPE code.
   */
  public AbstractFileInfo[] getSelectedAlertDefinitionFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof AlertDefinitionInfo)) && (((IFileInfo)userObj).getType() == IFileInfo.ALERT_DEFINITION_TYPE))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  /**
   * A KPIDefinitionInfo counts when its type is either the base or the composite KPI definition
   * type.
   */
  public AbstractFileInfo[] getSelectedKPIDefinitionFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof KPIDefinitionInfo)) && ((((IFileInfo)userObj).getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE) || (((IFileInfo)userObj).getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE)))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  /**
   * Selects by document type string rather than by type code: only a TemplateInfo whose getDocType
   * equals "KPIQuery" is kept. Calling equals on the literal tolerates a null doc type.
   */
  public AbstractFileInfo[] getSelectedKPIQueryFiles()
  {
    List selectedNodes = getSelectedNodes();
    List fileList = new ArrayList();
    for (Iterator i = selectedNodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)i.next();
      Object userObj = node.getUserObject();
      if (((userObj instanceof TemplateInfo)) && ("KPIQuery".equals(((TemplateInfo)userObj).getDocType())))
      {
        fileList.add(userObj);
      }
    }
    return (AbstractFileInfo[])fileList.toArray(new AbstractFileInfo[fileList.size()]);
  }

  /**
   * Selects and scrolls to the node at a slash-separated path, adding the root node's name in
   * front when the path does not already start with it. Example with root "Srv": "A/B" and "/A/B"
   * both become "Srv/A/B", which splits into ["Srv","A","B"] for findByName.
   */
  public TreePath setSelectionPath(String fullpath)
  {
    if (fullpath == null) {
      // A null path clears the selection through JTree's TreePath overload and returns null.
      super.setSelectionPath(null);

      return null;
    }

    String rootName = getModel().getRoot().toString();
    if (!fullpath.startsWith(rootName)) {
      if (fullpath.startsWith("/"))
        fullpath = rootName + fullpath;
      else {
        fullpath = rootName + "/" + fullpath;
      }
    }

    String[] delim = fullpath.split("/");
    TreePath toBeSelectedPath = findByName(delim);
    DefaultMutableTreeNode targetNode = getNodeForPath(toBeSelectedPath);
    if (toBeSelectedPath != null) {
      // Folder targets go through the model's checkNode before selection. When no node matches,
      // the path is null, nothing is selected and null is returned.
      if ((targetNode instanceof TreeFolderNode)) {
        getFileTreeModel().checkNode((TreeFolderNode)targetNode, true, false, 0);
      }
      // This calls the inherited TreePath overload, so there is no recursion here.
      setSelectionPath(toBeSelectedPath);
      scrollPathToVisible(toBeSelectedPath);
    }

    return toBeSelectedPath;
  }

  /**
   * Handles both popup gestures and double-clicks on this tree. Any exception raised along the way
   * is logged to the console instead of propagating into Swing.
   */
  protected void mouseController(MouseEvent e)
  {
    try
    {
      // The popup opens on whichever of press and release the platform reports as the popup
      // trigger (the press on X11, the release on Windows), and only while bShowPopup is set.
      if (((e.getID() == MouseEvent.MOUSE_PRESSED) || (e.getID() == MouseEvent.MOUSE_RELEASED)) && (e.isPopupTrigger()) && (this.bShowPopup))
      {
        JTree tree = (JTree)e.getSource();
        int rightClickRow = tree.getRowForLocation(e.getX(), e.getY());
        // Right-clicking a row that is already in a multiple selection keeps the whole selection;
        // right-clicking any other row replaces the selection with that row alone. Example: with
        // rows 2 and 5 selected, a right-click on 5 keeps both, while a right-click on 7 leaves
        // only 7.
        int[] prevSelectedRows = tree.getSelectionRows();
        if ((prevSelectedRows != null) && (prevSelectedRows.length > 0))
        {
          boolean wasRightClickRowSelectedBefore = false;
          int i = 0; for (int n = prevSelectedRows.length; i < n; i++) {
            if (prevSelectedRows[i] == rightClickRow) {
              wasRightClickRowSelectedBefore = true;
              break;
            }
          }
          if (!wasRightClickRowSelectedBefore) {
            tree.clearSelection();
            tree.addSelectionRow(rightClickRow);
          }
        } else {
          // With nothing selected, the clicked row is simply added.
          tree.addSelectionRow(rightClickRow);
        }

        // Focus is requested before the menu shows, and the menu receives the handles of the
        // selection as just adjusted.
        tree.requestFocusInWindow();
        workbenchPopupMenu.show((JTree)e.getSource(), e.getX(), e.getY(), getSelectedHandleList());
      }
      else if ((e.getClickCount() == 2) && (e.getID() == MouseEvent.MOUSE_CLICKED)) {
        // A double-click opens every selected file. A file that FileHolder already holds just
        // becomes the current file; any other file is loaded through a new LoadAction. Folders are
        // ignored, because getSelectedFiles keeps only AbstractFileInfo objects.
        JTree tree = (JTree)e.getSource();
        tree.getPathForLocation(e.getX(), e.getY());

        AbstractFileInfo[] selectedValues = getSelectedFiles();
        if ((selectedValues != null) && (selectedValues.length > 0)) {
          int i = 0; for (int n = selectedValues.length; i < n; i++) {
            if (FileHolder.getInstance().exists(selectedValues[i])) {
              FileHolder.getInstance().setCurrentFile(selectedValues[i]);
            } else {
              LoadAction load = new LoadAction();
              load.setWorkHandle(selectedValues[i]);
              load.execute();
            }
          }
        }
      }
    }
    catch (Exception ex) {
      ConsoleLogger.error(ex);
    }
  }

  /**
   * Rename editor: it refuses to edit the root handle and project folders. When editing stops, it
   * turns the edited text into a rename of the file or folder recorded when editing began.
   */
  private final class FileTreeCellEditor extends DefaultTreeCellEditor
    implements CellEditorListener
  {
    /**
     * The user object of the node being edited. getTreeCellEditorComponent captures it and
     * editingStopped reads it to learn what was renamed and what the old name was.
     */
    Object originalValue = null;

    public FileTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
      super(tree, renderer);
      addCellEditorListener(this);
    }

    public FileTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor)
    {
      super(tree, renderer, editor);
      addCellEditorListener(this);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
      // The renderer is updated and the node's user object remembered only when a renderer exists;
      // value is cast to DefaultMutableTreeNode.
      if (this.renderer != null) {
        ((FileTreeCellRenderer)this.renderer).updateRenderer(tree, value);

        this.originalValue = ((DefaultMutableTreeNode)value).getUserObject();
        // Returning null gives no editor component for the root handle or for a project folder, so
        // those nodes cannot be renamed in place.
        if ((this.originalValue instanceof RootHandle))
        {
          return null;
        }
        if (((this.originalValue instanceof WorkbenchFolder)) && (((WorkbenchFolder)this.originalValue).isProject()))
        {
          return null;
        }
      }

      return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    }

    /**
     * Cancelling performs no rename and no refresh.
     */
    public void editingCanceled(ChangeEvent e)
    {
    }

    /**
     * Compares the edited text with the old name: a changed name runs RenameAction.doRename, and
     * an unchanged name just refreshes the parent node. parentNodePath is filled in before any
     * action, so the catch block can refresh the same parent after a failure.
     */
    public void editingStopped(ChangeEvent e)
    {
      String parentNodePath = null;
      Object newValue = getCellEditorValue();
      Object oldValue = this.originalValue;
      try
      {
        if ((oldValue instanceof AbstractFileInfo)) {
          AbstractFileInfo targetFile = (AbstractFileInfo)oldValue;
          parentNodePath = targetFile.getParentFullPath();

          // String.valueOf turns the editor value into a string, which is "null" if the value is
          // null.
          String newFileName = String.valueOf(newValue);
          if (!targetFile.getName().equals(newFileName))
          {
            RenameAction.doRename(targetFile, newFileName);
          }
          else FileTree.this.getFileTreeModel().refreshNode(parentNodePath);
        }
        else if ((oldValue instanceof RootHandle)) {
          // The server root cannot be renamed; throwing here sends the localized RENAME_SERVER
          // message to the error dialog below.
          throw new Exception(Workbench.getLocalizer().getMessage("RENAME_SERVER"));
        }
        else if ((oldValue instanceof WorkbenchFolder)) {
          WorkbenchFolder folder = (WorkbenchFolder)oldValue;
          // A folder's parent path comes from its ParentFolderPath field, while the file branch
          // uses getParentFullPath.
          parentNodePath = folder.ParentFolderPath;

          String newFolderName = String.valueOf(newValue);
          if (!folder.getName().equals(newFolderName))
          {
            RenameAction.doRename(folder, newFolderName);
          }
          else FileTree.this.getFileTreeModel().refreshNode(parentNodePath);
        }
      }
      catch (Throwable e1)
      {
        // On any Throwable, the parent node is refreshed first and then the error is shown in a
        // dialog over the workbench frame.
        FileTree.this.getFileTreeModel().refreshNode(parentNodePath);
        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
      }
    }

    public boolean stopCellEditing()
    {
      return super.stopCellEditing();
    }

    /**
     * Mouse events never start editing, so clicks and double-clicks select or open nodes instead
     * of renaming them. Other event kinds, or startEditingAtPath, start editing only while the
     * tree is editable.
     */
    public boolean isCellEditable(EventObject event)
    {
      if ((event instanceof MouseEvent))
      {
        return false;
      }

      return FileTree.this.isEditable();
    }
  }

  /**
   * A RuntimeException thrown while editing starts is reported as the localized CANNOT_RENAME_NODE
   * warning instead of reaching the caller.
   */
  public void startEditingAtPath(TreePath path)
  {
    try {
      super.startEditingAtPath(path);
    } catch (RuntimeException e) {
      WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("CANNOT_RENAME_NODE"));
    }
  }

  /**
   * The drag feedback callbacks do nothing in this tree.
   */
  public void dragEnter(DropTargetDragEvent dtde)
  {
  }

  public void dragOver(DropTargetDragEvent dtde)
  {
  }

  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

  /**
   * Moves (isCut) or copies (isCopy) the dragged file or folder into the folder at dropNode and
   * adds to refreshNodes what needs refreshing; with neither flag set, nothing happens. A null
   * dragged object, drop node or drop user object returns at once. Dropping onto a file recurses
   * with that file's parent node, so the file's folder becomes the target.
   */
  public static void handleDrop(FileTree fileTree, Object draggedObject, DefaultMutableTreeNode dropNode, Collection refreshNodes, boolean isCut, boolean isCopy)
  {
    ConsoleLogger.debug("handleDrop");
    if (draggedObject == null) {
      return;
    }
    if (dropNode == null) {
      return;
    }
    Object targetObject = dropNode.getUserObject();
    if (targetObject == null) {
      return;
    }
    try
    {
      if ((draggedObject instanceof AbstractFileInfo))
      {
        AbstractFileInfo sourceFile = (AbstractFileInfo)draggedObject;
        // The file's current folder is looked up before the move, so its location can still be
        // recorded afterwards.
        WorkbenchFolder sourceFolder = (WorkbenchFolder)fileTree.getFileTreeModel().getParentHandle(sourceFile);
        if ((targetObject instanceof WorkbenchFolder))
        {
          WorkbenchFolder targetFolder = (WorkbenchFolder)targetObject;
          if (isCut)
          {
            MoveFolderAction.doMove(sourceFile, targetFolder);

            // For a project folder, its own full path is recorded; for any other folder, its
            // parent's path. The target folder follows the same rule.
            if (sourceFolder.isProject())
              refreshNodes.add(sourceFolder.getFullPath());
            else {
              refreshNodes.add(sourceFolder.getParentFullPath());
            }
            if (targetFolder.isProject())
              refreshNodes.add(targetFolder.getFullPath());
            else
              refreshNodes.add(targetFolder.getParentFullPath());
          }
          else if (isCopy)
          {
            // A copy leaves the source in place, so only the target side is recorded.
            MoveFolderAction.doCopy(sourceFile, targetFolder);

            if (targetFolder.isProject())
              refreshNodes.add(targetFolder.getFullPath());
            else
              refreshNodes.add(targetFolder.getParentFullPath());
          }
        } else if ((targetObject instanceof AbstractFileInfo))
        {
          // Dropping onto a file node retries with its parent node; if there is no parent, nothing
          // happens.
          DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)dropNode.getParent();
          if (parentNode != null)
            handleDrop(fileTree, draggedObject, parentNode, refreshNodes, isCut, isCopy);
        }
      }
      else if ((draggedObject instanceof WorkbenchFolder)) {
        if ((targetObject instanceof WorkbenchFolder))
        {
          String sourcePath = ((WorkbenchFolder)draggedObject).FolderPath;
          String targetPath = ((WorkbenchFolder)targetObject).FolderPath;

          FileConstants.getFullPath(((WorkbenchFolder)targetObject).FolderPath, ((WorkbenchFolder)draggedObject).FolderName);

          if (isCut) {
            // Moving a folder onto itself, compared by FolderPath ignoring case, is refused with
            // CANNOT_MOVE_FOLDER_INTO_ITSELF, which ends in the error dialog.
            if (sourcePath.equalsIgnoreCase(targetPath)) {
              throw new LHException("CANNOT_MOVE_FOLDER_INTO_ITSELF");
            }

            MoveFolderAction.doMove((WorkbenchFolder)draggedObject, (WorkbenchFolder)targetObject);
            // Unlike the file branch, refreshNodes here receives both a path string and the target
            // folder object itself, so consumers of the collection have to handle both kinds.
            refreshNodes.add(((WorkbenchFolder)draggedObject).getParentFullPath());
            refreshNodes.add(targetObject);
          }
          else if (isCopy)
          {
            MoveFolderAction.doCopy((WorkbenchHandle)draggedObject, (WorkbenchHandle)targetObject);
            refreshNodes.add(targetObject);
          }
        }
        else if ((targetObject instanceof AbstractFileInfo))
        {
          DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)dropNode.getParent();
          if (parentNode != null)
            handleDrop(fileTree, draggedObject, parentNode, refreshNodes, isCut, isCopy);
        }
      }
    }
    catch (CancelActionException ex)
    {
      // A cancelled action is only logged at debug level. Any other failure, including the
      // move-into-itself case, is shown in an error dialog, and nothing is rethrown.
      ConsoleLogger.debug(ex.getLocalizedMessage());
    } catch (Throwable ex) {
      WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
    }
  }

  public void dragExit(DropTargetEvent dte)
  {
  }

  /**
   * Returns null, not an empty array, when getSelectedHandleList returns null; otherwise it
   * returns the handles in selection order.
   */
  public WorkbenchHandle[] getSelectedHandles()
  {
    List temp = getSelectedHandleList();
    if (temp == null) {
      return null;
    }
    return (WorkbenchHandle[])temp.toArray(new WorkbenchHandle[temp.size()]);
  }

  /**
   * Keeps only WorkbenchHandle user objects and silently drops any other selected object.
   */
  public List<WorkbenchHandle> getSelectedHandleList()
  {
    Object[] objs = getSelectedNodeObjects();
    if (objs == null) {
      return null;
    }
    List<WorkbenchHandle> temp = new ArrayList<WorkbenchHandle>();
    int i = 0; for (int n = objs.length; i < n; i++) {
      Object obj = objs[i];
      if ((obj instanceof WorkbenchHandle)) {
        temp.add((WorkbenchHandle)obj);
      }
    }
    return temp;
  }

  /**
   * Same as the three-argument form with diveLoad set to true.
   */
  public TreePath getTreePath(String path, String name)
  {
    return getTreePath(path, name, true);
  }

  /**
   * Each lookup first makes sure a CMFileTreeModel is installed, so the search runs on the real
   * model rather than on the loading placeholder.
   */
  public WorkbenchHandle getHandle(String path, String name)
  {
    checkModelBeforeUse();
    return super.getHandle(path, name);
  }

  public WorkbenchHandle getHandle(String fullPath)
  {
    checkModelBeforeUse();
    return super.getHandle(fullPath);
  }

  public TreePath getTreePath(WorkbenchHandle handle)
  {
    checkModelBeforeUse();
    return super.getTreePath(handle);
  }

  /**
   * Builds the name sequence from the root's name plus the given path. Example: root "Srv" with
   * "A/B" gives ["Srv","A","B"]. Unlike setSelectionPath(String), this method always adds the root
   * prefix.
   */
  public TreePath getTreePath(String fullpath, boolean diveLoad)
  {
    checkModelBeforeUse();
    fullpath = getModel().getRoot().toString() + "/" + fullpath;

    String[] folders = fullpath.split("/");
    return findByName(this, folders, diveLoad);
  }

  /**
   * Example: path "A" and name "f" under root "Srv" give "Srv/A/f", which splits into
   * ["Srv","A","f"].
   */
  public TreePath getTreePath(String path, String name, boolean diveLoad)
  {
    checkModelBeforeUse();
    path = getModel().getRoot().toString() + "/" + path + "/" + name;

    String[] folders = path.split("/");
    return findByName(this, folders, diveLoad);
  }

  /**
   * Starts the search at the model root, with depth 0 and no target object.
   */
  private TreePath findByName(JTree tree, String[] names, boolean diveLoad)
  {
    checkModelBeforeUse();
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    return find2(tree, new TreePath(root), names, 0, diveLoad, null);
  }

  /**
   * Before delegating, passes the current node to the model's checkNode, with a last argument of 0
   * when diveLoad is set and 1 otherwise. The name matching itself happens in WorkbenchTree.find2,
   * and the check runs only when the tree is a FileTree that has a model.
   */
  protected TreePath find2(JTree tree, TreePath parent, Object[] nodes, int depth, boolean diveLoad, Object targetObject)
  {
    checkModelBeforeUse();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getLastPathComponent();

    if ((tree instanceof FileTree)) {
      CMFileTreeModel model = ((FileTree)tree).getFileTreeModel();
      if (model != null) {
        if (diveLoad)
          model.checkNode(node, false, false, 0);
        else {
          model.checkNode(node, false, false, 1);
        }
      }
    }
    return super.find2(tree, parent, nodes, depth, diveLoad, targetObject);
  }

  private boolean isWebFolderTree()
  {
    return this.showFolderType == FileConstants.SHOW_ONLY_WEB_FOLDERS;
  }

  private boolean isMDOFolderTree()
  {
    return this.showFolderType == FileConstants.SHOW_ONLY_MDO_FOLDERS;
  }

  /**
   * Looks only at the first selected path. A folder node yields its own WorkbenchFolder; any other
   * node yields its parent's folder if that parent is a folder node. Otherwise, and when nothing
   * is selected, the result is null.
   */
  public WorkbenchFolder getLastFolderOfSelection()
  {
    new StringBuffer();
    TreePath[] selectedPath = getSelectionPaths();
    if ((selectedPath != null) && (selectedPath.length > 0)) {
      TreePath path = selectedPath[0];
      TreeNode lastComponent = (TreeNode)path.getLastPathComponent();
      if ((lastComponent instanceof TreeFolderNode)) {
        TreeFolderNode lastNode = (TreeFolderNode)lastComponent;
        return (WorkbenchFolder)lastNode.getUserObject();
      }
      TreeNode parentNode = lastComponent.getParent();
      if ((parentNode instanceof TreeFolderNode)) {
        TreeFolderNode parent = (TreeFolderNode)parentNode;
        return (WorkbenchFolder)parent.getUserObject();
      }
    }

    return null;
  }

  public String getServerName() {
    return this.serverName;
  }

  public void setServerName(String name) {
    this.serverName = name;
  }

  private String serverName = null;

  public boolean isShowPopup() { return this.bShowPopup;
  }

  public void setShowPopup(boolean showPopup)
  {
    this.bShowPopup = showPopup;
  }

  /**
   * Installs the real model whenever the current one is anything else, such as the
   * LOADING_TREE_MODEL placeholder. Unlike getFileTreeModel, it builds with the current noThreads
   * value.
   */
  protected void checkModelBeforeUse()
  {
    if (!(getModel() instanceof CMFileTreeModel))
      setupModel();
  }
}
