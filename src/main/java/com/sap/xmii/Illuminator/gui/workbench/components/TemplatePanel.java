/*
 * Lets the user pick a template file from a tree of server template folders shown beside a list of
 * the files in the selected folder. The constructor loads the top-level folders, builds the tree
 * and list, then applies an initial value; that order matters because createNodes reads info and
 * setInitialValue needs both the tree and the list. Subfolders are fetched when a node expands and
 * dropped when it collapses. Picking a file builds a full path, which is pushed to the browser's
 * name field and kept for getSelectedFullPath.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.util.ContentMapInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TemplatePanel extends JPanel implements TreeSelectionListener,TreeExpansionListener,ListSelectionListener 
{
	private WorkbenchTree tree = null;
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode("Templates");
	private WorkbenchLocalizer localizer = Workbench.getLocalizer();
	 /**
	  * Top-level template folders filled by initData; createNodes turns each one into a child of
	  * top.
	  */
	 List<ContentMapInfo> info = new ArrayList<ContentMapInfo>();

	
	private JList objectList;
	private JSplitPane splitter;
	private String strSelectedFolder = "";
	private String strFullPath="";
	private ContentObjectBrowser browser = null;

	public TemplatePanel(ContentObjectBrowser browser, String initialValue) 
	{
		this.browser = browser;
		initData(); 
		layoutDialogObjects();
		setInitialValue(initialValue);
	}
	private void initData()
	{
		try {
			// A failed fetch is rethrown as LHException with the same message, so the constructor
			// fails and the panel is not built.
			info = ClientCatalogUtilities.getTemplateFolderList(-1L,true);
		} catch (Exception e) {
			throw new LHException(e.getMessage());
		}
	}
	private void layoutDialogObjects()
	{
		objectList = new JList();
		objectList.addListSelectionListener(this);
		createNodes();

		tree = new WorkbenchTree(top);
		tree.addTreeSelectionListener(this);
		tree.addTreeExpansionListener(this);
		// With asksAllowsChildren set, the model treats a node as a leaf only when it does not
		// allow children, so folder nodes show an expand handle before their subfolders are
		// loaded.
		tree.setModel(new DefaultTreeModel(top,true));
		((DefaultTreeModel)tree.getModel()).setAsksAllowsChildren(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Selects the root, whose user object is a plain string, so the file list starts empty.
		tree.setSelectionRow(0);

		JScrollPane folderTreeScroller = new WorkbenchScrollPane(tree);
		
		JScrollPane objectListScroller = new WorkbenchScrollPane(objectList);
		objectListScroller.setAutoscrolls(true);
		folderTreeScroller.setAutoscrolls(true);
		// In right-to-left locales, the file list goes on the left and the tree on the right.
		if (ComponentOrientation.getOrientation(Workbench.getLocalizer().getLocale()) == ComponentOrientation.LEFT_TO_RIGHT)
		{
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, folderTreeScroller,objectListScroller);
		}
		else
		{
			splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, objectListScroller, folderTreeScroller);
		}
		// The left pane gets 40 percent of any extra width.
		splitter.setResizeWeight(0.4);

		setLayout(new GridLayout(1, 1));
		add(splitter);
	}

	public void valueChanged(TreeSelectionEvent treeSelectionEvent)
	{
		TreePath path = tree.getSelectionPath();
		objectList.removeAll();
		if (path == null)
		{ // nothing is selected
			return;
		}
		Object nodeObject = path.getLastPathComponent();
		if ( nodeObject == null )
		{
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
		if (node == null)
		{
			return;
		}
		Object nodeInfo = node.getUserObject();
		// Only folder nodes list files; selecting the root leaves the list model as it was.
		if (nodeInfo instanceof ContentMapInfo)
		{
		  ContentMapInfo mapInfo = (ContentMapInfo)node.getUserObject();
		  // Fetches the folder's files of the Template type; a null result gives an empty list.
		  List<String> fileNames = ClientCatalogUtilities.getFileList(mapInfo.getPath(), null, "Template");
		  DefaultListModel model = new DefaultListModel();
		  setSelectedFolder(mapInfo.getPath());
		  if ( fileNames != null)
		  {
			  for (String fileName : fileNames)
				  model.addElement(fileName);
		  }
		  // Setting a new model also clears the list selection.
		  objectList.setModel(model);
			objectList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	private void createNodes()
	{
		 DefaultMutableTreeNode wFolder = null;
		int nCount = info.size();
		for (int k=0; k < nCount; k++)
		{
			ContentMapInfo folderInfo  = info.get(k);
			wFolder = new DefaultMutableTreeNode(folderInfo);
			// Each top-level folder allows children, so it can be expanded and filled later by
			// treeExpanded.
			wFolder.setAllowsChildren(true);
			top.add(wFolder);
		}
	}

    public void treeCollapsed(TreeExpansionEvent event)
    {
        TreePath path = event.getPath();
        if ( path == null )
        {
            return;
        }
	    Object nodeObject = path.getLastPathComponent();
	    if ( nodeObject == null )
	    {
		 return; 
	    }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
        if (node == null)
        {
         return;
        }
        Object nodeInfo = node.getUserObject();
	    if ( nodeInfo instanceof ContentMapInfo )
        {
	      // Children are dropped on collapse, so the next expand fetches them afresh without
	      // adding duplicates; nodeStructureChanged makes the tree redraw the node.
	      node.removeAllChildren();
          ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
        }
     }

   public void treeExpanded(TreeExpansionEvent event)
   {
	    TreePath path = event.getPath();
	    if ( path == null )
	    {
		 return;
	    }
	    Object nodeObject = path.getLastPathComponent();
	    if ( nodeObject == null )
	    {
		 return; 
	    }
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
	    if (node == null)
	    {
		 return;
	    }
	    Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof ContentMapInfo)
	    {
		  ContentMapInfo mapInfo = (ContentMapInfo)node.getUserObject();
		  // Fetches the subfolders of this folder by its path ID.
		  List<ContentMapInfo> mapInfoList = ClientCatalogUtilities.getTemplateFolderList(mapInfo.getPathID(),false);
		  // Each subfolder is added at the end through the model, so the tree is told of the
		  // insert; new nodes allow children and can be expanded in turn.
		  for (ContentMapInfo map:mapInfoList)
		  {
	      ((DefaultTreeModel)tree.getModel()).insertNodeInto(new DefaultMutableTreeNode(map), node, node.getChildCount());
		  }
	    }
	  }

	public void valueChanged(ListSelectionEvent e)
	{
		JList target = (JList) e.getSource();
	    // Scrolls the list so the chosen file stays in view.
	    target.ensureIndexIsVisible(target.getSelectedIndex());
	    String path = (String) target.getSelectedValue();
	    // The value is null when the selection is cleared, for example when a new model is set.
	    if (path == null)
	    {
	    	return;
	    }
	    // For example, folder A/B and file t.xml give /XMII/A/B/t.xml.
	    strFullPath ="/XMII/"+getSelectedFolder()+"/"+path;
	    browser.setNameField(strFullPath);
	  
	}
	private void setSelectedFolder(String selectedFolder)
	{
	  strSelectedFolder = selectedFolder;
	}
	private String getSelectedFolder()
	{
	  return strSelectedFolder;
	}
	public String getSelectedFullPath()
	{
	  return strFullPath;
	}
	private void setInitialValue(String initialValue)
	{
		// A null or empty initial value leaves the panel as built.
		if (!StringUtil.isNullOrEmpty(initialValue))
		{
			String folderPath = FileConstants.getPath(initialValue);
			// A leading slash is removed, so /A/B becomes A/B before the tree lookup.
			if (folderPath.startsWith("/"))
			{
				folderPath = folderPath.substring(1);
			}
			String fileName = FileConstants.getFileNameFromPath(initialValue);
			// The file is selected only when its folder was found; selecting the folder has
			// already filled the list through valueChanged, so setSelectedValue can find the file,
			// and that selection fires the list listener in turn.
			if (setSelectionPath(folderPath))
			{
				objectList.setSelectedValue(fileName, true);
				if (browser instanceof ContentObjectBrowser)
				{
					// The name field ends up holding the initial value exactly as given.
					browser.setNameField(initialValue);
				}
			}
		}
	}
	private boolean setSelectionPath(String fullpath)
	{
		StringBuffer tempPath = new StringBuffer();
		// Expands each prefix in turn, for A/B first A/ and then A/B/; expanding a node runs
		// treeExpanded, which loads its subfolders so that the next, deeper prefix can be found.
		String[] folders = fullpath.split("/");
		for (String fol : folders)
		{
			tempPath.append(fol);
			tempPath.append("/");
			DefaultMutableTreeNode node = tree.getNodeForPath(tempPath.toString());
			if (node != null)
			{
				TreePath toBeExpandedPath = new TreePath(node.getPath());
				tree.expandPath(toBeExpandedPath);
			}
		}
		// The full path is looked up without a trailing slash; when found, the node is selected,
		// which fires valueChanged and fills the file list, and is scrolled into view.
		DefaultMutableTreeNode node = tree.getNodeForPath(fullpath);
		if (node != null)
		{
			TreePath toBeSelectedPath = new TreePath(node.getPath());
			tree.setSelectionPath(toBeSelectedPath);
			tree.scrollPathToVisible(toBeSelectedPath);
			return true;
		}
		return false;
	}
}
