/*
 * Edits a query template's fixed query text and its parameters, while listing the tables on the
 * template's server and the columns of the chosen table. The constructor builds the widgets, lays
 * them out, fills them from the template, and only then attaches document listeners that carry
 * edits back to the template's "Query" and "QueryParams" values. Filling runs on background
 * workers. The table list is fetched, or reused from "TempTableList" when "CachedServer" still
 * matches "Server". Its first entry goes into "TempTable", and the columns for that table are then
 * fetched. Choosing another table rewrites "TempTable" on the file held by FileHolder and reloads
 * the columns.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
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

/**
 * This class is panel for editing a fixed SQL query. It enables the user
 * to edit the query and its parameters, and inspect available
 * tables, and columns for the current DB connection.
 */
public class FixedSQLQueryBuilderPanel extends AbstractCustomPanel implements ListSelectionListener {
    /**
     * The two lists and two text areas are created in createLayoutObjects, so every other method
     * assumes that has already run.
     */
    private ScrollableWorkbenchList availableColumnList = null;
    private ScrollableWorkbenchList availableTableList = null;
    private ScrollableTextArea queryArea = null;
    private ScrollableTextArea queryParamsArea = null;
    private LogicButtonPanel buttonPanel = null;


    /**
     * These populators are called from worker threads, not the UI thread, inside
     * populateColumnList and populateTableList.
     */
    private IlluminatorPopulator columnListPopulator = new ColumnListPopulator();
    private IlluminatorPopulator tableListPopulator = new TableListPopulator();

    /**
     * Enables or disables the table and column lists.
     * @param val
     */
    public void setEnabledForControls( boolean val ) {
        // Only the two lists are switched; the query and parameter areas stay editable.
        availableTableList.getList().setEnabled( val );
        availableColumnList.getList().setEnabled( val );
    }


    public static final JPanel emptyPanel = new JPanel();


    /**
     * Instantiates a new panel.
     *
     * @param category the category
     * @param file the file
     * @param args the args
     */
    public FixedSQLQueryBuilderPanel( ICategory category, IFileInfo file, String[] args ) {
        // The order matters: the widgets must exist before layout and populate use them. The
        // document listeners are added last, so the text that populate loads is not passed through
        // them as an edit.
        setCategory( category );
        setFile( file );
        createLayoutObjects();
        layoutObjects();
        populate( category, file );
        setupTemplateUpdaters();
    }


    /**
     * Instantiates all the GUI components.
     *
     */
    protected void createLayoutObjects() {
        availableTableList = new ScrollableWorkbenchList();
        availableTableList.getList().setAllowChange( false );
        availableTableList.getList().setAllowChange( false );
        // Only the table list has a selection listener, so in this panel valueChanged reacts only
        // to table choices.
        availableTableList.getList().addListSelectionListener( this );

        availableTableList.setPreferredSize( new Dimension( 430, 220 ) );
        availableTableList.setMinimumSize( new Dimension( 320, 150 ) );

        availableColumnList = new ScrollableWorkbenchList();
        availableColumnList.getList().setAllowChange( false );
        availableColumnList.getList().setAllowChange( false );
        availableColumnList.setPreferredSize( new Dimension( 430, 220 ) );
        availableColumnList.setMinimumSize( new Dimension( 320, 150 ) );

        queryArea = new ScrollableTextArea( 10, 17 );
        queryArea.setMinimumSize( new Dimension( 570, 230 ) );
        queryArea.setPreferredSize( new Dimension( 650, 250 ) );
        queryArea.setMaximumSize( new Dimension( 800, 300 ) );

        queryParamsArea = new ScrollableTextArea( 4, 17 );
        queryParamsArea.setMinimumSize( new Dimension( 570, 80 ) );
        queryParamsArea.setPreferredSize( new Dimension( 650, 100 ) );
        queryParamsArea.setMaximumSize( new Dimension( 800, 200 ) );

        // The logic buttons are bound to the query text area, not the parameter area.
        buttonPanel = new LogicButtonPanel( queryArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP );
    }


