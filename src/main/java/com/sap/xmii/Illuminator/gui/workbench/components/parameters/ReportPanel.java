package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.common.ParameterData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
 * The Report Panel holds the UI that is required to parameterize the Illuminator Tag.
 */
public class ReportPanel extends AbstractWizardPanel implements ActionListener, ListSelectionListener {

    /**
     * The table showing the parameters of the query template
     */
    private JTable parameterTable;

    /**
     * The Parameter Table Model holds the rows of the parameter table.
     */
    private ParameterTableModel parameterTableModel;

    /**
     * The Query Template that was dropped on the Wizard
     */
    private JTextField queryTemplateField;

    /**
     * A button that allows the user to browse for the query template
     */
    private JButton queryTemplateChooserButton;

    /**
     * The button that removes the template field and updates values.
     */
    private JButton resetQueryButton;

    /**
     * The Stylesheet Field
     */
    private JTextField styleSheet;

    /**
     * A button that allows the user to insert the report tag into the editor panel
     */
    private JButton insertButton;

    /**
     * The button to cancel/reset the fields.
     */
    private JButton cancelButton;

    /**
     * The button that allows the user to reset the field values in the table.
     */
    private JButton clearButton;

    /**
     * The button that allows the user to get help
     */
    private JButton helpButton;

    /**
     * The button that allows the user to reset the value of the selected parameter
     */
    private JButton deleteButton;

    /**
     * The button that allows the user to browse for the Stylesheet
     */
    private JButton browseButton;

    /**
     * The parameters that are loaded from the query template.
     */
    private List<ParameterData> queryParameters;

    /**
     * The parameters as originally loaded from the query template.
     */
    private List<ParameterData> originalParams;

    /**
     * The parameters that have been edited by the user.
     */
    private List<ParameterData> changedParams = new ArrayList<ParameterData>();
    private ActionListener parentComponent;

    /**
     * buttonPanel is the panel which consists of the buttons, viz. Insert, Clear Parameters, Clear, Cancel and Help.
     */
    protected JPanel buttonPanel;

    /**
     * The default pixel width of the image.
     */
    public static final int DEFAULT_GIF_WIDTH = 640;

    /**
     * The default pixel height of the image.
     */
    public static final int DEFAULT_GIF_HEIGHT = 200;
    /**
     * The marker text "Servlet".
     */
    public static final String SERVLET_INDICATOR = "Servlet";
    /**
     * Dark green is the foreground for rows the user has edited.
     */
    private final Color selectedForeground = new Color(0, 102, 0);

    /**
     * The only constructor.
     * @param parentComponent The listeners that are invoked with this panel
     * @param panel The calling panel, for callback purposes.
     */
    public ReportPanel(ActionListener parentComponent,WorkbenchSyntaxPanel panel) {
        // The base panel is set up first, because the layout code below uses state that the base
        // class initialises.
        super(panel);
        createLayoutObjects();
        layoutMainPanel();
        // The parent listener is stored only after the layout is built. Nothing during
        // construction uses it.
        this.parentComponent = parentComponent;
        this.setTitle(Workbench.getLocalizer().getLabel("XFLD_REPORT"));
        this.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REPORT"));
    }

    private void createLayoutObjects(){
        //Create the parameterTableModel that will hold the data of the parameter table
        parameterTableModel = new ParameterTableModel();
        // The table shows the sorter rather than the model directly. The sorter is installed
        // before it becomes the model so that header clicks sort.
        SortDecorator sorter = new SortDecorator(parameterTableModel);
        
        parameterTable = new JTable(){
            @Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component cell = super.prepareRenderer(renderer, row, column);
                Font font = cell.getFont();                
                ParameterData data = parameterTableModel.getDataAt(sorter.modelIndex(row));
                // Rows whose data is in the edit list show bold and green. contains uses equality,
                // so an equal entry from another load matches too.
                if(changedParams.contains(data)){
                	cell.setForeground(selectedForeground);
                	cell.setFont(font.deriveFont(Font.BOLD));
                }
                else{
                	// The colour and font are reset explicitly because the renderer component is
                	// reused from row to row and would otherwise keep a previous row's style.
                	cell.setForeground(Color.black);
                	cell.setFont(font.deriveFont(Font.PLAIN));
                }
                return cell;
            }
        };
        // The header's accessible name is built from the first three column names, so the model
        // must have at least three columns.
        parameterTable.getTableHeader().getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS") + Workbench.getLocalizer().getMessage("TABLE_COLUMNS_META_DATA") + this.parameterTableModel.getColumnName(0) +  this.parameterTableModel.getColumnName(1) +  this.parameterTableModel.getColumnName(2));
        sorter.installIntoTable(parameterTable);
        parameterTable.setModel(sorter); 
        
