/*
 * Shows the attributes available for a query template in a list and lets the user copy chosen
 * names into a name/value table, or remove rows from it, using four arrow buttons. The constructor
 * stores the category and file, builds the widgets, lays them out and then populates the list. The
 * list is filled by a ThreadCreator worker: construct reuses the template's cached "TempTableList"
 * when "CachedServer" matches "Server", otherwise it asks the attribute populator and writes the
 * result back. finished then sets "TempTable" and installs the list model. The template's values
 * are the state shared between these steps and the table model.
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
import com.sap.xmii.Illuminator.gui.workbench.populators.KPIAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ui.CommonLocalizer;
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
 * Acts as the one ActionListener for all four arrow buttons; actionPerformed tells them apart by
 * comparing the event source by identity.
 */
public class KPIInsertQueryBuilderPanel extends AbstractCustomPanel implements ActionListener
{
	private JButton                    btnAddAll;
	private JButton                    btnAdd;
	private JButton                    btnRemove;
	private JButton                    btnRemoveAll;
	private NameValueTableModel        tableModel;
	private JTable                     mapEditor;
	private CommonLocalizer            localizer                       = null;
	private ScrollableWorkbenchList    availableAttributeList          = null;
	/**
	 * Created when the field is initialised, so it is normally non-null; populateDBInfo recreates
	 * it if it has become null.
	 */
	private IlluminatorPopulator       attributeListPopulator          = new KPIAttributeListPopulator();

	/**
	 * Order matters: the file must be set before createLayoutObjects, which casts getFile() to
	 * build the table model, and the widgets must exist before populate installs a list model.
	 */
	public KPIInsertQueryBuilderPanel(ICategory category, IFileInfo file, String[] args)
	{
	  setCategory(category);
	  setFile(file);
	  createLayoutObjects();
	  layoutObjects();
	  populate(category, file);
	  setupTemplateUpdaters();
	}

	protected void createLayoutObjects()
	{
		  localizer = Workbench.getLocalizer();

		  availableAttributeList = new ScrollableWorkbenchList();
		  availableAttributeList.getList().setAllowChange(false);
		  // Multiple interval selection lets the single add button copy several attributes at
		  // once.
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
		  
		  // The table model is bound to the current file; the cast throws ClassCastException if a
		  // non-null file is not a TemplateInfo.
		  tableModel = new MDONameValueTableModel(null, (TemplateInfo) getFile(), "Attribute", true, 128, true);
		  mapEditor = new WorkbenchParametersTable(tableModel);
	}

	protected void layoutObjects()
	{
		  setLayout(new GridBagLayout());
		  GridBagConstraints c = new GridBagConstraints();

		  c.insets = ActionUtilities.standardSquareInsets;
		  c.anchor = GridBagConstraints.LINE_START;
		  c.weightx = 1;
		  c.weighty = 0;
		  c.fill = GridBagConstraints.NONE;
		  // The heading label spans all three columns of row 0, above the left, middle and right
		  // panels.
		  c.gridwidth = 3;
		  c.gridx = 0;
		  c.gridy = 0;

		  add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_DIMENSIONS", availableAttributeList.getList()), c);

		  JPanel leftPanel = layoutLeftPanel();
		  JPanel middlePanel = layoutMiddlePanel();
		  JPanel rightPanel = layoutRightPanel();

		  leftPanel.setPreferredSize(new Dimension(300, 200));
		  middlePanel.setPreferredSize(new Dimension(100, 200));
		  rightPanel.setPreferredSize(new Dimension(300, 200));

		  c.gridy++;
		  c.weighty = 1;
		  c.gridwidth = 1;
		  c.fill = GridBagConstraints.BOTH;
		  add(leftPanel, c);
		  c.gridx++;
		  // The middle column gets a tiny weight, so almost all extra width is split between the
		  // list and the table, which both have weight 1.
		  c.weightx = 0.01;
		  c.weighty = 1;
		  c.gridwidth = 1;
		  // HORIZONTAL fill keeps the button column from stretching vertically to the height of
		  // its cell.
		  c.fill = GridBagConstraints.HORIZONTAL;
		  add(middlePanel, c);
		  c.gridx++;
		  c.weightx = 1;
		  c.weighty = 1;
		  c.fill = GridBagConstraints.BOTH;
		  add(rightPanel, c);
	}

	private JPanel layoutLeftPanel()
	{
		   JPanel panel = new JPanel(new GridBagLayout());
		    panel.setPreferredSize(new Dimension(300, 200));

		    GridBagConstraints c = new GridBagConstraints();
		    c.insets = ActionUtilities.smallSquareInsets;
		    c.anchor = GridBagConstraints.PAGE_START;
		    c.gridy = 0;
		    c.weightx = 1;
		    c.weighty = 1;
		    c.fill = GridBagConstraints.BOTH;

		    panel.add(availableAttributeList, c);
		    return panel;
	}

