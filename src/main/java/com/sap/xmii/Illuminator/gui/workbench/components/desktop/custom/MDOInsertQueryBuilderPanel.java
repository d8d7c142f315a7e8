/*
 * Builds a panel where the user copies attributes from a list of available attributes into an
 * editable name/value table, and removes them again with four arrow buttons. The constructor
 * creates the widgets, lays them out and then fills the list, in that order, because layout and
 * loading both use the fields made first. Loading runs on a background ThreadCreator. It first
 * shows a loading model, then installs the fetched attributes. The template doubles as a cache:
 * "TempTableList" holds the last attribute list, with "CachedServer" and "CachedMDO" recording
 * which server and MDO it came from, so the same pair is not fetched twice.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.MDONameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * One listener serves all four buttons and tells them apart by event source.
 */
public class MDOInsertQueryBuilderPanel extends AbstractCustomPanel implements ActionListener {

	private CommonLocalizer         localizer = null;
	private ScrollableWorkbenchList availableAttributeList = null;

	private JButton btnAddAll;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnRemoveAll;

	/**
	 * Created with true here; populateDBInfo builds one with false only if this field is null.
	 */
	private IlluminatorPopulator attributeListPopulator = new MDOAttributeListPopulator(true);

	/**
	 * Rows added and removed by the buttons live in this model, while mapEditor displays it and
	 * supplies the selected rows for removal.
	 */
	private NameValueTableModel tableModel;
	private JTable              mapEditor;

	/**
	 * The file must be a TemplateInfo, because createLayoutObjects casts it when building the
	 * table model.
	 */
	public MDOInsertQueryBuilderPanel(ICategory category, IFileInfo file, String[] args) {
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	protected void createLayoutObjects() {
		localizer = Workbench.getLocalizer();
		availableAttributeList = new ScrollableWorkbenchList();
		availableAttributeList.getList().setAllowChange(false);
		// Multiple interval selection lets a single ">" press copy several non-adjacent
		// attributes.
		availableAttributeList.getList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		btnAddAll = new ListManipulatorButton(">>");
		btnAdd = new ListManipulatorButton(">");
		btnRemove = new ListManipulatorButton("<");
		btnRemoveAll = new ListManipulatorButton("<<");

		btnAddAll.addActionListener(this);
		btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		btnRemoveAll.addActionListener(this);

		btnAdd.setToolTipText(localizer.getLabel("XTOL_ADD_SELECTED"));
		btnAddAll.setToolTipText(localizer.getLabel("XTOL_ADD_ALL"));
		btnRemove.setToolTipText(localizer.getLabel("XTOL_REMOVE_SELECTED"));
		btnRemoveAll.setToolTipText(localizer.getLabel("XTOL_REMOVE_ALL"));

		btnAdd.getAccessibleContext().setAccessibleDescription(localizer.getLabel("XTOL_ADD_SELECTED"));
		btnAddAll.getAccessibleContext().setAccessibleDescription(localizer.getLabel("XTOL_ADD_ALL"));
		btnRemove.getAccessibleContext().setAccessibleDescription(localizer.getLabel("XTOL_REMOVE_SELECTED"));
		btnRemoveAll.getAccessibleContext().setAccessibleDescription(localizer.getLabel("XTOL_REMOVE_ALL"));

		// The cast to TemplateInfo throws ClassCastException when the file is some other
		// IFileInfo, so construction fails before populate can check the type.
		tableModel = new MDONameValueTableModel(null, (TemplateInfo)getFile(), "Attribute", true, 128, true);
		mapEditor = new WorkbenchParametersTable(tableModel);
	}

	protected void layoutObjects() {
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 0;
		// The heading spans all three columns of row 0, and weighty 0 keeps it from taking spare
		// height.
		add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_ATTRIBUTES", availableAttributeList.getList()), c);

		JPanel leftPanel = layoutLeftPanel();
		JPanel middlePanel = layoutMiddlePanel();
		JPanel rightPanel = layoutRightPanel();

		// With weightx values of 1, .01 and 1 below, nearly all extra width goes to the list and
		// the table, and the button column stays close to 100 pixels.
		leftPanel.setPreferredSize(new Dimension(300, 200));
		middlePanel.setPreferredSize(new Dimension(100, 200));
		rightPanel.setPreferredSize(new Dimension(300, 200));

		c.gridy++;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		add(leftPanel, c);

		c.gridx++;
		c.weightx = .01;
		c.weighty = 1;
		c.gridwidth = 1;
		// HORIZONTAL rather than BOTH, so the button panel is not stretched vertically.
		c.fill = GridBagConstraints.HORIZONTAL;
		add(middlePanel, c);

		c.gridx++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(rightPanel, c);
	}

	/** Lays out the left panel **/
	private JPanel layoutLeftPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(300, 200));

		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.smallSquareInsets;
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(availableAttributeList, c);

