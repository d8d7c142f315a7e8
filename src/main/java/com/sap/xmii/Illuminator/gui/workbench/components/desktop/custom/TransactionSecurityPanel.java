/*
 * Edits the reader and writer role lists of a workbench file (transaction,
 * query/display/value-help template, MDO, alert or KPI definition) with two pairs of lists, each
 * pairing assigned roles with available roles and a ListManipulatorPanel between them. populate
 * reads the roles from the file's type-specific object into the assigned lists and starts an
 * asynchronous fetch of available roles, which are cached in a static list shared by every
 * instance of this panel. After that, ParamListDataListener pushes each assigned-list change back
 * into template, MDO, KPI or alert files. Transactions are not covered by the listener, so their
 * roles are written only when saveRolesForTransaction is called.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TransactionSecurityPanel extends AbstractCustomPanel
{
    /**
     * Static cache shared by all panels: a non-empty list skips the catalog fetch in
     * loadAvailableRoles, and only refreshAvailableRoles empties it.
     */
    private static List availableRolesList = new ArrayList();

    private WorkbenchList readerRoleList;
    private WorkbenchList writerRoleList;
    private WorkbenchList availableReaderRoleList;
    private WorkbenchList availableWriterRoleList;
    private JScrollPane readerPane;
    private JScrollPane writerPane;
    private JScrollPane availableReaderPane;
    private JScrollPane availableWriterPane;
    private ListManipulatorPanel readerManipulatorPanel = null;
    private ListManipulatorPanel writerManipulatorPanel = null;
    private JButton refreshButton;

    /**
     * Builds only the controls. No category or file is set, nothing is populated and no updaters
     * are attached.
     */
    public TransactionSecurityPanel()
    {
        refreshButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_AVAIL_ROLES"));
        createLayoutObjects();
        layoutObjects();
    }

    /**
     * populate runs before setupTemplateUpdaters, so filling the lists from the file does not fire
     * listeners that would write the same values back and mark the file changed.
     */
    public TransactionSecurityPanel(ICategory category, IFileInfo file, String args[])
    {
        // The button must exist before createLayoutObjects, which attaches its listener, and
        // before layoutObjects, which places it.
        refreshButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_AVAIL_ROLES"));
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
    }

    protected void createLayoutObjects()
    {
        // Assigned-role lists are JAddableList, while the available lists below are plain
        // WorkbenchLists with setAllowChange(false).
        readerRoleList = new JAddableList();
        writerRoleList = new JAddableList();
        availableReaderRoleList = new WorkbenchList();
        availableReaderRoleList.setAllowChange(false);
        availableWriterRoleList = new WorkbenchList();
        availableWriterRoleList.setAllowChange(false);
        readerPane = new WorkbenchScrollPane(readerRoleList);
        writerPane = new WorkbenchScrollPane(writerRoleList);
        availableReaderPane = new WorkbenchScrollPane(availableReaderRoleList);
        availableWriterPane = new WorkbenchScrollPane(availableWriterRoleList);
        // All four scroll panes share the same sizes, so the reader and writer rows line up. Each
        // starts at 240x150, and that is also the minimum, and each can grow to 400x250.
        Dimension maxSize = new Dimension(400, 250);
        Dimension prefSize = new Dimension(240, 150);
        readerPane.setSize(prefSize);
        readerPane.setPreferredSize(prefSize);
        readerPane.setMinimumSize(prefSize);
        readerPane.setMaximumSize(maxSize);
        writerPane.setSize(prefSize);
        writerPane.setPreferredSize(prefSize);
        writerPane.setMinimumSize(prefSize);
        writerPane.setMaximumSize(maxSize);
        availableReaderPane.setSize(prefSize);
        availableReaderPane.setPreferredSize(prefSize);
        availableReaderPane.setMinimumSize(prefSize);
        availableReaderPane.setMaximumSize(maxSize);
        availableWriterPane.setSize(prefSize);
        availableWriterPane.setPreferredSize(prefSize);
        availableWriterPane.setMinimumSize(prefSize);
        availableWriterPane.setMaximumSize(maxSize);
        // Each manipulator links an available list to its assigned list, so reader and writer
        // roles are moved separately.
        readerManipulatorPanel = new ListManipulatorPanel(availableReaderRoleList, readerRoleList, Workbench.getLocalizer(), false, true);
        writerManipulatorPanel = new ListManipulatorPanel(availableWriterRoleList, writerRoleList, Workbench.getLocalizer(), false, true);
        refreshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                refreshAvailableRoles();
            }
           
        });
        
    }

    /**
     * The inner grid has four rows: reader labels, reader lists, writer labels and writer lists.
     * The columns are weighted 0.4 / 0.2 / 0.4, so the manipulator column stays narrower than the
     * two list columns.
     */
    protected void layoutObjects()
    {
        javax.swing.JPanel innerPanel = new javax.swing.JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4D;
        c.weighty = 0.0D;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_READER_ROLES", readerRoleList), c);
        c.weightx = 0.2D;
        // An empty label holds the middle column of the label row, so the "available" label lines
        // up above the available list.
        innerPanel.add(new JLabel(""), c);
        c.weightx = 0.4D;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAIL_ROLES", availableReaderRoleList), c);
        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4D;
        c.weighty = 0.4D;
        // Lists stretch only vertically, and weighty 0.4 on the list rows gives them the extra
        // height while the label rows keep weighty 0.
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(readerPane, c);
        c.weightx = 0.2D;
        c.fill = GridBagConstraints.NONE;
        innerPanel.add(readerManipulatorPanel, c);
        c.weightx = 0.4D;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(availableReaderPane, c);
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.4D;
        c.weighty = 0.0D;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_WRITER_ROLES", writerRoleList), c);
        c.weightx = 0.2D;
        innerPanel.add(new JLabel(""), c);
        c.weightx = 0.4D;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAIL_ROLES", availableWriterRoleList), c);
        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.4D;
        c.weighty = 0.4D;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(writerPane, c);
        c.weightx = 0.2D;
        c.fill = GridBagConstraints.NONE;
        innerPanel.add(writerManipulatorPanel, c);
        c.weightx = 0.4D;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(availableWriterPane, c);
        // The outer grid places the refresh button alone in row 0 and the inner panel from row 1
        // down, spanning four cells.
        setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.standardSquareInsets;
        d.gridy = 0;
        d.weightx = 0.01D;
        d.weighty = 0.01D;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        add(refreshButton, d);
        d.gridy = 1;
        d.gridwidth = 4;
        d.gridheight = 4;
        d.weightx = 1.0D;
        d.weighty = 0.5D;
        d.fill = GridBagConstraints.VERTICAL;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        add(innerPanel, d);
    }

    /**
     * Clearing the shared cache forces loadAvailableRoles to fetch from the catalog again rather
     * than reuse earlier results.
     */
    public void refreshAvailableRoles()
    {
        availableRolesList.clear();
        loadAvailableRoles();
    }
   
    public void loadAvailableRoles()
    {
        // construct fetches the roles and finished applies the result. get() in finished returns
        // whatever construct returned.
        ThreadCreator worker = new ThreadCreator() {

            public Object construct()
            {
                try {
                    // The catalog is queried only when the cache is null or empty, so a second
                    // panel opened after the first reuses the cached roles.
                    if (availableRolesList == null || availableRolesList.size() == 0) {
                        ConsoleLogger.debug("Loading Available Roles");
                        availableRolesList = ClientCatalogUtilities.GetRoleList();
                    }
                    return (availableRolesList);
                }
                catch (RuntimeException e) {
                    ConsoleLogger.error(e);
                    // The exception is returned, not thrown, so finished can tell a failure from a
                    // role list by checking instanceof.
                    return (e);
                }
            }

            public void finished()
            {
                Object ret = get();
                // On failure an error dialog is shown and the available lists are not updated.
                if (ret instanceof Exception) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) ret);
                    return;
                }
                // Each available-role model gets its own copy, so moving a role in one leaves the
                // other and the cached list untouched.
                ArrayList roleList = (ArrayList) ret;
                availableReaderRoleList.getWorkbenchListModel().set(new ArrayList(roleList));
                availableWriterRoleList.getWorkbenchListModel().set(new ArrayList(roleList));
            }

        };
        // Both available lists are marked loading before the worker starts, so the user sees the
        // pending state while roles are fetched.
        availableReaderRoleList.setLoading();
        availableWriterRoleList.setLoading();
        worker.start();
    }
   
    public void populate(ICategory category, IFileInfo file)
    {
        populate(file);
    }
   
    /**
     * Dispatches on the file type to find the object that holds the roles. Types not matched here
     * get no setRoles call, so the assigned lists are left as setLoading left them.
     */
    public void populate(IFileInfo file)
    {
        setFile(file);
        loadAvailableRoles();
        readerRoleList.setLoading();
        writerRoleList.setLoading();
        if (file.getType() == IFileInfo.TRANSACTION_TYPE) {
            TransactionInfo ti = (TransactionInfo) file;
            Transaction trans = ti.getTransaction();
            setRoles(trans.getReaderRoles(), trans.getWriterRoles());
            // Every control in the panel is disabled when the transaction is read-only.
            GUIUtils.setContainerEnabled(this, !trans.getReadonly());
        } else if (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE || file.getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE || file.getType() == IFileInfo.VALUE_HELP_TYPE) {
            TemplateInfo ti = (TemplateInfo) file;
            // Templates keep roles as the named values "ReaderRoles" and "WriterRoles", the same
            // names ParamListDataListener writes to.
            setRoles(ti.getValue("ReaderRoles"), ti.getValue("WriterRoles"));
        } else if (file.getType() == IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE || file.getType() == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE || file.getType() == IFileInfo.MDO_JOINED_DEFINITION_TYPE) {
            MDODefinitionInfo info = (MDODefinitionInfo) file;
            com.sap.xmii.mdo.core.MDODefinition mdo = info.getMdoDefinition();
            setRoles(mdo.getReaderRoles(), mdo.getWriterRoles());
        } else if (file.getType() == IFileInfo.ALERT_DEFINITION_TYPE) {
            AlertDefinitionInfo info = (AlertDefinitionInfo) file;
            AlertDefinition alert = info.getAlertDefinition();
            setRoles(alert.getReaderRoles(), alert.getWriterRoles());
        } else if (file.getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE || file.getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) {
            KPIDefinitionInfo info = (KPIDefinitionInfo) file;
            KPIDefinition def = info.getKPIDefinition();
            setRoles(def.getReaderRoles(), def.getWriterRoles());
        }
        // Button states are refreshed after the lists are filled, so they match the new contents.
        readerManipulatorPanel.updateButtonState();
        writerManipulatorPanel.updateButtonState();
    }

   
    /**
     * Puts the list above the given button, giving the list 0.95 of the vertical weight and
     * filling both directions.
     */
    private JPanel createAvailableRolePanel(JComponent roleList, JButton refreshButton)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.weighty = 0.95D;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(roleList, c);
        c.gridy = 1;
        c.weightx = 0.1D;
        c.weighty = 0.05D;
        c.fill = GridBagConstraints.NONE;
        panel.add(refreshButton, c);
        return panel;
    }

    /**
     * Each side is split with WorkbenchUtils.stringToArray, trimmed, stripped of blank entries and
     * sorted with keysComparator before being set on its model. For example, the entries " Ops "
     * and "  " give a list holding only "Ops".
     */
    public void setRoles(String readerRoles, String writerRoles)
    {
        ArrayList readerRoleArrayList = new ArrayList();
        String readerRolesArray[] = WorkbenchUtils.stringToArray(readerRoles);
        int n = readerRolesArray.length;
        for (int i = 0; i < n; i++)
            if (readerRolesArray[i].trim().length() > 0)
                readerRoleArrayList.add(readerRolesArray[i].trim());

        Collections.sort(readerRoleArrayList, ComparatorUtils.keysComparator);
        readerRoleList.getWorkbenchListModel().set(readerRoleArrayList);
        ArrayList writerRoleArrayList = new ArrayList();
        String writerRolesArray[] = WorkbenchUtils.stringToArray(writerRoles);
        int n1 = writerRolesArray.length;
        for (int i = 0; i < n1; i++)
            if (writerRolesArray[i].trim().length() > 0)
                writerRoleArrayList.add(writerRolesArray[i].trim());

        Collections.sort(writerRoleArrayList, ComparatorUtils.keysComparator);
        writerRoleList.getWorkbenchListModel().set(writerRoleArrayList);
    }

    /**
     * Serialises the current reader list with WorkbenchUtils.listToString. saveRolesForTransaction
     * writes this string to a transaction.
     */
    public String getReaderRoles()
    {
        return WorkbenchUtils.listToString(readerRoleList);
    }

    public String getWriterRoles()
    {
        return WorkbenchUtils.listToString(writerRoleList);
    }

   
    /**
     * Both listeners watch the assigned lists only. Moving roles among the available lists never
     * changes the file.
     */
    public void setupTemplateUpdaters()
    {
        readerRoleList.getWorkbenchListModel().addListDataListener(new ParamListDataListener("ReaderRoles"));
        writerRoleList.getWorkbenchListModel().addListDataListener(new ParamListDataListener("WriterRoles"));
    }

    /**
     * Throws when there is no file, when the file is not a transaction, or when either role string
     * is null. Otherwise it sets both role strings on the transaction.
     */
    public void saveRolesForTransaction()
        throws Exception
    {
        if (getFile() == null)
            throw new Exception("No file defined");
        if (getFile().getType() != IFileInfo.TRANSACTION_TYPE)
            throw new Exception("File is not transaction");
        String readerRoles = getReaderRoles();
        String writerRoles = getWriterRoles();
        if (readerRoles == null || writerRoles == null) {
            throw new Exception("Could Not Read Roles");
        } else {
            ((TransactionInfo) getFile()).getTransaction().setReaderRoles(readerRoles);
            ((TransactionInfo) getFile()).getTransaction().setWriterRoles(writerRoles);
            return;
        }
    }

    /**
     * Writes one role list, chosen by name, back into the current file whenever its model changes.
     */
    private final class ParamListDataListener
        implements ListDataListener
    {

        private void handleChange(ListDataEvent e)
        {
            IFileInfo file = getFile();
            // The new value is the model's toString(), taken from the event source and not from
            // the panel's fields.
            String updatedList = ((ListModel) e.getSource()).toString();
            if (file == null)
                return;
            // Templates store the value under the listener's name. MDO, KPI and alert definitions
            // map the name to the reader or writer setter, log any other name, and then mark the
            // file changed.
            if (file instanceof TemplateInfo)
                ((TemplateInfo) file).setValue(name, updatedList);
            else
            if (file instanceof MDODefinitionInfo) {
                if (name.equals("ReaderRoles"))
                    ((MDODefinitionInfo) file).getMdoDefinition().setReaderRoles(updatedList);
                else
                if (name.equals("WriterRoles"))
                    ((MDODefinitionInfo) file).getMdoDefinition().setWriterRoles(updatedList);
                else
                    ConsoleLogger.warn((new StringBuilder()).append("Invalid Name For List: ").append(name).toString());
                file.setHasChanges(true);
            } else
            if (file instanceof KPIDefinitionInfo) {
                if (name.equals("ReaderRoles"))
                    ((KPIDefinitionInfo) file).getKPIDefinition().setReaderRoles(updatedList);
                else
                if (name.equals("WriterRoles"))
                    ((KPIDefinitionInfo) file).getKPIDefinition().setWriterRoles(updatedList);
                else
                    ConsoleLogger.warn((new StringBuilder()).append("Invalid Name For List: ").append(name).toString());
                file.setHasChanges(true);
            } else
            if (file instanceof AlertDefinitionInfo) {
                if (name.equals("ReaderRoles"))
                    ((AlertDefinitionInfo) file).getAlertDefinition().setReaderRoles(updatedList);
                else
                if (name.equals("WriterRoles"))
                    ((AlertDefinitionInfo) file).getAlertDefinition().setWriterRoles(updatedList);
                else
                    ConsoleLogger.warn((new StringBuilder()).append("Invalid Name For List: ").append(name).toString());
                file.setHasChanges(true);
            }
        }

        /**
         * Changes, additions and removals are all handled the same way: the whole list is written
         * again.
         */
        public void contentsChanged(ListDataEvent e)
        {
            handleChange(e);
        }

        public void intervalAdded(ListDataEvent e)
        {
            handleChange(e);
        }

        public void intervalRemoved(ListDataEvent e)
        {
            handleChange(e);
        }

        String name;

        public ParamListDataListener(String param)
        {
            name = "";
            name = param;
        }
    }


    /**
     * The reader role list is the component that receives focus first, and setupFocusPolicy also
     * requests focus for it.
     */
    public JList getFirstComponent()
    {
        return readerRoleList;
    }

    /**
     * Makes the panel its own focus cycle. Tab moves through refresh, the reader list, the reader
     * manipulator buttons, the available reader list, and then the same order for writers. The
     * ordered list is returned to the caller.
     */
    public java.util.List<Component> setupFocusPolicy(Component beforeComp, Component afterComp)
    {
        setFocusCycleRoot(true);
        readerRoleList.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_READER_ROLES"));
        writerRoleList.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_WRITER_ROLES"));
        availableReaderRoleList.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_AVAIL_ROLES"));
        availableWriterRoleList.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_AVAIL_ROLES"));
        java.util.List<Component> list = new ArrayList<Component>();
        list.add(refreshButton);
        list.add(readerRoleList);
        list.addAll(readerManipulatorPanel.getButtons());
        list.add(availableReaderRoleList);
        list.add(writerRoleList);
        list.addAll(writerManipulatorPanel.getButtons());
        list.add(availableWriterRoleList);
        setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, beforeComp, afterComp));
        readerRoleList.requestFocusInWindow();
        return list;
    }
}
