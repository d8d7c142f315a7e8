package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.KPIAttributeListPopulator;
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
 * This class is panel for editing the filter expression of a KPI delete
 * query. It enables the user to edit the filter expression, and inspect
 * the available KPI attributes.
 */
public class KPIDeleteQueryBuilderPanel extends AbstractCustomPanel implements ListSelectionListener {

    private ScrollableWorkbenchList availableTableList = null;
    private ScrollableTextArea filterArea = null;

    private LogicButtonPanel filterButtonPanel = null;


    private IlluminatorPopulator tableListPopulator = new KPIAttributeListPopulator();

    /**
     * Enables or disables the attribute list.
     * @param val
     */
    public void setEnabledForControls( boolean val ) {
        availableTableList.getList().setEnabled( val );
    }


    public static final JPanel emptyPanel = new JPanel();

    /**
     * The same key is used to read the filter in populate and to write it back through the
     * document listener. Both must stay in step.
     */
    private static final String FILTER_EXPR = "FilterExpr";


    /**
     * Instantiates a new panel.
     *
     * @param category the category
     * @param file the file
     * @param args the args
     */
    public KPIDeleteQueryBuilderPanel( ICategory category, IFileInfo file, String[] args ) {
        // The order matters. Components are built before layout and populate use them, and the
        // document listener is added last so the initial setText is not written back as an edit.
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
        // This panel registers for selection events so a chosen attribute is stored as TempTable.
        availableTableList = new ScrollableWorkbenchList();
        availableTableList.getList().setAllowChange( false );
        availableTableList.getList().setAllowChange( false );
        availableTableList.getList().addListSelectionListener( this );

        availableTableList.setPreferredSize( new Dimension( 430, 220 ) );
        availableTableList.setMinimumSize( new Dimension( 320, 150 ) );

        filterArea = new ScrollableTextArea( 10, 17 );
        filterArea.setMinimumSize( new Dimension( 570, 230 ) );
        filterArea.setPreferredSize( new Dimension( 650, 250 ) );
        filterArea.setMaximumSize( new Dimension( 800, 300 ) );

        filterButtonPanel = new LogicButtonPanel( filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP );
    }


    /**
     * Lays out all of the GUI components in the window.
     *
     */
    protected void layoutObjects() {
        setLayout( new GridBagLayout() );
        GridBagConstraints e = new GridBagConstraints();

        e.insets = ActionUtilities.standardSquareInsets;

        // The same constraints object is reused for every row. The weightx of 0.01 and the
        // FIRST_LINE_START anchor therefore carry over to the list and the filter panel rows.
        e.gridy = 0;
        e.gridwidth = 1;
        e.weightx = 0.01;
        e.anchor = GridBagConstraints.FIRST_LINE_START;
        add( Workbench.getLocalizer().getJLabel( "XFLD_AVAILABLE_DIMENSIONS", availableTableList.getList() ), e );

        e.gridy++;
        e.gridwidth = 1;
        add( availableTableList, e );

        e.gridy++;
        e.gridwidth = 2;
        e.weighty = 0.8;
        e.fill = GridBagConstraints.BOTH;
        // The filter panel spans two columns and takes the fill and the 0.8 vertical weight, so it
        // absorbs most of the spare space.
        add( createQueryAreaPanel(), e );
    }