        // Attach a drag gesture to the parameter table for potential click-drag-drops
        DragSource dragSource = new DragSource();
        // The drag listener is this panel, so AbstractWizardPanel must supply the drag gesture
        // handling. Copy is the only allowed action.
        dragSource.createDefaultDragGestureRecognizer(parameterTable, DnDConstants.ACTION_COPY, this);        
        parameterTable.setDragEnabled(true);
        
        parameterTable.setRowSelectionAllowed(true);
        parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        parameterTable.getSelectionModel().addListSelectionListener(this);
        parameterTable.setRowHeight(20);
        parameterTable.setAutoscrolls(true);
        parameterTable.setFocusable(true);
        // Focus traversal keys are disabled so that Tab reaches the key listener below instead of
        // moving focus straight away.
        parameterTable.setFocusTraversalKeysEnabled(false);
        parameterTable.setToolTipText(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS")); // Accessibility support in high contrast mode
        parameterTable.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS")); // Accessibility support in high contrast mode
        parameterTable.addKeyListener(new KeyAdapter() {
            @Override
			public void keyReleased(KeyEvent e) {
                // The first Tab selects row 0 when nothing is selected and the table has rows. A
                // Tab with a row already selected moves focus on. With an empty table, Tab does
                // nothing.
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    if (parameterTable.getSelectedRow() == -1) {
                        if (parameterTableModel.getSize() > 0) {
                            parameterTable.setRowSelectionInterval(0, 0); //Selects the first row of the table
                        }
                    } else {
                        parameterTable.transferFocus();
                    }
                }
            }
        });
        parameterTable.addFocusListener(new FocusListener() {
            @Override
			public void focusGained(FocusEvent e) {
                // The accessible name is rebuilt on every focus gain so the announced row count
                // matches the currently loaded template.
                parameterTable.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS") + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[] {parameterTable.getModel().getColumnCount(), parameterTable.getModel().getRowCount()}));
            }

            @Override
			public void focusLost(FocusEvent e) {
            }
        });

        parameterTable.addKeyListener(new IntegrateWizardsKeyModel(parameterTable));//Panel side
        
        //Create the query template field and browse button
        queryTemplateField = new WorkbenchTextField(20);
        queryTemplateField.addActionListener(this);

