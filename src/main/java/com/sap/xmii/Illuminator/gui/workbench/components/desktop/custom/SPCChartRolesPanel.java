/*
 * Builds a Swing panel that edits the role settings of a display template, one block for point
 * suppression and one for comment editing. Each block pairs an assigned-roles list with a
 * read-only available-roles list and joins them with a manipulator panel; a checkbox per block
 * turns the feature on or off. The constructor builds the widgets, lays them out and fills them
 * from the file, and only then attaches listeners that write list changes back into the
 * TemplateInfo. Available roles are fetched by a background worker into a static list shared by
 * every instance of this panel, and the refresh button empties that list so the next load fetches
 * again.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The panel is itself the ActionListener for both enable checkboxes, and actionPerformed tells
 * them apart by event source.
 */
public class SPCChartRolesPanel extends AbstractCustomPanel implements ActionListener {

	/**
	 * Roles assigned to point suppression; once setupTemplateUpdaters has run, every change to its
	 * model is written to the template parameter PointSuppressionRoles.
	 */
	private WorkbenchList suppressionRoleList;

	private WorkbenchList commentsRoleList;

	/**
	 * Roles offered by the server, shown read-only; the same fetched list fills both available
	 * lists.
	 */
	private WorkbenchList availableSuppressionRoleList;

	private WorkbenchList availableCommentsRoleList;

	/** Scrollpanes for lists. */
	private JScrollPane suppressionPane, commentsPane, availableSuppressionPane, availableCommentsPane;

	/** List manipulator panel. */
	private ListManipulatorPanel suppressionManipulatorPanel = null;
	private ListManipulatorPanel commentsManipulatorPanel = null;


	/** Refresh button. */
	private JButton refreshButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_AVAIL_ROLES"));

	/**
	 * Each checkbox stores its state in the template as "true" or "false" and enables or disables
	 * its own list pair.
	 */
	private WorkbenchCheckBox enableComments;
	private WorkbenchCheckBox enablePointSuppression;

	/** List of currently loaded roles, shared between panels. */
	private static List<String> availableRolesList = new ArrayList<String>();


