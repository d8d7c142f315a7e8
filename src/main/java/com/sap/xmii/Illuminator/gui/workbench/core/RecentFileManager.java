/*
 * Keeps a newest-first list of at most nine opened workbench files and mirrors it as a numbered
 * menu of load actions. The singleton registers with the FileHolder. Its fileAdded callback moves
 * a known file to the front or inserts a new one there, trims the list to nine entries and
 * rebuilds the menu; the other listener callbacks do nothing. updateCache writes the list as a
 * string to the Java Web Start muffin "recentFileList". loadListFromCache reads that string back,
 * resolves each path to a file object through the matching file browser and replays the files
 * through fileAdded. Choosing a menu item switches to the file if FileHolder already holds it and
 * otherwise starts a load action.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * The RecentFileManager keeps track of the last 9 files opened via the FileHolder. It optionally also
 * persists this list to a persistent store.
 */
public class RecentFileManager implements IFileHolderListener
{

	/**
	 * Field initializers run before this body, so fileList and menu already exist when the
	 * listener is registered and can receive fileAdded.
	 */
	private RecentFileManager()
	{
		FileHolder.getInstance().addFileListener(this);
	}

	private ArrayList<AbstractFileInfo> fileList = new ArrayList<AbstractFileInfo>();
	private JMenu menu = new JMenu(Workbench.getLocalizer().getLabel("XMIT_RECENT_FILES"));
	private static RecentFileManager instance = null;

	/**
	 * Created on the first call and returned on every later call.
	 */
	public static RecentFileManager getInstance()
	{
		if (instance == null)
		{
			instance = new RecentFileManager();
		}
		return instance;
	}

	public boolean exists(AbstractFileInfo file)
	{
		if (file == null)
		{
			return false;
		}
		return exists(file.getFullPath());
	}

	public boolean exists(String fullPath)
	{
		return indexOf(fullPath) > -1;
	}

	public int indexOf(AbstractFileInfo file)
	{
		if (file == null)
		{
			return -1;
		}
		return indexOf(file.getFullPath());
	}

	/**
	 * Compares the given path with each stored entry's getFullName(). Null entries are skipped but
	 * still counted, so the result is a real fileList position. Returns -1 for a null path or when
	 * nothing matches.
	 */
	public int indexOf(String fullPath)
	{
		if (fullPath == null)
		{
			return -1;
		}
		int count = 0;
		for (Iterator<AbstractFileInfo> i = fileList.iterator(); i.hasNext();)
		{
			AbstractFileInfo file = i.next();
			if (file != null)
			{
				String fullName = file.getFullName();
				if (fullPath.equals(fullName))
				{
					return count;
				}
			}
			count++;
		}
		return -1;
	}

	public void allFilesRemoved()
	{
	}

	public void currentFileSelectionChanged(AbstractFileInfo file)
	{
	}

	public void fileAdded(AbstractFileInfo file)
	{
		try
		{
			// A file that is already listed is moved to the front instead of being added twice, so
			// the list size stays the same.
			int idx = indexOf(file);
			if (idx > -1)
			{
				fileList.remove(idx);
				fileList.add(0, file);
			}
			else
			{
				fileList.add(0, file);
			}
			int size = fileList.size();
			// Trims the list to nine entries: with nine entries, adding a new file makes ten, and
			// index 9, the oldest, is dropped.
			if (size >= 10)
			{
				fileList.remove(9);
			}
			updateMenu();
		}
		catch (Exception ex)
		{
			ConsoleLogger.error(ex);
		}
	}

