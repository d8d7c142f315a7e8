/*
 * Builds the editor panel for an OLAP query template and keeps the template and the on-screen
 * controls in step. The cube list loads on a background worker, which reuses a string cache held
 * in the template's temp values while the server is unchanged. Picking a cube loads dimensions,
 * measures and SAP variables, each through its own cached worker, and picking a dimension loads
 * its properties. Paste buttons insert the selected names into the query text. The checkboxes and
 * the query text write their values straight back into the template.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JSingleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.OLAPCubePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.OLAPDimensionsPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.OLAPMeasuresPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.OLAPSAPPropertiesPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.OLAPSAPVariablesPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OLAPQueryDetailsPanel extends AbstractCustomPanel implements ActionListener, ListSelectionListener {

    /**
     * Default query that the populate-query button writes, with the cube name added at the end.
     * For cube Sales the text becomes this string followed by Sales. The ??? row set is left for
     * the user to replace.
     */
    private static final String cubeQueryString = "SELECT  [Measures].MEMBERS ON COLUMNS, NON EMPTY { ??? } ON ROWS FROM ";
    // layout objects
    private WorkbenchComboBox cubeBox;
    private JButton populateQueryButton;
    private ScrollableWorkbenchList dimensionsList;
    private ScrollableWorkbenchList sapVariablesList;
    private ScrollableWorkbenchList measuresList;
    private ScrollableWorkbenchList propertiesList;
    private JCheckBox showNullValuesAsZeroBox;
    private JCheckBox showUOMValues;
    private ScrollableTextArea queryArea;
    private JButton dimensionButton;
    private JButton measureButton;
    private JButton sapVariableButton;
    private JButton propertyButton;

    /**
     * Only the cube populator has its concrete type here. valueChanged casts propertyPopulator to
     * OLAPSAPPropertiesPopulator, so that field must keep holding that class.
     */
    private OLAPCubePopulator cubePopulator;
    private IlluminatorPopulator dimensionPopulator;
    private IlluminatorPopulator measurePopulator;
    private IlluminatorPopulator sapVariablePopulator;
    private IlluminatorPopulator propertyPopulator;

    /**
     * The order matters. The populators are created first because populate starts workers that use
     * them. The components must exist before layout and populate touch them. Listeners are
     * attached last, so the query text that populate loads does not pass through the document
     * listener.
     */
    public OLAPQueryDetailsPanel(ICategory c, IFileInfo fi, String[] picNames) {
        // initialize populators
        cubePopulator = new OLAPCubePopulator();
        dimensionPopulator = new OLAPDimensionsPopulator();
        measurePopulator = new OLAPMeasuresPopulator();
        sapVariablePopulator = new OLAPSAPVariablesPopulator();
        propertyPopulator = new OLAPSAPPropertiesPopulator();

        setCategory(c);
        setFile(fi);

        createLayoutObjects();
        layoutObjects();
        populate(c, fi);
        setupTemplateUpdaters();
    }

    protected void createLayoutObjects() {
        // initialize objects
        cubeBox = new WorkbenchComboBox();
        // Dimensions, SAP variables and properties use JSingleSelectList, but measures use the
        // default list. The paste handlers read only getSelectedValue in every case.
        dimensionsList = new ScrollableWorkbenchList(new JSingleSelectList());
        dimensionsList.getList().setAllowChange(false);
        sapVariablesList = new ScrollableWorkbenchList(new JSingleSelectList());
        sapVariablesList.getList().setAllowChange(false);
        measuresList = new ScrollableWorkbenchList();
        measuresList.getList().setAllowChange(false);
        propertiesList = new ScrollableWorkbenchList(new JSingleSelectList());
        propertiesList.getList().setAllowChange(false);
        showNullValuesAsZeroBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_SHOW_NULL_VALS_AS_ZERO"));
        showUOMValues = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_SHOW_UOM_VALUES"));
        queryArea = new ScrollableTextArea(6, 6);
        dimensionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_DIMENSION"));
        measureButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_MEASURE"));
        sapVariableButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_SAP_VAR"));
        propertyButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_PROPERTY"));
        populateQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_POPULATE_QUERY"));
        // This listener is attached at creation, unlike the other buttons, which are wired in
        // setupTemplateUpdaters. A populate-query click is therefore handled even before that
        // method runs.
        populateQueryButton.addActionListener(this);

        cubeBox.setMinimumSize(new Dimension(300, 22));
        cubeBox.setPreferredSize(new Dimension(440, 22));

        // The query area gets a larger size range than the four lists below it. The height runs
        // from 100 to 300 pixels, against 75 to 125 for the lists.
        Dimension minWideSize = new Dimension(300, 100);
        Dimension prefWideSize = new Dimension(440, 250);
        Dimension maxWideSize = new Dimension(500, 300);
        queryArea.setMinimumSize(minWideSize);
        queryArea.setPreferredSize(prefWideSize);
        queryArea.setMaximumSize(maxWideSize);

        Dimension minSize = new Dimension(300, 75);
        Dimension prefSize = new Dimension(440, 100);
        Dimension maxSize = new Dimension(500, 125);
        dimensionsList.setMinimumSize(minSize);
        dimensionsList.setPreferredSize(prefSize);
        measuresList.setMinimumSize(minSize);
        measuresList.setPreferredSize(prefSize);
        sapVariablesList.setMinimumSize(minSize);
        sapVariablesList.setPreferredSize(prefSize);
        propertiesList.setMinimumSize(minSize);
        propertiesList.setPreferredSize(prefSize);

    }

    protected void layoutObjects() {
        // initialize this panel
        setLayout(new BorderLayout());


        // The top pane holds the cube, lists and options, and the bottom pane holds the query
        // text. A resize weight of 0 gives all extra height to the bottom (query) pane.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createRowPanel(),
                createQueryPanel());
        splitPane.setDividerSize(5);
        splitPane.setResizeWeight(0.0d);

        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createQueryPanel() {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.weightx = 0.1d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // The label is built with the text area as its target, not the scroll wrapper.
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY", queryArea.getTextArea()), c);
        c.gridy++;
        c.weightx = 0.1d;
        // weighty 1.0 on this row alone lets the query area take all of this panel's spare height.
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.BOTH;
        rowPanel.add(queryArea, c);
        return rowPanel;
    }

    private JPanel createRowPanel() {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Grid rows, top to bottom: cube label, cube box with button, labels, dimension and
        // property lists, labels, measure and SAP-variable lists, paste buttons, then the two
        // checkboxes. Rows with gridwidth 2 span both columns. The paired adds in the other rows
        // rely on the default relative gridx to fall into columns one and two.
        c.insets = ActionUtilities.smallSquareInsets;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.1d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CUBES", cubeBox), c);

        JPanel cubePanel = new JPanel(new GridBagLayout());
        GridBagConstraints z = new GridBagConstraints();
        z.insets = new Insets(0, 0, 2, 2);
        z.anchor = GridBagConstraints.FIRST_LINE_START;
        z.fill = GridBagConstraints.HORIZONTAL;
        // The cube box takes the horizontal slack (weight 0.8), and the button keeps its natural
        // size beside it.
        z.weightx = 0.8d;
        cubePanel.add(cubeBox, z);
        z.weightx = 0.0d;
        z.fill = GridBagConstraints.NONE;
        cubePanel.add(populateQueryButton, z);

        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        c.weighty = 0.0d;
        c.gridwidth = 2;
        rowPanel.add(cubePanel, c);

        c.gridy++;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DIMENSIONS", dimensionsList.getList()), c);
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PROPERTIES", propertiesList.getList()), c);
        c.gridy++;
        // Both list rows use weighty 1.0, so they share extra vertical space equally. fill
        // VERTICAL stretches the lists in height but not in width.
        c.weightx = 0.3d;
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.VERTICAL;
        rowPanel.add(dimensionsList, c);
        rowPanel.add(propertiesList, c);

        c.gridy++;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MEASURES", measuresList.getList()), c);
        rowPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SAP_VARS", sapVariablesList.getList()), c);
        c.gridy++;
        c.weightx = 0.3d;
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.VERTICAL;
        rowPanel.add(measuresList, c);
        rowPanel.add(sapVariablesList, c);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints q = new GridBagConstraints();
        q.weightx = 0.1d;
        // The button row reuses the small square insets already set on c, so its spacing matches
        // the rest of the grid.
        q.insets = c.insets;
        buttonPanel.add(dimensionButton, q);
        buttonPanel.add(measureButton, q);
        buttonPanel.add(sapVariableButton, q);
        buttonPanel.add(propertyButton, q);

        c.gridy++;
        c.weightx = 0.1d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 2;
        rowPanel.add(buttonPanel, c);

        c.gridy++;
        c.weightx = 0.1d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 2;
        rowPanel.add(showNullValuesAsZeroBox, c);
        c.gridy++;
        c.weightx = 0.1d;
        c.weighty = 0.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 2;
        rowPanel.add(showUOMValues, c);

        return rowPanel;
    }

    /**
     * Only a query template fills the controls. For any other file type, or null, the file is
     * still stored but the controls keep what they held. Boolean.valueOf returns false for a
     * missing or non-true value, so an unset NullsAsZero or UOMValues leaves its box unchecked.
     */
    public void populate(ICategory c, IFileInfo fi) {
        setFile(fi);
        // type 2 is a template
        if (fi != null && fi.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
            TemplateInfo template = (TemplateInfo) fi;

            // populate cube box.
            populateCubeComboBox();
            queryArea.getTextArea().setText(template.getValue("Query"));
            showNullValuesAsZeroBox.setSelected(Boolean.valueOf(template.getValue("NullsAsZero")).booleanValue());
            showUOMValues.setSelected(Boolean.valueOf(template.getValue("UOMValues")).booleanValue());
        }
    }

    /**
     * The cube list is cached as a single string under CachedCubeList, tagged with the server it
     * came from. It is reused only when both server names are non-null, match ignoring case, and
     * the cached string is non-empty. Otherwise the populator is called and both temp values are
     * overwritten.
     */
    private void populateCubeComboBox() {
        final TemplateInfo template = (TemplateInfo) getFile();

        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                    String currentServer = template.getValue("Server");
                    String cachedServer = template.getTempValue("CachedServer");
                    String cachedValues = template.getTempValue("CachedCubeList");
                	Object cubeValues = null;
                	if (currentServer != null && cachedServer != null && currentServer.equalsIgnoreCase(cachedServer) && cachedValues != null && cachedValues.length() > 0){
                		cubeValues = WorkbenchUtils.stringToArray(cachedValues);
                	}
                	else {
                		// The result is cast to Object[] to build the cache string. A non-array
                		// result throws a ClassCastException here, which the catch returns as the
                		// error value.
                		cubeValues = cubePopulator.get(template, null, true);
                		template.setTempValue("CachedServer", currentServer);
                		template.setTempValue("CachedCubeList", WorkbenchUtils.arrayToString((Object[]) cubeValues));
                	}
                    return cubeValues;
                } catch (Throwable e) {
                    // Any Throwable is returned rather than thrown, so that finished can tell
                    // failure from success by the type of get().
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Throwable) {
                    // On failure the box gets an empty model instead of staying in its loading
                    // state, and the error is shown in a dialog.
                    cubeBox.setModel(new DefaultComboBoxModel());
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                }
                else if (ret instanceof Object[]){
                    cubeBox.setModel(new DefaultComboBoxModel((Object[])ret));
                    // The blank entry at index 0 gives a way to select no cube. The template's
                    // saved Cube is selected next, and its dependent lists are then loaded or
                    // cleared.
                    cubeBox.insertItemAt("", 0);
                    cubeBox.setSelectedItem(template.getValue("Cube"));
                    propogateCubeSelection(template);
                }
            }
        };
        cubeBox.setLoading();
        worker.start();
    }

    /**
     * The cache here holds the list object itself, under its own keys. A failed fetch returns the
     * exception before the cache keys are written, so the next call tries again.
     */
    private void populateDimensionList() {
        final TemplateInfo template = (TemplateInfo) getFile();

        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                	String currentCubeName = template.getValue("Cube");
                	String cachedCubeName = template.getTempValue("CachedCubeName");
                	Object cachedValues = template.getTempValueAsObject("CachedDimensionList");
                	Object populatorValues = cachedValues;
                	// Dimensions, measures and SAP variables each keep their own cached cube name
                	// and cached list. A list is fetched again when its own cache
                	// is null, even if the cube name matches. The empty branch means the cached
                	// list is kept as it is.
                	if (currentCubeName != null && cachedCubeName != null && currentCubeName.equalsIgnoreCase(cachedCubeName) && cachedValues != null){
                		
                	}
                	else {
                		populatorValues = dimensionPopulator.get(template, null, true);
                		template.setTempValue("CachedCubeName", currentCubeName);
                		template.setTempValue("CachedDimensionList", populatorValues);
                	}
                    return populatorValues;
                } catch (Exception e) {
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Throwable) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                }
                else if (ret instanceof Object[]){
                    // Only an array result replaces the list contents. A null or other non-array
                    // result changes nothing after setLoading.
                    dimensionsList.getList().setListData((Object[])ret);
                }
            }
        };
        // The list shows its loading state at once, and the worker then runs the populator off
        // this call.
        dimensionsList.getList().setLoading();
        worker.start();
    }

    /**
     * Works the same way as the dimension list, with measure-specific cache keys. Dimension and
     * measure caches can therefore be valid for different cubes at the same time.
     */
    private void populateMeasuresList() {
        final TemplateInfo template = (TemplateInfo) getFile();

        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                	String currentCubeName = template.getValue("Cube");
                	String cachedCubeName = template.getTempValue("CachedMeasuresCubeName");
                	Object cachedValues = template.getTempValueAsObject("CachedMeasuresList");
                	Object populatorValues = cachedValues;
                	// Same cache rule as the dimension list. The only difference is the cache keys
                	// for the measures.
                	if (currentCubeName != null && cachedCubeName != null && currentCubeName.equalsIgnoreCase(cachedCubeName) && cachedValues != null){
                		
                	}
                	else {
                		populatorValues = measurePopulator.get(template, null, true);
                		template.setTempValue("CachedMeasuresCubeName", currentCubeName);
                		template.setTempValue("CachedMeasuresList", populatorValues);
                	}
                    return populatorValues;
                } catch (Exception e) {
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Throwable) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                }
                else if (ret instanceof Object[]){
                    measuresList.getList().setListData((Object[])ret);
                }
            }
        };
        measuresList.getList().setLoading();
        worker.start();
    }

    private void populateSAPVariableList() {
        final TemplateInfo template = (TemplateInfo) getFile();

        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                	String currentCubeName = template.getValue("Cube");
                	String cachedCubeName = template.getTempValue("CachedSAPVariablesCubeName");
                	Object cachedValues = template.getTempValueAsObject("CachedSAPVariablesList");
                	Object populatorValues = cachedValues;
                	// The SAP variable cache keys are checked the same way: same cube ignoring
                	// case, and a non-null cached list.
                	if (currentCubeName != null && cachedCubeName != null && currentCubeName.equalsIgnoreCase(cachedCubeName) && cachedValues != null){
                		
                	}
                	else {
		                populatorValues = sapVariablePopulator.get(template, null, true);
                		template.setTempValue("CachedSAPVariablesCubeName", currentCubeName);
                		template.setTempValue("CachedSAPVariablesList", populatorValues);
                	}
                    return populatorValues;
                } catch (Exception e) {
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Throwable) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                }
                else if (ret instanceof Object[]){
                    sapVariablesList.getList().setListData((Object[])ret);
                }
            }
        };
        sapVariablesList.getList().setLoading();
        worker.start();
    }

    /**
     * A non-empty cube starts three independent workers, whose results can arrive in any order.
     * The properties list is not reloaded here; it follows dimension selection. A null or empty
     * cube clears all four lists, properties included.
     */
    private void propogateCubeSelection(TemplateInfo template) {
        String cube = template.getValue("Cube");
        if (cube != null && cube.length() > 0) {
            populateDimensionList();
            populateMeasuresList();
            populateSAPVariableList();
        } else {
            dimensionsList.getList().setListData(WorkbenchUtils.emptyList);
            measuresList.getList().setListData(WorkbenchUtils.emptyList);
            sapVariablesList.getList().setListData(WorkbenchUtils.emptyList);
            propertiesList.getList().setListData(WorkbenchUtils.emptyList);
        }

    }

    private void propogateDimensionSelection(String strSelectedDimension) {
        // reload the properties list
        populatePropertiesList();
    }

    /**
     * The document listener is bound to the file returned by getFile at this moment, under the
     * Query key. The cube box and dimension list are wired here, so their events from the initial
     * load can reach actionPerformed and valueChanged once attached.
     */
    public void setupTemplateUpdaters() {
        cubeBox.addActionListener(this);
        dimensionsList.getList().addListSelectionListener(this);
        showNullValuesAsZeroBox.addActionListener(this);
        showUOMValues.addActionListener(this);
        dimensionButton.addActionListener(this);
        measureButton.addActionListener(this);
        sapVariableButton.addActionListener(this);
        propertyButton.addActionListener(this);
        queryArea.getTextArea().getDocument().addDocumentListener(new TemplateDocumentListener("Query", getFile()));
    }

    /**
     * The handler branches on the event source, and every branch treats the current file as a
     * TemplateInfo. Each paste button does nothing when its list has no selection (index -1).
     */
    public void actionPerformed(ActionEvent e) {
        TemplateInfo template = (TemplateInfo) getFile();
        if (e.getSource() == showNullValuesAsZeroBox) {
            template.setValue("NullsAsZero", String.valueOf(showNullValuesAsZeroBox.isSelected()));
        } else if (e.getSource() == showUOMValues) {
            template.setValue("UOMValues", String.valueOf(showUOMValues.isSelected()));
        }
        else if (e.getSource() == dimensionButton) {
            if (dimensionsList.getList().getSelectedIndex() > -1) {
                String strItem = (String)dimensionsList.getList().getSelectedValue();
                // Dimensions are pasted as a member set. Selecting [Time] inserts [Time].MEMBERS.
                queryArea.getTextArea().insertOrOverwrite(strItem + ".MEMBERS");
            }
        } else if (e.getSource() == measureButton) {
            if (measuresList.getList().getSelectedIndex() > -1) {
                String strItem = (String)measuresList.getList().getSelectedValue();
                queryArea.getTextArea().insertOrOverwrite(strItem);
            }
        } else if (e.getSource() == sapVariableButton) {
            if (sapVariablesList.getList().getSelectedIndex() > -1) {
                String strItem = (String)sapVariablesList.getList().getSelectedValue();
                queryArea.getTextArea().insertOrOverwrite(strItem);
            }
        } else if (e.getSource() == propertyButton) {
            // A property needs both a dimension and a property selected. The text inserted is
            // dimension.property, so [Plant] with Name gives [Plant].Name.
            if (dimensionsList.getList().getSelectedIndex() > -1 && propertiesList.getList().getSelectedIndex() > -1) {
                String strDimesnionItem = (String)dimensionsList.getList().getSelectedValue();
                String strPropertyItem = (String)propertiesList.getList().getSelectedValue();
                queryArea.getTextArea().insertOrOverwrite(strDimesnionItem + "." + strPropertyItem);
            }
        }
        else if (e.getSource() == cubeBox) {
            // Cube is written only when it differs from the stored value, but the dependent lists
            // are refreshed either way. Their cube-keyed caches avoid refetching when the cube is
            // unchanged.
            String originalValue = template.getValue("Cube");
            String selectedString = WorkbenchUtils.getStringForObject(cubeBox.getSelectedItem());
            if (originalValue == null || !originalValue.equals(selectedString))
                template.setValue("Cube", selectedString);
            propogateCubeSelection((TemplateInfo)getFile());
        } 
        else if (e.getSource() == populateQueryButton) {
        	// Nothing happens without a non-empty cube. After a yes answer the whole query text is
        	// replaced, and the document listener carries the new text into the template's Query
        	// value.
        	String selectedString = WorkbenchUtils.getStringForObject(cubeBox.getSelectedItem());
        	if (selectedString != null && selectedString.length() > 0){
                int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("OVERWRITE_W_CUBE_DEFAULT"));
                if( result == JOptionPane.YES_OPTION){
                	queryArea.getTextArea().setText(cubeQueryString + selectedString);
                }

        	}
        }

    }

    /**
     * Properties have no cache, so every call fetches again. The populator uses the Dimension
     * parameter that valueChanged stored on it before the call.
     */
    private void populatePropertiesList() {
        final TemplateInfo template = (TemplateInfo) getFile();

        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                    Object populatorValues = propertyPopulator.get(template, null, true);
                    return populatorValues;
                } catch (Exception e) {
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Throwable) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                }
                else if (ret instanceof Object[]){
                    propertiesList.getList().setListData((Object[])ret);
                }
            }
        };
        propertiesList.getList().setLoading();
        worker.start();
    }

    /**
     * A load runs only when a dimension is selected; clearing the selection leaves the properties
     * list as it was. getValueIsAdjusting is not checked, so each selection event starts its own
     * load.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (dimensionsList.getList().getSelectedIndex() > -1) {
            // The dimension is stored on the shared property populator before the worker starts,
            // and the worker then reads it.
            String strItem = (String)dimensionsList.getList().getSelectedValue();
            ((OLAPSAPPropertiesPopulator)propertyPopulator).add("Dimension", strItem);
            populatePropertiesList();
        }
    }

}