        // Adding drop target to query template field to support drag drop of query template.
        queryTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.QUERY_TEMPLATE_TYPE));

        styleSheet = new WorkbenchTextField(20);

        //The Query Template Browse button
        queryTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
        queryTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
        queryTemplateChooserButton.addActionListener(this);
        // Create the reset query button
        resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
        resetQueryButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));
        resetQueryButton.addActionListener(this);

        //The Insert Button
        insertButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT"));
        insertButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_INSERT"));
        insertButton.addActionListener(this);

        //The Cancel Button
        cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
        cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CANCEL"));
        cancelButton.addActionListener(this);

        //The Help Button
        helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
        helpButton.addActionListener(this);
        helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));

        //The Browse for Stylesheet Button
        browseButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
        browseButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
        browseButton.addActionListener(this);


        //The Clear Parameter Button
        deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
        deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_DELETE"));
        deleteButton.addActionListener(this);

        //The Clear Button
        clearButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
        clearButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CLEAR"));
        clearButton.addActionListener(this);
    }

    /**
     * Handles the actions of the fields and buttons of this panel
     * @param e Contains the event that is fired from the source fired by the user
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == this.queryTemplateChooserButton){
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),queryTemplateField.getText(), "Query", false);
            dialog.show();
            if(dialog.wasOKPressed()) {
                queryTemplateField.setText(dialog.getSelectedFullPath());
                // The edit list is emptied before the new template is loaded, so edits made under
                // a previous template never reach the generated tag.
                changedParams = new ArrayList<ParameterData>();
                queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
                // A second, separate load keeps the values as they came from the template, so
                // Clear Parameters and the per-row reset can restore them after the table has
                // edited the first list.
                originalParams = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
                parameterTableModel.addData(queryParameters);
            }
        }else if(e.getSource() == this.queryTemplateField){
            changedParams = new ArrayList<ParameterData>();
            queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
            originalParams = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
            parameterTableModel.addData(queryParameters);
        }else if(e.getSource() == this.browseButton){
            TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),this.styleSheet.getText(),"xsl", false);
            dialog.show();
                    if(dialog.wasOKPressed()) {
                        if (dialog.getSelectedFullPath().indexOf("WEB") > -1) {
                            // The "WEB" marker and the one character after it are cut out, which
                            // is 3 + 1 = 4 characters. For example, "Proj/WEB/style.xsl" becomes
                            // "Proj/style.xsl".
                            styleSheet.setText(dialog.getSelectedFullPath().substring(0, dialog.getSelectedFullPath().indexOf("WEB")) + dialog.getSelectedFullPath().substring(dialog.getSelectedFullPath().indexOf("WEB") + 4));
                        } else {
                            this.styleSheet.setText(dialog.getSelectedFullPath());
                        }
                    }
        }else if (e.getSource() == this.resetQueryButton) {
            // Remove clears the template and its parameters but keeps the stylesheet. Cancel,
            // through clearSelection, also clears the stylesheet.
            queryTemplateField.setText(null);
            parameterTableModel.removeAll();
            changedParams = new ArrayList<ParameterData>();
        }else if(e.getSource() == this.insertButton){// The user clicks on the insertButton to generate the code
            String report = renderReport().toString();
            // The generated tag replaces the editor's current selection, or is inserted at the
            // caret when nothing is selected.
            this.panel.getEditor().replaceSelection(report);
        }else if(e.getSource() == this.cancelButton){// The user clicks on the cancelButton
            clearSelection();
        }else if(e.getSource()==this.deleteButton){
        	// Nothing is reset when no row is selected, because getSelectedRow returns -1 then.
        	int indexOfSelectedRow = parameterTable.getSelectedRow();
            if (indexOfSelectedRow < 0 || originalParams == null) {
                return;
            }
            indexOfSelectedRow = ((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow);
            ParameterData paramData = parameterTableModel.getDataAt(indexOfSelectedRow);
            int index = changedParams.indexOf(paramData);
            if(index>-1){
            	changedParams.remove(index);
            }
            // The original is found with indexOf, so this relies on ParameterData equality
            // matching rows across the two loads.
            ParameterData originalData = originalParams.get(originalParams.indexOf(paramData));
    	    parameterTableModel.setValueAt(originalData.getParamValue(), indexOfSelectedRow, 1);
        }else if(e.getSource() == this.helpButton){// The user clicks on the helpButton
            // Help is requested only when a service connection exists. Without one, the button
            // does nothing.
            if (HostConnection.getServiceConnection() != null) {
                HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_general");
            }
        }else if (e.getSource() == this.clearButton) {
            for(int i=0;i<changedParams.size();i++){
                ParameterData paramData = changedParams.get(i);
                // Each edited entry is matched back to its original by equality, not by identity.
                int index = originalParams.indexOf(paramData);
                ParameterData originalData = originalParams.get(index);
                // The position in originalParams is used directly as the table row, so this holds
                // only while the table rows stay in the order the template was loaded.
                parameterTableModel.setValueAt(originalData.getParamValue(), index, 1);
            }
            // Once every edited row has its original value back, the edit list starts empty again,
            // so Insert emits no parameter tags.
            changedParams = new ArrayList<ParameterData>();
        }
    }

    /**
     * Clears the selection in the Panel, which means all the text fields, which
     * hold the parameters user-defined are set to blank.
     */
    public void clearSelection(){
        queryTemplateField.setText(null);
        parameterTableModel.removeAll();
        styleSheet.setText(null);
    }

    /**
     * Lays out the UI panel: stylesheet, query template, parameter table and buttons.
     */
    private void layoutMainPanel(){
        //Create the query template panel
        JPanel templateDetailsPanel = new JPanel(new GridBagLayout());

        //Creating the constraints object
        //Setting up the constraints to position the UI components
        GridBagConstraints detailsConstraints = new GridBagConstraints();
        detailsConstraints.insets = new Insets(5, 5, 5, 5);
        detailsConstraints.gridwidth = 1;
        detailsConstraints.fill = GridBagConstraints.NONE;
        detailsConstraints.weightx = 0;
        detailsConstraints.weighty = 0;
        detailsConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        // RELATIVE placement puts each added component right after the previous one on the same
        // row.
        detailsConstraints.gridx = -1;
        detailsConstraints.gridy = 0;
        templateDetailsPanel.add(Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", queryTemplateField), detailsConstraints);
        detailsConstraints.fill = GridBagConstraints.HORIZONTAL;
        detailsConstraints.weightx = 1.0;
        templateDetailsPanel.add(queryTemplateField, detailsConstraints);

        JPanel resetPanel = new JPanel(new GridBagLayout());
        GridBagConstraints resetConstraints = new GridBagConstraints();
        resetConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        resetConstraints.insets = new Insets(0, 0, 0, 5);
        resetPanel.add(queryTemplateChooserButton, resetConstraints);
        resetPanel.add(resetQueryButton, resetConstraints);
        detailsConstraints.fill = GridBagConstraints.NONE;
        detailsConstraints.weightx = 0.0;
        detailsConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        templateDetailsPanel.add(resetPanel, detailsConstraints);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());

        GridBagConstraints tableConstraints = new GridBagConstraints();
        tableConstraints.anchor = GridBagConstraints.CENTER;
        tableConstraints.weightx = 1.0;
        tableConstraints.weighty = 0.0;
        tableConstraints.gridy = 0;
        tableConstraints.gridx = -1;
        tableConstraints.fill = GridBagConstraints.HORIZONTAL;

        JLabel paramLabel = new JLabel(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
        paramLabel.setOpaque(true);
        paramLabel.setBackground(Color.lightGray);
        // A null family name gives the default logical font at bold 12 point.
        paramLabel.setFont(new Font(null, Font.BOLD, 12));
        tablePanel.add(paramLabel, tableConstraints);

        JScrollPane pane = new JScrollPane(parameterTable);
        pane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // The colour renderer is applied to exactly three columns. A model with fewer columns
        // would throw here.
        for (int i = 0; i < 3; i++) {
            parameterTable.getColumnModel().getColumn(i).setCellRenderer(new ColumnColorRenderer());
        }

        pane.setPreferredSize(new Dimension(400, 100));

        //The following code segment is used to alter the default width of the columns
        TableColumn col = parameterTable.getColumnModel().getColumn(0);
        int width = 100;
        col.setPreferredWidth(width);

        col = parameterTable.getColumnModel().getColumn(1);
        width = 250;
        col.setPreferredWidth(width);

        col = parameterTable.getColumnModel().getColumn(2);
        width = 50;
        col.setPreferredWidth(width);

        tableConstraints.gridy += 1;
        tableConstraints.weightx = 1.0;
        tableConstraints.weighty = 0.0;
        // The internal padding of 90 pixels gives the scroll pane room for several 20-pixel rows
        // even though it gets no vertical weight.
        tableConstraints.ipady = 90;
        tableConstraints.gridx = -1;
        tableConstraints.fill = GridBagConstraints.HORIZONTAL;

        tablePanel.add(pane, tableConstraints);

        //Adding a panel to hold the stylesheet field and its browse button
        JPanel imagePanel = new JPanel(new GridBagLayout());

        //Creating the constraints object
        GridBagConstraints imageConstraints = new GridBagConstraints();
        //Setting up the constraints to position the UI components
        imageConstraints.insets = new Insets(5, 5, 5, 5);
        imageConstraints.gridy = 0;
        imageConstraints.gridx = -1;
        imageConstraints.fill = GridBagConstraints.HORIZONTAL;
        imageConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        imageConstraints.weightx = 0.0;
        imagePanel.add(Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_REPORT_STYLESHEET"), styleSheet), imageConstraints);
        imageConstraints.fill = GridBagConstraints.HORIZONTAL;
        imageConstraints.weightx = 1;
        imagePanel.add(styleSheet, imageConstraints);
        imageConstraints.insets = new Insets(5, 0, 5, 5);
        imageConstraints.ipadx = 0;
        imageConstraints.weightx = 0.1;
        imageConstraints.fill = GridBagConstraints.NONE;
        imageConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        imagePanel.add(browseButton, imageConstraints);

        //Create the contents pane
        JPanel mainPanel = new JPanel(new GridBagLayout());

        //Setting up the constraints to position the UI components
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.insets = new Insets(5, 0, 5, 0);
        mainConstraints.gridwidth = 1;
        mainConstraints.fill = GridBagConstraints.VERTICAL;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 0.0;
        mainConstraints.ipadx = 100;
        mainConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        mainConstraints.gridx = -1;
        mainConstraints.gridy += 1;
        mainPanel.add(imagePanel, mainConstraints);
        mainConstraints.gridwidth = 1;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.gridx = -1;
        mainConstraints.weightx = 1.0;
        mainConstraints.ipadx = 80;
        mainPanel.add(templateDetailsPanel, mainConstraints);
        mainConstraints.gridy += 1;
        mainConstraints.gridwidth = 2;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.gridx = -1;
        mainConstraints.ipadx = 80;
        mainPanel.add(tablePanel, mainConstraints);

        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.ipady = 0;
        // Only the button row takes the extra vertical space, which keeps the fields and the table
        // packed at the top.
        mainConstraints.weighty = 1.0;
        mainConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        mainConstraints.insets = new Insets(10, 0, 10, 0);
        // The button panel is given an explicit cell in row 2, below the table, anchored to the
        // bottom right.
        mainConstraints.gridx = 1;
        mainConstraints.gridwidth = 2;
        mainConstraints.gridy = 2;
        imageConstraints.weightx = 1;
        this.buttonPanel = layoutGenerateButtonPanel();
        // When the vertical scroll bar gains focus, focus is handed on to the button panel, so
        // keyboard users skip the scroll bar.
        pane.getVerticalScrollBar().addFocusListener(new FocusListener() {
            @Override
			public void focusGained(FocusEvent e) {
                buttonPanel.requestFocusInWindow();
            }

            @Override
			public void focusLost(FocusEvent e) {
            }
        });
        mainPanel.add(buttonPanel, mainConstraints);

        //Set the layout to a one cell GridLayout
        this.setLayout(new GridLayout(1, 1));

        //Adding the contents pane to this panel
        this.add(mainPanel);

    }

    /**
     * Lays out the buttons needed for this panel.
     * @return The Button panel that can be added to the Main UI panel.
     */
    private JPanel layoutGenerateButtonPanel(){

      //Add the Insert, Clear Parameters, Clear, Cancel and Help buttons to the buttonPanel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        //Setting up the constraints to position the UI components
        GridBagConstraints constraints = new GridBagConstraints();

        // Only the Insert button takes horizontal weight. That pushes the button group to the
        // right, with Insert first.
        constraints.anchor = GridBagConstraints.LAST_LINE_END;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 0, 5);
        buttonPanel.add(insertButton, constraints);
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(deleteButton, constraints);
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(clearButton, constraints);
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 5, 0, 10);
        buttonPanel.add(cancelButton, constraints);
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 5, 0, 10);
        buttonPanel.add(helpButton, constraints);
        return buttonPanel;
    }

    /**
     * Builds the Illuminator servlet tag with the template, stylesheet and edited parameters.
     */
    private StringBuffer renderReport(){
        StringBuffer reportBuffer = new StringBuffer();
        String servletName = "Illuminator";

        reportBuffer.append("<SERVLET NAME=\"" + servletName + "\">");
        reportBuffer.append("\n");
        reportBuffer.append("<HR>");
        reportBuffer.append("\n");
        reportBuffer.append("Illuminator Content Here");
        reportBuffer.append("\n");
        reportBuffer.append("<HR>");
        reportBuffer.append("\n");
        // Field text is inserted without escaping, so a quote in a path or value ends up inside
        // the attribute.
        reportBuffer.append("<PARAM NAME= \"QueryTemplate\" VALUE=\"" + this.queryTemplateField.getText() + "\">");
        reportBuffer.append("\n");
        // The stylesheet text is stored relative and gets the "/XMII/CM/" prefix only here. For
        // example, "Proj/style.xsl" becomes "/XMII/CM/Proj/style.xsl".
        reportBuffer.append("<PARAM NAME= \"Stylesheet\" VALUE=\"/XMII/CM/" + this.styleSheet.getText() + "\">");
        reportBuffer.append("\n");
        reportBuffer.append("<PARAM NAME= \"Content-Type\" VALUE=\"text/xml\">");
        reportBuffer.append("\n");

        // The following code snippet appends a PARAM tag for each edited parameter
        int numOfParams = changedParams.size();
        // Only parameters the user edited are written as PARAM tags. Untouched ones keep the
        // template's own values.
        for (int i = 0; i < numOfParams; i++) {
            ParameterData paramData = changedParams.get(i);
            reportBuffer.append("<PARAM NAME=\"" + paramData.getParamName() + "\" VALUE=\"" + paramData.getParamValue() + "\">");
            reportBuffer.append("\n");
        }

        reportBuffer.append("</SERVLET>");
        reportBuffer.append("\n");
        return reportBuffer;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events from a drag-select are ignored, so each selection change is handled
        // once.
        if (e.getValueIsAdjusting()) {
            return;
        }
        if (e.getSource() == parameterTable.getSelectionModel() && parameterTable.getRowSelectionAllowed()) {
            int indexOfSelectedRow = (parameterTable.getEditingRow() == e.getFirstIndex()) ? e.getFirstIndex() : e.getLastIndex();
            // A row counts as edited only when the selection change lands on the row being edited.
            // It is removed first and then appended, so each parameter appears once and the tag
            // order follows the order of the last edits.
            if (indexOfSelectedRow == parameterTable.getEditingRow()) {
                ParameterData paramData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow));
                int index = changedParams.indexOf(paramData);
                if(index>-1){
                    changedParams.remove(index);
                }
                changedParams.add(paramData);
            }
        }
    }

    /**
     * Returns the PARAM tag of the selected parameter for generation in the editor.
     *
     * @return - The PARAM tag, or an empty string if no row is selected
     */
    public String renderTag() {
        StringBuffer appletBuffer = new StringBuffer();
        int row = this.parameterTable.getSelectedRow();
        // Returns an empty string when no row is selected, so callers can insert the result
        // unconditionally.
        if (row > -1) {
            ParameterData rowData = this.parameterTableModel.getDataAt(((SortDecorator) this.parameterTable.getModel()).modelIndex(row));
            appletBuffer.append("<PARAM NAME=\""+rowData.getParamName()+"\" VALUE=\""+rowData.getParamValue()+"\">");
        }
        return appletBuffer.toString();
    }

    @Override
    public void refresh(int templateType, String fieldText) {
        if (IFileInfo.QUERY_TEMPLATE_TYPE == templateType) {
            queryTemplateField.setText(fieldText);
            changedParams = new ArrayList<ParameterData>();
            // This follows the same reset-and-load sequence as the Browse button and the field's
            // Enter action.
            queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
            originalParams = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
            parameterTableModel.addData(queryParameters);
        }
    }
}
