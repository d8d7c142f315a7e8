package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.SortButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.AlarmQueryColumnPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A panel for editing the filter and sort expressions on alarm queries.  This 
 * includes lists of available columns, and text editor areas with buttons for
 * working with and creating filter and sort expressions
 *
 */
public class AlarmQueryDetailsPanel extends AbstractCustomPanel {
    
    /**
     * List of available columns
     */
    private ScrollableWorkbenchList columnList;
    
    /**
     * Scrollable editor for the filter expressions
     */
    private ScrollableTextArea filterArea;
    
    /**
     * Scrollable editor for sort expressions
     */
    private ScrollableTextArea sortArea;
    
    /**
     * Buttons for creating filter expressions with logic syntax 
     */
    private LogicButtonPanel filterButtonPanel = null;
    
    /**
     * Paste buttons for working with and creating sort expressions
     */
    private SortButtonPanel sortButtonPanel = null;
    
    /**
     * Constructor.  Construct layout elements, then set up the layout, populate
     * with values from the file and set up the file updaters.
     * 
     * @param category the current node's category on the tree
     * @param file the current file attached to that node in the tree
     * @param nodePath additional arguments (unused)
     */
    public AlarmQueryDetailsPanel(ICategory category, IFileInfo file, String[] nodePath) {
        // Same order as the other custom panels: components first, then layout, values, and
        // finally listeners.
        this.setCategory(category);
        this.setFile(file);
        this.createLayoutObjects();
        this.layoutObjects();
        this.populate(category, file);
        // Listeners are attached after populate, so the initial setText calls are not written back
        // to the template.
        this.setupTemplateUpdaters();
    }

    protected void createLayoutObjects() {
        // The column list and both text areas share these size bounds so they line up in the grid.
        Dimension minSize = new Dimension(400, 100);
        Dimension prefSize = new Dimension(450, 250);
        Dimension maxSize = new Dimension(550, 300);
        
        // Create components
        this.columnList = new ScrollableWorkbenchList(new JMultipleSelectList());
        // Both text areas start at 6 rows by 8 columns; the preferred size set below overrides the
        // column width.
        this.filterArea = new ScrollableTextArea(6, 8);
        this.sortArea = new ScrollableTextArea(6, 8);
        
        this.columnList.setMaximumSize(maxSize);
        this.sortArea.setMaximumSize(maxSize);
        
        // Set component sizes
        this.columnList.setMinimumSize(minSize);
        this.columnList.setPreferredSize(prefSize);
        this.columnList.setMaximumSize(maxSize);
        
        this.sortArea.setMinimumSize(minSize);
        this.sortArea.setPreferredSize(prefSize);
        this.sortArea.setMaximumSize(maxSize);
        
        this.filterArea.setMinimumSize(minSize);
        this.filterArea.setPreferredSize(prefSize);
        this.filterArea.setMaximumSize(maxSize);
        
        // Logic button panel
        this.filterButtonPanel = new LogicButtonPanel(this.filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP);
        this.sortButtonPanel = new SortButtonPanel(this.sortArea.getTextArea(), SortButtonPanel.HORIZONTAL);
    }

    protected void layoutObjects() {
        // Layout
        AlarmQueryDetailsPanel.this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.mediumSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 2;
        
        // Layout columns list
        this.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_COLS", this.columnList), c);
        
        // The list spans three grid rows, so the next section starts at gridy plus 3 rather than
        // plus 1.
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.3;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridheight = 3;
        this.add(this.columnList, c);
        
        // Layout filter list
        c.gridy += 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        this.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_EXP", this.filterArea.getTextArea()), c);
        // Label and paste button share one row in adjacent cells because gridwidth is 1 here.
        this.add(new PastePanel(this.filterArea.getTextArea()), c);
        
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.3;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = 2;
        c.gridheight = 3;
        this.add(this.filterArea, c);

        // Layout logic button panel
        c.gridy += 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        this.add(this.filterButtonPanel, c);
        
        // Layout sort list
        c.gridy++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        this.add(Workbench.getLocalizer().getJLabel("XFLD_SORT_EXP", this.sortArea.getTextArea()), c);
        this.add(new PastePanel(this.sortArea.getTextArea()), c);
        
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.3;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridheight = 3;
        c.gridwidth = 2;
        this.add(this.sortArea, c);
        
        // Sort button panel
        c.gridy += 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        this.add(this.sortButtonPanel, c);
    }

