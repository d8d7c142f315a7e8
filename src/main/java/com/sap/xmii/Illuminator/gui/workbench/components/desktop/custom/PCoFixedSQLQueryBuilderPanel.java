/*
 * Builds the editor for a fixed SQL query template: lists of available tables and columns, a query
 * text area with paste and logic buttons, and a parameters text area. The constructor runs in a
 * fixed order: create components, lay them out, fill them from the template, then attach listeners
 * that write edits back to the template's "FixedQuery" and "QueryParams" values. Tables load on a
 * background worker and are cached on the template per server. When that worker finishes it
 * selects the first table and starts a column load. Selecting a table stores it as "TempTable" and
 * reloads the columns, and a request counter drops stale column results.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumnListModel;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.ColumnListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TableListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PCoFixedSQLQueryBuilderPanel
	extends AbstractCustomPanel
	implements ListSelectionListener
{
	private ScrollableWorkbenchList availableColumnList = null;

	private ScrollableWorkbenchList availableTableList = null;

	private ScrollableTextArea queryArea = null;

	private ScrollableTextArea queryParamsArea = null;

	private LogicButtonPanel buttonPanel = null;

	private IlluminatorPopulator columnListPopulator = new ColumnListPopulator();

	private IlluminatorPopulator tableListPopulator = new TableListPopulator();

	/**
	 * Numbers each column load; a worker applies its list only if its number is still the latest,
	 * so with requests 1 and 2 in flight, request 1's result is discarded.
	 */
	private int columnRequest = 0;

	/**
	 * Affects only the two lists; the query and parameter text areas stay editable.
	 */
	public void setEnabledForControls(boolean val)
	{
		availableTableList.getList().setEnabled(val);
		availableColumnList.getList().setEnabled(val);
	}

	public static final JPanel emptyPanel = new JPanel();

	/**
	 * Constructor.
	 */
	public PCoFixedSQLQueryBuilderPanel(ICategory category, IFileInfo file, String[] args)
	{
		setCategory(category);
		setFile(file);

		// Components must exist before layout and populate use them; listeners are attached last
		// so that loading the template's text does not fire them and write it straight back.
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	/**
	 * Create the various components for this panel.
	 */
	protected void createLayoutObjects()
	{
		availableTableList = new ScrollableWorkbenchList();
		availableTableList.getList().setAllowChange(false);
		availableTableList.getList().setAllowChange(false);
		// Only the table list reports selections here; the column list registers no listener.
		availableTableList.getList().addListSelectionListener(this);
		availableTableList.setPreferredSize(new Dimension(430, 220));
		availableTableList.setMinimumSize(new Dimension(320, 150));

		availableColumnList = new ScrollableWorkbenchList();
		availableColumnList.getList().setAllowChange(false);
		availableColumnList.getList().setAllowChange(false);
		availableColumnList.setPreferredSize(new Dimension(430, 220));
		availableColumnList.setMinimumSize(new Dimension(320, 150));

		queryArea = new ScrollableTextArea(10, 17);
		queryArea.setMinimumSize(new Dimension(570, 230));
		queryArea.setPreferredSize(new Dimension(650, 250));
		queryArea.setMaximumSize(new Dimension(800, 300));

		queryParamsArea = new ScrollableTextArea(4, 17);
		queryParamsArea.setMinimumSize(new Dimension(570, 80));
		queryParamsArea.setPreferredSize(new Dimension(650, 100));
		queryParamsArea.setMaximumSize(new Dimension(800, 200));

		// The logic buttons insert into the query text area.
		buttonPanel = new LogicButtonPanel(queryArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP);

	}

	/**
	 * Layout the components for this panel.
	 */
	protected void layoutObjects()
	{
		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = ActionUtilities.standardSquareInsets;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.LINE_START;

		// Both labels share row 0 and default to the next column, so tables and columns sit side
		// by side with their lists in the next row.
		add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_TABLES", availableTableList), constraints);
		add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_COLS", availableColumnList), constraints);

		constraints.gridy++;
		constraints.gridwidth = 1;
		add(availableTableList, constraints);
		add(availableColumnList, constraints);

		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.weightx = 0.0;
		constraints.weighty = 0.8;
		constraints.fill = GridBagConstraints.BOTH;
		// The query panel spans both columns and takes 0.8 of the extra height; the parameters
		// area below takes 0.2.
		add(createQueryAreaPanel(), constraints);

		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		add(Workbench.getLocalizer().getJLabel("XGRP_QUERY_PARAMS", queryParamsArea.getTextArea()), constraints);

		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 0.2;
		constraints.fill = GridBagConstraints.VERTICAL;
		add(queryParamsArea, constraints);

	}

	private JPanel createQueryAreaPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.insets = ActionUtilities.standardSquareInsets;
		
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.LINE_START;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_FIXED_QUERY", queryArea), constraints);

		// Secondary lists are null, so pasting always draws from these two lists into the query
		// text area.
		panel.add(
			new PasteButtonPanel(
				queryArea.getTextArea(),
				availableTableList.getList(),
				null,
				availableColumnList.getList(),
				null),
			constraints);

		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 0.8;
		constraints.fill = GridBagConstraints.VERTICAL;
		panel.add(queryArea, constraints);

		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(buttonPanel, constraints);
		return panel;
	}

	/** Populate the components (all PCo panels) */
	public void populate(ICategory category, IFileInfo file)
	{
		// A null file only clears the query text; the parameters area and both lists keep their
		// contents.
		if (file == null)
		{
			queryArea.getTextArea().setText("");
			return;
		}

		// type 2 denotes a template
		if (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
		{
			TemplateInfo template = (TemplateInfo) file;

			populateTableList(template);
			// The worker started by populateTableList delivers the real table list later through
			// finished(), which also selects the first table.

			queryArea.getTextArea().setText(template.getValue("FixedQuery"));
			queryParamsArea.getTextArea().setText(template.getValue("QueryParams"));
		}
	}

	/** Helper to populate the column list */
	private void populateColumnList(final TemplateInfo template)
	{
		// The number is taken before the worker starts so that finished() can compare it with any
		// later request.
		final int request = ++columnRequest;
		// The table name is read now, so the column model is labelled with the table requested
		// even if "TempTable" changes during the load.
		final String tableName = template.getValue("TempTable");
		ThreadCreator worker = new ThreadCreator()
		{
			public Object construct()
			{
				Result result = new Result();
				try
				{
					result.list = columnListPopulator.get(template);
				}
				catch (Exception ex)
				{
					// On failure the list is empty and the exception is kept for finished() to
					// show as a warning.
					result.list = WorkbenchUtils.emptyList;
					result.ex = ex;
				}
				return result;
			}

			public void finished()
			{
				if (request != columnRequest)
					return;
				Result result = (Result) get();
				if (result.ex != null)
				{
					WorkbenchOptionPane.showWarningDialog(
						WorkbenchFrame.getInstance(),
						result.ex.getMessage());
				}

				availableColumnList.getList().setModel(
					new DBColumnListModel(tableName, result.list));
			}
		};
		// The loading model stays visible until finished() installs the real model.
		availableColumnList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();

	}

	/** Helper to populate the table list */
	private void populateTableList(final TemplateInfo template)
	{
		ThreadCreator worker = new ThreadCreator()
		{
			public Object construct()
			{
				Result result = new Result();
				String currentServer = template.getValue("Server");
				String cachedServer = template.getValue("CachedServer");
				Object[] tableList = (Object[]) template.getRawValue("TempTableList");

				// The server is queried again when no cache server is recorded, the server has
				// changed, or the cached list is missing or empty; e.g. Server "A", CachedServer
				// "A" and three cached tables reuse those three without a query.
				if ((cachedServer == null)
					|| !cachedServer.equals(currentServer)
					|| (tableList == null)
					|| (tableList.length == 0)
					|| (tableList.equals(WorkbenchUtils.EMPTY_STRING_ARRAY)))
				{

					try
					{
						result.list = tableListPopulator.get(template, null, false);
					}
					catch (Exception ex)
					{
						result.list = WorkbenchUtils.emptyList;
						result.ex = ex;
					}
					// The result is cached even after a failure; that empty list has length 0, so
					// the next populate queries again.
					template.setRawValue("TempTableList", result.list, false, false);
					template.setValue("CachedServer", currentServer, false, false);
				}
				else
				{
					result.list = tableList;
				}
				return result;
			}

			public void finished()
			{
				Result result = (Result) get();
				if (result.ex != null)
				{
					WorkbenchOptionPane.showWarningDialog(
						WorkbenchFrame.getInstance(),
						result.ex.getMessage());
				}

				// A failed load arrives here as an empty list after the warning, so it takes the
				// else branch and sets "TempTable" to "".
				Object[] tableList = result.list;
				//set first element( if existing ) as TempTable and load its columns
				if (tableList.length > 0)
					template.setRawValue("TempTable", tableList[0], false, false);
				else
					template.setRawValue("TempTable", "", false, false);

				availableTableList.getList().setModel(new WorkbenchListModel(tableList));
				// Selecting index 0 fires valueChanged, which may start its own column load; the
				// explicit call below then gets a higher request number, so only its result is
				// applied.
				if (tableList.length > 0)
					availableTableList.getList().setSelectedIndex(0);
				populateColumnList(template);
			}
		};
		availableTableList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();

	}

	/**
	 * Returns the text of the fixed query.
	 */
	public String getQuery()
	{
		return queryArea.getTextArea().getText();
	}

	/** For the template to be updated specific to this panel */
	public void setupTemplateUpdaters()
	{
		// Each listener is bound to the file held at construction and writes edits to that file's
		// key.
		queryArea.getTextArea().getDocument().addDocumentListener(
			new TemplateDocumentListener("FixedQuery", getFile()));
		queryParamsArea.getTextArea().getDocument().addDocumentListener(
			new TemplateDocumentListener("QueryParams", getFile()));
	}
	
	/**
	 * Handle value changes in the component.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// The template is taken from the globally current file, not from getFile(); a null or
		// non-template file is ignored.
		if (e.getSource() == availableTableList.getList())
		{
			IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
			if (currentFile == null)
			{
				return;
			}
			if (currentFile.getType() != IFileInfo.QUERY_TEMPLATE_TYPE)
			{
				return;
			}
			TemplateInfo template = (TemplateInfo) currentFile;
			Object obj = availableTableList.getList().getSelectedValue();
			// An empty selection, such as after the model is replaced, stores "" as the table and
			// still reloads columns for it.
			String tableName = "";
			if (obj != null)
				tableName = obj.toString();
			template.setRawValue("TempTable", tableName, false, false);
			populateColumnList(template);
		}
		else if (e.getSource() == availableColumnList.getList())
		{
		}

	}

}