	/**
	 * Order matters: setFile must come before populate, and setupTemplateUpdaters comes last so
	 * that filling the lists from the file does not fire writes back into the template.
	 */
	public SPCChartRolesPanel(ICategory category, IFileInfo file, String [] args)
	{
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#createLayoutObjects()
	 */
	protected void createLayoutObjects()
	{
		suppressionRoleList = new JAddableList();
		commentsRoleList = new JAddableList();
		availableSuppressionRoleList = new WorkbenchList();
		// The available lists are sources only; entries reach the assigned lists through the
		// manipulator panels.
		availableSuppressionRoleList.setAllowChange(false);
		availableCommentsRoleList = new WorkbenchList();
		availableCommentsRoleList.setAllowChange(false);

		suppressionPane = new WorkbenchScrollPane(suppressionRoleList);
		commentsPane = new WorkbenchScrollPane(commentsRoleList);
		availableSuppressionPane = new WorkbenchScrollPane(availableSuppressionRoleList);
		availableCommentsPane = new WorkbenchScrollPane(availableCommentsRoleList);

		// Minimum size equals preferred size, so each pane stays at least 280x150 and can grow to
		// at most 400x250.
		Dimension maxSize = new Dimension(400,250);
		Dimension prefSize = new Dimension(280,150);

		suppressionPane.setSize(prefSize);
		suppressionPane.setPreferredSize(prefSize);
		suppressionPane.setMinimumSize(prefSize);
		suppressionPane.setMaximumSize(maxSize);

		commentsPane.setSize(prefSize);
		commentsPane.setPreferredSize(prefSize);
		commentsPane.setMinimumSize(prefSize);
		commentsPane.setMaximumSize(maxSize);

		availableSuppressionPane.setSize(prefSize);
		availableSuppressionPane.setPreferredSize(prefSize);
		availableSuppressionPane.setMinimumSize(prefSize);
		availableSuppressionPane.setMaximumSize(maxSize);

		availableCommentsPane.setSize(prefSize);
		availableCommentsPane.setPreferredSize(prefSize);
		availableCommentsPane.setMinimumSize(prefSize);
		availableCommentsPane.setMaximumSize(maxSize);

		enableComments = new WorkbenchCheckBox();
		enableComments.addActionListener(this);

		enablePointSuppression = new WorkbenchCheckBox();
		enablePointSuppression.addActionListener(this);

		// Available roles are the source and assigned roles the target, so the manipulator moves
		// entries from the right-hand list into the left-hand one.
		suppressionManipulatorPanel = new ListManipulatorPanel(
		    	availableSuppressionRoleList, suppressionRoleList,
				Workbench.getLocalizer(), false, true);

		commentsManipulatorPanel = new ListManipulatorPanel(
		    	availableCommentsRoleList, commentsRoleList,
				Workbench.getLocalizer(), false, true);

		// Refreshing empties the shared cache before loading; without that, loadAvailableRoles
		// would reuse the roles it already holds.
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshAvailableRoles();
			}
		});
	}


	protected void layoutObjects()
	{
		// The inner grid has three columns weighted 0.4, 0.2 and 0.4: assigned list, manipulator
		// buttons, available list, with a label row above each pair of panes.
		JPanel innerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		c.weighty = 0.0;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XTNT_POINT_SUPPRESSION_ROLES", suppressionRoleList), c);
		
		c.weightx = 0.2;
		// An empty label fills the middle column so the available-roles label lines up above the
		// available pane.
		innerPanel.add(new JLabel(""), c);

		c.weightx = 0.4;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAIL_ROLES", availableSuppressionRoleList), c);
		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		c.weighty = 0.4;
		// VERTICAL replaces the NONE set three lines above, so the list panes stretch in height
		// and the manipulator in between does not.
		c.fill = GridBagConstraints.VERTICAL;
		innerPanel.add(suppressionPane, c);
		c.weightx = 0.2;
		c.fill = GridBagConstraints.NONE;
		innerPanel.add(suppressionManipulatorPanel, c);
		c.weightx = 0.4;
		c.fill = GridBagConstraints.VERTICAL;
		innerPanel.add(availableSuppressionPane, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.4;
		c.weighty = 0.0;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XTNT_COMMENT_EDITING_ROLES", commentsRoleList), c);
		c.weightx = 0.2;
		innerPanel.add(new JLabel(""), c);
		c.weightx = 0.4;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAIL_ROLES", availableCommentsRoleList), c);
		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 0.4;
		c.weighty = 0.4;
		c.fill = GridBagConstraints.VERTICAL;
		innerPanel.add(commentsPane, c);
		c.weightx = 0.2;
		c.fill = GridBagConstraints.NONE;
		innerPanel.add(commentsManipulatorPanel, c);
		c.weightx = 0.4;
		c.fill = GridBagConstraints.VERTICAL;
		innerPanel.add(availableCommentsPane, c);

		// The outer grid puts the two checkbox rows in rows 0 and 1 and the inner panel from row 2
		// downward, spanning four columns.
		setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();

		// First row: point suppression checkbox and refresh button
		d.insets = new Insets(5,10, 5, 5);
		d.gridy = 0;
		d.anchor = GridBagConstraints.LINE_START;
		d.weightx = 0.1;
		d.weighty = 0.0;
		add(Workbench.getLocalizer().getJLabel("XCKL_EN_POINT_SUPPRESSION",enablePointSuppression), d);
		d.weightx = 0.2;
		add(enablePointSuppression, d);
		d.weightx = 0.7;
		add(refreshButton, d);
	
		d.gridy = 1;
		d.anchor = GridBagConstraints.LINE_START;
		d.weightx = 0.1;
		d.weighty = 0.0;
		add(Workbench.getLocalizer().getJLabel("XCKL_EN_COMMENT_EDITING",enableComments), d);
		d.weightx = 0.2;
		add(enableComments, d);
		d.weightx = 0.7;
		add(new JLabel(""), d);
	
		d.insets = ActionUtilities.standardSquareInsets;

		d.gridy = 2;
		d.gridwidth = 4;
		d.gridheight = 4;
		d.weightx = 1.0;
		d.weighty = 0.5;
		d.fill = GridBagConstraints.VERTICAL;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		add(innerPanel, d);
	}


	/**
	 * Refresh the list of available roles
	 */
	public void refreshAvailableRoles()
	{
		// The static list is shared, so clearing it here forces a server fetch for whichever panel
		// loads roles next.
		availableRolesList.clear();
		loadAvailableRoles();
	}


	/**
	 * A function to load the list of available roles from the
	 * server.
	 */
	public void loadAvailableRoles()
	{
		// construct returns either the role list or the RuntimeException it caught, and finished
		// reads that result through get() to choose between an error dialog and filling the lists.
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				try {
					// The server is asked only when the shared cache is empty, so another instance
					// that already loaded roles saves this fetch.
					if (availableRolesList == null || availableRolesList.size() == 0) {
						ConsoleLogger.debug("Loading Available Roles");
						availableRolesList = ClientCatalogUtilities.GetRoleList();
					}

					return availableRolesList;
				} catch (RuntimeException e) {
					ConsoleLogger.error(e);
					// Returning the exception rather than throwing it passes it to finished, which
					// reports it in a dialog.
					return e;
				}
			}

			public void finished() {
				Object ret = get();
				if (ret instanceof Exception) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
							(Exception) ret);
					return;
				}

				ArrayList<String> roleList = (ArrayList<String>) ret;
				availableSuppressionRoleList.getWorkbenchListModel().set(roleList);
				// Both available models receive the same list object.
				availableCommentsRoleList.getWorkbenchListModel().set(roleList);
			}
		};

		// Both available lists are marked loading before the worker starts and keep that state
		// until finished sets their contents.
		availableSuppressionRoleList.setLoading();
		availableCommentsRoleList.setLoading();
		worker.start();
	}


	/** Populate the inner form from the TemplateInfo. */
	public void populate(ICategory category, IFileInfo file)
	{
		populate(file);
	}


	/** This version of populate takes the file info as its only argument.
	 * 
	 * @param file The file to be used in the population.  Only template files fill the form.
	 */
	public void populate(IFileInfo file)
	{
		// Setting the file first makes later checkbox and list listeners write into this file.
		setFile(file);
		loadAvailableRoles();
		// The assigned lists stay in the loading state unless the file is a display template,
		// because only that branch calls setRoles.
		suppressionRoleList.setLoading();
		commentsRoleList.setLoading();
		
		// For any other file type, the checkboxes and lists keep whatever they held before.
		if(file.getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE) // Template
		{
			boolean usegroup;
			TemplateInfo ti = (TemplateInfo)file;
			
			// Boolean.valueOf yields true only for "true" in any letter case, so a missing value
			// (null) or any other text unticks the box.
			usegroup = Boolean.valueOf(ti.getValue("EnablePointSuppression"));
			enablePointSuppression.setSelected(usegroup);
			
			usegroup = Boolean.valueOf(ti.getValue("EnableComments"));
			enableComments.setSelected(usegroup);

			// Filling the lists here runs before setupTemplateUpdaters when called from the
			// constructor, so it does not write the values straight back.
			setRoles(ti.getValue("PointSuppressionRoles"), ti.getValue("CommentEditingRoles"));
		}
	}


	/**
	 * Each role string is split by WorkbenchUtils.stringToArray, and every piece is trimmed and
	 * dropped if blank; for example the pieces " B", "" and "A " leave B and A, which are then
	 * sorted with keysComparator before the model is replaced.
	 */
	public void setRoles(String suppressionRoles, String commentsRoles) {
		ArrayList<String> suppressionRoleArrayList = new ArrayList<String>();
		String [] suppressionRolesArray = WorkbenchUtils.stringToArray(suppressionRoles);

		for (int i = 0, n = suppressionRolesArray.length; i < n; i++)
		{
			if(suppressionRolesArray[i].trim().length() > 0)
				suppressionRoleArrayList.add(suppressionRolesArray[i].trim());
		}
		
		
		Collections.sort(suppressionRoleArrayList, ComparatorUtils.keysComparator);
		suppressionRoleList.getWorkbenchListModel().set(suppressionRoleArrayList);

		ArrayList<String> commentsRoleArrayList = new ArrayList<String>();
		String [] commentsRolesArray = WorkbenchUtils.stringToArray(commentsRoles);

		for (int i = 0, n = commentsRolesArray.length; i < n; i++)
		{
			if(commentsRolesArray[i].trim().length() > 0)
				commentsRoleArrayList.add(commentsRolesArray[i].trim());
		}
		Collections.sort(commentsRoleArrayList, ComparatorUtils.keysComparator); 
		commentsRoleList.getWorkbenchListModel().set(commentsRoleArrayList);
	}


	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#setupTemplateUpdaters()
	 */
	public void setupTemplateUpdaters()
	{
		// Each listener writes its model's toString() into the named template parameter, so the
		// stored text follows whatever format WorkbenchListModel produces.
		suppressionRoleList.getWorkbenchListModel().addListDataListener(
				new ParamListDataListener("PointSuppressionRoles"));
		commentsRoleList.getWorkbenchListModel().addListDataListener(
				new ParamListDataListener("CommentEditingRoles"));
	}

	/**
	 * Toggling a checkbox updates the template and enables or disables, together, the assigned
	 * list, the available list and the manipulator buttons of the same block.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean value;
		TemplateInfo template = (TemplateInfo)getFile();
		
		if(e.getSource() == enableComments)
		{
			value = enableComments.isSelected();
			template.setValue("EnableComments", String.valueOf(value));
			commentsRoleList.setEnabled(value);
			availableCommentsRoleList.setEnabled(value);
			commentsManipulatorPanel.enableDisableButtons(value);
		}
		else if (e.getSource() == enablePointSuppression)
		{
			value = enablePointSuppression.isSelected();
			template.setValue("EnablePointSuppression", String.valueOf(value));
			suppressionRoleList.setEnabled(value);
			availableSuppressionRoleList.setEnabled(value);
			suppressionManipulatorPanel.enableDisableButtons(value);
		}
	}
	
	/** Updater for a ListModel component */
	private final class ParamListDataListener implements ListDataListener {

		/**
		 * Template parameter name this listener writes to.
		 */
		String name = null;

		public ParamListDataListener(String param) {
			name = param;
		}

		/**
		 * With no file set, changes stay in the list and nothing is written.
		 */
		private void handleChange(ListDataEvent e) {
			if (getFile() != null) {
				((TemplateInfo)getFile()).setValue(name,
						((ListModel) e.getSource()).toString());
			}
		}

		/**
		 * Adds, removes and content changes all rewrite the whole parameter from the current
		 * model, so the three handlers behave the same.
		 */
		public void contentsChanged(ListDataEvent e) {
			handleChange(e);
		}

		public void intervalAdded(ListDataEvent e) {
			handleChange(e);
		}

		public void intervalRemoved(ListDataEvent e)
		{
			handleChange(e);
		}

	}


	/**
	 * Returns a reference to the first component to have focus set on it.
	 * 
	 * @return Component
	 */
	public JList getFirstComponent()
	{
		// Initial focus goes to the point-suppression assigned list, the same component
		// setupFocusPolicy focuses.
		return suppressionRoleList;
	}


	/**
	 * Sets up the focus traversal policy specific for this widget
	 * and requests focus for the first component.
	 * 
	 * @param beforeComp - before object
	 * @param afterComp - after object
	 * @return List - of components involved with this traversal
	 */
	public List<Component> setupFocusPolicy(Component beforeComp, 
			Component afterComp)
	{
		// As a focus cycle root, the panel lets the custom policy set the Tab order among its own
		// components.
		setFocusCycleRoot(true);

		List<Component> list = new ArrayList<Component>();
		// Tab order runs through the suppression block (assigned list, manipulator buttons,
		// available list) and then the same sequence for the comments block.
		list.add(suppressionRoleList);
		list.addAll(suppressionManipulatorPanel.getButtons());
		list.add(availableSuppressionRoleList);
		list.add(commentsRoleList);
		list.addAll(commentsManipulatorPanel.getButtons());
		list.add(availableCommentsRoleList);
		
		setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, 
				beforeComp, afterComp));

		// Focus is requested only after the policy is installed, so traversal starts from the
		// first entry of the list.
		suppressionRoleList.requestFocusInWindow();

		return list;
	}
}
