/*
 * Backs a Swing file tree with a lazily loaded model of server folders and files, fetched through
 * ClientCatalogUtilities over the host service connection. refreshModel fills the root with
 * top-level folders, and nodeCheckChild gives each folder node either a placeholder child with
 * state HASCOUNT or state LOADED. When a node is about to expand, treeWillExpand calls checkNode,
 * which goes through loadTreeNode to loadFoldersForNode for the subfolders and then to
 * loadFolderContent for the files. Both loaders build a FileThreadCreator whose load fetches the
 * data and whose finish applies it to the nodes and fires model events, either on a worker thread
 * or inline. Node state is shared between these steps and keeps a node from being fetched twice at
 * once. The refresh, lookup, icon-state and removal methods find nodes by splitting
 * slash-separated paths that start with the root's display name.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.io.FolderInfo;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.shared.utils.TreeFileNode;
import com.sap.xmii.xacute.editors.shared.utils.TreeFolderNode;
import com.sap.xmii.xacute.editors.shared.utils.TreeHandleNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts both as the tree's model and as its expansion listener; treeExpanded and treeWillExpand
 * read the event path, and the auto-expand helpers expand paths on sourceTree.
 */
public class CMFileTreeModel extends DefaultTreeModel implements TreeExpansionListener, TreeWillExpandListener {

	/**
	 * Tree that displays this model; all name-based lookups, path expansion and the server name go
	 * through it, and finishing a file load locks on it.
	 */
	private FileTree sourceTree;
	/**
	 * When false, folder nodes get an expand handle only if they have subfolders, and
	 * loadFolderContent skips the file fetch entirely.
	 */
	private boolean showFiles = true;
	/**
	 * When set, a request for a thread is ignored and every load runs inline on the calling
	 * thread.
	 */
	private boolean noThreads = false; //don't use multi-threaded executions
	/**
	 * Compared against FileConstants values to choose which ClientCatalogUtilities call fills each
	 * level and which target type string is passed to it.
	 */
	private int showFolderType = FileConstants.SHOW_ALL_DB_FOLDERS;
	/**
	 * Read once from sourceTree in the constructors; it also labels the root when rootFolder is
	 * null or empty.
	 */
	private String serverName = null; //Name of the server for which folder tree is displayed
	/**
	 * Folder under which the top level is listed, passed to every top-level fetch; when it is not
	 * empty it also becomes the root's label.
	 */
	private String rootFolder = null;

	/**
	 * Builds the model with folder type SHOW_ALL_DB_FOLDERS, which uses the general folder list,
	 * and loads the top level at once.
	 */
	public CMFileTreeModel(FileTree sourceTree, boolean showFiles,
			boolean noThreads) {
		// The root holds a RootHandle with empty fields; refreshModel later sets its name, which
		// becomes the first element of every path lookup.
		super(new TreeFolderNode(new RootHandle("", "", "", "")));
		this.showFiles = showFiles;
		this.noThreads = noThreads;
		showFolderType = FileConstants.SHOW_ALL_DB_FOLDERS;
		this.sourceTree = sourceTree;
		// sourceTree must already know its server name here, because refreshModel below uses it
		// for the root label and for some folder requests.
		this.serverName = sourceTree.getServerName();
		ConsoleLogger.debug("ServerName: " + serverName);
		// The top level is fetched synchronously inside the constructor, so construction waits for
		// the server call.
		refreshModel();
	}

	public CMFileTreeModel(FileTree sourceTree, boolean showFiles,
			boolean noThreads, int showFolderType, String rootFolder) {
		super(new TreeFolderNode(new RootHandle("", "", "", "")));
		// rootFolder is stored before refreshModel runs, so the very first fetch is already
		// limited to that folder.
		this.rootFolder = rootFolder;
		this.showFiles = showFiles;
		this.noThreads = noThreads;
		this.sourceTree = sourceTree;
		this.showFolderType = showFolderType;
		this.serverName = sourceTree.getServerName();
		ConsoleLogger.debug("ServerName: " + serverName);		
		refreshModel();
	}