	public void updateCache()
	{
		String sFileList = WorkbenchUtils.listToString(fileList);
		try
		{
			// A failure to write the muffin is only logged.
			JavaWebStartUtilities.setMuffinValue("recentFileList", sFileList);
		}
		catch (Exception e)
		{
			ConsoleLogger.error(e);
		}
	}
	public void loadListFromCache()
	{
		ThreadCreator tc = new ThreadCreator(){
			public Object construct()
			{
				try{
					String sFileList = JavaWebStartUtilities.getMuffinValue("recentFileList");
					if (ConsoleLogger.isDebugEnabled())
					{
						ConsoleLogger.debug("recentFileList: " + sFileList);
					}
					if (sFileList != null && sFileList.length() != 0)
					{
						String array[] = WorkbenchUtils.stringToArray(sFileList);
						// Each entry is inserted at the front, which reverses the stored order.
						// For example, stored [A, B, C] with A newest becomes [C, B, A]. finished
						// then passes the files to fileAdded in that order, each going to the
						// front, so the list ends as [A, B, C] again.
						List<AbstractFileInfo> tempFileList = new ArrayList<AbstractFileInfo>();
						for (int i = 0, n = array.length; i < n; i++)
						{
		          Object obj = null;
		          // The path's segments choose the browser. Web, meta and MDO paths are looked up
		          // by their full path; any other path is looked up in the content browser by
		          // FileConstants.getFileName of the path.
		          if(Path.isWebPath(array[i].split("/")))
		          {
		            TreePath targetNode = WebFileBrowser.getInstance().getTreePath(array[i], true);
		            obj = WebFileBrowser.getInstance().getObjectForPath(targetNode);
		          }
		          else if(Path.isMetaPath(array[i].split("/")))
	            {
	              TreePath targetNode = MetaFileBrowser.getInstance().getTreePath(array[i], true);
	              obj = MetaFileBrowser.getInstance().getObjectForPath(targetNode);
	            }
		          else if(Path.isMDOPath(array[i].split("/")))
	            {
	              TreePath targetNode = MDOFileBrowser.getInstance().getTreePath(array[i], true);
	              obj = MDOFileBrowser.getInstance().getObjectForPath(targetNode);
	            }
		          else
		          {
		            TreePath targetNode = ContentFileBrowser.getInstance().getTreePath(FileConstants.getFileName(array[i]), true);
		            obj = ContentFileBrowser.getInstance().getObjectForPath(targetNode);
		          }
						  
		          AbstractFileInfo file = null;
		          // Paths that do not resolve to an AbstractFileInfo are dropped without a
		          // message.
		          if (obj instanceof AbstractFileInfo)
		          {
		            file = (AbstractFileInfo) obj;
		          }
		          if (file != null)
		          {
		            tempFileList.add(0, file);
		          }
						}
						return tempFileList;
					}
				}catch(Exception e){
					ConsoleLogger.error("Could Not Load Recent File List: " + e.getLocalizedMessage());
				}
				// Returned for a missing or empty muffin value or after an error; finished then
				// leaves the list untouched.
				return null;
			}
			public void finished()
			{
				Object ret = get();
				if (ret != null && ret instanceof List)
				{
					List tempFileList = (List) ret;
					for (Iterator<AbstractFileInfo> i = tempFileList.iterator(); i.hasNext();)
					{
						AbstractFileInfo file = i.next();
						if (ConsoleLogger.isDebugEnabled())
						{
							ConsoleLogger.debug("adding recent file " + file.toString());
						}
						RecentFileManager.this.fileAdded(file);
					}
					// Rebuilds the menu even when none of the stored paths resolved to a file.
					RecentFileManager.this.updateMenu();
				}
			}
		};
		tc.start();
	}

	public void fileContentsChanged()
	{
	}

	public void fileRemoved(int oldIndex)
	{
	}

	public void filesRemoved(int[] oldIndices)
	{
	}

	public void filesRenamed(int[] indices)
	{
	}

	/**
	 * Only entries that have a full name and are not untitled get an item. idx counts the items
	 * actually shown, so numbering stays 1, 2, 3 with no gaps when entries are skipped. An item
	 * reads "1 " followed by the action name, which is the file's full path.
	 */
	private void updateMenu()
	{
		menu.removeAll();
		if (ConsoleLogger.isDebugEnabled())
		{
			ConsoleLogger.debug("updating menu with recent files: ");
		}
		int idx = 1;
		for (Iterator<AbstractFileInfo> i = fileList.iterator(); i.hasNext();)
		{
			AbstractFileInfo file = i.next();
			if (file != null && file.getFullName() != null && !file.isUntitled())
			{
				LoadRecentFileAction action = new LoadRecentFileAction(file);
				JMenuItem menuItem = new JMenuItem(action);
				menuItem.setText(idx + " " + menuItem.getText());
				if (ConsoleLogger.isDebugEnabled())
				{
					ConsoleLogger.debug("\tfile: " + menuItem.getText());
				}
				menu.add(menuItem);
				idx++;
			}
		}
	}

	public JMenu getMenu()
	{
		return menu;
	}

	private class LoadRecentFileAction extends AbstractAction
	{
		private AbstractFileInfo file;

		public LoadRecentFileAction(AbstractFileInfo file)
		{
			this.file = file;
			if (file != null && file.getFullPath() != null)
			{
				putValue(AbstractAction.NAME, file.getFullPath());
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			if (file != null && file.getFullName() != null && !file.isUntitled())
			{
				// A file that FileHolder already holds is just made current; any other file is
				// opened through the generic LOAD action.
				if (FileHolder.getInstance().exists(file))
				{
					FileHolder.getInstance().setCurrentFile(file);
				}
				else
				{
					WorkbenchActionHandler.doAction(file, WorkbenchActionHandler.LOAD);
				}
			}
		}
	}

}