	private JPanel layoutMiddlePanel()
	{
		   JPanel panel = new JPanel(new GridBagLayout());

		    GridBagConstraints c = new GridBagConstraints();
		    c.insets = ActionUtilities.smallSquareInsets;
		    c.anchor = GridBagConstraints.CENTER;
		    c.gridy = 0;
		    c.weightx = 0;
		    // Each button row has weighty 1, so the four buttons spread evenly down the middle
		    // panel.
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

	private JPanel layoutRightPanel()
	{
		   JPanel panel = new JPanel(new GridBagLayout());
		    panel.setPreferredSize(new Dimension(300, 200));

		    GridBagConstraints c = new GridBagConstraints();

		    // Wrapping the table in a scroll pane shows its header and lets long mappings scroll.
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
	@Override
	public void populate(ICategory category, IFileInfo file)
	{
		// The file is stored even when it is rejected below, so getFile() always reflects the last
		// call.
		setFile(file);
		  // Only query templates are loaded; a null file or any other type just logs an error and
		  // leaves the list as it was.
		  if (file != null && file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
		      TemplateInfo template = (TemplateInfo) file;
		      populateDBInfo(template);
		    }
		  else {
			  ConsoleLogger.error("Could not populate " + getClass().getName());
		  }
	}
	
	private void populateTableList(final TemplateInfo template) {
	    ThreadCreator worker = new ThreadCreator() {

	      @Override
	      public Object construct() {
	        Result result = new Result();

	        String currentServer = template.getValue("Server");
	        String cachedServer = template.getValue("CachedServer");
	        Object[] tableList = (Object[]) template.getRawValue("TempTableList");

	        // Reuse the cached list only if it was loaded from the current server
	        if ((StringUtil.isNullOrEmpty(cachedServer) == false) && (cachedServer.equals(currentServer) == true) && (tableList != null)
	            && (tableList.length != 0) && (tableList.equals(WorkbenchUtils.EMPTY_STRING_ARRAY) == false)) {
	        
	          result.list = tableList;
	        }
	        else {
	          try {
	            result.list = attributeListPopulator.get(template, null, false);
	          }
	          catch (Exception ex) {
	            // On failure an empty list is used and the exception is kept, so finished can warn
	            // the user instead of the worker throwing.
	            result.list = WorkbenchUtils.emptyList;
	            result.ex = ex;
	          }

	          // The fresh list, even an empty one, is cached on the template; an empty list fails
	          // the reuse check, so the next populate loads again.
	          template.setRawValue("TempTableList", result.list, false, false);
	        }

	        return result;
	      }

	      @Override
	      public void finished() {
	        // get() returns the Result built by construct.
	        Result result = (Result) get();
	        if (result.ex != null) {
	          WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), result.ex.getMessage());
	        }

	        Object[] tableList = result.list;

	        // The first attribute becomes the template's "TempTable", or the empty string when
	        // nothing was found.
	        if (tableList.length > 0) {
	          template.setValue("TempTable", tableList[0], false, false);
	        }
	        else
	          template.setValue("TempTable", "", false, false);

	        availableAttributeList.getList().setModel(new WorkbenchListModel(tableList));
	      }
	    };
	    // The loading model is installed before start(), so the real model set in finished always
	    // replaces it.
	    availableAttributeList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
	    worker.start();
	  }

	  public void populateDBInfo(TemplateInfo template) {
	    // A null template leaves the list untouched and starts no worker.
	    if (template == null) {
	      return;
	    }

	    if (attributeListPopulator == null) {
	      attributeListPopulator = new KPIAttributeListPopulator();
	    }

	    populateTableList(template);
	  }
	@Override
	public void setupTemplateUpdaters() {
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
    	// The selected values are read for every button, though only the add button uses them.
    	Object[] values = availableAttributeList.getList().getSelectedValues();
		if (source == btnAddAll) {
			int size = availableAttributeList.getList().getModel().getSize();
			for(int x = 0; x < size; x++) {
				// Each entry is cast to DescribedItem, and its toString becomes the row name with
				// an empty value; there is no check here for names already in the table.
				DescribedItem obj = (DescribedItem)(availableAttributeList.getList().getModel().getElementAt(x));
				tableModel.addRow(obj.toString(), "");
			}
		}
		else if (source == btnAdd) {
			for (Object o: values) {
				DescribedItem obj = (DescribedItem)o;
				tableModel.addRow(o.toString(), "");
			}
		}
		else if (source == btnRemove) {
			// The selected row indices come from the table; with no selection an empty array is
			// passed.
			int[] idx = mapEditor.getSelectedRows();
			tableModel.deleteRows(idx);
		}
		else if (source == btnRemoveAll) {
			int rowCount = mapEditor.getRowCount();
			// Rows are deleted one index per call from the highest down, so the lower indices
			// still to be visited stay valid; with 3 rows the calls use 3, 2, 1 and 0.
			for(int x = rowCount; x >= 0; x--) {
				tableModel.deleteRows(new int[] {x});
			}
		}
	}

}
