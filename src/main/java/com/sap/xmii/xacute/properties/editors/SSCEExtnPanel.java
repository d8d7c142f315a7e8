/*
 * Edits a list of extension entries read from an XML document: the left side lists the entries and
 * the right side edits the selected entry's name, path, description, enabled flag and reader
 * roles. populate converts the document into rows of the list model, and selecting a row binds it
 * through updatePanel. The name and roles listeners then write every edit straight into that bound
 * row, currentPropertyInfo, and mark the parent file as changed. validateData checks the rows, and
 * buildDocument turns the same live rows back into a document for saving. The parent file must be
 * set, by populate or setParentFile, before any row is selected or edited, because the selection
 * handler, the listeners and the actions call it. Roles offered for adding are fetched once and
 * kept in a static list shared by every instance until a refresh clears it.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.SSCEExtnMappingInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.IActionableListModel;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;
import com.sap.xmii.xacute.properties.utils.SSCEExtnUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;

/**
 * Besides being the panel, the class receives selection events from the entry list and property
 * change events, and supplies help key, parent file, icon and validation for its ICategory role.
 */
public class SSCEExtnPanel extends JPanel
        implements ListSelectionListener, PropertyChangeListener, ICategory {

    /**
     * Row the editor fields are bound to. The name and roles listeners dereference it without a
     * null check, so it is replaced by a blank row rather than cleared when nothing is selected.
     */
    private SSCEExtnPropertyInfo currentPropertyInfo = null;

    /**
     * Static, so one fetched role list serves every panel instance; loadAvailableRoles fetches
     * only while it is null or empty.
     */
    private static java.util.List availableRolesList = new ArrayList();

    private WorkbenchList readerRoleList;
    private WorkbenchList availableReaderRoleList;
    private JScrollPane readerPane;
    private JScrollPane availableReaderPane;

    private ListManipulatorPanel readerManipulatorPanel = null;
    private JButton refreshButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_AVAIL_ROLES"));

    private IFileInfo parent = null;
    private SSCEExtnMappingInfo parentFile;
    private JList propertiesList;
    private JTextField nameParam;
    private Parameter pathParam;
    private JButton newButton;
    private JButton deleteButton;

    private Document doc = null;
    private String helpKey = null;
    private Parameter descParam;
    private Parameter enableParam;
    /**
     * Kept in fields so updatePanel can detach and reattach the same listener objects around
     * loading a row.
     */
    private DisableDocumentListener nameListener;
    private ParamListDataListener rolesListener;

    /**
     * createLayoutObjects must run before layoutObjects, which places the components it creates.
     */
    public SSCEExtnPanel() {
        createLayoutObjects();
        layoutObjects();
        setName("SSCEExtnPanel");
        setHelpKey("wb_xmii_appl_help_ssce_extension");
    }


    /**
     * Builds and wires components only; placing them is left to layoutObjects.
     */
    public void createLayoutObjects() {
        nameListener = new DisableDocumentListener();
        rolesListener=new ParamListDataListener("readerRoles");
        propertiesList = new JList();
        propertiesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertiesList.setModel(new PropertyListModel());
        propertiesList.addListSelectionListener(this);
        nameParam = new JTextField(20);
        // Repainting on focus loss makes the entry list show the name as finally typed.
        nameParam.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {

            }

            public void focusLost(FocusEvent e) {
                propertiesList.repaint();
            }
        });
        // Every insert, remove or change in the name text is copied into the bound row by
        // nameListener.
        nameParam.getDocument().addDocumentListener(nameListener);

        readerRoleList=new JAddableList();
         // Any change to the reader role list is written into the bound row as its reader roles
         // string.
         readerRoleList.getWorkbenchListModel().addListDataListener(rolesListener);

        descParam = new Parameter(this);
        descParam.setDisplayType("JTextArea");
        descParam.setDisplayArgs("Height=40,Width=300");
        descParam.setName("description");

        enableParam=new Parameter(this);
        enableParam.setDisplayType("JCheckBox");
        enableParam.setName("enable");

        // The path, description and enable parameters read and write the bound row through
        // setValueHolder in updatePanel.
        pathParam = new Parameter(this);
        pathParam.setDisplayType("FileLoaderPanel");
        pathParam.setDisplayArgs("Class=Content,Height=40,Width=300,URLType=RUNTIME");
        pathParam.setName("path");
        newButton = new JButton(new NewPropertyAction());
        deleteButton = new JButton(new DeletePropertyAction());

        availableReaderRoleList = new WorkbenchList();
        availableReaderRoleList.setAllowChange(false);

        readerPane = new WorkbenchScrollPane(readerRoleList);
		availableReaderPane = new WorkbenchScrollPane(availableReaderRoleList);

        // Both role panes share these bounds: 240x150 preferred and minimum, growing to at most
        // 400x250.
        Dimension maxSize = new Dimension(400, 250);
        Dimension prefSize = new Dimension(240, 150);

        readerPane.setSize(prefSize);
        readerPane.setPreferredSize(prefSize);
        readerPane.setMinimumSize(prefSize);
        readerPane.setMaximumSize(maxSize);


        availableReaderPane.setSize(prefSize);
        availableReaderPane.setPreferredSize(prefSize);
        availableReaderPane.setMinimumSize(prefSize);
        availableReaderPane.setMaximumSize(maxSize);

        readerRoleList.getWorkbenchListModel().addListDataListener(rolesListener);

        // Links the available role list with the reader role list so roles can be moved between
        // them.
        readerManipulatorPanel = new ListManipulatorPanel(availableReaderRoleList, readerRoleList, Workbench.getLocalizer(), false, true);

        // The refresh button forces a new fetch of the available roles.
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshAvailableRoles();
            }
        });

    }


    /**
     * Each call registers one more listener that writes the reader role list into the bound row.
     */
    public void setupTemplateUpdaters() {
        readerRoleList.getWorkbenchListModel().addListDataListener( new ParamListDataListener("readerRoles"));

    }


    /**
     * Clearing the shared list first is what makes loadAvailableRoles fetch again instead of
     * reusing the cached roles.
     */
    public void refreshAvailableRoles() {
        availableRolesList.clear();
        loadAvailableRoles();
    }


    /**
     * construct fetches or reuses the roles and returns either the list or the caught exception;
     * finished then shows an error dialog for an exception or puts the list into the available
     * role list.
     */
    public void loadAvailableRoles() {


        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                    // Because an empty list also triggers a fetch, a server that returns no roles
                    // is asked again on every call.
                    if ((availableRolesList == null) || (availableRolesList.size() == 0)) {
                        ConsoleLogger.debug("Loading Available Roles");
                        availableRolesList = ClientCatalogUtilities.GetRoleList();
                    }
                    return availableRolesList;
                } catch (RuntimeException e) {
                    ConsoleLogger.error(e);
                    // The exception is returned as the result, not thrown, so finished can tell
                    // failure from success by its type.
                    return e;
                }
            }

            public void finished() {
                Object ret = get();
                if (ret instanceof Exception) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) ret);
                    return;
                }
                ArrayList roleList = (ArrayList) ret;
                availableReaderRoleList.getWorkbenchListModel().set(roleList);
            }
        };

        // The available list shows its loading state until finished replaces its contents.
        availableReaderRoleList.setLoading();

        worker.start();
    }


    /**
     * Loads a document into the panel: binds a blank row, converts the document into rows, selects
     * the first row when there is one, and starts the role fetch.
     */
    public void populate(SSCEExtnMappingInfo parentFile, Document mapDoc) {
        this.parent = parentFile;
        // A blank row is bound first, so the listeners have a target and the editor is empty even
        // when the document is missing.
        resetPanel();
        if (mapDoc == null) {
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("NO_DOCUMENT_FOUND"));
            return;
        }
        refresh(mapDoc);
        if (propertiesList.getModel().getSize() > 0) {
            // Selecting index 0 fires valueChanged, which enables the editor and binds that row.
            propertiesList.setSelectedIndex(0);
        }
        else{
            // With no rows the editor is disabled and left showing a blank row.
            setEnabledFlagForPanel(false);
            this.resetPanel();
        }
        propertiesList.setEnabled(true);

        loadAvailableRoles();
        // Runs after the selection above. The default roles are shown only when no row is
        // selected, so a selected row keeps its saved roles.
        if (propertiesList.getSelectedIndex() == -1) {
            setRoles(MDOConstants.SSCE_EXTN_DEFAULT_READER_ROLES);
        }
    }

    /**
     * Splits the string, trims each role and drops blank ones, then sorts; for example " b, a,,c"
     * gives the roles b, a and c, ordered by keysComparator.
     */
    public void setRoles(String readerRoles) {
        ArrayList<String> readerRoleArrayList = new ArrayList<String>();
        String[] readerRolesArray = WorkbenchUtils.stringToArray(readerRoles);
        int n = readerRolesArray.length;
        for (int i = 0; i < n; i++) {
            if (readerRolesArray[i].trim().length() > 0) {
                readerRoleArrayList.add(readerRolesArray[i].trim());
            }
        }
        // Sorted with the same comparator as updatePanel, so roles appear in the same order either
        // way.
        Collections.sort(readerRoleArrayList, ComparatorUtils.keysComparator);
        readerRoleList.getWorkbenchListModel().set(readerRoleArrayList);
    }

    /**
     * Passes the model's live row list, so the document reflects every edit already written into
     * the rows; the result is also kept in doc.
     */
    public Document buildDocument(String project) {
        try {
            java.util.List<SSCEExtnPropertyInfo> properties=((PropertyListModel)propertiesList.getModel()).getRows();
            doc = SSCEExtnUtilities.buildDocument(project, properties);
        }
        catch (Exception e) {
            // The save stops with this error instead of writing a stale or empty document.
            throw new LHException(e);
        }
        return doc;
    }


    /**
     * Rebuilds the list model from the document while the selection listener is detached, then
     * restores the previous selection by index.
     */
    public void refresh(Document memoryDoc) {
        // Remembered before the model is cleared so the same position can be selected again
        // afterwards.
        int selectedIdx = propertiesList.getSelectedIndex();

        SSCEExtnPropertyInfo[] infos = null;
        try {
            infos = SSCEExtnUtilities.convert(memoryDoc);
        }
        catch (Exception e) {
            // After a conversion error infos stays null, so the list is cleared and left empty.
            WorkbenchOptionPane.showErrorDialog(this, e);
        }

        // Detached so clearing and refilling the model cannot fire valueChanged on passing
        // selections; reattached at the end.
        propertiesList.removeListSelectionListener(this);
        ( (PropertyListModel)propertiesList.getModel()).clear();

        if((infos!=null)&&(infos.length>0)){
            for(int x=0,y=infos.length;x<y;x++){
                // Ensures none of the new rows has this panel registered as a property change
                // listener before they enter the model.
                infos[x].removePropertyChangeListener(this);
            }
            ((PropertyListModel)propertiesList.getModel()).addAll(infos);
            // Because the selection listener is off, the row is bound here directly, and only when
            // the old index still exists: if row 3 was selected and the document now has 2 rows,
            // nothing is bound.
            propertiesList.setSelectedIndex(selectedIdx);
            if(selectedIdx>-1&&selectedIdx<infos.length){
                updatePanel(infos[selectedIdx]);
            }

        }
        propertiesList.addListSelectionListener(this);
    }


    /**
     * Appends a row with a generated name, selects it and puts the cursor in the name field.
     */
    private class NewPropertyAction extends AbstractAction {

        public NewPropertyAction() {
            super();
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_NEW"));
        }

        public void actionPerformed(ActionEvent e) {
            // Clearing the selection first fires valueChanged with -1, so the editor is reset
            // before the new row is bound.
            propertiesList.clearSelection();
            SSCEExtnPropertyInfo info = new SSCEExtnPropertyInfo();
            String name= ( (PropertyListModel)propertiesList.getModel()).getNewPropertyName();
            if(name!=null){
                info.setName(name);
            }
            ( (PropertyListModel) propertiesList.getModel()).add(info);
            // Selecting the new row fires valueChanged, which enables the editor and binds the
            // row.
            propertiesList.setSelectedValue(info, true);
            nameParam.requestFocus();
            // Selecting the whole generated name lets the user type over it at once.
            nameParam.setSelectionStart(0);
            nameParam.setSelectionEnd(nameParam.getText().length());
            parent.setHasChanges(true);
        }
    }


    /**
     * Removes the bound row from the model and leaves the editor empty and disabled.
     */
    private class DeletePropertyAction extends AbstractAction {
        public DeletePropertyAction() {
            super();
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        }

        public void actionPerformed(ActionEvent e) {
            // The selected row itself is looked up; see indexOf.
            int idx =  ( (PropertyListModel)propertiesList.getModel()).indexOf(currentPropertyInfo);
            if (idx == -1)
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("NO_SELECTION"));
            else
            {
                ( (PropertyListModel)propertiesList.getModel()).remove(idx);
                // clearSelection binds a blank row through valueChanged, and disableAllChildren
                // then disables the non-label controls of the right panel.
                propertiesList.clearSelection();
                disableAllChildren();
            }
            parent.setHasChanges(true);
        }
    }

    private class RefreshAvailableRolesAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
        }
    }


    /**
     * Built once by layoutObjects and reused on later calls.
     */
    private JPanel propPanel = null;

    /**
     * Places the entry list on the left and the editor panel on the right in one grid row.
     */
    private void layoutObjects() {
        if (propPanel == null)
            propPanel = layoutRight();
        this.removeAll();

        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(1, 1, 1, 1);
        c.gridy = 0;
        // The left side takes 3 percent of extra width and fills its cell; the right side takes 97
        // percent but keeps its preferred size.
        c.weightx = 0.03;
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        // Added first, so propPanel becomes child 1, which disableAllChildren depends on.
        this.add(layoutLeft(), c);


        c.weightx = 0.97;
        c.weighty = 1d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        this.add(propPanel, c);

    }

    /**
     * Stacks the title label, the scrolling entry list and a row with the New and Delete buttons.
     */
    private JComponent layoutLeft() {

        JScrollPane pane = new WorkbenchScrollPane(propertiesList);
        pane.setMinimumSize(new Dimension(180, 400));
        pane.setPreferredSize(new Dimension(180, 400));
        JPanel leftPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weighty = 0.01;
        c.gridwidth = 3;
        c.gridy = 0;
        leftPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_EXTNS", propertiesList), c);
        c.gridy++;
        c.weightx = 1d;
        // Only the list row has full vertical weight, so it takes all extra height.
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        leftPanel.add(pane, c);
        c.gridy++;
        c.weightx = 1d;
        c.weighty = 0.01;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.insets = new Insets(2, 2, 2, 2);
        d.gridwidth = 1;
        buttonPanel.add(newButton, d);
        buttonPanel.add(deleteButton, d);
        leftPanel.add(buttonPanel, c);

        return leftPanel;
    }

    /**
     * Grid of label and field rows: name, path, description, enabled, the refresh button, then the
     * role labels above the reader roles pane and the available roles panel.
     */
    private JPanel layoutRight() {

        JPanel rightPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = ParameterPanel.parameterPanelInsets;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        //name
        c.gridwidth = 1;
        c.weightx = .1;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameParam), c);
        c.gridx += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .4;
        rightPanel.add(nameParam, c);

        //path
        c.gridx = 0;
        c.gridy += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .1;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PATH", pathParam.getDisplayComponent()), c);
        c.gridx += 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .4;
        rightPanel.add(pathParam.getDisplayComponent(), c);

        //description
        c.gridx = 0;
        c.gridy += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .1;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descParam.getDisplayComponent()), c);
        c.gridx += 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .4;
        rightPanel.add(descParam.getDisplayComponent(), c);

        //enable
        c.gridx = 0;
        c.gridy += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .1;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ENABLED", enableParam.getDisplayComponent()), c);
        c.gridx += 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .4;
        rightPanel.add(enableParam.getDisplayComponent(), c);

        //refresh button
        c.gridx = 0;
        c.gridy += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .1;
        rightPanel.add(refreshButton, c);

        //roles
        c.gridx = 0;
        c.gridy += 1;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_READER_ROLES", readerRoleList), c);
        c.gridx = 1;

        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAIL_ROLES", availableReaderRoleList), c);
        // The manipulator and the available roles pane share one panel that spans columns 1 and 2
        // beside the reader roles pane.
        JPanel availableReaderRolePanel = new JPanel();
        availableReaderRolePanel.add(readerManipulatorPanel);
        availableReaderRolePanel.add(availableReaderPane);
        // Set after adding; GridBagLayout gives the unregistered children default constraints,
        // which place them side by side in one row.
        availableReaderRolePanel.setLayout(new GridBagLayout());

        c.gridx = 0;
        c.gridy += 1;
        rightPanel.add(readerPane, c);
        c.gridx += 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0d;
        c.gridwidth = 2;
        rightPanel.add(availableReaderRolePanel, c);

        return rightPanel;
    }

    /**
     * propPanel's enabled flag set here is what updatePanel later reads to enable or disable the
     * parameter fields.
     */
    public void setEnabledFlagForPanel(boolean flag) {
        propPanel.setEnabled(flag);

        nameParam.setEnabled(flag);
        pathParam.setEnabled(flag);
        descParam.setEnabled(flag);
        enableParam.setEnabled(flag);
        
        readerPane.setEnabled(flag);
        readerRoleList.setEnabled(flag);
        availableReaderPane.setEnabled(flag);
        availableReaderRoleList.setEnabled(flag);

        forceDisable();

    }
    public void forceDisable() {
        Color disabledColor = UIManager.getColor("TextField.inactiveBackground");
    }
    /**
     * Relies on child 1 being propPanel, as layoutObjects adds it; labels stay enabled so the
     * captions remain readable.
     */
    private void disableAllChildren() {
        Component[] childrenComps = ( (JPanel) this.getComponent(1)).getComponents();
        for (int i = 0; i < childrenComps.length; i++) {
            if (!(childrenComps[i] instanceof JLabel))
                childrenComps[i].setEnabled(false);
        }
        Color disabledColor = UIManager.getColor("TextField.inactiveBackground");

        if (disabledColor != null) {
            nameParam.setBackground(disabledColor);
        }
    }

    /**
     * List model for the entry list, holding extension rows in display order.
     */
    private class PropertyListModel extends AbstractListModel implements IActionableListModel {

        /**
         * Returned live by getRows, so buildDocument sees exactly these rows and any change to
         * them.
         */
        private java.util.List<SSCEExtnPropertyInfo> rows = null;

        public PropertyListModel() {
            super();
            rows = new ArrayList<SSCEExtnPropertyInfo>();
        }

        public void add(Object info) {
            rows.add((SSCEExtnPropertyInfo) info);
            // Every change fires contentsChanged over the whole range instead of interval events.
            this.fireContentsChanged(this, 0, this.getSize());
        }

        public void clear() {
            rows.clear();
            this.fireContentsChanged(this, 0, this.getSize());
        }

        /**
         * Matches rows by identity, so the given row is found even when another row shares its
         * name.
         */
        public int indexOf(SSCEExtnPropertyInfo info) {
            if (info == null)
                return -1;
            for (int i = 0, n = rows.size(); i < n; i++) {
                if (info == rows.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        public Object getElementAt(int index) {
            return rows.get(index);
        }

        public int getSize() {
            return rows.size();
        }

        /**
         * A null array adds nothing but still fires a change event.
         */
        public void addAll(Object[] values) {
            if (values != null) {
                for (int i = 0, n = values.length; i < n; i++) {
                    rows.add((SSCEExtnPropertyInfo)values[i]);
                }
            }
            this.fireContentsChanged(this, 0, this.getSize());
        }

        public void addAll(javax.swing.ListModel model) {
            if (model != null) {
                for (int i = 0, n = model.getSize(); i < n; i++) {
                    rows.add((SSCEExtnPropertyInfo)model.getElementAt(i));
                }
            }
            this.fireContentsChanged(this, 0, this.getSize());
        }

        /**
         * Adds the same way as addAll(ListModel), so every element must be an extension row.
         */
        public void addAllStrings(javax.swing.ListModel model) {
            if (model != null) {
                for (int i = 0, n = model.getSize(); i < n; i++) {
                    rows.add((SSCEExtnPropertyInfo)model.getElementAt(i));
                }
            }
            this.fireContentsChanged(this, 0, this.getSize());
        }

        /**
         * Looks the object up by equals; when it is missing, -1 is passed on and returned
         * unchanged.
         */
        public int moveUp(Object obj) {
            return moveUp(rows.indexOf(obj));
        }

        /**
         * Swaps the row with the one above; for rows A, B, C, moveUp(2) gives A, C, B and returns
         * 1. Index 0 and out-of-range indexes are returned unchanged.
         */
        public int moveUp(int index) {
            if ((index >= 0) && (index < getSize())) {
                if (index == 0) {
                    return index;
                }

                int newindex = index - 1;
                Object obj = (Object) rows.remove(index);
                rows.add(newindex, (SSCEExtnPropertyInfo)obj);
                this.fireContentsChanged(this, 0, this.getSize());
                return newindex;
            }
            return index;
        }

        public int moveDown(Object obj) {
            return moveDown(rows.indexOf(obj));
        }

        /**
         * The last row and out-of-range indexes are returned unchanged; otherwise the row moves
         * one place down and its new index is returned.
         */
        public int moveDown(int index) {
            if ((index >= 0) && (index < getSize())) {
                if (index == (rows.size() - 1)) {
                    return index;
                }

                int newindex = index + 1;
                Object obj = rows.remove(index);
                rows.add(newindex, (SSCEExtnPropertyInfo)obj);
                this.fireContentsChanged(this, 0, this.getSize());
                return newindex;
            }
            return index;
        }

        /**
         * Finds the row by equals, unlike indexOf, which matches by identity.
         */
        public Object remove(Object obj) {
            int idx = rows.indexOf(obj);
            return this.remove(idx);
        }

        /**
         * An index of -1 returns null and fires no event.
         */
        public Object remove(int idx) {
            Object ret = null;
            if (idx > -1) {
                ret = rows.remove(idx);
                this.fireContentsChanged(this, 0, rows.size());
            }
            return ret;
        }

        public void removeAll() {
            clear();
        }
        /**
         * The model's own list, not a copy.
         */
        public java.util.List<SSCEExtnPropertyInfo> getRows(){
            return rows;
        }

        /**
         * Returns a name above every numeric suffix already used: rows Extension_1 and Extension_2
         * give Extension_3, Extension_5 alone gives Extension_6, and Extension_2 then Extension_1
         * give Extension_3. The number after the last underscore is parsed, and names whose suffix
         * is not a number are skipped.
         */
        public String getNewPropertyName(){
            int propIndex=1;
            Iterator<SSCEExtnPropertyInfo> iter=rows.iterator();
            while(iter.hasNext()){
                SSCEExtnPropertyInfo info=iter.next();
                String name=info.getName();
                if(name.startsWith("Extension_")){
                    int underscoreIdx=name.lastIndexOf('_');
                    String sIdx=name.substring(underscoreIdx+1,name.length());
                    try{
                        int iIdx=Integer.parseInt(sIdx);
                        if(iIdx==propIndex){
                            propIndex++;
                        }
                        else if(iIdx>propIndex){
                            // skip past the higher index already taken
                            propIndex=iIdx+1;
                        }
                    }
                    catch(NumberFormatException e){

                    }
                }
            }
            return "Extension_"+propIndex;
        }

        /**
         * Both indexes are ignored and the row is appended.
         */
        public void add(int sourceIndex, int targetIndex, Object obj) {
            this.add(obj);
        }

        /**
         * No check: every addition is accepted.
         */
        public boolean validateAdd(Object obj) {
            return true;
        }

        public boolean validateAdd(Object[] obj) {
            return true;
        }

        /**
         * Works from the last index to the first so moving one row does not shift the rows still
         * to move; with indices 1 and 2, row 2 goes to 3 and then row 1 goes to 2, returning 3 and
         * 2 in that order.
         */
        public int[] moveDown(int[] indices) {
            int[] retIdx = new int[indices.length];
            int count = 0;
            for (int i = indices.length - 1; i >= 0; i--) {
                retIdx[count] = indices[i] + 1;
                rows.add(retIdx[count], rows.remove(indices[i]));
                count++;
            }
            this.fireContentsChanged(this, 0, this.getSize());

            return retIdx;
        }

        /**
         * Works from the first index upward and clamps at 0; with indices 1 and 3, row 1 goes to 0
         * and row 3 goes to 2, returning 0 and 2.
         */
        public int[] moveUp(int[] indices) {
            int[] retIdx = new int[indices.length];
            int count = 0;
            for (int i = 0, n = indices.length; i < n; i++) {
                retIdx[count] = indices[i] - 1;
                if (retIdx[count] < 0) {
                    retIdx[count] = 0;
                }
                rows.add(retIdx[count], rows.remove(indices[i]));
                count++;
            }

            this.fireContentsChanged(this, 0, this.getSize());
            return retIdx;
        }
    }

    public ImageIcon getIcon() {
        return null;
    }

    /**
     * Writes the name field's text into the bound row on every document change; the enabled flag,
     * when false, makes it skip updates.
     */
    private class DisableDocumentListener implements DocumentListener {
        private boolean enabled = true;

        public void setEnabled(boolean value) {
            enabled = value;
        }

        protected void updateTemplate(DocumentEvent e) {

            try {
                if (!enabled) {
                    return;
                }

                String text = "";
                // The whole text is read, not just the change, so the row's name always equals the
                // field.
                text = e.getDocument().getText(0, e.getDocument().getLength());
                if (text == null) {
                    text = "";
                }

                currentPropertyInfo.setName(text);
                parent.setHasChanges(true);
                // Repaint so the entry list shows the new name immediately.
                propertiesList.repaint();
            }
            catch (Exception ex) {
                // Failures are only logged, so a bad edit never interrupts typing.
                ConsoleLogger.error(ex);
            }

        }

        public void changedUpdate(DocumentEvent e) {
            updateTemplate(e);
        }

        public void insertUpdate(DocumentEvent e) {
            updateTemplate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            updateTemplate(e);
        }

    }

    /**
     * Writes the reader role list into the bound row on any add, remove or change.
     */
    private class ParamListDataListener implements ListDataListener {
        String name = "";

        public ParamListDataListener(String paramName) {
            this.name = paramName;
        }

        private void handleChange(ListDataEvent e) {
            // The model's string form is stored as the roles value; updatePanel reads it back by
            // splitting on commas.
            String updatedList = ((ListModel) e.getSource()).toString();
            currentPropertyInfo.setReaderRoles(updatedList);
            parent.setHasChanges(true);
            propertiesList.repaint();
        }

        public void contentsChanged(ListDataEvent e) {
            handleChange(e);
        }

        public void intervalAdded(ListDataEvent e) {
            handleChange(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            handleChange(e);
        }

    }

    public void setPropertiesListEnabled(boolean val){
        propertiesList.setEnabled(val);
    }

    /**
     * Binds a fresh blank row, which empties every editor field.
     */
    private void resetPanel(){
        currentPropertyInfo = new SSCEExtnPropertyInfo();
        updatePanel(currentPropertyInfo);
    }

    /**
     * Binds the given row to the editor: sets it as value holder, copies its values into the
     * fields and re-registers the listeners.
     */
    private void updatePanel(SSCEExtnPropertyInfo propertyInfo){
        this.currentPropertyInfo = propertyInfo;
        // The value holders are set before the null check, so they follow the row even when it is
        // null.
        this.pathParam.setValueHolder(currentPropertyInfo);
        this.descParam.setValueHolder(currentPropertyInfo);
        this.enableParam.setValueHolder(currentPropertyInfo);
        if(currentPropertyInfo!=null){
            // Listeners are detached so filling the fields from the row does not write back into
            // it or mark the file changed; they are reattached at the end.
            nameParam.getDocument().removeDocumentListener(nameListener);
            readerRoleList.getWorkbenchListModel().removeListDataListener(rolesListener);
            currentPropertyInfo.removePropertyChangeListener(this);
            currentPropertyInfo.setPanel(this);
            // The enabled state follows propPanel, as last set by setEnabledFlagForPanel.
            boolean flag=propPanel.isEnabled();

            pathParam.setEnabled(flag);
            descParam.setEnabled(flag);
            readerPane.setEnabled(flag);
            readerRoleList.setEnabled(flag);
            availableReaderPane.setEnabled(flag);
            availableReaderRoleList.setEnabled(flag);
            enableParam.setEnabled(flag);
            pathParam.refreshComponents(currentPropertyInfo.getPath());
            descParam.refreshComponents(currentPropertyInfo.getDescription());
            enableParam.refreshComponents(Boolean.valueOf(currentPropertyInfo.isEnable()));
            
            nameParam.setText(currentPropertyInfo.getName());
            
            String commSepRoles=currentPropertyInfo.getReaderRoles();
            // Same parsing as setRoles: split on commas, trim, drop blanks, then sort.
            String[] rolesArray=commSepRoles.split(",");
            ArrayList<String> readerRoleArrayList=new ArrayList<String>();
            for (int i = 0, n = rolesArray.length; i < n; i++) {
                if (rolesArray[i].trim().length() > 0) {
                    readerRoleArrayList.add(rolesArray[i].trim());
                }
            }
            Collections.sort(readerRoleArrayList, ComparatorUtils.keysComparator);
            readerRoleList.getWorkbenchListModel().set(readerRoleArrayList);

            nameParam.getDocument().addDocumentListener(nameListener);
            readerRoleList.getWorkbenchListModel().addListDataListener(rolesListener);
        }
    }

    /**
     * Binds the selected row and enables the editor, or binds a blank row and disables it when the
     * selection becomes empty.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are ignored, so each selection
        // is handled once.
        if (!e.getValueIsAdjusting()) {
			int idx=((JList)e.getSource()).getSelectedIndex();
			if(idx==-1){
                setEnabledFlagForPanel(false);
				resetPanel();
			}
			else{
                setEnabledFlagForPanel(true);
				currentPropertyInfo=(SSCEExtnPropertyInfo)propertiesList.getModel().getElementAt(idx);
                updatePanel(currentPropertyInfo);
			}
			// Tells the parent file whether the New button is enabled after each selection change.
			parent.setFilePanelEnabled(newButton.isEnabled());
        }
    }

    /**
     * Marks changes only for the path and enable properties, and only when the new value is
     * non-null and differs from the old one.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        //notify the parent that updates have been performed
        if ((evt.getPropertyName().equals("path")) || (evt.getPropertyName().equals("enable"))) {
            if ((evt.getNewValue() != null) && !evt.getNewValue().equals(evt.getOldValue())) {
                parent.setHasChanges(true);
            }
        }
    }

    /**
     * Returns the helpKey field.
     */
    public String getHelpKey() {
        return helpKey;
    }

    public IFileInfo getParentFile() {
        return parent;
    }

    public void setHelpKey(String key) {
    }

    public void setParentFile(IFileInfo file) {
        parent = file;
    }


    /**
     * Checks rows in order and stops at the first problem, showing one error dialog and returning
     * false: an empty name, a name starting or ending with a space, or a full namespace equal to
     * another row's.
     */
    public boolean validateData() throws LHException {
        for(int i=0,n=propertiesList.getModel().getSize();i<n;i++){
            SSCEExtnPropertyInfo info=(SSCEExtnPropertyInfo)propertiesList.getModel().getElementAt(i);
            String name=info.getName();
            if(StringUtil.isNullOrEmpty(name)){
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("CANNOT_ADD_BLANK_EXTENSION"));
                return false;
            }
            else if (name.startsWith(" ") || name.endsWith(" ") ){
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getError("CANNOT_HAVE_EXTRA_WHITESPACE"));
                return false;
            }
            else{
                // Compares this row with every other row; for a duplicate pair the error is
                // reported when the earlier of the two is checked.
                for(int j=0,k=propertiesList.getModel().getSize();j<k;j++){
                   SSCEExtnPropertyInfo iter= (SSCEExtnPropertyInfo)propertiesList.getModel().getElementAt(j);
                   if((j!=i)&&(iter.getFullNamespace().equals(info.getFullNamespace()))){
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("DUPLICATE_EXTENSION"));
                        return false;
                   }
                }

            }
        }
        return true;
    }
}
