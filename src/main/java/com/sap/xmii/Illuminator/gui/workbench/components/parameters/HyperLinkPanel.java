/*
 * Builds a Swing wizard panel that composes an HTML anchor tag pointing at the Illuminator servlet
 * and inserts it into the editor's current selection. The user picks a query template by typing a
 * path, browsing or dropping one, and its parameters are loaded into a sortable table. Rows the
 * user edits are tracked in changedParams, which drives both the bold green row rendering and the
 * extra parameters written into the link. On Insert, getProperties gathers the text fields, check
 * boxes, content type and changed parameters, and renderHyperlink turns them into a query string
 * plus link text. Other buttons restore edited values from originalParams or reset the fields and
 * lists.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.common.ParameterData;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.system.SystemInfo;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Acts as the action listener for its text field and buttons and as the selection listener for the
 * parameter table, so every user action is routed through actionPerformed or valueChanged.
 */
public class HyperLinkPanel extends AbstractWizardPanel implements ActionListener, ListSelectionListener 
{

	private ActionListener parentComponent;

	private JTable parameterTable;

	private ParameterTableModel parameterTableModel;

	private JTextField queryTemplateField;

	private JButton queryTemplateChooserButton;

	private JButton resetQueryButton;

	private JTextField  hyperLinkText; 

  private JTextField  styleSheet; 

  private JComboBox   displayTypes;

	private JButton insertButton;

	private JButton cancelButton;

	private JButton clearButton;

	private JButton helpButton;

	private JButton deleteButton;

  private JButton browseButton;

	private WorkbenchCheckBox showLegend;

	private WorkbenchCheckBox showDetail;

	private WorkbenchCheckBox showChart;

	protected JPanel buttonPanel;



	/**
	 * Parameters shown in the table for the current query template, replaced on each load.
	 */
	private List<ParameterData> queryParameters;

	/**
	 * A second, separately loaded list of the same template's parameters, read to put an edited
	 * value back; lookups into it go through indexOf, so they rely on ParameterData equality with
	 * the table's entries.
	 */
	private List<ParameterData> originalParams;

	/**
	 * Parameters the user has edited, at most once each; every load, reset or cancel replaces it
	 * with a new empty list, and its contents become extra link parameters.
	 */
	private List<ParameterData> changedParams = new ArrayList<ParameterData>();

	private final Color selectedForeground = new Color(0x006600);

  /**
   * Maps the label shown in the content-type combo box to the MIME type written as Content-Type;
   * the combo lists the keys in HashMap order, not in the order they are put.
   */
  private final Map<String, String> HTML_DISPLAY_TYPES = new HashMap<String, String>();

	/**
	 * The layout objects must exist before layoutMainPanel places them, so the two calls keep this
	 * order.
	 */
	public HyperLinkPanel (ActionListener parentComponent, WorkbenchSyntaxPanel panel) {
		super (panel);
		createLayoutObjects();
		layoutMainPanel();
		this.parentComponent = parentComponent;
		setTitle(Workbench.getLocalizer().getLabel("XFLD_HYPERLINK"));
		setToolTipText(Workbench.getLocalizer().getLabel("XTOL_HYPERLINK"));
	}

	private void createLayoutObjects() {
    // The map is filled before the combo box is built from its key set further down; filling it
    // later would leave the combo empty.
    HTML_DISPLAY_TYPES.put("HTML", "text/html");
    HTML_DISPLAY_TYPES.put("CSV",  "text/csv");
    HTML_DISPLAY_TYPES.put("XML",  "text/xml");
    HTML_DISPLAY_TYPES.put("WML",  "text/vnd.wap.wml");

		parameterTableModel = new ParameterTableModel();
        SortDecorator sorter = new SortDecorator(parameterTableModel);
		// prepareRenderer runs after the column renderer, so its colour and font override whatever
		// that renderer set; rows are looked up through sorter.modelIndex because the view row
		// differs from the model row once the table is sorted.
		parameterTable = new JTable() {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                Font f = c.getFont();
                ParameterData data = parameterTableModel.getDataAt(sorter.modelIndex(row));
                if(changedParams.contains(data)) {
                    c.setForeground(selectedForeground);
                    c.setFont(f.deriveFont(Font.BOLD));
                } else {
                    c.setForeground(Color.black);
                    c.setFont(f.deriveFont(Font.PLAIN));
                }
                return c;
            }
        };

