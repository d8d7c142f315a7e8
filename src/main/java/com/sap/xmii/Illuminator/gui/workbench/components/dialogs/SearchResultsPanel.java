/*
 * Shows search results in a list inside a bottom panel and lets the user load or browse the
 * selected ones. Results are sorted first. For class type "Content" they are cut down to web
 * paths, and an empty list shows a localized no-matches message. Splitting each result's path on
 * "/" picks the web, meta, MDO or content browser, both for getting handles to load and for
 * building tree paths to browse. The buttons and the popup menu share the same two Action objects,
 * which read the list's current selection and dispose the owning dialog before acting.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MDOFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.MetaFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WebFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.GenericPopupMenu;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.tree.TreePath;

public class SearchResultsPanel extends AbstractBottomPanel
{

	/**
	 * Stays null when the frame constructor is used. When set, it is disposed before a load or
	 * browse and is the owner of the no-selection message dialog.
	 */
	private JDialog parentDialog = null;
	private JList resultsList;
	private JButton browseSelectedButton, loadSelectedButton;
	private JTextField messageField;
	private Action loadAction = new LoadAction();
	private Action browseAction = new BrowseAction();
	/**
	 * This is built during field initialization, before either constructor body runs, from the
	 * loadAction and browseAction fields, which are already set because they are declared above it.
	 */
	private GenericPopupMenu menu = new ResultsPopupMenu(new Action[] {loadAction, browseAction});

	/**
	 * The frame is not stored, so this panel never closes a window after loading or browsing.
	 */
	public SearchResultsPanel (JFrame parentFrame, String classType, List<SearchResult> foundFiles, boolean showButtons)
	{
		parentDialog = null;
		init(classType,foundFiles,showButtons);
	}


	public SearchResultsPanel (JDialog parentDialog, String classType, List<SearchResult> foundFiles, boolean showButtons)
	{
		this.parentDialog = parentDialog;
		init(classType, foundFiles,showButtons);
	}

	/**
	 * The order matters: layoutPanel adds messageField and both buttons, so they must exist before
	 * it runs. setButtonVisibility also needs the buttons.
	 */
	private void init (String classType, List<SearchResult> foundFiles, boolean showButtons)
	{
		setDisplay(true);
		setShareable(SHARED);
		setRemovable(true);
		browseSelectedButton = new JButton(browseAction);
		loadSelectedButton = new JButton(loadAction);

		// Sorts the caller's list in place, so the caller sees the new order. A list that cannot
		// be modified makes Collections.sort throw UnsupportedOperationException.
		Collections.sort(foundFiles);

		// Only results whose "/"-split path is a web path are kept, in a new list, so the caller's
		// list is not filtered. For example, three results with one web path leave one row.
		if (classType!=null && classType.equals("Content"))
		{
			ArrayList<SearchResult> tmpList = new ArrayList<SearchResult> ();
			Iterator<SearchResult> i =  foundFiles.iterator();
			while (i.hasNext())
			{
				SearchResult result =  i.next();
				if (Path.isWebPath(result.toString().split("/")))
					tmpList.add(result);
			}
			foundFiles = tmpList;
		}


		// The list model is built from an array copy, so later changes to foundFiles do not show.
		resultsList = new JList(foundFiles.toArray(new Object[0]));
		resultsList.setCellRenderer(new SearchResultsRenderer());
		resultsList.addMouseListener(new SearchMouseListener ());

		messageField = new JTextField (20);
		messageField.setEditable(false);

		// Tested after the Content filter, so a search whose matches were all filtered out also
		// shows the no-matches text. When results exist, the field is hidden but its grid row
		// stays.
		if (foundFiles.size() == 0)
		{
			messageField.setText(Workbench.getLocalizer().getMessage("NO_MATCHES_FOUND"));
			messageField.setVisible(true);
		}
		else
			messageField.setVisible(false);

		layoutPanel();
		setPreferredSize(new Dimension(200,100));
		setButtonVisibility(showButtons);

		menu.preparePopupMenu(resultsList);
	}

	/**
	 * Lays out three rows. The message spans two columns, the scrolled list takes all extra height
	 * through weighty 1, and the bottom row holds the buttons. Both buttons get the same
	 * constraints; gridx stays RELATIVE, so each is placed after the last one in that row.
	 */
	protected void layoutPanel()
	{
		setLayout(new GridBagLayout ());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardRectangleInsets;

		c.anchor = GridBagConstraints.FIRST_LINE_START;

		c.gridy=0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		add(messageField,c);

		c.anchor = GridBagConstraints.CENTER;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill=GridBagConstraints.BOTH;
		c.gridwidth = 2;
		add(new WorkbenchScrollPane(resultsList),c);


		c.gridy++;
		c.weightx = 0.05;
		c.weighty = 0;
		c.fill=GridBagConstraints.NONE;
		c.gridwidth = 1;
		add(loadSelectedButton,c);
		add(browseSelectedButton,c);
	}


	/**
	 * One label is reused for every cell, so each call must reset text, colours, font, enabled
	 * state and opacity. Opacity is needed for the background colour to paint.
	 */
	class SearchResultsRenderer extends JLabel implements ListCellRenderer
	{

		/** (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent (final JList list,
			final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus)
		{
			if (value instanceof SearchResult)
			{
				SearchResult result = (SearchResult) value;
				// Entity results show only their object name. Other results show just the file
				// name unless the path is a web path, which is shown whole.
				if (result.getType().equals("Entity"))
					setText(result.getObjectName());
				else
				{
					if (!Path.isWebPath(result.toString().split("/")))
						setText(FileConstants.getFileName(result.toString())); 
					else
						setText(result.toString());
				}
				ImageIcon icon = WorkbenchUtils.getIconForFileType(result.getType());
				if (icon != null)
					setIcon(icon);
				 
			}
			else
				setText(String.valueOf(value));
				 
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
				 
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Handles clicks on the list. Right-button popup handling is done in mousePressed and
	 * mouseReleased.
	 */
	private final class SearchMouseListener extends MouseAdapter
	{

		/** (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(final MouseEvent e)
		{
			Point point = e.getPoint();
			// locationToIndex returns the closest cell, not only a cell under the pointer. On an
			// empty list it returns -1, and the click is ignored.
			int selectedIdx = resultsList.locationToIndex(point);
			if (selectedIdx < 0)
				return;
			SearchResult selectedResult = (SearchResult)resultsList.getModel().getElementAt(selectedIdx);
			
			
			// A left click first shows the buttons, then hides them again for Tag and Entity
			// results, which loadSearchResults skips. A double-click on such a result does nothing
			// more. On any other result it loads only the clicked row and closes the dialog.
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				setButtonVisibility(true);
				if (selectedResult.getType().equals("Tag") || selectedResult.getType().equals("Entity"))
					setButtonVisibility(false); 
				else if (e.getClickCount() == 2)
				{
					loadSearchResult (selectedResult);

					if (parentDialog != null)
						parentDialog.dispose();
				}
			}
		}


		/**
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(final MouseEvent e)
		{
			mouseReleased(e);
		}

		/**
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(final MouseEvent e)
		{
			// Some platforms (X11) raise the popup trigger on the press, others on the release, so
			// both events come here.
			if (e.isPopupTrigger())
				menu.show(e.getComponent(),e.getX(),e.getY());
		}

	}

	/**
	 * Switches the browser tab to match each result before asking that browser for the result's
	 * tree path, and collects all the paths. The first result then decides the final tab and the
	 * selected path. For example, with results [web, content] the tab goes WEB, then CONTENT. The
	 * paths become [web, content, web], the tab ends on WEB and the web path is selected.
	 */
	private void browseSearchResults(Object[] results)
	{
		if (results==null) return;

		ArrayList<TreePath> allpaths = new ArrayList<TreePath> ();

		boolean firstWasMDO = false;
		boolean firstWasMeta = false;
		boolean firstWasWeb = false;
		TreePath firstPath = null;
		int n = results.length;
		for (int i=0;i<n;i++)
		{
			SearchResult result = (SearchResult) results[i];
			TreePath iterPath = null;
			String splitResult[] = result.toString().split("/");
			if (Path.isWebPath(splitResult))
			{
				FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.WEB_INDEX);
				iterPath = WebFileBrowser.getInstance().getTreePath(result.getFullPath(),result.getObjectName (),true);
				allpaths.add(iterPath);
				if (i==0)
				{
					firstWasWeb = true;
					firstPath = iterPath;
				}
			}
			else if (Path.isMetaPath(splitResult))
			{
				FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.META_INDEX);
				iterPath = MetaFileBrowser.getInstance().getTreePath(result.getFullPath(),result.getObjectName (),true);
				allpaths.add(iterPath);
				if (i==0)
				{
					firstWasMeta = true;
					firstPath = iterPath;
				}
			}
			else if (Path.isMDOPath(splitResult))
			{
				FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.MDO_INDEX);
				iterPath = MDOFileBrowser.getInstance().getTreePath(result.getFullPath(),
																														FileConstants.getFileName(result.getObjectName ()),true);
				allpaths.add(iterPath);
				if (i==0)
				{
					firstWasMDO = true;
					firstPath = iterPath;
				}
			}
			else
			{
				FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.CONTENT_INDEX);
				iterPath =  ContentFileBrowser.getInstance().
						getTreePath(result.getFullPath(),result.getObjectName(),true);
				allpaths.add(iterPath);
				if (i==0)
					firstPath = iterPath;
			}
		}
		// The first path is added a second time at the end. With an empty array firstPath stays
		// null, so the array holds one null entry.
		allpaths.add(firstPath);
		FileBrowser.setBrowsePaths(null);
		FileBrowser.setBrowsePaths( allpaths.toArray(new TreePath[0]));

		// The loop leaves the tab on the last result's browser, so it is set back to the first
		// result's browser.
		if (firstWasWeb)
			FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.WEB_INDEX);
		else if (firstWasMeta)
			FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.META_INDEX);
		else if (firstWasMDO)
			FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.MDO_INDEX);
		else
			FileBrowser.getTabInstance().setSelectedIndex(FileBrowser.CONTENT_INDEX);


		// Runs after the tab is restored, so the first result's path is selected and scrolled into
		// view with its tab showing.
		FileBrowser.getInstance().setSelectionPath(firstPath);
		FileBrowser.getInstance().scrollPathToVisible(firstPath);

			

	}

	/**
	 * Opens one result with action code 0. The name without its extension is used for MDO paths,
	 * whose tree names its files without one. Nothing happens when the handle is null.
	 */
	private void loadSearchResult (SearchResult result)
	{
		if (result==null) return;

		WorkbenchHandle handle = null;
		String splitResult[] = result.toString().split("/");
		if (Path.isWebPath(splitResult))
			handle = WebFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName ());
		else if (Path.isMetaPath(splitResult))
			handle = MetaFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName ());
		else if (Path.isMDOPath(splitResult))
			handle = MDOFileBrowser.getInstance().getHandle(result.getFullPath(),FileConstants.getFileName(result.getObjectName ()));
		else
			handle =  ContentFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName());

		if (handle != null)
			WorkbenchActionHandler.doAction(handle,WorkbenchActionHandler.LOAD);
	}

	/**
	 * Turns each loadable result into a handle from the browser that its path selects. Tag and
	 * Entity results are skipped. All handles go to one LOAD call, in selection order. For
	 * example, a selection of [Tag, web file, content file] sends two handles, and a selection of
	 * only tags sends nothing.
	 */
	private void loadSearchResults(Object[] results)
	{
		if (results == null) return;
		List<WorkbenchHandle> handlesList = new ArrayList<WorkbenchHandle>();

		for (int i = 0; i<results.length;i++)
		{
			SearchResult result = (SearchResult) results[i];
			if (result.getType().equals("Tag") || result.getType().equals("Entity"))
				continue;
			String splitResult[] = result.toString().split("/");
			if (Path.isWebPath(splitResult))
				handlesList.add(WebFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName()));
			else if (Path.isMetaPath(splitResult))
				handlesList.add(MetaFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName()));
			else if (Path.isMDOPath(splitResult))
				handlesList.add(MDOFileBrowser.getInstance().getHandle(result.getFullPath(),FileConstants.getFileName(result.getObjectName ())));
			else
				handlesList.add(ContentFileBrowser.getInstance().getHandle(result.getFullPath(),result.getObjectName()));
		}

		if (handlesList.size() > 0)
		{
			WorkbenchHandle[] handles = new WorkbenchHandle[handlesList.size()];
			for (int i=0;i<handlesList.size();i++)
				handles[i]=handlesList.get(i);

			WorkbenchActionHandler.doAction(handles,WorkbenchActionHandler.LOAD);
		}
	}

	/**
	 * Loads the current selection without closing any dialog and without the no-selection message.
	 * An empty selection gives no handles, so nothing is loaded.
	 */
	public void loadSelectedResults ()
	{
		Object[] val = resultsList.getSelectedValues();
		if (val != null)
			loadSearchResults(val);
	}

	/**
	 * Used by the Load button and the popup menu. It reads the selection when it runs, not when
	 * the menu was built.
	 */
	private class LoadAction extends AbstractAction
	{
		public LoadAction ()
		{
			putValue(NAME,Workbench.getLocalizer().getLabel("XMIT_LOAD"));
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e)
		{
			Object[] val = resultsList.getSelectedValues();
			// Nothing selected shows a localized message owned by parentDialog, which is null for
			// a frame-built panel.
			if (val == null || val.length == 0)
			{
				WorkbenchOptionPane.showMessageDialog(parentDialog,
							Workbench.getLocalizer().getMessage("NO_OBJECT_SELECTED"));
			}
			else
			{
				// The dialog is disposed before loading, so it is gone before the load action
				// runs.
				if (parentDialog != null)
					parentDialog.dispose();
				if (val != null )
					loadSearchResults(val);
			}
		}

	}

	/**
	 * Used by the Browse button and the popup menu. It has the same selection check and dialog
	 * disposal as LoadAction, but calls browseSearchResults.
	 */
	private class BrowseAction extends AbstractAction
	{
		public BrowseAction ()
		{
			putValue(NAME,Workbench.getLocalizer().getLabel("XTOL_BROWSE"));
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e)
		{
			Object[] val = resultsList.getSelectedValues();
			if (val == null || val.length == 0)
			{
				WorkbenchOptionPane.showMessageDialog(parentDialog,
							Workbench.getLocalizer().getMessage("NO_OBJECT_SELECTED"));
			}
			else
			{
				if (parentDialog != null)
					parentDialog.dispose();
				if (val != null )
					browseSearchResults(val);
			}
		}

	}

	/**
	 * Changes only whether the buttons are visible. The same actions stay reachable from the popup
	 * menu, even for Tag or Entity selections.
	 */
	public void setButtonVisibility (boolean val)
	{
		loadSelectedButton.setVisible(val);
		browseSelectedButton.setVisible(val);
	}

	/**
	 * Passes each action to add in array order, so the menu lists Load, then Browse. A null or
	 * empty array leaves the menu without items.
	 */
	private class ResultsPopupMenu extends GenericPopupMenu
	{
		public ResultsPopupMenu (Action[] actions)
		{
			if (actions!=null && actions.length > 0)
			{
				int n = actions.length;
				for (int i=0;i<n;i++)
					add(actions[i]);
			}
		}
	}

	public void setTargetComponent(JComponent comp) {
	}
	
	
	 
		
}
