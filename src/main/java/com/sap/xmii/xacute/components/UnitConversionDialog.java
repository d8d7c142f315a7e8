/*
 * Shows the unit conversions as editable table rows of From, To and Multiplier. When the dialog is
 * built, the rows are fetched from the Configuration service in Export mode and parsed from XML.
 * On OK every row is checked, and the table is rebuilt into a UnitConversions document and posted
 * back in Replace mode. The read-only flag and the outcome of the load decide which buttons are
 * enabled, so the model must be loaded before the buttons are set.
 */
package com.sap.xmii.xacute.components;

import com.sap.lhcommon.gui.RegexInputVerifier;
import com.sap.lhcommon.gui.table.BasicTableController;
import com.sap.lhcommon.gui.table.RegexCellEditor;
import com.sap.lhcommon.gui.table.TableController;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is for displaying and editing Unit Conversion in the 
 * Workbench UI.
 * 
 */
public class UnitConversionDialog extends WorkbenchOKCancelDialog {


	private static final Logger LOG = new Logger(UnitConversionDialog.class);

	private JPanel tablePanel = new GroupPanel();
	private JScrollPane scrollPane;
	private WorkbenchTable table;
	private TableController controller;
	private AddEditDeleteButtonPanel addEditDeletePanel;
	/**
	 * When true, the add, edit, delete and OK buttons are disabled; constructors without this
	 * parameter leave it false.
	 */
	private boolean readonly;
	/**
	 * Set only by getTableModel when loading fails, and read by buildGui to keep OK disabled.
	 */
	private boolean loadFailed;

	/**
	 * Builds no GUI, so table, controller and the panels stay null on an instance made this way.
	 */
	public UnitConversionDialog() {
	}

	public UnitConversionDialog(Frame frame) {
		super(frame);
		buildGui();
	}
	
	public UnitConversionDialog (Dialog parentDialog, String title, boolean modal, boolean readonly) {
		super(parentDialog,title,modal);
		this.readonly = readonly;
		buildGui();
	}
	
	public UnitConversionDialog (Frame parentFrame, String title, boolean modal, boolean readonly) {
		super(parentFrame,title,modal);
		this.readonly = readonly;
		buildGui();		
	}


	public UnitConversionDialog(Frame parentFrame, String title) {
		super(parentFrame, title);
		buildGui();
	}