    //create accessibility object that is seen by screenreader
	parameterTable.getTableHeader().getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS")
			+ Workbench.getLocalizer().getMessage("TABLE_COLUMNS_META_DATA") + parameterTableModel.getColumnName(0)
			+ parameterTableModel.getColumnName(1)
			+ parameterTableModel.getColumnName(2));

		// From here on the table's model is the sorter, which is why later code casts getModel()
		// to SortDecorator to turn view rows into model rows.
		sorter.installIntoTable(parameterTable);
		parameterTable.setModel(sorter);
		// The panel itself is passed as the drag-gesture listener, so a drag started on the table
		// is handled by this object as a copy action.
		DragSource ds = new DragSource();
		ds.createDefaultDragGestureRecognizer(parameterTable, DnDConstants.ACTION_COPY, this);
		parameterTable.setDragEnabled(true);
		parameterTable.setRowSelectionAllowed(true);
		parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		parameterTable.getSelectionModel().addListSelectionListener(this);
		parameterTable.setRowHeight(20);
	    parameterTable.setAutoscrolls(true);
     	parameterTable.setFocusable(true);
     	parameterTable.setToolTipText(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));

     	parameterTable.addFocusListener(new FocusListener(){
     	public void focusGained(FocusEvent e) {
     		// The accessible name is rebuilt on every focus gain so the column and row counts
     		// reflect the rows loaded at that moment.
     		parameterTable.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS")
	      				+ Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA",
	      						new Object[] {parameterTable.getModel().getColumnCount(), parameterTable.getModel().getRowCount()}));
     	};

     	public void focusLost(FocusEvent e) {
     	};

     });

      parameterTable.addKeyListener(new IntegrateWizardsKeyModel(parameterTable));



		// Pressing Enter in this field fires actionPerformed, which loads the typed template's
		// parameters.
		queryTemplateField = new WorkbenchTextField(20);
		queryTemplateField.addActionListener(this);
		// Template paths may be dropped onto the field. The type comes back as templateType in
		// refresh.
		queryTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.QUERY_TEMPLATE_TYPE));

		hyperLinkText = new WorkbenchTextField(20);
    styleSheet = new WorkbenchTextField(20);
    // The combo holds the map's keys; getProperties later maps the selected key back to its MIME
    // type.
    displayTypes = new JComboBox(HTML_DISPLAY_TYPES.keySet().toArray());
		queryTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
		queryTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
		queryTemplateChooserButton.addActionListener(this);

		resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
		resetQueryButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));
		resetQueryButton.addActionListener(this);

		insertButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT"));
		insertButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_INSERT"));
		insertButton.addActionListener(this);

		cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
		cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CANCEL"));
		cancelButton.addActionListener(this);

		helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
		helpButton.addActionListener(this);
		helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));

		deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
		deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_DELETE"));
		deleteButton.addActionListener(this);

		clearButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
		clearButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CLEAR"));
		clearButton.addActionListener(this);

    browseButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
    browseButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
    browseButton.addActionListener(this);

		showLegend = new WorkbenchCheckBox();
    showDetail = new WorkbenchCheckBox();
		showChart = new WorkbenchCheckBox();
	}

	/**
	 * Dispatches on the event source, and each branch handles one button or the template field.
	 */
	public void actionPerformed(ActionEvent e)
    {
        if (e.getSource()== queryTemplateField) {
            queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
            // The template is loaded twice so that originalParams is a list of its own, kept apart
            // from the one given to the table model; changedParams is emptied because edits to the
            // previous template no longer apply.
            originalParams = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
            parameterTableModel.addData(queryParameters );
            changedParams = new ArrayList<ParameterData>();
        } else if (e.getSource() == queryTemplateChooserButton) {
					// The dialog opens on the current field text; parameters are loaded only when
					// the user confirms, so cancelling leaves the table unchanged.
					TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),queryTemplateField.getText(), "Query", false);
          dialog.show();
          if (dialog.wasOKPressed()) {
              queryTemplateField.setText(dialog.getSelectedFullPath());
              queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
              originalParams = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
              parameterTableModel.addData(queryParameters);
              changedParams = new ArrayList<ParameterData>();
          }
        } else if (e.getSource() == resetQueryButton) {
            queryTemplateField.setText(null);
            parameterTableModel.removeAll();
            changedParams = new ArrayList<ParameterData>();
        } else if (e.getSource() == insertButton) {
              Properties phyperlinkProperties = this.getProperties();
              String hyperLink = this.renderHyperlink(phyperlinkProperties).toString();
              // The generated anchor replaces whatever is selected in the editor, or is inserted
              // at the caret when nothing is selected.
              panel.getEditor().replaceSelection(hyperLink);
        } else if (e.getSource()== browseButton) {
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),styleSheet.getText(), "xsl", false);
            dialog.show();
            if (dialog.wasOKPressed()) {
                styleSheet.setText(dialog.getSelectedFullPath());
            }
        } else if (e.getSource() == cancelButton) {
        	clearSelection();
        } else if (e.getSource()== deleteButton) {
            // With no selected row getSelectedRow returns -1, and the branch returns without
            // changing anything.
            int indexOfSelectedRow = parameterTable.getSelectedRow();
            if (indexOfSelectedRow < 0)
                return;
            // Converts the view row to a model row, because parameterTableModel is indexed by
            // model rows, not by sorted positions.
            indexOfSelectedRow = ((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow);
            ParameterData paramData = parameterTableModel.getDataAt(indexOfSelectedRow);

            int index = changedParams.indexOf(paramData);
            if(index > -1) changedParams.remove(index);

            // The parameter is removed from changedParams first so it is no longer rendered bold
            // or written into the link, then its original value is put back into column 1, the
            // value column.
            ParameterData originalData = originalParams.get(originalParams.indexOf(paramData));
            parameterTableModel.setValueAt(originalData.getParamValue(),indexOfSelectedRow,1);
        } else if  (e.getSource()== helpButton) {
                // Help is requested only when a host connection exists; otherwise the button does
                // nothing.
                if (HostConnection.getServiceConnection() != null) {
                  HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(),"wb_general");
                }
        } else if (e.getSource() == clearButton) {
            // Restores every edited parameter to its original value.
            for(int i = 0 ; i < changedParams.size() ; i++) {
                ParameterData paramData = changedParams.get(i);
                // The position in originalParams doubles as the model row, so this relies on the
                // table model holding parameters in the same order they were loaded.
                int index = originalParams.indexOf(paramData);
                ParameterData originalData = originalParams.get(index);
                parameterTableModel.setValueAt(originalData.getParamValue(),index,1);
            }
            // Emptied after the loop so the loop's reads are not disturbed by removals while
            // iterating.
            changedParams = new ArrayList<ParameterData>();
        }

	}

	/**
	 * Resets the template, parameters, link text, style sheet and check boxes; the content-type
	 * choice and originalParams are left as they are.
	 */
	public void clearSelection() {
        queryTemplateField.setText(null);
        parameterTableModel.removeAll();
        hyperLinkText.setText(null);
        styleSheet.setText(null);
        showLegend.setSelected(false);
        showDetail.setSelected(false);
    		showChart.setSelected(false);
        changedParams = new ArrayList<ParameterData>();
	}


	/**
	 * Assembles four sub-panels: link options, template details, the parameter table and the
	 * buttons.
	 */
	private void layoutMainPanel() {
		// show query template
		JPanel templateDetailsPanel = new JPanel(new GridBagLayout());

		// gridx RELATIVE with a fixed gridy places each added component in the next column of row
		// 0: label, field, then the browse and remove buttons; only the field has weightx 1.0, so
		// it alone takes the extra width.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		templateDetailsPanel.add(Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE",queryTemplateField), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		templateDetailsPanel.add(queryTemplateField, c);
		JPanel resetPanel = new JPanel(new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.anchor = GridBagConstraints.FIRST_LINE_START;
		f.insets = new Insets(0, 0, 0, 5);
		resetPanel.add(queryTemplateChooserButton,f);
		resetPanel.add(resetQueryButton,f);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		templateDetailsPanel.add(resetPanel, c);

		// Moves to row 1, where the display options span three columns under the template row.
		c.gridy++;

		c.gridwidth = 3;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = GridBagConstraints.RELATIVE;
		templateDetailsPanel.add(createDisplayOptionsPanel(), c);


		// Table Panel : Operation Panel
		JPanel tablePanel = new JPanel();

		tablePanel.setLayout( new GridBagLayout());
		GridBagConstraints bc = new GridBagConstraints();
		// show the table
		bc.anchor = GridBagConstraints.CENTER;
		bc.weightx = 1.0;
		bc.weighty = 0.0;
		bc.gridy = 0;
		bc.gridx = GridBagConstraints.RELATIVE;
		bc.fill = GridBagConstraints.HORIZONTAL;

		JLabel paramLabel = new JLabel(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
		paramLabel.setOpaque(true);
		paramLabel.setBackground(Color.lightGray);
		paramLabel.setFont(new Font(null, Font.BOLD, 12));
		tablePanel.add( paramLabel, bc );

		JScrollPane pane = new JScrollPane( parameterTable );


		pane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Sets the renderer on the first three columns, so the table is expected to have at least
		// three; prepareRenderer still overrides its foreground and font for edited rows.
		for (int i=0 ; i< 3; i++) {
			parameterTable.getColumnModel().getColumn(i).setCellRenderer(new ColumnColorRenderer());
		}
		pane.setPreferredSize(new Dimension(400, 100));
        // Preferred widths of 100, 250 and 50 give the value column, column 1, most of the table's
        // width.
        TableColumn col = parameterTable.getColumnModel().getColumn(0);
        int width = 100;
        col.setPreferredWidth(width);
        col = parameterTable.getColumnModel().getColumn(1);
        width = 250;
        col.setPreferredWidth(width);
       	col = parameterTable.getColumnModel().getColumn(2);
        width = 50;
        col.setPreferredWidth(width);

		bc.gridy ++;
		bc.weightx = 1.0;
		bc.weighty = 0.0;
		// ipady 90 adds height beyond the scroll pane's preferred 100 pixels, so several rows show
		// without scrolling.
		bc.ipady = 90;
		bc.gridx = GridBagConstraints.RELATIVE;
		bc.fill = GridBagConstraints.HORIZONTAL;
		tablePanel.add( pane, bc );

    /**
     * Hyperlink panel
     */
    JPanel imagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(5, 5, 5, 5);
		d.gridy = 0;
		d.gridx = GridBagConstraints.RELATIVE;
		d.fill = GridBagConstraints.HORIZONTAL;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.weightx = 0.0;
		d.gridwidth = 1;
		imagePanel.add(Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_HYPERLINK_TEXT"),hyperLinkText), d);

		d.weightx = 1.0;
    d.ipadx = 40;
		d.gridwidth = 2;
		imagePanel.add(hyperLinkText, d);

    d.weightx = 0.0;
    d.gridy++;
    d.ipadx = 0;
    d.gridwidth = 1;
    imagePanel.add(Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_STYLESHEET_TEXT"),styleSheet), d);

    d.fill = GridBagConstraints.HORIZONTAL;
    d.ipadx = 0;
    d.gridwidth = 1;
    imagePanel.add(styleSheet, d);

    d.fill = GridBagConstraints.NONE;
    d.ipadx = 0;
    d.gridwidth = 1;
    imagePanel.add(browseButton, d);

    d.insets = new Insets(5, 5, 5, 5);
    d.weightx = 0.0;
    d.gridy++;
    d.ipadx = 0;
    imagePanel.add(Workbench.getLocalizer().getJLabel("XFLD_CONTENT_TYPE",displayTypes), d);

    d.weightx = 1.0;
    d.ipadx = 15;
    d.weighty =1.0;
    imagePanel.add(displayTypes, d);

		/**
		 * Main panel
		 */
    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = new Insets(5, 0, 5, 0);
    e.gridwidth = 1;
    e.fill = GridBagConstraints.VERTICAL;
    e.weightx = 1.0;
    e.weighty = 0.0;
    e.ipadx = 100;
    e.anchor = GridBagConstraints.FIRST_LINE_START;
    e.gridx = GridBagConstraints.RELATIVE;
    // gridy starts at RELATIVE, which is -1, so incrementing it gives row 0; the link options and
    // template details share that row, and the table goes into row 1 spanning both columns.
    e.gridy ++;
    mainPanel.add(imagePanel, e);

		e.gridwidth = 1;

		e.fill = GridBagConstraints.NONE;
		e.gridx = GridBagConstraints.RELATIVE;
		e.weightx = 1.0;
		e.ipadx = 80;
		mainPanel.add(templateDetailsPanel, e);

		e.gridy ++;
		e.gridwidth = 2;
		e.fill = GridBagConstraints.HORIZONTAL;
		e.gridx = GridBagConstraints.RELATIVE;
		e.ipadx = 80;
		mainPanel.add(tablePanel, e);
		// Button Panel
		e.fill = GridBagConstraints.HORIZONTAL;
		e.ipady = 0;
		e.weighty = 1.0;
		e.anchor = GridBagConstraints.LAST_LINE_END;
		e.insets = new Insets(10,0,10,0);
		e.gridx = 1;
        e.gridwidth=2;
		e.gridy = 2;
		e.weightx = 1.0;
		buttonPanel = layoutGenerateButtonPanel();
        //adding focus listener to active "Insert" button by shift tab key event
        pane.getVerticalScrollBar().addFocusListener(new FocusListener() {
    		// Focus landing on the table's vertical scroll bar is handed to the button panel, so
    		// keyboard traversal does not stop on the scroll bar.
    		public void focusGained(FocusEvent e) {
    			buttonPanel.requestFocusInWindow();
    		}

    		public void focusLost(FocusEvent e) {}
    	});
		// The button panel sits in row 2 from column 1 across two columns, anchored at the bottom
		// right with weighty 1.0 so it takes the leftover height.
		mainPanel.add(buttonPanel, e);

		setLayout(new GridLayout(1,1));
		add(mainPanel);
	}

	/**
	 * Buttons go left to right as insert, delete, clear, cancel and help.
	 */
	private JPanel layoutGenerateButtonPanel () {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LAST_LINE_END;
		// Only the insert button's cell has weightx 1.0, so it absorbs all the spare width; with
		// the LAST_LINE_END anchor this pushes the whole row of buttons to the right edge.
		d.weightx = 1.0;
		d.insets = new Insets(0,0,0,5);
		buttonPanel.add(insertButton,d);
		
		d.weightx = 0.0;
		d.insets = new Insets(0,5,0,5);
		buttonPanel.add(deleteButton,d);

		d.weightx = 0.0;
		d.insets = new Insets(0,5,0,5);
		buttonPanel.add(clearButton,d);

		d.weightx = 0.0;
		d.insets = new Insets(0,5,0,10);
		buttonPanel.add(cancelButton,d);

		d.weightx = 0.0;
		d.insets = new Insets(0,5,0,10);
		buttonPanel.add(helpButton,d);
		return buttonPanel;
	}

	/**
	 * Collects the link settings as name/value pairs; check boxes become "1" or "0".
	 */
	private Properties getProperties(){
		Properties p = new Properties();
		p.put("QueryTemplate",queryTemplateField.getText());

		if (showDetail.isSelected()) {
            p.put("ShowDetail","1");
		} else {
            p.put("ShowDetail","0");
        }

        if (showLegend.isSelected()) {
    		p.put("showLegend","1");
        } else {
    		p.put("ShowLegend","0");
        }

        if (showChart.isSelected()) {
		  	p.put("ShowChart","1");
        } else {
		  	p.put("ShowChart","0");
        }

      // The selected combo item is always one of the map's keys, so the lookup yields its MIME
      // type.
      p.put("StyleSheet", styleSheet.getText());
      p.put("Content-Type", HTML_DISPLAY_TYPES.get(displayTypes.getSelectedItem()));
      p.put("LinkText", hyperLinkText.getText());
		// Changed parameters are put last under their own names, so a parameter whose name equals
		// one of the fixed keys replaces that entry.
		int numOfParams = changedParams.size();
		for(int i = 0 ; i < numOfParams ; i++) {
			ParameterData paramData = changedParams.get(i);
			p.put(paramData.getParamName(), paramData.getParamValue());
   		}
		return p;
	}

	/**
	 * Produces <A HREF="servletURL?name=value&...">link text</A>. For example, with QueryTemplate
	 * Q1, ShowChart 0 and LinkText Go, the result holds QueryTemplate=Q1 and ShowChart=0 joined by
	 * & in the query and Go as the body.
	 */
	private static StringBuffer renderHyperlink(Properties pTemplateProperties) {

		StringBuffer hyperlinkBuffer = new StringBuffer();
        String encodedString = null;
		// Requires the host connection to be a RemoteServiceConnection; any other kind fails this
		// cast.
		RemoteServiceConnection  conn = (RemoteServiceConnection)HostConnection.getServiceConnection();
		String url =  conn.getServletURL("Illuminator");
		// Every occurrence of localhost in the servlet URL is replaced with the host name from
		// SystemInfo, so the link also works from machines other than the server.
		url = url.replaceAll("localhost",SystemInfo.HOST);
		hyperlinkBuffer.append("<A HREF=\""+url+"?");
		// Enumerate thru properties and render as params
		boolean bFirstParam = true;
		// Properties is hash based, so the parameters come out in no fixed order; only their names
		// and values are guaranteed.
		Enumeration e = pTemplateProperties.propertyNames();
		while (e.hasMoreElements()) {
			String strParamName = (String)e.nextElement();
			// These names are never written to the query, compared without regard to case;
			// LinkText is left out because it becomes the anchor's body below.
			if (strParamName.equalsIgnoreCase("Applet") ||
				strParamName.equalsIgnoreCase("ObjectTemplate") ||
				strParamName.equalsIgnoreCase("Width")  ||
        strParamName.equalsIgnoreCase("Height")||
        strParamName.equalsIgnoreCase("SSI") ||
        strParamName.equalsIgnoreCase("LinkText"))
				continue;

			// Puts & before each parameter except the first one written, so the query never starts
			// or ends with a separator.
			if (!bFirstParam) {
				hyperlinkBuffer.append("&");
			} else {
				bFirstParam = false;
			}
			String strParamValue = pTemplateProperties.getProperty(strParamName);
			// Only non-empty values are URL-encoded; an empty value yields name= with nothing
			// after it. Parameter names are written unencoded.
			if ( strParamValue != null && !strParamValue.equals("")) {
                encodedString = IllumWebUtil.urlEncode(strParamValue);
            } else {
                encodedString = strParamValue;
            }
            hyperlinkBuffer.append(strParamName + "=" + encodedString);
		}
		hyperlinkBuffer.append("\">");

		// The link text is appended as it stands, without encoding.
		String strLinkText = pTemplateProperties.getProperty("LinkText");
		hyperlinkBuffer.append(strLinkText);
		hyperlinkBuffer.append("</A>");
		return hyperlinkBuffer;
	}


	/**
	 * Create a panel to choose Legend, Detail, Chart.
	 */
	private JPanel createDisplayOptionsPanel() {

		JPanel displayOptionsPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		// All three check boxes share weightx 0.2, so extra width is divided evenly among them in
		// a single row.
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;

		showLegend.setText(Workbench.getLocalizer().getLabel("XCKL_SHOW_LEGEND"));
		displayOptionsPanel.add(showLegend, c);

		c.weightx = 0.2;
    showDetail.setText(Workbench.getLocalizer().getLabel("XCKL_SHOW_DETAIL"));
		displayOptionsPanel.add(showDetail, c);

		showChart.setText(Workbench.getLocalizer().getLabel("XCKL_SHOW_CHART"));
		displayOptionsPanel.add(showChart, c);

		return displayOptionsPanel;
	}


	/**
	 * Marks a parameter as changed when the selection moves while its row is being edited, meaning
	 * the user has just left or changed the edited row.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag of the selection are ignored; only the final one is
		// handled.
		if (e.getValueIsAdjusting()) return;
		if (e.getSource() == parameterTable.getSelectionModel() && parameterTable.getRowSelectionAllowed()) {

			// The event only gives the span of rows whose selection changed, so whichever end
			// equals the editing row is chosen. For example, if row 5 is being edited and the
			// selection moves to row 2, first is 2 and last is 5, so 5 is picked.
			int indexOfSelectedRow = (parameterTable.getEditingRow() == e.getFirstIndex()) ? e.getFirstIndex() : e.getLastIndex();
            // getEditingRow is -1 when no cell is being edited, which never matches a row index,
            // so nothing is recorded then.
            if (indexOfSelectedRow == parameterTable.getEditingRow()) {
                ParameterData paramData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow));
                int index = changedParams.indexOf(paramData);
                if(index > -1) changedParams.remove(index);
                // Removing before adding keeps each parameter in the list once and moves it to the
                // end.
                changedParams.add(paramData);
            }
		}
	}

	/**
	 * Returns &name=value for the selected parameter, with the value unencoded, or an empty string
	 * when no row is selected.
	 */
	public String renderTag() {
		StringBuffer appletBuffer = new StringBuffer();
		int row = parameterTable.getSelectedRow();

		if (row > -1) {
      ParameterData rowData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(row));
      appletBuffer.append("&" + rowData.getParamName() + "=" + rowData.getParamValue());
		}
		return appletBuffer.toString();
	}
	
	public void refresh(int templateType, String fieldText) {
		switch (templateType) {
		
		// QUERY_TEMPLATE_TYPE is the template type passed to the query field's drop target.
		// Dropping a query template loads it the same way as typing its path.
		case IFileInfo.QUERY_TEMPLATE_TYPE:
			queryTemplateField.setText(fieldText);
			queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters
		            (HostConnection.getServiceConnection(),
		             queryTemplateField.getText(),
		             "Query");
		    originalParams = IlluminatorTemplateHandler.LoadTemplateParameters
		            (HostConnection.getServiceConnection(),
		             queryTemplateField.getText(),
		             "Query");
		    parameterTableModel.addData(queryParameters);
		    // As in the other load paths, edits made to the previous template no longer apply, so
		    // the list is emptied; any other template type falls through the switch and is
		    // ignored.
		    changedParams = new ArrayList<ParameterData>();
			break;
			
		}
		
		
	}

}