    /**
     * Builds the bordered panel holding the filter area, paste buttons and logic buttons.
     * @return JPanel
     */
    private JPanel createQueryAreaPanel() {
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

        panel.add( Workbench.getLocalizer().getJLabel( "XFLD_FILTER_EXP", filterArea.getTextArea() ), e );
        // The only paste source is the attribute list. The other slots are null.
        panel.add( new MDOPasteButtonPanel( filterArea.getTextArea(),
                                            availableTableList.getList(),
                                            null,
                                            null,
                                            null ), e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 1.0;
        e.weighty = 0.8;
        e.fill = GridBagConstraints.VERTICAL;
        panel.add( filterArea, e );

        e.gridy++;
        e.gridwidth = 2;
        e.weightx = 0.0;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        panel.add( filterButtonPanel, e );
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
        // With no file, only the filter text is cleared.
        if ( file == null ) {
            filterArea.getTextArea().setText( "" );
            return;
        }
        // type 2 is a template file
        if ( file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE ) {
            TemplateInfo template = (TemplateInfo)file;
            // The list holds the loading model at this point, so selecting index 0 selects the
            // placeholder. The first real attribute is stored as TempTable when the worker
            // finishes.
            populateTableList( template );
            availableTableList.getList().setSelectedIndex( 0 );
            filterArea.getTextArea().setText( template.getValue( FILTER_EXPR ) );
        }
    }


    /**
     * Loads the available KPI attributes, reusing the cached list
     * when the server has not changed
     *
     */
    private void populateTableList( final TemplateInfo template ) {
        // A null or empty cached server, a changed server, or a null or empty cached list forces a
        // new lookup. Otherwise the stored TempTableList is reused.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Result result = new Result();

                String currentServer = template.getValue( "Server" );
                String cachedServer = template.getValue( "CachedServer" );
                Object[] tableList = (Object[])template.getRawValue( "TempTableList" );

                if ( StringUtil.isNullOrEmpty( cachedServer ) ||
                     cachedServer.equals( currentServer ) == false ||
                     tableList == null ||
                     tableList.length == 0 ||
                     tableList.equals( WorkbenchUtils.EMPTY_STRING_ARRAY ) ) {
                    try {
                        result.list = KPIDeleteQueryBuilderPanel.this.tableListPopulator.get( template, null, false );
                    } catch ( Exception ex ) {
                        result.list = WorkbenchUtils.emptyList;
                        result.ex = ex;
                    }
                    // Only the list is stored here. CachedServer is read above but not written by
                    // this panel.
                    template.setRawValue( "TempTableList", result.list );
                } else {
                    result.list = tableList;
                }
                return result;
            }


            // Failures arrive as a Result holding an empty list and the exception. A warning is
            // shown, and the empty list is installed.
            public void finished() {
                Result result = (Result)get();

                if ( result.ex != null ) {
                    WorkbenchOptionPane.showWarningDialog( WorkbenchFrame.getInstance(), result.ex.getMessage() );
                }

                // TempTable defaults to the first attribute, or to "" when the list is empty. For
                // example, [Plant, Line] gives TempTable = Plant.
                Object[] tableList = result.list;
                // The model goes in first: setModel clears the selection, and valueChanged then
                // sets TempTable to "".
                availableTableList.getList().setModel( new WorkbenchListModel( tableList ) );
                if ( tableList.length > 0 ) {
                    template.setRawValue( "TempTable", tableList[0] );
                } else {
                    template.setRawValue( "TempTable", "" );
                }
            }
        };

        availableTableList.getList().setModel( WorkbenchUtils.LOADING_LIST_MODEL );
        worker.start();
    }


    /**
     * Returns the filter expression currently entered in this panel.
     *
     * @return String
     */
    public String getQuery() {
        return filterArea.getTextArea().getText();
    }


    /**
     * Adds listeners to the appropriate components to make sure that the
     * changes made in this panel, get written back to the TemplateInfo object
     *
     */
    public void setupTemplateUpdaters() {
        filterArea.getTextArea().getDocument().addDocumentListener( new TemplateDocumentListener( FILTER_EXPR,
                                                                                                  getFile() ) );
    }


    /**
     * The selected attribute name, or "" when nothing is selected, is written to TempTable. No
     * dependent list needs reloading here.
     */
    public void valueChanged( ListSelectionEvent e ) {
        //Checking selection in table list
        if ( e.getSource() == availableTableList.getList() ) {
            IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
            // Only template files (type 2) are updated. Other files ignore the selection.
            if ( currentFile != null && currentFile.getType() == IFileInfo.QUERY_TEMPLATE_TYPE ) {
                TemplateInfo template = (TemplateInfo)currentFile;
                Object obj = availableTableList.getList().getSelectedValue();
                String tableName = "";
                if ( obj != null ) {
                    tableName = obj.toString();
                }
                template.setRawValue( "TempTable", tableName );
            }

        }
    }
}