	/**
	 * Builds the GUI
	 * 
	 **/
	private void buildGui() {	
			
		// Must run before the buttons are configured, because loading the model is what sets
		// loadFailed, which decides below whether OK is enabled.
		TableModel model = getTableModel();
		
		table = new WorkbenchTable(model);			
		
		String errorTitle = localizer.getLabel("XTIT_INVAL_INPUT");				

		// Here we set up the cell editors for the From and To columns.
		RegexCellEditor editor = new RegexCellEditor(
				RegexInputVerifier.NON_EMPTY_TEXT_ONLY);
		editor.setErrorMessage(localizer.getMessage("MUST_BE_TEXT_ONLY"));
		editor.setErrorTitle(errorTitle);
		
		// cell editor that allows all floating point.
		RegexCellEditor floatEditor = new RegexCellEditor(
				RegexInputVerifier.FLOATING_POINT_EXPONENT);
		floatEditor.setErrorMessage(localizer.getMessage("NOT_A_NUMBER"));
		floatEditor.setErrorTitle(errorTitle);
				
		// The From and To columns share one editor that accepts only non-empty text, while the
		// Multiplier column accepts floating point numbers, including exponent notation.
		table.getColumnModel().getColumn(0).setCellEditor(editor);
		table.getColumnModel().getColumn(1).setCellEditor(editor);
		table.getColumnModel().getColumn(2).setCellEditor(floatEditor);

		table.setPreferredScrollableViewportSize(new Dimension(500, 150));
		table.getTableHeader().setReorderingAllowed(false);

		// allow escape to exit the cell editor mode and cancel the dialog
		table.getInputMap(JTable.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		
		// A first Escape during an edit only cancels that cell edit and leaves the dialog open; an
		// Escape with no edit active disposes the dialog without validating or saving.
		table.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!table.isEditing())
					dispose();
				else
					table.getCellEditor().cancelCellEditing();
			}
		});

		scrollPane = new JScrollPane(table);				

		// The controller inserts and removes table rows on behalf of the add and delete buttons of
		// the panel below.
		controller = new BasicTableController(table);

		addEditDeletePanel = new AddEditDeleteButtonPanel(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// event id 100 is the add button, 101 the delete button
				if (e.getID() == 100) {
					controller.insertRow();
				} else if (e.getID() == 101) {
					controller.removeRow();
				}
			}
		});
		// Only add and delete are wired to actions, so the edit button is hidden; it is still
		// disabled below along with the others in read-only mode.
		addEditDeletePanel.setEditButtonVisible(false);		

		okPanel.getOKButton().requestFocus();

		tablePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_UNIT_CONVERSIONS")));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.PAGE_START);
		tablePanel.add(addEditDeletePanel, BorderLayout.PAGE_END);
		getContentPane().add(tablePanel, BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.PAGE_END);
		
		addEditDeletePanel.getAddButton().setEnabled(!readonly);
		addEditDeletePanel.getEditButton().setEnabled(!readonly);
		addEditDeletePanel.getDeleteButton().setEnabled(!readonly);
		// OK needs both write access and a successful load: a failed Export disables OK even when
		// readonly is false.
		okPanel.getOKButton().setEnabled(!readonly && !loadFailed);
		okPanel.getCancelButton().setEnabled(true);
		okPanel.getHelpButton().setEnabled(true);

	}

	/**
	 * Checks that no cell of the given row is null or empty.
	 * @param row the row to check
	 * @return true if every cell has a value, false otherwise
	 */
	private boolean checkForEmptyFields(int row) {
		// Stops at the first empty cell. For a row of kg, blank, 1000 the loop returns false at
		// column 1 and never reads column 2. A cell counts as empty when it is null or its string
		// form is empty.
		boolean ok = true;
		TableModel model = table.getModel();
		int colCount = model.getColumnCount();
		for (int x = 0; x < colCount; x++) {
			if (model.getValueAt(row, x) == null
					|| StringUtil.isNullOrEmpty(model.getValueAt(row, x)
							.toString())) {
				ok = false;
				break;
			}
		}
		return ok;
	}

	
	
	/**
	 * This overriden method performs validation of the dialog when
	 * the user has selected the OK button.
	 * @return true if it the dialogs entries are ok, false otherwise.
	 **/
	public boolean validateOK() {
		try {
			// Read-only server access is thrown here and handled by the catch block below, which
			// shows it as an error and rejects OK.
			if (HostConnection.isReadOnly())
				throw new LHException("READONLY_ACCESS_ERROR");			
			
			TableModel model = table.getModel();
			int rowCount = model.getRowCount();
			model.getColumnCount();

			// create the document	
			Document doc = XMLUtil.createDocument();
			
			// create the root element
			Element root = doc.createElement("UnitConversions");

			// are all fields filled out?
			for (int y = 0; y < rowCount; y++) {				
				if (!checkForEmptyFields(y)) {
					// One incomplete row stops the whole save with a warning before any XML is
					// built, so no partial set is posted.
					javax.swing.JOptionPane.showMessageDialog(null, localizer.getMessage("ALL_FIELDS_REQUIRED"), localizer.getLabel("XTIT_INVAL_INPUT"), javax.swing.JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			
			// build the subnodes			
			for (int x = 0; x < rowCount; x++) {
				
				// create the child node
				Element child = doc.createElement("Conversion");
								
				String fromValue = (String) model.getValueAt(x, 0);
				String toValue = (String) model.getValueAt(x, 1);
				String multValue = (String) model.getValueAt(x, 2);
							
										
				// Every row was already checked as complete above, so each row adds one Conversion
				// element carrying its From, To and Multiplier values as attributes.
				if (!StringUtil.isNullOrEmpty(fromValue) &&
					!StringUtil.isNullOrEmpty(toValue) &&
					!StringUtil.isNullOrEmpty(multValue)) {
					
					// set the attributes of the child
					child.setAttribute("From", fromValue);
					child.setAttribute("To", toValue);
					child.setAttribute("Multiplier", multValue);
					
					// add the child to the root
					root.appendChild(child);
				}						

			}
									
			doc.appendChild(root);
			
			StringWriter xmlDocWriter = new StringWriter();						
			
			XMLHandler.outputXMLDoc(doc, xmlDocWriter);
						
			// The serialized XML is encoded because it travels as the Payload parameter inside a
			// query string.
			String payload = WebUtil.encode(xmlDocWriter.toString());			
						
            ServiceConnection connection = HostConnection.getServiceConnection();
            // Replace sends the whole table as the new set of conversions, so a row deleted in the
            // table is simply absent from the payload.
            ClientCatalogUtilities.postServiceConnection(connection, "Illuminator", "service=Configuration&mode=UnitConversion&type=Replace&Payload=" + payload);              
			
			return true;
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, ex);
			return false;
		}

	}

	private TableModel getTableModel() {
		
		String[] columnNames = { 
				localizer.getLabel("XCOL_FROM"),
				localizer.getLabel("XCOL_TO"),
				localizer.getLabel("XCOL_MULTIPLIER") };

		DefaultTableModel model = new DefaultTableModel() {
			// The column class comes from the value in row 0; loaded values are attribute strings,
			// so each column then reports String.
			public Class getColumnClass(int columnIndex) {
				Object value = getValueAt(0, columnIndex);
				return value == null ? Object.class : value.getClass();
			}			
		};
		
		model.setColumnIdentifiers(columnNames);
		
		try {			
            ServiceConnection connection = HostConnection.getServiceConnection();
            // On any load or parse failure the error is logged and the dialog opens with an empty
            // table, and OK stays disabled so no Replace with no conversions is sent.
            String content = ClientCatalogUtilities.postServiceConnection(connection, "Illuminator", "service=Configuration&mode=UnitConversion&type=Export");              
			Document data = XMLUtil.parse(new StringReader(content));
			XPathEvaluator eval = new XPathEvaluator(data);
			// Each Conversion under the UnitConversions root becomes one row, in document order,
			// with its From, To and Multiplier attributes as the three cells.
			NodeList items = eval.selectList("/UnitConversions/Conversion");
			
			for (int x = 0; x < items.getLength(); x++) {
				Element elem = (Element)items.item(x);
				model.addRow(new Object[] { elem.getAttribute("From"), elem.getAttribute("To"), elem.getAttribute("Multiplier") });
				
			}
		} catch(Exception e) {
			LOG.error("Couldn't parse unit conversions", e);
			loadFailed = true;
		}
		
		return model;
	}

}
