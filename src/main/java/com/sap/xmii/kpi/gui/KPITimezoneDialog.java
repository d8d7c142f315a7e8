/*
 * Shows a modal dialog listing timezone IDs and their offsets, fetched from the server, and
 * preselects the row matching the given default timezone. The constructor stores the default and
 * builds the model, table and layout. It then starts a worker whose construct step posts the
 * query, parses the XML rows into the model and selects the matching row. Its finished step
 * reports any captured exception as a warning. Callers read the table or model through the two
 * getters.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.util.TimeZone;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KPITimezoneDialog extends WorkbenchOKCancelDialog
{
	KPIGeneralPanel				generalPanel;
	/**
	 * Header order matches the order of each row added by the loader: ID first, then offset.
	 */
	private final Object[]		timezoneTableColumns	= { Workbench.getLocalizer().getLabel("XCOL_TIMEZONE_ID"), Workbench.getLocalizer().getLabel("XCOL_TIMEZONE_OFFSET") };
	/**
	 * Every cell is read-only, so rows change only through the loader's addRow calls.
	 */
	private final DefaultTableModel	timezoneTableModel	= new DefaultTableModel()
														{
															public Class<?> getColumnClass(int columnIndex)
															{
																return JTextField.class;
															}

															public boolean isCellEditable(int row, int column)
															{
																return false;
															}
														};

	/**
	 * May be null, in which case no row is preselected.
	 */
	private TimeZone			defaultTimezone;
	private WorkbenchTable		timezoneTable;

	public KPITimezoneDialog(KPIGeneralPanel panel, TimeZone defaultTimeZone)
	{
		this.generalPanel = panel;
		this.defaultTimezone = defaultTimeZone;
		intialize();
	}

	/**
	 * Builds the table and then starts a background load, which fills it and selects the default
	 * timezone's row.
	 */
	private void intialize()
	{
		setModal(true);
		setTitle(localizer.getLabel("XBUT_CONFIGURE_TIMEZONE"));
		setSize(750, 630);
		setResizable(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.timezoneTableModel.setColumnIdentifiers(this.timezoneTableColumns);

		ThreadCreator worker = new ThreadCreator()
		{

			public Object construct()
			{
				Result result = new Result();

				try
				{
					// now connect using the servlet
					StringBuilder parameters = new StringBuilder();
					// Asks the predefined KPI query for timezone IDs as XML, posted to the
					// "Illuminator" service.
					parameters.append("QueryTemplate=Predefined/DefaultKPIQuery").append("&Content-Type=text/xml&").append("Mode=").append("TimezoneIds");

					String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", parameters.toString());
					// An empty or missing reply becomes an exception, which finished shows as a
					// warning instead of parsing nothing.
					if ((content == null) || (content.length() == 0))
					{
						throw new Exception("No Response From Server");
					}

					Document doc = XMLHandler.createDocument(content);
					// handle fatal errors
					Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
					if (eError != null)
					{
						String errorText = XMLHandler.getNodeValue(eError);
						// Drops the exception-class prefix so the user sees only the message, e.g.
						// "java.net.ConnectException: Connection refused" becomes "Connection
						// refused".
						if (errorText.startsWith("java.net.ConnectException: "))
						{
							errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
						}
						throw new Exception(errorText);
					}
					// Stays -1 when the default is null or no ID matches, which skips the
					// selection step.
					int selectedIndex = -1;
					// get all rows
					NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
					String data[] = new String[2];
					if (rows.getLength() > 0)
					{
						for (int i = 0; i < rows.getLength(); i++)
						{
							Node row = rows.item(i);
							// Each row must hold the ID as its first child and the offset as that
							// child's next sibling.
							Node timezoneId = row.getFirstChild();
							String timezone = timezoneId.getTextContent();
							Node offsetNode = timezoneId.getNextSibling();
							String offset = offsetNode.getTextContent();
							// Exact, case-sensitive match on the ID; if the same ID appears twice,
							// the later index wins, e.g. matches at 3 and 7 give 7.
							if (defaultTimezone != null && timezone.equals(defaultTimezone.getID()))
							{
								selectedIndex = i;
							}
							// The model starts empty and rows are appended in order, so loop index
							// i is also the model row index stored in selectedIndex.
							timezoneTableModel.addRow(new Object[]{ timezone, offset });
						}
					}
					if (selectedIndex >= 0)
					{
						// Runs on the worker thread, which starts once timezoneTable is assigned.
						timezoneTable.addRowSelectionInterval(selectedIndex, selectedIndex);
					}

					result.list = data;
				}
				catch (Exception ex)
				{
					// store the exception
					result.list = new String[4];
					result.ex = ex;
				}
				return result;
			}

			public void finished()
			{
				Result result = (Result) get();
				// On success nothing is shown, because the rows were already added during
				// construct.
				if (result.ex != null)
				{
					WorkbenchOptionPane.showWarningDialog(KPITimezoneDialog.this, result.ex.getMessage());
				}
			}
		};

		timezoneTable = new WorkbenchTable(timezoneTableModel);
		timezoneTable.setAllowChange(false);
		// With no sorter, view rows equal model rows, so selectedIndex selects the right line.
		timezoneTable.setRowSorter(null);
		timezoneTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		timezoneTable.getTableHeader().setVisible(true);
		timezoneTable.setName("container");

		JScrollPane tablePane = new JScrollPane(timezoneTable);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePane, BorderLayout.CENTER);

		getContentPane().add(okPanel, BorderLayout.PAGE_END);
		getRootPane().setDefaultButton(okPanel.getOKButton());
		// Starting any earlier could let the loader reach the selection step while timezoneTable
		// is still null.
		worker.start();
	}

	/**
	 * Rows here appear in the order the server returned them, since no sorter is set.
	 */
	public WorkbenchTable getTable()
	{
		return timezoneTable;
	}

	public DefaultTableModel getTableModel()
	{
		return timezoneTableModel;
	}
}