		return panel;
	}

	/** Lays out the middle panel **/
	private JPanel layoutMiddlePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.smallSquareInsets;
		c.anchor = GridBagConstraints.CENTER;
		c.gridy = 0;
		c.weightx = 0;
		// Every button row gets weighty 1, so the four buttons share the height equally, each
		// centred in its quarter.
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;

		c.gridy = 0;
		panel.add(btnAddAll, c);
		c.gridy++;
		panel.add(btnAdd, c);
		c.gridy++;
		panel.add(btnRemove, c);
		c.gridy++;
		panel.add(btnRemoveAll, c);

		return panel;
	}

	/** Lays out the right panel **/
	private JPanel layoutRightPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(300, 200));

		GridBagConstraints c = new GridBagConstraints();

		JScrollPane pane = new JScrollPane(mapEditor);
		c.insets = ActionUtilities.smallSquareInsets;
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(pane, c);

		return panel;
	}

	public void setupTemplateUpdaters() {}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The selection is read for every event but used only by the ">" branch.
		Object[] values = availableAttributeList.getList().getSelectedValues();
		MDODescribedItem obj;
		if (source == btnAddAll) {
			int size = availableAttributeList.getList().getModel().getSize();
			for (int x = 0; x < size; x++) {
				obj = (MDODescribedItem) availableAttributeList.getList().getModel().getElementAt(x);
				// Only items whose isCustom() is true become rows, each with an empty value. For
				// example, three listed attributes of which two are custom add two rows.
				if (obj.isCustom()) {
					tableModel.addRow(obj.toString(), "");
				}
			}
		} else if (source == btnAdd) {
			for (Object o : values) {
				obj = (MDODescribedItem) o;
				if (obj.isCustom()) {
					tableModel.addRow(o.toString(), "");
				}
			}
		} else if (source == btnRemove) {
			// With no table selection this passes an empty array.
			int[] idx = mapEditor.getSelectedRows();
			tableModel.deleteRows(idx);
		} else if (source == btnRemoveAll) {
			int rowCount = mapEditor.getRowCount();
			// Rows are deleted one index at a time from the highest down, so deleting a row never
			// shifts the indices still to be visited.
			for (int x = rowCount; x >= 0; x--) {
				tableModel.deleteRows(new int[]{x});
			}
		}
	}

	public void populate(ICategory category, IFileInfo file) {
		setFile(file);
		// Only query templates are loaded. For any other file, or for null, an error is logged and
		// the list keeps its current model.
		if ((file != null) && (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)) {
			populateDBInfo((TemplateInfo)file);
		} else {
			ConsoleLogger.error("Could not populate " + this.getClass().getName());
		}
	}

	private void populateTableList(final TemplateInfo template) {
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				Result result = new Result();
				String currentServer = template.getValue("Server");
				String cachedServer = template.getValue("CachedServer");
				String currentMDO = template.getValue("MDO");
				String cachedMDO = template.getValue("CachedMDO");
				Object[] tableList = (Object[]) template.getRawValue("TempTableList");

				// Cached data is reused only when both cached keys are non-empty and match the
				// current Server and MDO, and the stored list has entries. For example, Server "A"
				// and CachedServer "A", MDO "M" and CachedMDO "M", with five stored items, returns
				// those five without calling the populator.
				if (!StringUtil.isNullOrEmpty(cachedServer) &&
						cachedServer.equals(currentServer) &&
						!StringUtil.isNullOrEmpty(cachedMDO) &&
						cachedMDO.equals(currentMDO) &&
						tableList != null &&
						tableList.length != 0 &&
						!tableList.equals(WorkbenchUtils.EMPTY_STRING_ARRAY)) {
					result.list = tableList;
				} else {
					// A failed fetch yields an empty list and keeps the exception for finished().
					// Because the cache check requires a non-zero length, an empty cached list is
					// fetched again next time.
					try {
						result.list = attributeListPopulator.get(template, null, false);
					} catch (Exception ex) {
						result.list = WorkbenchUtils.emptyList;
						result.ex = ex;
					}
					// The new list and the keys it belongs to are stored together, so a later call
					// can compare them.
					template.setRawValue("TempTableList", result.list, false, false);
					template.setValue("CachedMDO", currentMDO, false, false);
					template.setValue("CachedServer", currentServer, false, false);
				}
				return result;
			}

			public void finished() {
				Result result = (Result) this.get();
				if (result.ex != null) {
					// The warning does not stop the list update below, so on failure the list is
					// replaced with the empty result.
					WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), result.ex.getMessage());
				}
				Object[] tableList = result.list;
				// "TempTable" becomes the first attribute, or the empty string when none were
				// found.
				if (tableList.length > 0) {
					template.setValue("TempTable", tableList[0], false, false);
				} else {
					template.setValue("TempTable", "", false, false);
				}
				availableAttributeList.getList().setModel(new WorkbenchListModel(tableList));
			}
		};
		// The placeholder is installed before the worker starts, so it stays visible until
		// finished() swaps in the real model.
		availableAttributeList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();
	}

	public void populateDBInfo(TemplateInfo template) {
		// A null template returns at once, leaving the list and cache untouched.
		if (template == null) {
			return;
		}
		if (attributeListPopulator == null) {
			attributeListPopulator = new MDOAttributeListPopulator(false);
		}
		populateTableList(template);
	}
}
