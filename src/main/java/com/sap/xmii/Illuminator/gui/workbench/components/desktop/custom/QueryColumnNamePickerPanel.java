/*
 * Edits two values of a ValueHelpInfo file: the name of a mapped query template and a string of
 * selected column names. The template name comes from typing in the text field, from the load
 * dialog, or from the first query template selected in the file browser. Each time it changes,
 * loadColumns fetches the template's columns through ClientCatalogUtilities in a
 * ColumnThreadWorker and fills the available list. ListManipulatorPanel moves columns into the
 * selected list. A listener on that list's model writes the list back to the file, and a document
 * filter on the text field writes every edit back as well. Both write through the shared template
 * field, so populate must set template before any text or list change fires those callbacks.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.bls.executables.actions.illuminator.QueryType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Panel for picking the columns of a mapped query template.
 */

public class QueryColumnNamePickerPanel extends AbstractCustomPanel implements ActionListener, Selectable
{
    private static final long serialVersionUID = -8730029166753356583L;

    /**
     * The file being edited, cast from getFile(); the action handlers cast it again from getFile()
     * before writing, so writes follow the file set on the panel.
     */
    private ValueHelpInfo template;

    private WorkbenchList availableColumnWorkbenchList;
    private WorkbenchList selectedColumnWorkbenchList;

    private JLabel queryTemplateJLabel;
    private JTextField queryTemplateJTextField;

    private JButton loadJButton;
    private JButton refreshJButton;
    private JButton pasteFromBrowserJButton;

    private JLabel availabelJLabel;
    private JLabel selectedJLabel;

    private JScrollPane availableColumnListPanel;
    private JScrollPane selectedColumnListPanel;

    private ListManipulatorPanel columnSelectionManipulatorPanel;

    /**
     * Keys of the two values read from and written to template; populate reads them and the
     * listeners and handlers write them.
     */
    private static final String MAPPED_QUERY_NAME = "MappedQueryTemplate";
    private static final String SELECTED_COLUMNS = "SelectedColumns";


    /**
     * Builds and lays out the components only; no file is bound and populate is not called, so
     * template stays unset.
     */
    public QueryColumnNamePickerPanel()
    {
        createLayoutObjects();
        layoutObjects();
    }

    /**
     * The file must be set before populate, which casts it to ValueHelpInfo; args is not read.
     */
    public QueryColumnNamePickerPanel(ICategory category, IFileInfo file, String[] args)
    {
        setCategory(category);
        setFile(file);

        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
    }

    @Override
    protected void createLayoutObjects()
    {
        this.availableColumnWorkbenchList = new WorkbenchList();
        availableColumnWorkbenchList.setAllowChange(false);
        this.selectedColumnWorkbenchList = new WorkbenchList();
        selectedColumnWorkbenchList.setAllowChange(false);

        // Every add, remove or content change in the selected model, including the bulk set in
        // populate and the removeAll calls in actionPerformed, rewrites SELECTED_COLUMNS from the
        // model's string form.
        selectedColumnWorkbenchList.getWorkbenchListModel().addListDataListener(new ListDataListener()
        {
            private void handleChange(ListDataEvent e)
            {
                template = (ValueHelpInfo) getFile();
                String updatedList = ((ListModel) e.getSource()).toString();
                template.setValue(SELECTED_COLUMNS, updatedList);
            }

            public void intervalRemoved(ListDataEvent e)
            {
                handleChange(e);
            }

            public void intervalAdded(ListDataEvent e)
            {
                handleChange(e);
            }

            public void contentsChanged(ListDataEvent e)
            {
                handleChange(e);
            }
        });

        // The filter runs after each document change, so JTextField.setText calls in populate,
        // loadQueryTemplate and the paste branch also push the new text into MAPPED_QUERY_NAME
        // through replace.
        this.queryTemplateJTextField = new WorkbenchTextField(17);
        ((AbstractDocument) this.queryTemplateJTextField.getDocument()).setDocumentFilter(new DocumentFilter()
        {
            @Override
            public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException
            {
                // The edit is applied first so that getText() below returns the text after the
                // change; deleting the last character stores an empty name.
                super.remove(fb, offset, length);

                template.setValue(MAPPED_QUERY_NAME, queryTemplateJTextField.getText());
            }

            @Override
            public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
            {
                super.insertString(fb, offset, string, attr);

                template.setValue(MAPPED_QUERY_NAME, queryTemplateJTextField.getText());
            }

            @Override
            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
            {
                super.replace(fb, offset, length, text, attrs);

                template.setValue(MAPPED_QUERY_NAME, queryTemplateJTextField.getText());
            }
        });

        this.queryTemplateJLabel = Workbench.getLocalizer().getJLabel("XRBL_QUERY_TEMPLATE", this.queryTemplateJTextField);

        loadJButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        loadJButton.addActionListener(this);

        refreshJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
        refreshJButton.addActionListener(this);


        pasteFromBrowserJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
        pasteFromBrowserJButton.addActionListener(this);

        availabelJLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_AVAILABLE_COLS"));
        selectedJLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_SELECTED_COLS"));

        // Preferred and minimum sizes are equal, so GridBagLayout keeps each list pane at 240x150
        // even when the panel is narrow.
        Dimension maxSize = new Dimension(400, 250);
        Dimension prefSize = new Dimension(240, 150);

        // Wrap the column lists in scroll panes
        this.availableColumnListPanel = new WorkbenchScrollPane(this.availableColumnWorkbenchList);
        this.availableColumnListPanel.setSize(prefSize);
        this.availableColumnListPanel.setPreferredSize(prefSize);
        this.availableColumnListPanel.setMinimumSize(prefSize);
        this.availableColumnListPanel.setMaximumSize(maxSize);

        this.selectedColumnListPanel = new WorkbenchScrollPane(this.selectedColumnWorkbenchList);
        this.selectedColumnListPanel.setSize(prefSize);
        this.selectedColumnListPanel.setPreferredSize(prefSize);
        this.selectedColumnListPanel.setMinimumSize(prefSize);
        this.selectedColumnListPanel.setMaximumSize(maxSize);

        // Connects the two lists so the manipulator moves entries from available to selected;
        // those moves reach the selected model's listener and so the file.
        this.columnSelectionManipulatorPanel = new ListManipulatorPanel(this.availableColumnWorkbenchList, this.selectedColumnWorkbenchList, Workbench.getLocalizer(),
                false, false);
    }


