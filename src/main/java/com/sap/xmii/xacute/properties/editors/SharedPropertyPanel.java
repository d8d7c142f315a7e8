/*
 * Swing editor for the shared properties of one file, with a single-selection list on the left and
 * a form on the right for whichever SharedPropertyInfo is selected. Data comes in through populate
 * and refresh, which convert an XML Document into rows held by the inner PropertyListModel. It
 * goes back out through buildDocument, which hands the live row list to SharedPropertyUtilities. A
 * selection change runs valueChanged, then updatePanel, which binds the Parameter fields to the
 * selected row and copies its values into the plain Swing fields. Edits flow back through the name
 * document listener, TypeListener and propertyChange, which mark the parent file as changed. Each
 * of these uses the shared fields currentPropertyInfo and parent, so parent must be set through
 * populate or setParentFile before any handler runs.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MemoryInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.populators.EnableListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.IActionableListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.FolderSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;

/**
 * SharedProperty Panel
 */
public class SharedPropertyPanel extends JPanel 
    implements ListSelectionListener, PropertyChangeListener, ICategory
{
    /**
     * The row the form currently edits. Every edit handler writes into this object. resetPanel
     * replaces it with a fresh, unlisted SharedPropertyInfo when nothing is selected, so the
     * handlers still have a target.
     */
    private SharedPropertyInfo currentPropertyInfo = null;

    /**
     * The file being edited. Many handlers call setHasChanges on it without a null check, so it
     * must be assigned before the panel is used.
     */
    private IFileInfo parent = null;

    /**
     * Labels for the storage-type combo. Because storageTypeField uses the index as the value,
     * position 0 and position 1 are the stored values, and their order must not change.
     */
    private static final String[] storageTypes = {"Inline", "Persistent"};
    private JList propertiesList;

    private JTextField nameParam;
    private Parameter descParam;
    private JTextField namespaceField;
    private Parameter timeoutField;
    private Parameter readonlyField;
    
    private JComboBox typeBox;

    private VariantDataEditor defaultValueEditor;

    private Parameter storageTypeField;
    private JTextField createdPanel;
    private JTextField modifiedPanel;
    private JTextField createdByField;
    private JTextField modifiedByField;

    private Parameter protectedBox;
    private Parameter cacheBox;
    
    private JButton newButton;
    private JButton deleteButton;
    private JButton browseButton;
    
    private JButton moveUpButton;
    private JButton moveDownButton;
    
    private String helpKey = null;

    private JButton helpButton;
    
    /**
     * The one listener on nameParam's document. updatePanel removes it while loading a row's name
     * and adds it back afterwards, so programmatic text changes are not written back as edits.
     */
    private DisableDocumentListener nameListener;

    public SharedPropertyPanel()
    {
        super();
        // Builds every component before layoutObjects places them; layoutObjects and layoutRight
        // dereference the fields created here.
        createLayoutObjects();
        layoutObjects();
        
        setName("SharedPropertyPanel");
        setHelpKey("wb_xmii_appl_help_shared_properties");
    }

    public  void createLayoutObjects()
    {
        // Created before the name field's document listener is registered below, because that
        // registration uses this instance.
        nameListener = new DisableDocumentListener();
        propertiesList = new JList();
        propertiesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list model is always a PropertyListModel; every later cast of
        // propertiesList.getModel() depends on that.
        propertiesList.setModel(new PropertyListModel());
        propertiesList.addListSelectionListener(this);

        nameParam = new JTextField(20);
        nameParam.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e){}
            // Repaints the list when the name field loses focus so the edited row's label is drawn
            // with its current name.
            public void focusLost(FocusEvent e)
            {
                propertiesList.repaint();
            }
        });
        nameParam.getDocument().addDocumentListener(nameListener);

        descParam = new Parameter(this);
        descParam.setDisplayType("JTextArea");
        descParam.setDisplayArgs("Height=60,Width=300");
        descParam.setName("description");

        namespaceField = new JTextField(25);
        // Validates the namespace text when focus leaves the field and shows an error dialog
        // through checkNamespace if it holds a disallowed character. The returned flag is ignored
        // here.
        namespaceField.addFocusListener(new FocusListener(){
            private void check(FocusEvent e)
            {
                String text = ((JTextField)e.getComponent()).getText();
                checkNamespace(text);
            }
            
            public void focusGained(FocusEvent e){}
            public void focusLost(FocusEvent e) {check(e);}
        });
        // The namespace is set through the Browse button rather than typed; forceDisable keeps
        // this field read-only each time the panel's enabled state changes.
        namespaceField.setEditable(false);
                
        timeoutField = new Parameter(this);
        timeoutField.setDisplayType("JNumericTextField");
        timeoutField.setName("timeout");
                        
        readonlyField = new Parameter(this);
        readonlyField.setDisplayType("JCheckBox");
        readonlyField.setName("readonly");
        readonlyField.setPopulator(new EnableListener());
        readonlyField.setPopulatorArgs("listenermatchmode=Equals,cache=false");

        typeBox = new JComboBox();
        typeBox.setName("type");
        // Offers every VariantData type name except UNKNOWN, NULL and PASSWORD, so a property
        // cannot be given any of those three types from this combo.
        List names = VariantDataTypes.getTypeNames();
        names.remove(VariantDataTypes.UNKNOWN.getSchemaName());
        names.remove(VariantDataTypes.NULL.getSchemaName());
        names.remove(VariantDataTypes.PASSWORD.getSchemaName());
        typeBox.setSelectedItem(VariantDataTypes.STRING.getSchemaName());
        typeBox.setModel(new DefaultComboBoxModel((String [])names.toArray(new String[0])));
        
        defaultValueEditor = new VariantDataEditor(WorkbenchFrame.getInstance(),
            VariantDataTypes.STRING);
        // The panel hears the editor's "currentValue" events in propertyChange and copies the new
        // default value into the current row.
        defaultValueEditor.addPropertyChangeListener(this);

        storageTypeField = new Parameter(this);
        // The combo's selected index is the stored value. Together with the two storageTypes
        // labels, the storage type is 0 or 1, and the combo is preset to index 1.
        storageTypeField.setIndexIsValue(true);
        storageTypeField.setPopulatorArgs("AddBlankElement=false");
        storageTypeField.setDefaultValues(storageTypes);
        storageTypeField.setName("storagetype");
        storageTypeField.setDisplayType("JComboBox");
        ((JComboBox)storageTypeField.getDisplayComponent()).setSelectedItem(storageTypes[1]);

        createdPanel = new JTextField(12);
        modifiedPanel = new JTextField(12);
        createdPanel.setEnabled(false);
        modifiedPanel.setEnabled(false);
        createdByField = new WorkbenchTextField(8);
        modifiedByField = new WorkbenchTextField(8);
        createdByField.setEnabled(false);
        modifiedByField.setEnabled(false);
        
        // formatting
        Dimension dim = new Dimension(60, 22);
        createdPanel.setPreferredSize(dim);
        modifiedPanel.setPreferredSize(dim);
        createdByField.setPreferredSize(dim);
        modifiedByField.setPreferredSize(dim);
        
        // The protected, cache and readonly checkboxes are Parameters bound to the current row
        // through setValueHolder in updatePanel. Their changes come back to propertyChange under
        // the names given here.
        protectedBox = new Parameter(this);
        protectedBox.setDisplayType("JCheckBox");
        protectedBox.setName("protected");
        
        cacheBox = new Parameter(this);
        cacheBox.setDisplayType("JCheckBox");
        cacheBox.setName("cache");
        
        ((JCheckBox)cacheBox.getDisplayComponent()).addItemListener(new ItemListener(){
            // A checked cache box disables the default-value editor and an unchecked one enables
            // it. The layout is then recomputed because the editor's appearance may change.
            public void itemStateChanged(ItemEvent e)
            {
                SharedPropertyPanel.this.defaultValueEditor.
                    setEnabled(e.getStateChange() != ItemEvent.SELECTED);
                invalidate();
                repaint();
                validate();
            }
        });
        
        // Each button is driven by an inner AbstractAction that supplies its localized label and
        // its handler.
        newButton = new JButton(new NewPropertyAction());
        deleteButton = new JButton(new DeletePropertyAction());
        browseButton = new JButton(new BrowseNamespaceAction());
        helpButton = new JButton(new HelpAction());
        
        moveDownButton = new JButton(new MoveDownPropertyAction());
        moveUpButton = new JButton(new MoveUpPropertyAction());
    }

    /**
     * Constructs the Document from all the data in the panels.
     * Assumes that the data entered by the user is all correct
     * (necessary conditions are forced on input)
     * 
     * @param project the project the properties belong to
     * @return the built document
     */
    public Document buildDocument(String project)
    {
        // Passes the model's live row list, in display order, so the document reflects the current
        // list order after any moves.
        List properties = ((PropertyListModel)propertiesList.getModel()).getRows();
        return SharedPropertyUtilities.buildDocument(project, properties);
    }

    /**
     * Action to add a new SharedProperty
     */
    private class NewPropertyAction extends AbstractAction
    {
        public NewPropertyAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_NEW"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Clearing the selection first fires valueChanged with no selection, which resets and
            // disables the form before the new row is added.
            propertiesList.clearSelection();
            
            // New rows start as protected, persistent string properties with an empty string
            // default.
            SharedPropertyInfo info = new SharedPropertyInfo();
            info.setType(VariantDataTypes.STRING.getBitValue());
            info.setStorageType(SharedPropertyManager.PERSISTENT_STORAGE_TYPE);
            info.setProtected(true);
            info.setDefaultValue(new VariantData(""));
            // Picks a name of the form Property_N from the existing names; see getNewPropertyName
            // for how N is chosen.
            String name = ((PropertyListModel)propertiesList.getModel()).getNewPropertyName();
            if (name != null)
                info.setName(name);
            
            ((PropertyListModel)propertiesList.getModel()).add(info);
            // Selecting the new row fires valueChanged, which enables the form and loads the row
            // through updatePanel.
            propertiesList.setSelectedValue(info, true);
            ((JComboBox)storageTypeField.getDisplayComponent()).setSelectedItem(storageTypes[1]);
            // Focusing the name field and selecting all of its text lets the user overwrite the
            // generated name at once.
            nameParam.requestFocus();
            nameParam.setSelectionStart(0);
            nameParam.setSelectionEnd(nameParam.getText().length());       
            
            // Adding a row always marks the file as changed, even before any field is edited.
            parent.setHasChanges(true);
        }
    }

    /**
     * Action to move a SharedProperty up
     */
    private class MoveUpPropertyAction extends AbstractAction
    {
        public MoveUpPropertyAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Uses the list's selection index. Delete instead looks up currentPropertyInfo in the
            // model.
            int idx = propertiesList.getSelectedIndex();
            if (idx == -1)
            {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), 
                        Workbench.getLocalizer().getError("NO_SELECTION"));
            }
            else
            {
                // moveUp returns the row's new index, or the same index when the row is already
                // first. Re-selecting it keeps the moved row highlighted.
                int newIdx = ((PropertyListModel)propertiesList.getModel()).moveUp(idx);
                propertiesList.setSelectedIndex(newIdx);
                parent.setHasChanges(true);
            }
        }
    }

    /**
     * Action to move a SharedProperty down
     */
    private class MoveDownPropertyAction extends AbstractAction
    {
        public MoveDownPropertyAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Same flow as moving up. An unselected list only shows a warning and leaves the file
            // unchanged.
            int idx = propertiesList.getSelectedIndex();
            if (idx == -1)
            {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), 
                        Workbench.getLocalizer().getError("NO_SELECTION"));
            }
            else
            {
                // For the last row moveDown returns the same index, so the list and the selection
                // stay where they are.
                int newIdx = ((PropertyListModel)propertiesList.getModel()).moveDown(idx);
                propertiesList.setSelectedIndex(newIdx);
                parent.setHasChanges(true);
            }
        }
    }

    /**
     * Action to delete a SharedProperty
     */
    private class DeletePropertyAction extends AbstractAction
    {
        public DeletePropertyAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Looks up the current property by identity; see indexOf. The file is marked as changed
            // even when nothing was selected.
            int idx = ((PropertyListModel)propertiesList.getModel()).indexOf(currentPropertyInfo);
            if (idx == -1)
            {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), 
                        Workbench.getLocalizer().getError("NO_SELECTION"));
            }
            else
            {
                ((PropertyListModel)propertiesList.getModel()).remove(idx);
                // Clearing the selection resets the form through valueChanged; disableAllChildren
                // then greys out every non-label control on the right.
                propertiesList.clearSelection();
                disableAllChildren();
            }
            
            parent.setHasChanges(true);
        }
    }

    /**
     * Action to browse for a Namespace via the FolderSelectionDialog
     */
    private class BrowseNamespaceAction extends AbstractAction
    {
        public BrowseNamespaceAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Opens a folder chooser for the project derived from the parent file's full name.
            // Nothing changes unless OK is pressed.
            FolderSelectionDialog dialog = new FolderSelectionDialog
                (SharedPropertyUtilities.getProject(parent.getFullName()));
            dialog.show();
            if (dialog.wasOKPressed())
            {
                String fullPath = dialog.getSelectedFullPath();
                // Drops everything up to and including the first slash, which is the project
                // segment. For example, "Proj/A/B" becomes "A/B". A path with no slash yields an
                // empty namespace.
                int projectIdx = fullPath.indexOf("/");
                if (projectIdx > -1)
                {
                    fullPath = fullPath.substring(projectIdx + 1, 
                        fullPath.length());
                }
                else
                {
                    fullPath = "";
                }
                
                // The path is encoded and then dotted, so "A/B" becomes a dotted namespace of two
                // parts. It is written to the current row and the read-only field together.
                fullPath = changeFullPathToNamespace(fullPath);
                currentPropertyInfo.setNamespace(fullPath);
                namespaceField.setText(fullPath);
                parent.setHasChanges(true);
            }
        }
    }

    /**
     * Action to call the Help method
     */
    private class HelpAction extends AbstractAction
    {
        public HelpAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_HELP"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Uses a fixed help key string rather than the helpKey field, so setHelpKey does not
            // affect what this button opens.
            HelpServiceUtils.callHelpService
                (WorkbenchFrame.getServiceConnection(), "wb_xmii_appl_help_shared_properties");
        }
    }
    
    // Need a separate reference to ensure right panel is not relayed out
    private JPanel propPanel = null;
    
    /**
     * Layout the objects
     */
    private void layoutObjects()
    {
        // The right panel is built only once and reused, so calling layoutObjects again re-adds
        // the same form without recreating its fields.
        if (propPanel == null)
            propPanel = layoutRight();
        
        defaultValueEditor.removeDataListeners();
        
        // Clears this panel before re-adding children. After this the left panel is child 0 and
        // the form is child 1, which disableAllChildren relies on.
        removeAll();
        setLayout(new GridBagLayout());
        // set up the panels
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(1,1,1,1);
        c.gridy = 0;
    
        // Left Side
        c.weightx = .03;
        // The list column takes 3% of the extra width and the form takes 97%; both stretch to fill
        // vertically.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(layoutLeft(), c);
        
        // Right Side
        c.weightx = .97;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(propPanel, c);
        
    }
    
    private JComponent layoutLeft()
    {
        // determine scroll pane
        JScrollPane pane = new WorkbenchScrollPane(propertiesList);
        // Fixes the list's scroll area at 180 by 400 pixels as both its minimum and preferred
        // size.
        pane.setMinimumSize(new Dimension(180, 400));
        pane.setPreferredSize(new Dimension(180, 400));
        // Three rows are stacked here: the label, the list, and a button grid.
        JPanel leftPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // add the list label
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weighty = .01;
        c.gridwidth = 3;
        c.gridy = 0;
        leftPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_PROPS", propertiesList), c);
        
        // add the scroll pane
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;        
        leftPanel.add(pane, c);
        
        // add the button panel
        
        // add the top row of buttons
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = .01;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        // The button grid has New and Delete on the first row, Move Up and Move Down on the
        // second, and Help spanning both columns on the third.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.insets = new Insets(2,2,2,2);
        d.gridwidth = 1;
        buttonPanel.add(newButton, d);
        buttonPanel.add(deleteButton, d);
        
        // add the middle row of buttons
        d.gridy = 1;
        buttonPanel.add(moveUpButton, d);
        buttonPanel.add(moveDownButton, d);
        
        // add the help button
        d.gridy = 2;
        d.gridwidth = 2;
        buttonPanel.add(helpButton, d);
        
        leftPanel.add(buttonPanel, c);
        
        return leftPanel;
    }
    
    private JPanel layoutRight()
    {
        // The form is a four-column grid. Labels sit in columns 0 and 2, and fields start in
        // columns 1 and 3, with wide fields spanning to column 3.
        JPanel rightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // Shared minimum size for the name field and the four read-only audit fields.
        Dimension minSize = new Dimension(125, 23);
        nameParam.setMinimumSize(minSize);
        createdPanel.setMinimumSize(minSize);
        modifiedPanel.setMinimumSize(minSize);
        createdByField.setMinimumSize(minSize);
        modifiedByField.setMinimumSize(minSize);
        
        // These constraints are reused for every row; each row sets gridx, gridwidth, weightx and
        // fill again before adding.
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(2,5,8,5);
        c.weighty = .01;
        c.ipadx = 10;
        c.ipady = 0;
        
        // Row 0 (Name)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameParam), c);
        // The name field spans columns 1 to 3 but keeps its preferred width because fill is NONE.
        c.gridwidth = 3;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(nameParam, c);

        // Row 1 (Description)
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridx = 0;
        rightPanel.add(Workbench.getLocalizer().
            getJLabel("XFLD_DESCRIPTION", descParam.getDisplayComponent()), c);
        c.gridwidth = 3;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(descParam.getDisplayComponent(), c);
        
        // Row 2 (Namespace)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAMESPACE", namespaceField), c);
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = .98;
        c.fill = GridBagConstraints.HORIZONTAL;
        rightPanel.add(namespaceField, c);
        c.gridwidth = 1;
        c.gridx = 3;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(browseButton, c);
        
        // Row 3 (Timeout and Read-Only)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().
            			getJLabel("XFLD_TIMEOUT", timeoutField.getDisplayComponent()), c);
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        // Groups the timeout field with a minutes label so both occupy column 1. The field
        // stretches while the label keeps its width.
        JPanel timeoutPanel = new JPanel(new GridBagLayout());
        GridBagConstraints x = new GridBagConstraints();
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.weightx = 1.0;
        x.fill = GridBagConstraints.HORIZONTAL;
        timeoutPanel.add(timeoutField.getDisplayComponent(), x);
        x.anchor = GridBagConstraints.CENTER;
        x.insets = new Insets(0,2,0,0);
        x.weightx = 0.0;
        x.fill = GridBagConstraints.NONE;
        timeoutPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XFLD_MINUTES")), x);
        rightPanel.add(timeoutPanel, c);
        c.gridx = 2;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_READ_ONLY", readonlyField.getDisplayComponent()), c);
        c.gridx = 3;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(readonlyField.getDisplayComponent(), c);        
        
        // Row 4 (Storage Type)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        // This gridwidth of 2 is overwritten to 3 before the combo itself is added.
        c.gridwidth = 2;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_STORAGE_TYPE", storageTypeField.getDisplayComponent()), c);
        c.gridwidth = 3;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(storageTypeField.getDisplayComponent(), c);
        
        // Row 5 (Type)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeBox), c);
        c.gridwidth = 3;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(typeBox, c);

        // Row 6 (Created Date and By)
        c.ipadx = 10;
        c.ipady = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCOL_CREATED", createdPanel), c);
        c.gridwidth = 1;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(createdPanel, c);
        c.gridwidth = 1;
        c.gridx = 2;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCOL_CREATED_BY", createdByField), c);
        c.gridx = 3;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(createdByField, c);
        
        // Row 7 (Modified Date and By)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCOL_MODIFIED", modifiedPanel), c);
        c.gridwidth = 1;
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(modifiedPanel, c);
        c.gridwidth = 1;
        c.gridx = 2;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCOL_MODIFIED_BY", modifiedByField), c);
        c.gridx = 3;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(modifiedByField, c);
        
        // Row 8 (Protected and Cache)
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCHK_PROTECTED", protectedBox.getDisplayComponent()), c);
        c.gridx = 1;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(protectedBox.getDisplayComponent(), c);
        c.gridx = 2;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XCHK_CACHE", cacheBox.getDisplayComponent()), c);
        c.gridx = 3;
        c.weightx = .99;
        c.fill = GridBagConstraints.NONE;        
        rightPanel.add(cacheBox.getDisplayComponent(), c);

        // Row 9 (Default Value)
        c.gridy++;
        // The final label spans all four columns with tighter vertical insets.
        c.insets = new Insets(2,5,2,5);
        c.gridx = 0;
        c.gridwidth = 4;
        c.weightx = .01;
        c.fill = GridBagConstraints.NONE;
        rightPanel.add(Workbench.getLocalizer().
            getJLabel("XFLD_DEFAULT_VALUE",
            defaultValueEditor.getDisplayComponent()), c);
        
        // Row 10 (Data Editor)
        c.gridy++;

        // Only the default-value editor gets a full vertical weight, so it absorbs the extra
        // height of the form.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;        
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        rightPanel.add(defaultValueEditor, c);
        
        return rightPanel;
    }

    /**
     * Populate the panel with the XML data
     * 
     * @param parentFile
     * @param memoryDoc
     */
    public void populate(MemoryInfo parentFile, Document memoryDoc)
    {
        // parent is set before anything else so later handlers can mark the file as changed.
        parent = parentFile;
        resetPanel();
        
        // With no document, the panel stays reset and an error is shown. The list is not
        // re-enabled on this path.
        if(memoryDoc == null)
        {
            WorkbenchOptionPane.showErrorDialog(this,
                    "No document found");
            return;
        }

        // refresh fills the model. Selecting index 0 afterwards fires valueChanged, which enables
        // the form and loads the first row.
        refresh(memoryDoc);
        if (propertiesList.getModel().getSize() > 0)
        {
            propertiesList.setSelectedIndex(0);
        }
        else
        {
            // With no rows, the form is disabled and reset to a blank, unlisted property.
            setEnabledFlagForPanel(false);
            resetPanel();
        }
        
        propertiesList.setEnabled(true);
    }
    
    public void refresh(Document memoryDoc)
    {
        // Remembered so that a reload keeps the same row selected, by position rather than by
        // identity.
        int selectedIdx = propertiesList.getSelectedIndex();
        
        // retrieve the info
        SharedPropertyInfo[] infos = null;
        try
        {
            // On a conversion failure the error is shown and infos stays null, so the list below
            // is cleared and left empty.
            infos = SharedPropertyUtilities.convert(memoryDoc);
        }
        catch(Exception e)
        {
            WorkbenchOptionPane.showErrorDialog(this, e);
        }

        //clear it out
        propertiesList.removeListSelectionListener(this);
        // The selection and type listeners are detached while the model is cleared and refilled.
        // Otherwise these model and combo changes would run the edit handlers against stale or new
        // rows.
        disableTypeChangeListener();
        ((PropertyListModel)propertiesList.getModel()).clear();
        
        // add the properties
        if(infos != null && infos.length > 0)
        {
            int y = infos.length;
            // Each loaded row reports its changes to propertyChange. updatePanel later removes and
            // re-adds this registration for the selected row.
            for(int x = 0 ; x < y; x++)
                infos[x].addPropertyChangeListener(this);

            ((PropertyListModel)propertiesList.getModel()).addAll(infos);
            // Restores the old index. An index of -1 or one past the new size selects nothing.
            propertiesList.setSelectedIndex(selectedIdx);
            if (selectedIdx > -1 && selectedIdx < infos.length)
            {
                // The panel is loaded directly because the selection listener is still detached
                // and would not fire.
                updatePanel(infos[selectedIdx]);
            }
        }
        // Listeners are re-attached in the same order they were removed. Each call to
        // enableTypeChangeListener must follow a disableTypeChangeListener so the type listener is
        // registered only once.
        propertiesList.addListSelectionListener(this);
        enableTypeChangeListener();
    }
    
    /**
     * Resets the panel for entry of a new property.
     */
    private void resetPanel()
    {
        // A fresh info is not added to the list, so edits made while nothing is selected only
        // reach this detached object.
        currentPropertyInfo = new SharedPropertyInfo();
        updatePanel(currentPropertyInfo);
    }
    
    /**
     * Sets the enabled flags based on value of boolean.
     * @param flag true if editable
     */
    public void setEnabledFlagForPanel(boolean flag)
    {
        // propPanel's enabled state is read back in updatePanel to decide whether the Parameter
        // fields are enabled.
        propPanel.setEnabled(flag);
        nameParam.setEnabled(flag);
        defaultValueEditor.setEnabled(flag);
        typeBox.setEnabled(flag);
        browseButton.setEnabled(flag);
        descParam.setEnabled(flag);
        timeoutField.setEnabled(flag);
        storageTypeField.setEnabled(flag);
        readonlyField.setEnabled(flag);
        protectedBox.setEnabled(flag);
        cacheBox.setEnabled(flag);
        
        // Runs after the loop so the namespace and audit fields stay read-only even when flag is
        // true.
        forceDisable();
    }
    
    /**
     * Forces the certain fields to be disabled
     */
    public void forceDisable()
    {
        // These fields are only ever filled by code: the namespace through Browse, and the audit
        // fields from the row's metadata.
        namespaceField.setEditable(false);
        createdPanel.setEditable(false);
        modifiedPanel.setEditable(false);
        createdByField.setEditable(false);
        modifiedByField.setEditable(false);
        // Greys the read-only fields only when the look and feel defines an inactive text
        // background; otherwise their colors are left as they are.
        Color disabledColor = UIManager.getColor("TextField.inactiveBackground");
        if(disabledColor != null)
        {
            createdPanel.setBackground(disabledColor);
            modifiedPanel.setBackground(disabledColor);
            createdByField.setBackground(disabledColor);
            modifiedByField.setBackground(disabledColor);
            namespaceField.setBackground(disabledColor);
        }
    }

    /**
     * Listens for a valueChanged event from the JList containing
     * the SharedProperties
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events during a drag or shift-click are skipped; only the final selection
        // loads a row.
        if (! e.getValueIsAdjusting())
        {
            // Prevents typeBox.setSelectedItem in updatePanel from running TypeListener and
            // converting the default value of the row being loaded.
            disableTypeChangeListener();
            int idx = ((JList)e.getSource()).getSelectedIndex();
            // With no selection, the form is disabled and bound to a new, unlisted info.
            if (idx == -1)
            {
                setEnabledFlagForPanel(false);
                resetPanel();
            }
            else
            {
                // The enabled flag is set before updatePanel because updatePanel copies
                // propPanel's enabled state to the Parameter fields.
                setEnabledFlagForPanel(true);
                updatePanel(
                    (SharedPropertyInfo) propertiesList.getModel().getElementAt(idx));
            }
            // Passes the New button's enabled state to the parent file.
            parent.setFilePanelEnabled(newButton.isEnabled());      
            enableTypeChangeListener();
            
        }
    }

    /**
     * Disables all children of the right panel.  Called after
     * a property has been deleted.
     */
    private void disableAllChildren()
    {
        // disable the panels
        Component[] childrenComps = ((JPanel)getComponent(1)).getComponents();
        // Labels are skipped so captions stay readable; every other control in the form, including
        // the Browse button, is disabled.
        for (int i = 0; i < childrenComps.length; i++)
        {
            if(!(childrenComps[i] instanceof JLabel))
                childrenComps[i].setEnabled(false);
        }
        
        // color the field if necessary
        Color disabledColor = UIManager.getColor("TextField.inactiveBackground");
        if(disabledColor != null)
        {
            nameParam.setBackground(disabledColor);
        }

    }

    /**
     * Updates the contents of the panel from the
     * SharedPropertyInfo supplied.
     * 
     * @param info the SharedPropertyInfo associated with the panel
     */
    private void updatePanel(SharedPropertyInfo info)
    {
        // Parameter bindings are updated first so that the refreshComponents calls below, and any
        // later edits, target the new row.
        currentPropertyInfo = info;
        
        descParam.setValueHolder(currentPropertyInfo);
        timeoutField.setValueHolder(currentPropertyInfo);
        storageTypeField.setValueHolder(currentPropertyInfo);
        readonlyField.setValueHolder(currentPropertyInfo);
        protectedBox.setValueHolder(currentPropertyInfo);
        cacheBox.setValueHolder(currentPropertyInfo);
        
        if (currentPropertyInfo != null)
        {
            // The name listener and this panel's property listener are detached while values are
            // copied in, so loading a row is not counted as a change.
            nameParam.getDocument().removeDocumentListener(nameListener);     
            // Removing before adding at the end keeps this panel registered only once on the row,
            // however often the row is loaded.
            currentPropertyInfo.removePropertyChangeListener(this);
            currentPropertyInfo.setPanel(this);

            // Enable or disable the panel (based on property editor selection
            // not on property selection
            boolean flag = propPanel.isEnabled();

            // These follow the form's enabled state rather than the selection, so a disabled form
            // keeps them disabled when a row is loaded.
            descParam.setEnabled(flag);
            timeoutField.setEnabled(flag);
            storageTypeField.setEnabled(flag);
            readonlyField.setEnabled(flag);
            protectedBox.setEnabled(flag);
            cacheBox.setEnabled(flag);

            // refresh the panel with the new data
            // Name
            nameParam.setText(currentPropertyInfo.getName());
            // Description
            descParam.refreshComponents(currentPropertyInfo.getDescription());
            // Timeout
            timeoutField.refreshComponents(
                Long.valueOf(currentPropertyInfo.getTimeout()));
            // Type
            String name = "string";
            // An unknown type bit value keeps the "string" fallback; the exception is ignored.
            try
            {
                name =
                            VariantDataTypes.
                    getTypeFromBitValue(
                        currentPropertyInfo.getType()).
                    getSchemaName();
            }
            catch (DataConversionException e) {}
            // This runs while valueChanged or refresh has detached TypeListener, so the combo
            // updates without converting the default value.
            typeBox.setSelectedItem(name);
            // Storage Type
            storageTypeField.refreshComponents(
                                       Integer.valueOf(currentPropertyInfo.getStorageType()));
            // Read Only
            readonlyField.refreshComponents(
                Boolean.valueOf(currentPropertyInfo.isReadOnly()));
            // Protected
            protectedBox.refreshComponents(
                Boolean.valueOf(currentPropertyInfo.isProtected()));
            // Cache
            cacheBox.refreshComponents(
                Boolean.valueOf(currentPropertyInfo.isCache()));
            // Created
            createdPanel.setText(
                TimeUtil.calendarToString(currentPropertyInfo.getCreated()));
            // Modified
            modifiedPanel.setText(
                TimeUtil.calendarToString(currentPropertyInfo.getModified()));
            // CreatedBy
            createdByField.setText(currentPropertyInfo.getCreatedBy());
            // LastModifiedBy
            modifiedByField.setText(currentPropertyInfo.getModifiedBy());
            // Namespace
            namespaceField.setText(currentPropertyInfo.getNamespace());
            // Default Value
            defaultValueEditor.removePropertyChangeListener(this);
            // The editor is given the schema type name found above together with the row's stored
            // default value.
            defaultValueEditor.setValue(name, info.getDefaultValue());
            defaultValueEditor.addPropertyChangeListener(this);
            // The listeners are re-attached only after every field holds the new row's values.
            nameParam.getDocument().addDocumentListener(nameListener);
            currentPropertyInfo.addPropertyChangeListener(this);        
        }
    }
    
    /**
     * Encapsulates the properties into a single List Model for use in a single list
     */
    private class PropertyListModel extends AbstractListModel 
        implements IActionableListModel
    {
        /**
         * Rows in display order. getRows exposes this same list, so its order is the order written
         * by buildDocument.
         */
        private List<SharedPropertyInfo> rows = null;
        
        public PropertyListModel()
        {
            rows = new ArrayList<SharedPropertyInfo>();
        }
        
        public void add(Object info)
        {
            rows.add((SharedPropertyInfo)info);
            // Every mutator reports the whole range as changed rather than a single interval; the
            // JList then repaints all cells.
            fireContentsChanged(this, 0, getSize());
        }
        
        public void clear()
        {
            rows.clear();
            fireContentsChanged(this, 0, getSize());
        }
        
        /**
         * Matches rows by identity, not by name, so the row that is the given object is returned
         * even when another row shares its name.
         */
        public int indexOf(SharedPropertyInfo info)
        {
            if (info == null)
            {
                return -1;
            }
            
            for(int i = 0, n = rows.size(); i < n; i++)
            {
                if(info == rows.get(i))
                    return i;
            }
            return -1;
        }
        
        public Object getElementAt(int index)
        {
            return rows.get(index);
        }
                
        public int getSize()
        {
            return rows.size();
        }

        /**
         * A null array adds nothing but still fires a change event. Each element must be a
         * SharedPropertyInfo or the cast throws.
         */
        public void addAll(Object[] values)
        {
            if(values != null)
            {
                for(int i = 0, n = values.length; i < n; i++)
                {
                    rows.add((SharedPropertyInfo)values[i]);
                }                
            }
            fireContentsChanged(this, 0, getSize());
            
        }

        /**
         * Copies every element of another list model in order. This method and addAllStrings below
         * have the same body.
         */
        public void addAll(ListModel model)
        {
            if(model != null)
            {
                for(int i = 0, n = model.getSize(); i < n; i++)
                {
                    rows.add((SharedPropertyInfo)model.getElementAt(i));
                }                
            }
            fireContentsChanged(this, 0, getSize());
        }

        public void addAllStrings(ListModel model)
        {
            if(model != null)
            {
                for(int i = 0, n = model.getSize(); i < n; i++)
                {
                    rows.add((SharedPropertyInfo)model.getElementAt(i));
                }                
            }
            fireContentsChanged(this, 0, getSize());
        }

        /**
         * Finds the row with List.indexOf, which uses equals. An absent object gives -1, which
         * moveUp(int) returns unchanged.
         */
        public int moveUp(Object obj)
        {
            return moveUp(rows.indexOf(obj));
        }
        
        /**
         * Out-of-range indices and the first row are returned unchanged with no event. For
         * example, in a four-row list, moving index 2 gives 1, and moving index 0 gives 0.
         */
        public int moveUp(int index)
        {
            if (index < 0 || index >= getSize())
                return index;
            
            if (index == 0)
                return index;
            
            int newindex = index - 1;
            // Removing and re-inserting one slot earlier swaps the row with its upper neighbour.
            Object obj = rows.remove(index);
            rows.add(newindex, (SharedPropertyInfo)obj);
            fireContentsChanged(this, 0, getSize());
            return newindex;
        }

        public int moveDown(Object obj)
        {
            return moveDown(rows.indexOf(obj));
        }
        
        /**
         * Mirror of moveUp(int). In four rows, moving index 1 gives 2, while the last index, 3,
         * and out-of-range values return unchanged.
         */
        public int moveDown(int index)
        {
            if (index < 0 || index >= getSize())
                return index;
            
            if (index == rows.size() -1)
                return index;
            
            int newindex = index + 1;
            Object obj = rows.remove(index);
            rows.add(newindex, (SharedPropertyInfo)obj);
            fireContentsChanged(this, 0, getSize());
            return newindex;
        }
        
        /**
         * Looks the row up by equals, unlike the identity-based indexOf used by the Delete action.
         */
        public Object remove(Object obj)
        {
            int idx = rows.indexOf(obj);
            return remove(idx);
        }

        /**
         * An index of -1 removes nothing, fires no event and returns null. Otherwise it returns
         * the removed row.
         */
        public Object remove(int idx)
        {
            Object ret = null;
            if (idx > -1)
            {
                ret = rows.remove(idx);
                fireContentsChanged(this, 0, rows.size());
            }
            
            return ret;
        }

        public void removeAll()
        {
            clear();
        }
        
        /**
         * Returns the live list rather than a copy, so changes made through it bypass the change
         * events.
         */
        public List<SharedPropertyInfo> getRows()
        {
            return rows;
        }
        
        /**
         * Returns a name of the form Property_N for a newly added property.
         */
        public String getNewPropertyName()
        {
            // Scans names in list order. A name "Property_N" that equals the running counter bumps
            // it by one, and a larger N jumps the counter to N. For example, rows "Property_1" and
            // "Property_2" give 1, then 2, then 3, so the result is "Property_3".
            int propIndex = 1;
            Iterator iter = rows.iterator();
            while(iter.hasNext())
            {
                SharedPropertyInfo info = (SharedPropertyInfo)iter.next();
                String name = info.getName();
                // Each row's name is expected to be non-null here, because startsWith is called on
                // it directly.
                if  (name.startsWith("Property_"))
                {
                    // Takes the text after the last underscore as the number, so "Property_a_7"
                    // yields 7.
                    int underscoreIdx = name.lastIndexOf('_');
                    String sIdx =
                        name.substring(underscoreIdx + 1, name.length());
                    try
                    {
                        int iIdx = Integer.parseInt(sIdx);
                        if (iIdx == propIndex)
                        {
                            propIndex++;
                        }
                        else if (iIdx > propIndex)
                        {
                            // A higher existing number moves the counter up to that number. Later
                            // names in the list are still compared against the new value.
                            propIndex = iIdx;
                        }                        
                    }
                    catch(NumberFormatException e) {
                    }
                }
            }
            
            // With no matching names, or only non-numeric suffixes such as "Property_x", the
            // result is "Property_1".
            return "Property_" + propIndex;
        }

		/**
		 * Both indices are ignored; the object is always appended at the end.
		 */
		public void add(int sourceIndex, int targetIndex, Object obj) {
			add(obj);
		}

		/**
		 * Every object or array passes this check.
		 */
		public boolean validateAdd(Object obj) {
		    return true;
		}
		
		public boolean validateAdd(Object[] objs) {
		    return true;
		}
        /**
         * @see com.sap.xmii.applet.dialogs.IActionableListModel#moveDown(int[])
         */
        public int [] moveDown(int [] indices) {
            // Walks the indices from last to first and moves each row down one slot. In rows A, B,
            // C, D with indices 1 and 2, C moves first, giving A, B, D, C, then B moves, giving A,
            // D, B, C. The result holds 3 then 2, in reverse order of the input.
            int [] retIdx = new int[indices.length];
            int count = 0;
            for (int i = indices.length - 1; i >= 0; i--) {
                retIdx[count] = indices[i] + 1;
                // No bounds check is made here; each index plus one must be a valid insert
                // position.
                rows.add(retIdx[count], rows.remove(indices[i]));
                count++;
            }
            
            fireContentsChanged(this, 0, getSize());
            return retIdx;
        }
    
        /**
         * @see com.sap.xmii.applet.dialogs.IActionableListModel#moveUp(int[])
         */
        public int [] moveUp(int [] indices) {
            // Walks the indices in ascending order and moves each row up one slot, with the target
            // clamped at 0. In A, B, C, D with indices 1 and 2, the result is B, C, A, D and the
            // method returns 0 and 1.
            int[] retIdx = new int[indices.length];
            int count = 0;
            for (int i = 0, n = indices.length; i < n; i++) {
                retIdx[count] = indices[i] - 1;
                // Index 0 maps to target 0, so removing the row and re-inserting it at 0 leaves
                // the list as it was.
                if (retIdx[count] < 0)
                    retIdx[count] = 0;
                
                rows.add(retIdx[count], rows.remove(indices[i]));
                count++;
            }
            
            fireContentsChanged(this, 0, getSize());
            return retIdx;
        }

    }

    /**
     * Checks run in order and stop at the first failure, each showing its own dialog. The
     * default-value editor is checked first, then each row's namespace, name, and uniqueness of
     * full namespace.
     */
    public boolean validateData() throws LHException
    {
        // The default type name shown in the message if the current row's type bit value is not
        // recognized.
        String typeName = " ";
        if (!defaultValueEditor.validateData())
        {
            try
            {
                typeName = 
                        VariantDataTypes.
                getTypeFromBitValue(currentPropertyInfo.getType()).
                    getSchemaName();
            }
            catch (DataConversionException e) {}
            
            WorkbenchOptionPane.showErrorDialog
            (WorkbenchFrame.getInstance(), "INVALID_DATA_IN_EDITOR   " + typeName);
            return false;
        }
        
        // Every row is checked, not just the selected one. This is what catches rows the user
        // never opened.
        int n = propertiesList.getModel().getSize();
        for(int i = 0; i < n; i++)
        {
            SharedPropertyInfo info = (SharedPropertyInfo)
                propertiesList.getModel().getElementAt(i);
            String ns = info.getNamespace();

            // checkNamespace has already shown its dialog when it returns false. Selecting the bad
            // row then loads it into the form for correction.
            boolean valid = checkNamespace(ns);
            if (! valid)
            {
                propertiesList.setSelectedValue(info, true);
                return valid;
            }
            
            String name = info.getName();
            // A null or empty name fails. A name with a leading or trailing space fails in the
            // next branch; inner spaces are allowed.
            if (StringUtil.isNullOrEmpty(name))
            {
                WorkbenchOptionPane.showErrorDialog
                    (WorkbenchFrame.getInstance(),  
                     Workbench.getLocalizer().
                         getError("CANNOT_ADD_BLANK_PROPERTY"));
                
                return false;
            }
            else if (name.startsWith(" ") || name.endsWith(" "))
            {
                WorkbenchOptionPane.showErrorDialog
                    (WorkbenchFrame.getInstance(), Workbench.getLocalizer().
                             getError("CANNOT_HAVE_EXTRA_WHITESPACE"));

                return false;                
            }
            
            // Every pair of rows is compared, so n rows cost n squared comparisons. Two rows fail
            // if their full namespaces are equal, even when they sit at different list positions.
            int k = propertiesList.getModel().getSize();
            for(int j = 0; j < k; j++)
            {
                SharedPropertyInfo iter = (SharedPropertyInfo)
                    propertiesList.getModel().getElementAt(j);
                // getFullNamespace is expected to be non-null for every row, since equals is
                // called on it directly.
                if (j != i && 
                    iter.getFullNamespace().equals(info.getFullNamespace()))
                {
                    WorkbenchOptionPane.showErrorDialog
                        (WorkbenchFrame.getInstance(), Workbench.getLocalizer().
                                getError("DUPLICATE_PROPERTY"));
    
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Shows the error dialog itself and returns the result, so callers only need to decide what to
     * do next.
     */
    private boolean checkNamespace(String ns)
    {
        // Check namespace for invalid characters
        if (! checkNamespaceForInvalidChars(ns))
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), 
                 "INVALID_CHAR_IN_NAMESPACE");
            return false;
        }
        
        return true;
    }
    
    /**
     * Receives events both from the default-value editor and from every row registered in refresh
     * or updatePanel.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // "currentValue" comes from the default-value editor; its new value replaces the current
        // row's stored default.
        if (evt.getPropertyName().equals("currentValue"))
        {
            currentPropertyInfo.getDefaultValue();
            VariantData newDefault  = (VariantData)evt.getNewValue();
            if (currentPropertyInfo != null)
            {
                currentPropertyInfo.setDefaultValue(newDefault);
            }
        }
        // The listed names are the Parameter names set in createLayoutObjects, plus "type" and
        // "currentValue". Other events never mark the file as changed.
        if (evt.getPropertyName().equals("currentValue") || 
            evt.getPropertyName().equals("description") ||
            evt.getPropertyName().equals("timeout") ||
            evt.getPropertyName().equals("readonly") ||
            evt.getPropertyName().equals("cache") ||
            evt.getPropertyName().equals("type") ||
            evt.getPropertyName().equals("storagetype") ||
            evt.getPropertyName().equals("protected"))
        {
                    // A null new value, or one equal to the old value, does not mark a change. For
                    // example, toggling the cache box from false to true marks the file, while
                    // setting the same timeout again does not.
                    if (evt.getNewValue() != null && ! evt.getNewValue().
                            equals(evt.getOldValue()))
                        parent.setHasChanges(true);
        }
    }

    /**
     * Returns null, so this category supplies no icon.
     */
    public ImageIcon getIcon()
    {
        return null;
    }
    
    /**
     * Get the parent file
     * 
     * @return the parent
     */
    public IFileInfo getParentFile()
    {
        return parent;
    }
    
    /**
     * Set the parent file
     * 
     * @param parent the parent to set
     */
    public void setParentFile(IFileInfo parent)
    {
        this.parent = parent;
    }
    
    /**
     * Returned as Object; callers must cast to Parameter.
     */
    public Object getReadOnlyField(){
        return readonlyField;
    }
    
    /**
     * Returned as Object; callers must cast to VariantDataEditor.
     */
    public Object getDefaultValueEditor(){
        return defaultValueEditor;
    }
    
    /**
     * Handles user type changes. It is attached only through enableTypeChangeListener and detached
     * during programmatic loads.
     */
    private class TypeListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // A combo fires a DESELECTED event and a SELECTED event for each change; only the
            // second is handled.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                Object sel = typeBox.getSelectedItem();
                if (sel != null)
                {
                    String type = sel.toString();
                    // The selected item itself is passed to setType, and the file is marked as
                    // changed before the default value is converted.
                    currentPropertyInfo.setType(sel);
                    parent.setHasChanges(true);
                    
                    // test to see if we can convert the old data
                    try
                    {
                        // First tries to carry the current default value over to the new type.
                        VariantData vd = WorkbenchUtils.createNewInitialVariant(type, 
                            defaultValueEditor.getCurrentValue());
            			defaultValueEditor.setCurrentValue(vd);
			            currentPropertyInfo.setDefaultValue(vd);
                    }
                    catch(DataConversionException ie)
                    {
                        // test to see if we can create a new default.
                        try
                        {
                            // If the old value cannot be converted, a fresh initial value of the
                            // new type replaces it.
                            VariantData vd =  
                                WorkbenchUtils.createNewInitialVariant
                                    (VariantDataTypes.getTypeFromSchema(type));
                            defaultValueEditor.setCurrentValue(vd);
                            currentPropertyInfo.setDefaultValue(vd);
                        }
                        catch(DataConversionException ex)
                        {
                            // If neither step succeeds, only a warning is logged, and the editor
                            // and row keep their previous default value.
                            ConsoleLogger.warn("Changing Type, Old Value Lost");
                            // throw it away - just log it
                        }
                    }
                    // Switches the editor to the new type in every case, whether or not a value
                    // could be created for it.
                    defaultValueEditor.updateType(type);
                    
                    // The editor's component may change with the type, so the layout is recomputed
                    // and redrawn.
                    invalidate();
                    repaint();
                    validate();
                }
            }
        }        
    }
    /**
     * Created lazily on first enable and reused, so disable can remove the same instance later.
     */
    private TypeListener typeListener = null;
    
    private void enableTypeChangeListener()
    {
        // Always the same instance, so a later removeItemListener call finds and removes it.
        if (typeListener == null)
            typeListener = new TypeListener();

        // Each call adds another registration, so calls must alternate with
        // disableTypeChangeListener.
        typeBox.addItemListener(typeListener);
    }
    
    /**
     * Removes one registration of the shared listener.
     */
    private void disableTypeChangeListener()
    {
        typeBox.removeItemListener(typeListener);        
    }
    
    /**
     * Accepts letters, digits, underscore, dot and tilde. An empty namespace passes because the
     * loop never runs.
     */
    private boolean checkNamespaceForInvalidChars(String text)
    {
        for(int i = 0, n = text.length(); i < n; i++)
        {
            char c = text.charAt(i);
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
            if(!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '~')
                return false;
        }
        return true;
    }
    
    /**
     * Null or empty paths map to an empty namespace, which checkNamespaceForInvalidChars accepts.
     */
    private String changeFullPathToNamespace(String fullPath)
    {
        if (fullPath == null || fullPath.length() == 0)
        {
            return "";
        }

        // Encoding comes first, and slashes are turned into dots afterwards. Any slash still
        // present after encoding becomes a dot separator.
        fullPath = SharedPropertyUtilities.encodeNamespace(fullPath);
        fullPath = fullPath.replace('/', '.');
        
        return fullPath;
    }
    
    /**
     * Mirrors the name field into the current row on every edit. setEnabled can switch this off
     * without removing the listener.
     */
    private class DisableDocumentListener implements DocumentListener
    {
        /**
         * While false, document events are ignored entirely.
         */
        private boolean enabled = true;
        
        public void setEnabled(boolean enable)
        {
            enabled = enable;
        }
        /**
         * Inserts, removals and attribute changes all funnel here and do the same work.
         */
        protected void updateTemplate(DocumentEvent e)
        {
            try
            {
                // Returning here skips the row update, the change flag and the repaint.
                if (! enabled)
                    return;
                
                String text = "";
                // Reads the whole document, so each event stores the full current name rather than
                // the inserted or removed fragment.
                text = e.getDocument().getText(0, e.getDocument().getLength());
                if (text == null)
                    text = "";
                
                // The row is renamed on every keystroke, and the list is repainted so its cell
                // shows the name as it is typed.
                currentPropertyInfo.setName(text);
                parent.setHasChanges(true);
                propertiesList.repaint();
            }
            catch(Exception ex)
            {
                // Failures such as a BadLocationException from getText are logged and do not
                // interrupt typing.
                ConsoleLogger.error(ex);
            }
        }
        
        public void changedUpdate(DocumentEvent e)
        {
            updateTemplate(e);
        }

        public void insertUpdate(DocumentEvent e)
        {
            updateTemplate(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            updateTemplate(e);
        }        
    }

    /**
     * Only enables or disables the list; the form's own state is unchanged.
     */
    public void setPropertiesListEnabled(boolean val)
    {
        propertiesList.setEnabled(val);
    }

    public String getHelpKey()
    {
        return helpKey;
    }
    
    public void setHelpKey(String key)
    {
        helpKey = key;
    }
}