	/**
	 * Rebuilds the whole tree from the top on the calling thread: clears the root, fetches the
	 * top-level folder list for the current showFolderType and rootFolder, and adds one node per
	 * folder.
	 */
	public void refreshModel() {
		TreeFolderNode rootNode = (TreeFolderNode) this.getRoot();
		// Clearing first means a failed fetch leaves the root empty; the finally block still tells
		// listeners about that empty structure.
		rootNode.removeAllChildren();
		try {
			List folders = null;
			// At this level the target type is null, except in the content view, which passes
			// Content; the transaction and target-list calls also pass the server name.
			if (showFolderType == FileConstants.SHOW_ALL_WEBROOT_FOLDERS) {
				folders = ClientCatalogUtilities
						.GenericLoadFileFolderList(
								HostConnection.getServiceConnection(), null,
								rootFolder);
			} else if (showFolderType == FileConstants.SHOW_TRX_FOLDER_LIST) {
				folders = ClientCatalogUtilities
						.GenericLoadTransactionFolderList(
								HostConnection.getServiceConnection(),
								serverName, rootFolder);
			} else if (showFolderType == FileConstants.SHOW_MDO_FOLDERS_ON_LOAD) {
				folders = ClientCatalogUtilities.GenericLoadTargetFolderList(
						HostConnection.getServiceConnection(), null,
						serverName, rootFolder);
			} else if (showFolderType == FileConstants.SHOW_ONLY_CONTENT_FOLDERS) {
				folders = ClientCatalogUtilities.GenericLoadFolderList(
						HostConnection.getServiceConnection(),
						"Content", rootFolder, true);
			} else {
				folders = ClientCatalogUtilities.GenericLoadFolderList(
						HostConnection.getServiceConnection(), null,
						rootFolder, true);
			}

			// The root displays the server name when rootFolder is null or empty and the
			// rootFolder string otherwise; determinePath and the other lookups use this label as
			// the first path element.
			if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(rootFolder)) {
				((RootHandle) rootNode.getUserObject()).setName(serverName);
			} else {
				((RootHandle) rootNode.getUserObject()).setName(rootFolder);
			}
			Iterator it = folders.iterator();
			while (it.hasNext()) {
				// Each list element is cast to WorkbenchFolder; a failed cast is caught below,
				// leaving the root holding only the folders added before it.
				WorkbenchFolder wFolder = (WorkbenchFolder) it.next();
				TreeFolderNode folderNode = new TreeFolderNode(wFolder);
				nodeCheckChild(folderNode);
				rootNode.add(folderNode);
			}
			// The root is marked LOADED, so checkNode never tries to lazily reload it.
			rootNode.setState(TreeHandleNode.LOADED);
		} catch (Exception e) {
			ConsoleLogger.error(e);
		} finally {
			// Runs on success and on failure alike, so the view redraws whatever children the root
			// holds at this point.
			nodeStructureChanged(rootNode);
		}
	}

	/**
	 * Sets the initial state of a freshly built folder node. Folders that can be opened get a
	 * dummy "LOADER" child and state HASCOUNT, so the tree draws an expand handle before anything
	 * is fetched; the real children replace it on first expansion.
	 */
	private void nodeCheckChild(TreeFolderNode folderNode) {
		WorkbenchFolder folder = folderNode.getFolder();
		// In the content view, a project folder with no files and exactly two child
		// folders is shown as already loaded and gets no expand handle.
		if (folder.isProject()
				&& (showFolderType == FileConstants.SHOW_ONLY_CONTENT_FOLDERS)
				&& !folder.hasFiles() && folder.getChildFolderCount() == 2) {
			folderNode.setState(TreeHandleNode.LOADED);
		} else if (showFiles) {
			if (folder.hasChildren()) {
				// The placeholder is a plain DefaultMutableTreeNode, not a TreeFolderNode, so
				// checkSubNodes passes over it; loadTreeNode and loadFoldersForNode remove it
				// before adding the real children.
				folderNode.add(new DefaultMutableTreeNode("LOADER"));
				folderNode.setState(TreeHandleNode.HASCOUNT);
			} else {
				folderNode.setState(TreeHandleNode.LOADED);
			}
		} else {
			// With files hidden, only subfolders count, so a folder that holds only files is shown
			// without an expand handle.
			if (folder.hasFolders()) {
				folderNode.add(new DefaultMutableTreeNode("LOADER"));
				folderNode.setState(TreeHandleNode.HASCOUNT);
			} else {
				folderNode.setState(TreeHandleNode.LOADED);
			}
		}
	}

	/**
	 * Loads folders for the target specified by targetNode. This method will
	 * load the folders under the target folder, depending on the settings of
	 * the model. After successfully loading the folders, the method may also
	 * make a call to load the files for the target.
	 */
	private void loadFoldersForNode(final TreeFolderNode targetNode,
			boolean useThread, final boolean expandOnFinish, final int level) {
		if (targetNode == null) {
			ConsoleLogger.warn("Could not refresh tree, class node was null.");
			return;
		}
		// Nodes that report loaded or loading only log a warning, which keeps two fetches from
		// filling the same node at the same time.
		if (!targetNode.isLoaded() && !targetNode.isLoading()) {
			// The user object is read as FolderInfo for its FolderPath, the server folder whose
			// subfolders are listed.
			final FolderInfo folder = (FolderInfo) targetNode.getUserObject();
			// LOADING is set before the worker starts so that isLoading() is true for any caller
			// that checks this node while the load runs.
			targetNode.setState(TreeHandleNode.LOADING);

			FileThreadCreator folderWorker = new FileThreadCreator() {
				String errorMsg = null;

				// Fetches the subfolder list and rebuilds targetNode's children; listeners are
				// told about the new structure later, in finish.
				public Object load() {
					List folders = null;
					// The target type stays empty for views not named here, such as the
					// all-folders view; for example SHOW_MDO_FOLDERS_ON_LOAD and
					// SHOW_ONLY_MDO_FOLDERS both yield MDO.
					String targetType = "";
					if (showFolderType == FileConstants.SHOW_ONLY_WEB_FOLDERS) {
						targetType = "Web";
					} else if (showFolderType == FileConstants.SHOW_ONLY_CONTENT_FOLDERS) {
						targetType = "Content";
					} else if (showFolderType == FileConstants.SHOW_ONLY_META_FOLDERS) {
						targetType = "Meta";
					} else if (showFolderType == FileConstants.SHOW_ONLY_MDO_FOLDERS
							|| showFolderType == FileConstants.SHOW_MDO_FOLDERS_ON_LOAD) {
						targetType = "MDO";
					}
					try {
						if (showFolderType == FileConstants.SHOW_ALL_WEBROOT_FOLDERS) {
							folders = ClientCatalogUtilities
									.GenericLoadFileFolderList(
											HostConnection
													.getServiceConnection(),
											targetType, folder.FolderPath);
						} else if (showFolderType == FileConstants.SHOW_TRX_FOLDER_LIST) {
							folders = ClientCatalogUtilities
									.GenericLoadTransactionFolderList(
											HostConnection
													.getServiceConnection(),
											serverName, folder.FolderPath);
						} else if (showFolderType == FileConstants.SHOW_MDO_FOLDERS_ON_LOAD) {
							folders = ClientCatalogUtilities
									.GenericLoadTargetFolderList(
											HostConnection
													.getServiceConnection(),
											targetType, serverName,
											folder.FolderPath);
						} else {
							// expandOnFinish goes into the last argument of the generic folder
							// list call, the same argument that refreshModel fills with true.
							folders = ClientCatalogUtilities
									.GenericLoadFolderList(
											HostConnection
													.getServiceConnection(),
											targetType, folder.FolderPath,
											expandOnFinish);
						}
					} catch (Exception e) {
						// Only the message is kept and folders stays null, which takes the reset
						// branch below; the message is shown after finish runs.
						errorMsg = e.getMessage();
					}
					// A failed fetch leaves folders null; the node is reset to unloaded with a
					// placeholder child so it can be loaded again. finish then receives null, and
					// the error message is shown afterwards as a warning.
					if (folders == null) {
						targetNode.removeAllChildren();
						targetNode.add(new DefaultMutableTreeNode("LOADER"));
						targetNode.setState(TreeHandleNode.UNLOADED);
						return null;
					}
					// Old children, including any LOADER placeholder, are replaced by fresh folder
					// nodes; the node stays LOADING until loadFolderContent marks it LOADED.
					targetNode.removeAllChildren();
					Iterator it = folders.iterator();
					WorkbenchFolder thisFolder;
					while (it.hasNext()) {
						thisFolder = (WorkbenchFolder) it.next();
						TreeFolderNode childNode = new TreeFolderNode(
								thisFolder);
						nodeCheckChild(childNode);
						targetNode.add(childNode);
					}
					return targetNode;
				}

				// Delegates to load so that the threaded and inline paths fetch in the same way.
				public Object construct() {
					return load();
				}

				// Hands the value from get to finish and then switches off the hourglass that was
				// switched on before start.
				public void finished() {
					finish(get());
					GUIUtils
							.turnOffHourglassForFrame(WorkbenchFrame
									.getInstance());
				}

				public void finish(Object obj) {
					// obj is null after a failed fetch; both model calls below do nothing for a
					// null node, and loadFolderContent returns at once, so only the warning is
					// shown.
					TreeFolderNode mainNode = (TreeFolderNode) obj;
					// Both calls tell listeners that mainNode's subtree was replaced, before the
					// file nodes are appended.
					nodeStructureChanged(mainNode);
					reload(mainNode);
					try {
						// Files are loaded only after the folders, so file nodes always follow the
						// subfolder nodes, and useThread decides again whether this second fetch
						// gets its own thread.
						loadFolderContent(mainNode, useThread, expandOnFinish,
								level);
					} catch (Exception e) {
						// An exception from loadFolderContent, such as a node whose user object is
						// not a folder, is shown as an error dialog instead of propagating.
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame
								.getInstance(), e);
					}
					if (errorMsg != null) {
						WorkbenchOptionPane.showWarningDialog(WorkbenchFrame
								.getInstance(), errorMsg);
					}
				}
			};
			// The hourglass is switched on in both branches; the threaded branch switches it off
			// in finished, and the inline branch right after finish returns.
			if (useThread && !noThreads) {
				GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
				folderWorker.start();
			} else {
				GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
				// Inline mode runs load and finish directly on the calling thread, so the folder
				// load and any inline file load are complete before this method returns.
				folderWorker.finish(folderWorker.load());
				GUIUtils
						.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
			}
		} else {
			ConsoleLogger.warn("Could Not Refresh, Already In Progress");
		}
	}

	/**
	 * Loads the file content underneath the target specified. This methods will
	 * only load the files underneath the folder and cause them to be added to
	 * the node in the tree model. The passed in node should be a
	 * TreeFolderNode.
	 */
	private void loadFolderContent(final TreeFolderNode node, boolean useThread,
			final boolean expandOnFinish, final int level) throws Exception {
		if (node == null) {
			return;
		}
		final Object obj = node.getUserObject();
		if (obj == null) {
			ConsoleLogger.warn("No User Object Found For " + node.toString());
			return;
		} else if (node.isLoaded()) {
			ConsoleLogger.warn("Load Already Complete");
			return;
		} else if (!(obj instanceof WorkbenchFolder)) {
			// The exception reaches the caller, where loadFoldersForNode's finish shows it in an
			// error dialog.
			throw new Exception("Load Only Works For Folders");
		}
		final WorkbenchFolder folder = (WorkbenchFolder) obj;

		final String filter = "";
		final int fileType = -1;
		FileThreadCreator fileLoader = new FileThreadCreator() {

			public Object load() {
				try {
					// The web-root view lists files in ListFiles mode, the transaction view asks
					// for the transaction list, and every other view lists in List mode.
					if (showFolderType == FileConstants.SHOW_ALL_WEBROOT_FOLDERS) {
						return ClientCatalogUtilities.LoadFileList(
								HostConnection.getServiceConnection(), "",
								folder.FolderPath, null, false, "ListFiles");
					} else if (showFolderType == FileConstants.SHOW_TRX_FOLDER_LIST) {
						return ClientCatalogUtilities
								.GenericLoadTransactionList(
										HostConnection.getServiceConnection(),
										serverName, folder.FolderPath);
					} else {
						return ClientCatalogUtilities.LoadFileList(
								HostConnection.getServiceConnection(), "",
								folder.FolderPath, null, false, "List");
					}
				} catch (Throwable t) {
					// Any Throwable is returned rather than thrown, so finish can log it and still
					// mark the node loaded.
					return t;
				}
			}

			public Object construct() {
				return load();
			}

			public void finished() {
				finish(get());
				GUIUtils
						.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
			}

			public void finish(Object result) {
				try {
					if (result instanceof Throwable) {
						ConsoleLogger.error(result);
					} else {
						// The cast only narrows the Object result; a null result, which the
						// short-circuit path passes in, simply adds no file nodes.
						AbstractFileInfo[] folderList = (AbstractFileInfo[]) result;
						if (folderList != null) {
							int n = folderList.length;
							for (int i = 0; i < n; i++) {
								AbstractFileInfo info = folderList[i];
								String file = info.getFileName();
								// The extension is the text after the last dot; for example
								// a.b.CEMD gives CEMD and is skipped, while a name with no dot
								// gives the whole name because lastIndexOf returns -1.
								String fileExtension = file.substring(file
										.lastIndexOf(".") + 1, file.length());
								if (!(fileExtension.equalsIgnoreCase("cemd"))) {
									node.add(new TreeFileNode(folderList[i]));
								}
							}
						}
					}
				} finally {
					// Runs on error and on the short-circuit path too, so the node ends LOADED
					// rather than stuck in LOADING; the tree is locked first and then the node.
					synchronized (sourceTree) {
						synchronized (node) {
							node.setState(TreeHandleNode.LOADED);
							nodeStructureChanged(node);
							if (expandOnFinish) {
								// Builds the chain from the root to this node, which expandPath
								// and makeVisible need to open the folder just loaded.
								TreePath path = getPathForNode(node);
								sourceTree.expandPath(path);
								sourceTree.makeVisible(path);
							}
						}
					}
				}
			}
		};
		// With files hidden, or for a project folder in the web, meta or MDO view, nothing is
		// fetched; finish with null only marks the node loaded, fires the change and expands if
		// asked.
		if (!showFiles
				|| ((showFolderType == FileConstants.SHOW_ONLY_WEB_FOLDERS) && folder
						.isProject())
				|| ((showFolderType == FileConstants.SHOW_ONLY_META_FOLDERS) && folder
						.isProject())
				|| ((showFolderType == FileConstants.SHOW_ONLY_MDO_FOLDERS) && folder
						.isProject())) {
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
			fileLoader.finish(null);
			GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
			return;
		}

		if (useThread && !noThreads) {
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
			fileLoader.start();
		} else {
			// Holding the node's lock during the inline run makes another thread calling checkNode
			// on the same node wait until the load is finished.
			synchronized (node) {
				GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
				fileLoader.finish(fileLoader.load());
				GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
			}
		}
	}

	/**
	 * Common base of both loaders: load does the fetch and finish applies its result to the tree;
	 * the defaults do nothing, and each anonymous subclass overrides construct and finished to tie
	 * the threaded run to load and finish.
	 */
	class FileThreadCreator extends ThreadCreator {

		public Object load() {
			return null;
		}

		public void finish(Object result) {
		}

		public Object construct() {
			return null;
		}
	}

	/**
	 * Checks the node for child objects. This will first see if the node is
	 * already loaded. If this is the case, then this method will return. If not
	 * already loaded, this method will load the contents of the node
	 * underneath. Callers can optionally expand the path to the loaded node
	 * after loading is complete.
	 * 
	 * @param targetNode --
	 *            node to check children for
	 * @param useThreads --
	 *            if true, this method will call multi-threaded execution use
	 * @param expandOnFinish --
	 *            if true, this method will cause the tree path for the node to
	 *            be expanded after child objects have been loaded
	 * @param targetLevel --
	 *            level passed on to the loading of the node
	 */
	public void checkNode(Object targetNode, boolean useThreads,
			boolean expandOnFinish, final int targetLevel) {
		if (targetNode == null) {
			return;
		}

		try {
			if (targetNode instanceof TreeFolderNode) {
				TreeFolderNode node = (TreeFolderNode) targetNode;
				synchronized (node) {
					// Only a node that reports unloaded is fetched; a loading node, or a node in
					// any other state, returns without work.
					if (node.isLoading()) {
						return;
					}
					if (node.isUnLoaded()) {
						loadTreeNode(node, useThreads, expandOnFinish,
								targetLevel);
					}
				}
			} else if (targetNode instanceof TreeFileNode) {
				// For a file node the same check runs on its parent folder through a recursive
				// call.
				TreeNode node = ((TreeFileNode) targetNode).getParent();
				checkNode(node, useThreads, expandOnFinish, targetLevel);
			}
		} catch (Exception e) {
			// Failures become an error dialog rather than propagating to the tree listener that
			// called this method.
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
		}
	}

	/**
	 * Checks the sub nodes of the parent node. Each TreeFolderNode child that
	 * is not loaded and not currently loading is loaded, as long as the level
	 * is below 2.
	 * 
	 * @param parentNode --
	 *            parent node to check for
	 */
	public void checkSubNodes(TreeFolderNode parentNode) {
		checkSubNodes(parentNode, true, 0);
	}

	public void checkSubNodes(TreeFolderNode parentNode, int level) {
		checkSubNodes(parentNode, true, level);
	}

	/**
	 * Preloads one level of children without expanding them; level is passed through unchanged, so
	 * for example levels 0 and 1 load the unloaded child folders, while level 2 or higher loads
	 * nothing.
	 */
	public void checkSubNodes(TreeFolderNode parentNode, boolean useThreads,
			int level) {
		// Locks the parent and then each child, the same order that checkNode uses on a single
		// node.
		synchronized (parentNode) {
			Enumeration e = parentNode.children();
			while (e.hasMoreElements()) {
				Object obj = e.nextElement();
				if (obj instanceof TreeFolderNode) {
					TreeFolderNode childFolderNode = (TreeFolderNode) obj;
					synchronized (childFolderNode) {
						if (childFolderNode.isLoading()) {
							continue;
						} else if (childFolderNode.isUnLoaded() && level < 2) {
							loadTreeNode(childFolderNode, useThreads, false,
									level);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a slash path into a TreePath, adding the root's label when it is missing; for example
	 * with root srv, A/B becomes srv/A/B and is split into srv, A, B for findByName.
	 */
	public TreePath determinePath(String fullPath) {
		String rootPrefix = this.getRoot().toString() + "/";
		if (!fullPath.startsWith(rootPrefix)) {
			fullPath = rootPrefix + fullPath;
		}
		String[] dirStructure = fullPath.split("/");
		return sourceTree.findByName(dirStructure);
	}

	/**
	 * Returns null when getPathToRoot does; otherwise wraps the chain from the root so it can be
	 * passed to the tree's expand and visibility calls.
	 */
	private TreePath getPathForNode(TreeNode node) {
		TreeNode nodes[] = this.getPathToRoot(node);
		if (nodes == null) {
			return null;
		}
		return new TreePath(nodes);
	}

	private DefaultMutableTreeNode getNode(String fullPath) {
		// Resolves the path through determinePath and the tree; callers test the result for null
		// before using it.
		return sourceTree.getNodeForPath(determinePath(fullPath));
	}

	public DefaultMutableTreeNode getNode(WorkbenchHandle handle) {
		return getNode(handle.getFullPath());
	}

	/**
	 * Gives the parent node's user object cast to WorkbenchHandle, or null when no parent node is
	 * found.
	 */
	public WorkbenchHandle getParentHandle(WorkbenchHandle handle) {
		TreeNode node = getParentNode(handle);
		if (node != null && node instanceof DefaultMutableTreeNode) {
			return (WorkbenchHandle) ((DefaultMutableTreeNode) node)
					.getUserObject();
		}
		return null;
	}

	/**
	 * First looks up the handle's own node and returns its parent; when the handle is not in the
	 * tree, it drops the last name and returns the node at the shorter path, so srv/A/B/x falls
	 * back to the node for srv/A/B.
	 */
	public TreeNode getParentNode(WorkbenchHandle handle) {
		String fullName = this.getRoot().toString() + "/" + handle.getFullPath();
		String[] dirStructure = fullName.split("/");
		TreePath path = sourceTree.findByName(dirStructure);
		DefaultMutableTreeNode node = sourceTree.getNodeForPath(path);
		if (node != null) {
			return node.getParent();
		} else {
			// Copies every name except the last to form the expected parent path.
			String[] newDirStructure = new String[dirStructure.length - 1];
			int n = newDirStructure.length;
			for (int i = 0; i < n; i++) {
				newDirStructure[i] = dirStructure[i];
			}
			TreePath newPath = sourceTree.findByName(newDirStructure);
			return sourceTree.getNodeForPath(newPath);
		}
	}

	public void loadTreeNode(TreeFolderNode folderNode, boolean expandOnFinish) {
		// Short form that asks for a thread and starts at level 0.
		loadTreeNode(folderNode, true, expandOnFinish, 0);
	}

	public void loadTreeNode(TreeFolderNode folderNode, boolean useThread,
			boolean expandOnFinish, int level) {
		// Loaded nodes are left untouched; otherwise the placeholder and any earlier children are
		// removed before the fetch, so old and new children never mix.
		if (folderNode.isLoaded()) {
			return;
		}
		folderNode.removeAllChildren();
		loadFoldersForNode(folderNode, useThread, expandOnFinish, level);
	}

	/**
	 * Refreshes a node in the tree model. This method will attempt to reload
	 * the contents of the target parameter node. If the node holds the root
	 * handle, the whole model is refreshed.
	 * 
	 * @param targetNode --
	 *            Node to be refreshed
	 */
	private void refreshNode(TreeFolderNode targetNode) {
		refreshNode(targetNode, true, true);
	}

	private void refreshNode(TreeFolderNode targetNode, boolean useThreads,
			boolean expandOnFinish) {
		if (targetNode == null) {
			ConsoleLogger.warn("Could not refresh tree, class node was null.");
			return;
		}
		// Resetting the state to UNLOADED makes checkNode fetch the node anew.
		targetNode.setState(TreeHandleNode.UNLOADED);
		// The root is rebuilt synchronously by refreshModel whatever useThreads says.
		if (targetNode.getUserObject() instanceof RootHandle) {
			refreshModel();
		} else {
			// checkNode loads the node again because it was just marked UNLOADED; level 0 is
			// passed on.
			checkNode(targetNode, useThreads, expandOnFinish, 0);
		}
	}

	/**
	 * Refreshes the folder nodes for the given items, removing redundancies
	 * such as a call to refresh the parent and all its children.
	 * 
	 * @param files --
	 *            items whose folder nodes are to be refreshed
	 */
	@SuppressWarnings( { "unchecked", "all" })
	private void refreshNode(Collection files) {
		ConsoleLogger.debug("refreshing nodes: " + files);
		if (files == null) {
			return;
		}
		// Sorting reorders the caller's own list and needs its elements to be comparable with each
		// other; other collections are walked in their own order.
		if (files instanceof List) {
			Collections.sort((List) files);
		}
		List<TreeFolderNode> nodesToRefresh = new ArrayList<TreeFolderNode>();
		Iterator iter = files.iterator();
		Object obj = null;
		while (iter.hasNext()) {
			obj = iter.next();
			TreeFolderNode targetRefreshNode = null;
			DefaultMutableTreeNode node = null;
			TreePath path;

			// Each item is mapped to a node: a handle by its full path, a folder node as it is,
			// and anything else by its string form under the root's label.
			if (obj instanceof WorkbenchHandle) {
				path = this.determinePath(((WorkbenchHandle) obj).getFullPath());
				node = sourceTree.getNodeForPath(path);
			} else if (obj instanceof TreeFolderNode) {
				TreeFolderNode folderNode = (TreeFolderNode) obj;
				node = folderNode;
			} else {
				// determinePath adds the root prefix only when it is missing, so the prefix added
				// here is not doubled.
				path = this.determinePath(this.getRoot().toString() + "/"
						+ obj);
				node = sourceTree.getNodeForPath(path);
			}
			if (node == null) {
				targetRefreshNode = null;
			} else if (node instanceof TreeFolderNode) {
				targetRefreshNode = (TreeFolderNode) node;
			} else {
				// A non-folder node, such as a file, is refreshed through its parent folder.
				TreeNode parentNode = node.getParent();
				if (parentNode instanceof TreeFolderNode) {
					targetRefreshNode = (TreeFolderNode) parentNode;
				}
			}
			if (targetRefreshNode == null) {
				continue;
			}

			// Compares the candidate with each queued node: if a queued node lies under the
			// candidate, the candidate takes its place; if the candidate lies under a queued node,
			// it is not added. For example, with A/B queued, candidate A replaces it, and a later
			// A/C is then skipped because A is its ancestor.
			boolean addToRefreshList = false;
			int idxToReplace = -1;

			if (nodesToRefresh.size() == 0) {
				addToRefreshList = true;
			}
			int n = nodesToRefresh.size();
			// addToRefreshList holds the result for the last queued node compared, and a node
			// counts as its own descendant, so a repeated node replaces itself.
			for (int i = 0; i < n; i++) {
				DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) nodesToRefresh
						.get(i);
				if (targetRefreshNode.isNodeDescendant(folderNode)) {
					idxToReplace = i;
					break;
				} else if (targetRefreshNode.isNodeAncestor(folderNode)) {
					addToRefreshList = false;
				} else {
					addToRefreshList = true;
				}
			}
			if (idxToReplace > -1) {
				nodesToRefresh.set(idxToReplace, targetRefreshNode);
			}
			if (addToRefreshList) {
				nodesToRefresh.add(targetRefreshNode);
			}
		}
		for (TreeFolderNode node : nodesToRefresh) {
			// Each remaining node is reloaded inline, without a thread, and expanded when its load
			// finishes.
			refreshNode(node, false, true);
		}
	}

	/**
	 * Public entry point that dispatches on the runtime type; an object of any other type is
	 * turned into a string and treated as a path.
	 */
	public void refreshNode(Object object) {
		ConsoleLogger.debug("REFRESH_NODE (OBJ): " + object);
		if (object == null) {
			return;
		}
		if (object instanceof String) {
			refreshNode((String) object);
		} else if (object instanceof TreePath) {
			refreshNode((TreePath) object);
		} else if (object instanceof WorkbenchHandle) {
			refreshNode((WorkbenchHandle) object);
		} else if (object instanceof Collection) {
			refreshNode((Collection) object);
		} else if (object instanceof TreeFolderNode) {
			refreshNode((TreeFolderNode) object);
		} else {
			refreshNode(String.valueOf(object));
		}
	}

	private void refreshNode(String fullPath) {
		// A null path rebuilds the whole model.
		if (fullPath == null) {
			refreshModel();
		} else {
			TreePath path = determinePath(fullPath);
			refreshNode(path);
		}
	}

	private void refreshNode(TreePath path) {
		DefaultMutableTreeNode node = sourceTree.getNodeForPath(path);
		TreeFolderNode targetRefreshNode = null;
		if (node == null) {
			targetRefreshNode = null;
		} else if (node instanceof TreeFolderNode) {
			targetRefreshNode = (TreeFolderNode) node;
		} else {
			TreeNode parentNode = node.getParent();
			if (parentNode instanceof TreeFolderNode) {
				targetRefreshNode = (TreeFolderNode) parentNode;
			}
		}
		// When the path resolves to no folder, the whole model is rebuilt instead of the refresh
		// being skipped.
		if (targetRefreshNode == null) {
			ConsoleLogger.warn("Cannot Find Target Node, Refreshing All");
			refreshModel();
		} else {
			refreshNode(targetRefreshNode);
		}
	}

	private void refreshNode(WorkbenchHandle handle) {
		if (handle == null) {
			return;
		}
		// For a file, the handle is cast to AbstractFileInfo to reach its folder, and that
		// folder's node is refreshed.
		if (handle.isFile()) {
			WorkbenchFolder folder = ((AbstractFileInfo) handle).getFolder();
			// The node found is cast to TreeFolderNode; when the folder is not in the tree, the
			// refresh is skipped without a warning.
			TreeFolderNode folderNode = (TreeFolderNode) getNode(folder);
			if (folderNode != null) {
				refreshNode(folderNode);
			}
		} else if (handle instanceof RootHandle) {
			refreshModel();
		} else {
			TreeFolderNode folderNode = (TreeFolderNode) getNode(handle);
			if (folderNode != null) {
				refreshNode(folderNode);
			}
		}
	}

	/**
	 * Walks the path one prefix at a time; for example srv/A/B tries srv, then srv/A, then
	 * srv/A/B, loading each folder it finds so the next name can appear among its children.
	 * endPath keeps the deepest prefix found, which is shown and expanded, and any Throwable makes
	 * the method return null.
	 */
	public TreePath expandPath(String fullPath) {
		try {
			String rootPrefix = this.getRoot().toString() + "/";
			if (!fullPath.startsWith(rootPrefix)) {
				fullPath = rootPrefix + fullPath;
			}

			String[] dirStructure = fullPath.split("/");

			TreePath path = null;
			DefaultMutableTreeNode node = null;
			TreePath endPath = null;

			int n = dirStructure.length;
			for (int i = 0; i < n; i++) {
				String[] sublist = new String[i + 1];
				System.arraycopy(dirStructure, 0, sublist, 0, i + 1);
				path = sourceTree.findByName(sublist);
				if (path != null) {
					node = sourceTree.getNodeForPath(path);
					if (node != null && node instanceof TreeFolderNode) {
						// The load runs inline because the next findByName must already see the
						// children this call adds.
						loadTreeNode((TreeFolderNode) node, false, true, 0);
					}
					endPath = path;
				}
			}

			sourceTree.makeVisible(endPath);
			sourceTree.expandPath(endPath);

			return endPath;
		} catch (Throwable e) {
			return null;
		}
	}

	// listeners

	public void treeCollapsed(TreeExpansionEvent event) {

	}

	public void treeExpanded(TreeExpansionEvent event) {
		FileTree fileTree = (FileTree) event.getSource();
		TreePath selectedPath = event.getPath();
		// The last path component is the node that was just expanded.
		Object pathComponent = selectedPath
				.getPathComponent(selectedPath.getPathCount() - 1);
		// Each helper checks for its own showFolderType value and acts only on a project folder,
		// opening a fixed subfolder beneath it.
		autoExpandWebFolder(pathComponent);
		autoExpandMetaFolder(pathComponent);
		autoExpandMDOFolder(pathComponent);
	}

	private void autoExpandWebFolder(Object pathComponent) {
		if (pathComponent == null) {
			return;
		}

		if (pathComponent instanceof TreeFolderNode) {
			WorkbenchFolder folder = (WorkbenchFolder) ((TreeFolderNode) pathComponent)
					.getUserObject();
			if (showFolderType == FileConstants.SHOW_ONLY_WEB_FOLDERS
					&& folder.isProject()) {
				// The path is the root's label, the folder's FolderPath and WEB; for example
				// project folder P under root srv gives srv/P/WEB.
				TreePath webPath = determinePath(this.getRoot().toString()
						+ "/" + folder.FolderPath + "/"
						+ "WEB");
				if (webPath != null) {
					sourceTree.makeVisible(webPath);
					sourceTree.expandPath(webPath);
				}
			}
		}
	}

	private void autoExpandMetaFolder(Object pathComponent) {
		if (pathComponent == null) {
			return;
		}

		if (pathComponent instanceof TreeFolderNode) {
			WorkbenchFolder folder = (WorkbenchFolder) ((TreeFolderNode) pathComponent)
					.getUserObject();
			if (showFolderType == FileConstants.SHOW_ONLY_META_FOLDERS
					&& folder.isProject()) {
				// Same pattern as the web helper, opening META-INF under the project in the meta
				// view.
				TreePath metaPath = determinePath(this.getRoot().toString()
						+ "/" + folder.FolderPath + "/"
						+ "META-INF");
				if (metaPath != null) {
					sourceTree.makeVisible(metaPath);
					sourceTree.expandPath(metaPath);
				}
			}
		}
	}

	private void autoExpandMDOFolder(Object pathComponent) {
		if (pathComponent == null) {
			return;
		}

		if (pathComponent instanceof TreeFolderNode) {
			WorkbenchFolder folder = (WorkbenchFolder) ((TreeFolderNode) pathComponent)
					.getUserObject();
			if (showFolderType == FileConstants.SHOW_ONLY_MDO_FOLDERS
					&& folder.isProject()) {
				// Same pattern again, opening MIIOBJ under the project in the MDO view.
				TreePath metaPath = determinePath(this.getRoot().toString()
						+ "/" + folder.FolderPath + "/"
						+ "MIIOBJ");
				if (metaPath != null) {
					sourceTree.makeVisible(metaPath);
					sourceTree.expandPath(metaPath);
				}
			}
		}

	}

	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {

	}

	/**
	 * Runs before the tree shows a node's children; loading inline here lets the real children
	 * replace the placeholder before the expansion is drawn.
	 */
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		FileTree fileTree = (FileTree) event.getSource();
		TreePath selectedPath = event.getPath();
		Object pathComponent = selectedPath
				.getPathComponent(selectedPath.getPathCount() - 1);
		if (pathComponent instanceof TreeFolderNode) {
			checkNode((TreeFolderNode) pathComponent, false, false, 0);
		}
	}

	public String getRootFolder() {
		return rootFolder;
	}

	/**
	 * Only stores the value; the tree keeps its contents until refreshModel runs again.
	 */
	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	/**
	 * Reloads the icons of the tree nodes when the nodes state changes.
	 * 
	 * @param fullPath
	 * Full path of the tree node whose state has changed
	 * @param state
	 * New state of the node
	 * @param readOnly
	 * Indicates whether the node is read only or not
	 * @param isFile
	 * Indicates whether the node is a file or a folder
	 */
	public void reloadTreeNodeIcons(String fullPath, String state,
			boolean readOnly, boolean isFile) {
		// Finds the node named by fullPath among its parent's children and updates the check-out
		// state and sharing flags on its handle, carrying some folder states down to loaded
		// children when the folder is expanded.
		String rootPrefix = this.getRoot().toString() + "/";
		if (!fullPath.startsWith(rootPrefix)) {
			fullPath = rootPrefix + fullPath;
		}
		String[] pathsArray = null;
		DefaultMutableTreeNode node = null;
		TreePath path = null;
		DefaultTreeModel model = (DefaultTreeModel) sourceTree.getModel();

		// Splits the path at its last slash into parent path and child name; for example
		// srv/A/f.xml gives parent srv/A and child f.xml.
		int parentIdx = fullPath.lastIndexOf("/");
		if (parentIdx != -1) {
			String parentFullPath = fullPath.substring(0, parentIdx);
			String childName = fullPath.substring(parentIdx + 1);

			TreeNode root = (TreeNode) sourceTree.getModel().getRoot();
			pathsArray = parentFullPath.split("/");
			// findNodePathInTree matches names from the model root downward, starting at depth 0
			// with the root's own label.
			path = findNodePathInTree(sourceTree, new TreePath(root),
					pathsArray, 0);
			DefaultMutableTreeNode parentNode = sourceTree
					.getNodeForPath(path);
			pathsArray = parentFullPath.split("/");
			path = findNodePathInTree(sourceTree, new TreePath(root),
					pathsArray, 0);

			if (parentNode != null) {
				int count = parentNode.getChildCount();
				for (int i = 0; i < count; i++) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode
							.getChildAt(i);
					Object childNodeObj = childNode.getUserObject();

					if (childNodeObj != null
							&& childNodeObj instanceof WorkbenchHandle) {
						WorkbenchHandle handle = (WorkbenchHandle) childNodeObj;
						// The display name and the kind must both match, so a file and a folder
						// with the same name in one parent are told apart by isFile.
						if (handle.getDisplayName().equals(childName)) {
							if (isFile) {
								if (handle.isFile()) {
									node = childNode;
									break;
								}
							} else {
								if (!handle.isFile()) {
									node = childNode;
									break;
								}
							}
						}
					}
				}
			}
		}
		if (node != null) {
			Object nodeObj = node.getUserObject();
			if (nodeObj != null && nodeObj instanceof WorkbenchHandle) {
				WorkbenchHandle handle = (WorkbenchHandle) nodeObj;

				// A file takes the new state and read-only flag; a check-out state also records
				// the current user and marks it shared, while Local or SharedLocal clears both.
				if (handle.isFile()) {
					AbstractFileInfo file = (AbstractFileInfo) handle;
					file.setReadOnly(readOnly);
					file.setState(state);
					if ("CheckedOutForEdit".equals(state)
							|| "CheckedOutForCreate".equals(state)
							|| "CheckedOutForDelete".equals(state)) {
						file.setCheckedOutBy(HostConnection.getUserName());
						file.setShared(true);
					} else if ("Local".equals(state)
							|| "SharedLocal".equals(state)) {
						file.setShared(false);
						file.setCheckedOutBy("");

					}
				} else {
					WorkbenchFolder folder = (WorkbenchFolder) nodeObj;
					// A project folder stores Local for both Local and SharedLocal and, when its
					// node is expanded, passes Local to its loaded children; NotCheckedOut is
					// stored as it is, and any other state is ignored.
					if (folder.isProject()) {
						if ("SharedLocal".equals(state)
								|| "Local".equals(state)) {
							folder.setShared(false);
							folder.setState("Local");
							if (sourceTree.isExpanded(path)) {
								reloadSubTreeNodeIcons(node, "Local", readOnly, model);
							}
						} else if ("NotCheckedOut".equals(state))
							folder.setState("NotCheckedOut");
					} else {
						// A non-project folder under a create or delete check-out becomes shared
						// and, when expanded, passes the state to its children; CheckedOutForEdit
						// does not replace an existing CheckedOutForCreate, so a folder being
						// created keeps that state.
						if ("CheckedOutForCreate".equals(state)
								|| "CheckedOutForDelete".equals(state)) {
							folder.setState(state);
							folder.setShared(true);
							if (sourceTree.isExpanded(path)) {
								reloadSubTreeNodeIcons(node, state, readOnly, model);
							}
						} else if ("SharedLocal".equals(state)
								|| "Local".equals(state)) {
							folder.setShared(false);
							folder.setState(state);
						} else if ("CheckedOutForEdit".equals(state)) {
							if (!"CheckedOutForCreate"
									.equals(folder.getState()))
								folder.setState(state);
						} else {
							folder.setState(state);
						}
					}
				}
			}
			// Only the matched node is reported as changed to the model.
			model.nodeChanged(node);
		}
	}

	private void reloadSubTreeNodeIcons(DefaultMutableTreeNode node, String state,
			boolean readOnly, DefaultTreeModel model) {
		// Applies a folder's new state to its loaded children. Files under a create check-out
		// become shared and owned by the current user; under a delete check-out, files already
		// Local or SharedLocal are skipped; Local states clear sharing and ownership.
		int count = node.getChildCount();
		for (int i = 0; i < count; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
			Object nodeObj = childNode.getUserObject();
			if (nodeObj != null && nodeObj instanceof WorkbenchHandle) {
				WorkbenchHandle handle = (WorkbenchHandle) nodeObj;

				if (handle.isFile()) {
					AbstractFileInfo file = (AbstractFileInfo) handle;
					file.setReadOnly(readOnly);
					if ("CheckedOutForCreate".equals(state)) {
						file.setCheckedOutBy(HostConnection.getUserName());
						file.setShared(true);
						file.setState(state);
					} else if ("CheckedOutForDelete".equals(state)) {
						if (!"SharedLocal"
								.equals(handle.getState())
								&& !"Local"
										.equals(handle.getState())) {
							file.setCheckedOutBy(HostConnection.getUserName());
							file.setShared(true);
							file.setState(state);
						}
					} else if ("Local".equals(state)
							|| "SharedLocal".equals(state)) {
						file.setShared(false);
						file.setCheckedOutBy("");
						file.setState(state);
					}

				} else {
					WorkbenchFolder folder = (WorkbenchFolder) nodeObj;
					if ("CheckedOutForCreate".equals(state)
							|| "CheckedOutForDelete".equals(state)) {
						folder.setState(state);
						folder.setShared(true);
						// Only expanded subfolders are descended, so collapsed branches keep their
						// previous states.
						if (sourceTree.isExpanded(getPathForNode(childNode))) {
							reloadSubTreeNodeIcons(childNode, state, readOnly, model);
						}
					} else if ("SharedLocal".equals(state)
							|| "Local".equals(state)) {
						folder.setShared(false);
						folder.setState(state);
					}
				}
			}
		}
	}

	public void removeTreeNodes(String fullPath) {
		// Adds the root's label like determinePath does, resolves the node by exact name match,
		// and removes it through the tree's model so listeners see the removal; removal happens
		// only when a node is found.
		String rootPrefix = this.getRoot().toString() + "/";
		if (!fullPath.startsWith(rootPrefix)) {
			fullPath = rootPrefix + fullPath;
		}
		String[] pathsArray = fullPath.split("/");
		TreeNode root = (TreeNode) sourceTree.getModel().getRoot();
		TreePath path = findNodePathInTree(sourceTree, new TreePath(root),
				pathsArray, 0);
		DefaultMutableTreeNode node = sourceTree.getNodeForPath(path);
		if (node != null) {
			((DefaultTreeModel) sourceTree.getModel()).removeNodeFromParent(node);
		}
	}

	/**
	 * Finds the tree path whose node names match the given names, starting
	 * at the given depth below the parent path.
	 */
	private TreePath findNodePathInTree(JTree tree, TreePath parent,
			Object nodes[], int depth) {
		// Depth-first search: the current node's user-object string must equal nodes[depth]; at
		// the last name the current path is returned, and otherwise each child whose name matches
		// the next entry is searched in turn. For example srv, A, B matches root srv, then child
		// A, then B.
		try {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent
					.getLastPathComponent();
			String nodeName = String.valueOf(node.getUserObject());
			// traverse children
			if (nodeName.equals(nodes[depth])) {
				if (depth == nodes.length - 1) {
					return parent;
				}
				if (node.getChildCount() >= 0) {
					for (Enumeration e = node.children(); e.hasMoreElements();) {
						TreeNode n = (TreeNode) e.nextElement();
						// Skip children whose name does not match the next
						// path element
						int newDepth = depth + 1;
						if (newDepth < nodes.length) {
							String childNodeName = n.toString();
							Object newDepthTarget = nodes[newDepth];
							// A child with an empty name, or a null target entry, is not filtered
							// here and is searched anyway; the recursive call then compares its
							// user-object string.
							if (!StringUtil.isNullOrEmpty(childNodeName)
									&& newDepthTarget != null) {
								String sTarget = String
										.valueOf(newDepthTarget);
								if (!childNodeName.equals(sTarget)) {
									continue;
								}
							}
						}
						// The first matching branch wins, so with duplicate names the earlier
						// child is the one returned.
						TreePath path = parent.pathByAddingChild(n);
						TreePath result = findNodePathInTree(tree, path, nodes,
								depth + 1);
						// Found a match
						if (result != null) {
							return result;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the whole search with null after it is logged.
			ConsoleLogger.error("Error during node refresh" + ex);
			return null;
		}
		return null;
	}
}