    @Override
    protected void layoutObjects()
    {
        // Row 0 holds label, text field and three buttons in columns 0 to 4; row 1 holds the two
        // list captions; rows 2 to 5 hold the lists with the manipulator between them.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Row1
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.1;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.queryTemplateJLabel, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        // The text field gets twice the label's share of spare width, and the buttons (weight 0)
        // get none.
        c.weightx = 0.2;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.queryTemplateJTextField, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.loadJButton, c);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.refreshJButton, c);

        c = new GridBagConstraints();
        c.gridx = 4;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.pasteFromBrowserJButton, c);

        // Row2
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.02;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.availabelJLabel, c);

        c = new GridBagConstraints();
        c.gridx = 4;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.02;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallSquareInsets;
        add(this.selectedJLabel, c);

        // Row3
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        // The available list spans columns 1 and 2 and rows 2 to 5, leaving column 3 for the
        // manipulator panel and columns 4 and 5 for the selected list.
        c.gridwidth = 2;
        c.gridheight = 4;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.VERTICAL;
        add(this.availableColumnListPanel, c);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 4;
        c.anchor = GridBagConstraints.CENTER;
        add(this.columnSelectionManipulatorPanel, c);

        c = new GridBagConstraints();
        c.gridx = 4;
        c.gridy = 2;
        c.gridwidth = 2;
        c.gridheight = 4;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.VERTICAL;
        add(this.selectedColumnListPanel, c);
    }

    public void populate(ICategory category, IFileInfo file)
    {
        setCategory(category);
        setFile(file);
        // Assigned before setText below, because that call reaches the document filter, which
        // writes through template.
        this.template = (ValueHelpInfo) file;

        if (this.template != null)
        {
            String queryTemplateName = this.template.getValue(MAPPED_QUERY_NAME);
            this.queryTemplateJTextField.setText(queryTemplateName);

            // The column fetch runs in the background, while the selected list is filled right
            // away from the stored string, without checking it against the fetched columns.
            loadColumns(queryTemplateName, true);

            String selectedColumnsString = this.template.getValue(SELECTED_COLUMNS);

            ArrayList selectedColumnsArrayList = new ArrayList();

            // Entries are trimmed and blanks dropped, so parts " A", "" and "B " become the two
            // columns "A" and "B".
            String[] selectedColumnsStringArray = WorkbenchUtils.stringToArray(selectedColumnsString);

            for (int i = 0; i < selectedColumnsStringArray.length; i++)
            {
                if (selectedColumnsStringArray[i].trim().length() > 0)
                    selectedColumnsArrayList.add(selectedColumnsStringArray[i].trim());
            }

            // Setting the model fires the selected-list listener, which writes the cleaned list
            // back to SELECTED_COLUMNS.
            this.selectedColumnWorkbenchList.getWorkbenchListModel().set(selectedColumnsArrayList);

        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.loadJButton)
        {
            // Captured before the dialog, because loadQueryTemplate rewrites the text field
            // whether or not OK is pressed.
            String previousQueryTemplate = this.queryTemplateJTextField.getText();
            loadQueryTemplate(previousQueryTemplate);
            loadColumns(this.queryTemplateJTextField.getText(), true);
            // When the query changed, the selection is cleared after starting the load, so with a
            // background worker the clear can happen before the column list arrives.
            if (!previousQueryTemplate.equals(this.queryTemplateJTextField.getText()))
                selectedColumnWorkbenchList.getWorkbenchListModel().removeAll();
        }
        else if (e.getSource() == this.refreshJButton)
        {
            // Refresh re-fetches the columns for the current text and clears the selection every
            // time, even when the template name is unchanged.
            loadColumns(this.queryTemplateJTextField.getText(), true);
            selectedColumnWorkbenchList.getWorkbenchListModel().removeAll();

        }
        else if (e.getSource() == this.pasteFromBrowserJButton)
        {
            // Only the first selected template is used; a null or empty selection shows a warning
            // and changes nothing.
            TemplateInfo[] selectedQueryTemplates = FileBrowser.getInstance().getSelectedQueryTemplates();

            if (selectedQueryTemplates == null || selectedQueryTemplates.length == 0)
            {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("NO_QUERY_SELECTED"));
            }
            else
            {
                String queryTemplate = selectedQueryTemplates[0].getFullName();

                this.queryTemplateJTextField.setText(queryTemplate);

                this.template = (ValueHelpInfo) getFile();
                // setText above has already stored the name through the document filter; this
                // writes the same value again explicitly.
                this.template.setValue(MAPPED_QUERY_NAME, queryTemplate);
                loadColumns(queryTemplate, true);
                selectedColumnWorkbenchList.getWorkbenchListModel().removeAll();
            }
        }
    }

    /**
     * Clears the available list first; a null or empty name leaves it empty and starts no fetch.
     * Otherwise a loading placeholder is shown until the worker's finish replaces it. With thread
     * false, construct and finish run on the caller's thread. Every caller here passes true.
     */
    private void loadColumns(String queryTemplateName, boolean thread)
    {
        ColumnThreadWorker worker = new ColumnThreadWorker(queryTemplateName);

        availableColumnWorkbenchList.getWorkbenchListModel().removeAll();
        if (!(queryTemplateName == null || queryTemplateName.length() == 0))
        {
            availableColumnWorkbenchList.getWorkbenchListModel().add(WorkbenchUtils.LOADING_CONSTANT);
            if (thread)
                worker.start();
            else
                worker.finish(worker.construct());
        }
    }

    private void loadQueryTemplate(String queryTemplateName)
    {
        // The current name is handed to the dialog as its starting template.
        TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(), queryTemplateName, QueryType.QUERY.getDefaultTemplateType(), true);

        dialog.show();

        // On cancel, queryTemplateName keeps the name passed in, so the text field below is set
        // back to the same text.
        if (dialog.wasOKPressed())
        {
            queryTemplateName = dialog.getSelectedFullPath();
            this.template = (ValueHelpInfo) getFile();
            this.template.setValue(MAPPED_QUERY_NAME, queryTemplateName);
        }
        this.queryTemplateJTextField.setText(queryTemplateName);
    }

    /**
     * Fetches the column list for one template name and puts the result into the available list.
     * Any exception from the fetch is returned as the result instead of being thrown, and finish
     * branches on it.
     */
    private class ColumnThreadWorker extends ThreadCreator
    {
        public ColumnThreadWorker(String queryTemplateName)
        {
            // The field initializer to "" runs before this body, so the name passed in is what
            // construct uses.
            this.queryTemplateName = queryTemplateName;
        }

        @Override
        public Object construct()
        {
            try
            {
                // Returns the column list for the named template; errors fall through to the catch
                // and come back as the Exception object.
                return ClientCatalogUtilities.GetQueryColumnList(queryTemplateName);
            }
            catch (Exception e)
            {
                return e;
            }
        }

        public void finished()
        {
            // Takes the value construct returned and hands it to finish, the same method the
            // synchronous path in loadColumns calls.
            Object ret = get();
            finish(ret);
        }

        public void finish(Object ret)
        {
            // An Exception clears the placeholder and shows an error dialog. An ArrayList replaces
            // the list contents. Any other result, including null, leaves the list as it is,
            // placeholder included.
            if (ret instanceof Exception)
            {
                availableColumnWorkbenchList.getWorkbenchListModel().removeAll();
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) ret);
            }
            else if (ret instanceof ArrayList)
            {
                availableColumnWorkbenchList.getWorkbenchListModel().set((ArrayList) ret);
            }
        }

        /**
         * Written once by the constructor and read by construct.
         */
        private String queryTemplateName = "";
    }

    public void setupTemplateUpdaters()
    {

    }

    public Object getSelectedItem()
    {
        return null;
    }

    public Object[] getSelectedItems()
    {
        return null;
    }


}