    /**
     * Lays out all of the GUI components in the window.
     *
     */
    protected void layoutObjects() {
        setLayout( new GridBagLayout() );
        GridBagConstraints e = new GridBagConstraints();

        e.insets = ActionUtilities.standardSquareInsets;

        // gridx keeps its default relative value, so each add in a row goes to the next column:
        // row 0 holds the two labels and row 1 holds the table and column lists side by side.
        e.gridy = 0;
        e.gridwidth = 1;
        e.anchor = GridBagConstraints.LINE_START;

        add( Workbench.getLocalizer().getJLabel( "XFLD_AVAILABLE_TABLES", availableTableList ), e );
        add( Workbench.getLocalizer().getJLabel( "XFLD_AVAILABLE_COLS", availableColumnList ), e );

        e.gridy++;
        e.gridwidth = 1;

        add( availableTableList, e );
        add( availableColumnList, e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 0.0;
        // Extra height is split 0.8 to the query panel and 0.2 to the parameter area in row 4; the
        // label in row 3 takes none.
        e.weighty = 0.8;
        e.fill = GridBagConstraints.BOTH;
        add( createQueryAreaPanel(), e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 0.1;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        add( Workbench.getLocalizer().getJLabel( "XGRP_QUERY_PARAMS", queryParamsArea.getTextArea() ), e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 1.0;
        e.weighty = 0.2;
        e.fill = GridBagConstraints.VERTICAL;
        add( queryParamsArea, e );
    }


    /**
     * Builds the bordered panel holding the query area, paste buttons and logic buttons.
     * @return JPanel
     */
    private JPanel createQueryAreaPanel() {
        // Three rows: the label with the paste buttons, then the query area, then the logic
        // buttons, with the last two spanning both columns.
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( BorderFactory.createEtchedBorder() );
        GridBagConstraints e = new GridBagConstraints();

        e.gridy = 0;
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridwidth = 1;
        e.weightx = 0.1;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_START;

        panel.add( Workbench.getLocalizer().getJLabel( "XFLD_FIXED_QUERY", queryArea ), e );
        // The paste buttons read from the table and column lists and write into the query text
        // area.
        panel.add( new PasteButtonPanel( queryArea.getTextArea(),
                                         availableTableList.getList(),
                                         null,
                                         availableColumnList.getList(),
                                         null ), e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 1.0;
        e.weighty = 0.8;
        e.fill = GridBagConstraints.VERTICAL;
        panel.add( queryArea, e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 0.0;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        panel.add( buttonPanel, e );
        return panel;
    }


    /**
     * This method will populate the GUI Objects based on what
     * file that the user has selected in the WorkbenchTree.
     * Will gather all the stored info from the template file
     * and populate the GUI with this info.
     *
     */
    public void populate( ICategory category, IFileInfo file ) {
        // With no file only the query text is cleared; the parameter text and both lists keep what
        // they showed.
        if ( file == null ) {
            queryArea.getTextArea().setText( "" );
            return;
        }
        // type 2 is a template file
        if ( file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE ) {
            TemplateInfo template = (TemplateInfo)file;
            // populateTableList returns as soon as it has installed the loading model and started
            // its worker. The selection below is therefore made on that model, and the real tables
            // arrive later in the worker's finished step.
            populateTableList( template );
            availableTableList.getList().setSelectedIndex( 0 );
            // Files of any other type leave the panel unchanged.
            queryArea.getTextArea().setText( template.getValue( "Query" ) );
            queryParamsArea.getTextArea().setText( template.getValue( "QueryParams" ) );
        }
    }


    /**
     * Populates the column list based on which table is currently selected
     *
     */
    private void populateColumnList( final TemplateInfo template ) {
        // construct runs the column fetch off the UI thread. On failure it yields the empty list
        // and keeps the exception, so that finished can warn and still install a usable model.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Result result = new Result();
                try {
                    result.list = FixedSQLQueryBuilderPanel.this.columnListPopulator.get( template );
                } catch ( Exception ex ) {
                    result.list = WorkbenchUtils.emptyList;
                    result.ex = ex;
                }
                return result;
            }


            public void finished() {
                Result result = (Result)get();

                if ( result.ex != null ) {
                    WorkbenchOptionPane.showWarningDialog( WorkbenchFrame.getInstance(), result.ex.getMessage() );
                }

                // The model pairs the column names with the table name read from "TempTable" when
                // the worker finishes, not when it started.
                availableColumnList.getList()
                    .setModel( new DBColumnListModel( template.getValue( "TempTable" ), result.list ) );
            }
        };

        // The loading model replaces the old columns first, so columns of the previously selected
        // table are not shown while the fetch runs.
        availableColumnList.getList().setModel( WorkbenchUtils.LOADING_LIST_MODEL );
        worker.start();
    }


    /**
     * Runs the query to get the tables from the current active
     * DB Server, reusing the cached list when the server has not changed
     *
     */
    private void populateTableList( final TemplateInfo template ) {
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Result result = new Result();

                String currentServer = template.getValue( "Server" );
                String cachedServer = template.getValue( "CachedServer" );
                Object[] tableList = (Object[])template.getRawValue( "TempTableList" );

                // The list is fetched again when no server was cached, when the server changed, or
                // when the cached list is missing or empty. For example, with CachedServer "A" and
                // Server "B" it refetches; with both "A" and a non-empty cached list it reuses the
                // list.
                if ( cachedServer == null ||
                     cachedServer.equals( currentServer ) == false ||
                     tableList == null ||
                     tableList.length == 0 ||
                     tableList.equals( WorkbenchUtils.EMPTY_STRING_ARRAY ) ) {
                    try {
                        result.list = FixedSQLQueryBuilderPanel.this.tableListPopulator.get( template, null, false );
                    } catch ( Exception ex ) {
                        result.list = WorkbenchUtils.emptyList;
                        result.ex = ex;
                    }
                    // The result is cached even after a failure, but since that is the empty list,
                    // the length check sends the next call back to the populator.
                    template.setRawValue( "TempTableList", result.list, false, false );
                    // The server is recorded even when the fetch failed.
                    template.setValue( "CachedServer", currentServer, false, false );
                } else {
                    result.list = tableList;
                }

                return result;
            }


            public void finished() {
                Result result = (Result)get();

                if ( result.ex != null ) {
                    WorkbenchOptionPane.showWarningDialog( WorkbenchFrame.getInstance(), result.ex.getMessage() );
                }

                Object[] tableList = result.list;
                // The model goes in first: setModel clears the selection, and valueChanged then
                // sets TempTable to "".
                availableTableList.getList().setModel( new WorkbenchListModel( tableList ) );
                // The first table becomes the current one, for example tables [T1, T2] give
                // TempTable T1; with no tables it is the empty name.
                if ( tableList.length > 0 ) {
                    template.setRawValue( "TempTable", tableList[0], false, false );
                } else {
                    template.setRawValue( "TempTable", "", false, false );
                }

                // Columns are fetched for whatever TempTable now holds, including the empty name
                // when no tables were found.
                populateColumnList( template );
            }
        };

        availableTableList.getList().setModel( WorkbenchUtils.LOADING_LIST_MODEL );
        worker.start();
    }


    /**
     * Returns the query currently entered in this panel.
     *
     * @return String
     */
    public String getQuery() {
        // Returns the live text of the area, which can differ from the template's stored "Query"
        // value.
        return queryArea.getTextArea().getText();
    }


    /**
     * Adds listeners to the appropriate components to make sure that the
     * changes made in this panel, get written back to the TemplateInfo object
     *
     */
    public void setupTemplateUpdaters() {
        // Both listeners are bound to the file the panel had at setup, whereas valueChanged writes
        // to FileHolder's current file.
        queryArea.getTextArea().getDocument().addDocumentListener( new TemplateDocumentListener( "Query",
                                                                                                 getFile() ) );
        queryParamsArea.getTextArea().getDocument().addDocumentListener( new TemplateDocumentListener( "QueryParams",
                                                                                                       getFile() ) );
    }


    /**
     * Called on every selection change of the table list, including the clearing caused by
     * setModel.
     */
    public void valueChanged( ListSelectionEvent e ) {
        //Checking selection in table list
        if ( e.getSource() == availableTableList.getList() ) {
            // Uses the file FileHolder reports as current, not the panel's own file, and skips
            // anything that is not a query template.
            IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
            if ( currentFile != null && currentFile.getType() == IFileInfo.QUERY_TEMPLATE_TYPE ) {
                TemplateInfo template = (TemplateInfo)currentFile;
                Object obj = availableTableList.getList().getSelectedValue();
                // A cleared selection gives the empty table name.
                String tableName = "";
                if ( obj != null ) {
                    tableName = obj.toString();
                }
                template.setRawValue( "TempTable", tableName, false, false );
                // Empty names and the loading placeholder are stored but do not start a column
                // fetch, so clearing a selection or showing the loading model triggers no query.
                if ( !StringUtil.isNullOrEmpty( tableName ) && tableName.equals( WorkbenchUtils.LOADING_CONSTANT ) == false ) {
                    populateColumnList( template );
                }
            }
        } else if ( e.getSource() == availableColumnList.getList() ) {
        }
    }
}