    public void populate(ICategory category, IFileInfo file) {
        final TemplateInfo template = (TemplateInfo)file;
        if (template != null) {
            ThreadCreator worker = new ThreadCreator() {
                // Runs in the background, so a failure is returned as a value rather than thrown,
                // and finished reports it.
                public Object construct() {
                    try {
                        AlarmQueryColumnPopulator pop = new AlarmQueryColumnPopulator();
                        return pop.get(template, null, false);
                    }
                    catch (Throwable t) {
                        return t;
                    }
                }
                
                public void finished() {
                    Object ret = this.get();
                    // Only an Object[] result replaces the list contents. Any other non-error
                    // result leaves the loading model shown.
                    if (ret instanceof Object[]) {
                        AlarmQueryDetailsPanel.this.columnList.getList().setListData((Object[])ret);
                    }
                    else if (ret instanceof Throwable) {
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)ret);
                    }
            
                }
            };
            
            // Set the list loading as we do the background load
            this.columnList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
            worker.start();
            
            // The text fields are filled right away and do not wait for the column load.
            this.filterArea.getTextArea().setText(template.getValue("FilterExpr"));
            this.sortArea.getTextArea().setText(template.getValue("SortExpr"));
        }
    }

    /**
     * These listeners write text edits back to the template keys FilterExpr and SortExpr while the
     * panel is shown.
     */
    public void setupTemplateUpdaters() {
        // Filter listener always listening
        this.filterArea.getTextArea().getDocument().addDocumentListener(new TemplateDocumentListener("FilterExpr", this.getFile()));
        
        // Sort listener always listening
        this.sortArea.getTextArea().getDocument().addDocumentListener(new TemplateDocumentListener("SortExpr", this.getFile()));
    }
    
    /**
     * JPanel for pasting values into JTextComponents
     */
    private final class PastePanel extends JPanel {
        /**
         * Target JTextComponent into which values are pasted
         */
        JTextComponent targetTextComponent;
        
        /**
         * The button to insert columns
         */
        JButton pasteFromColumnButton;
        
        /**
         * Constructor.
         * 
         * @param targetComp the text component to paste values into
         */
        public PastePanel(JTextComponent targetComp) {
            this.targetTextComponent = targetComp;
            this.pasteFromColumnButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_COLUMN"));
            
            this.pasteFromColumnButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Get the selected items
                    String selectedItems = WorkbenchUtils.selectedListElementsToString(AlarmQueryDetailsPanel.this.columnList.getList());
                    // Nothing is pasted when no columns are selected in the list.
                    if (selectedItems != null && selectedItems.length() > 0) {
                        PastePanel.this.insertOrOverwrite(selectedItems);
                    }
                }
            });
            
            this.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(0, 1, 0, 2);
            c.gridx = 1;
            
            this.add(this.pasteFromColumnButton, c);
        }
        
        /**
         * Insert the given text at the caret position of a text area, fill a
         * text field with it, or overwrite selected text.
         * 
         * @param text the text to insert
         */
        public void insertOrOverwrite(String text) {
            int caretPos = this.targetTextComponent.getCaretPosition();
            
            // Pad with spaces unless the neighbouring characters already are spaces
            try {
                // Reading at caret position minus 1 fails at the start of the text, so no leading
                // space is added there. Reading after the caret likewise fails at the end, so no
                // trailing space is added.
                String beforeChar = this.targetTextComponent.getText(caretPos - 1, 1);
                if (!beforeChar.equals(" ")) {
                    text = " " + text;
                }
            }
            catch (BadLocationException ble) {}
        
            try {
                String afterChar = this.targetTextComponent.getText(caretPos, 1);
                if (!afterChar.equals(" ")) {
                    text = text + " ";
                }
            }
            catch (BadLocationException ble) {}
            // With no selection, a text area gets the text inserted at the caret, while any other
            // text component is overwritten entirely. With a selection, only the selected text is
            // replaced.
            if (this.targetTextComponent.getSelectionEnd() == this.targetTextComponent.getSelectionStart()) {
                // Just insert it if its a text area
                if (this.targetTextComponent instanceof JTextArea) {
                    ((JTextArea) this.targetTextComponent).insert(text, caretPos);
                }
                else {
                    // Just fill the box if it is a text field
                    this.targetTextComponent.setText(text);
                }
                
                // Focus on this component
                this.targetTextComponent.requestFocusInWindow();
            }
            else {
                // Replace the selected text
                this.targetTextComponent.replaceSelection(text);
            }
        }
    }
}
