/*
 * Edits the settings a scheduled transaction job runs with: a persistence type, a log level, and
 * the transaction's input properties shown in a PropertyEditorPanel. setAssociatedFile loads the
 * transaction named by a file path and merges its context into the property table. setJobMap
 * copies a job's parameters into the combo boxes and the table. getExtraMap and getDefaultExtraMap
 * return the three settings as a map under "persistence", "logLevel" and CONTEXT_KEY. Listeners
 * installed during buildPanel write each change back into the parent panel's current job, but only
 * while the parent's listenersEnabled flag is set.
 */
package com.sap.xmii.xacute.scheduler.template;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorPanel;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The Panel for specifying the context for the transaction specified for the
 * scheduler.
 */
public class TransactionScheduleEditorPanel extends AbstractEditorPanel {
    /**
     * The Context Key to be used in task info and templates.
     */
    public static final String CONTEXT_KEY = "ConfiguredProperties";

    /**
     * Supplies the current job and the listenersEnabled flag that every change listener here
     * checks.
     */
    private ScheduleTemplateEditorPanel parentPanel = null;

    /**
     * Set by setAssociatedFile or setTransaction. It is null when no transaction file is
     * associated or loading failed.
     */
    private Transaction transaction = null;

    private PropertyEditorPanel editorPanel;

    private JComboBox persistenceTypeBox;

    private JComboBox logLevelBox;

    /**
     * Creates a new TransactionScheduleEditorPanel object.
     */
    public TransactionScheduleEditorPanel(ScheduleTemplateEditorPanel panel) {
        super();
        setup(panel);
    }

    public void setup(ScheduleTemplateEditorPanel panel) {
        this.parentPanel = panel;
        buildPanel();
    }

    protected void buildPanel() {
        // Clears earlier children so that rebuilding does not add a second set of components.
        removeAll();

        String loglevels[] = LogLevel.getNames();
        List<String> fordisplay = new ArrayList<>();
        int i = 0;
        // UNKNOWN is left out, so the log-level box lists every other LogLevel name in its
        // original order.
        for (String level : loglevels) {
            if (!level.equals(LogLevel.UNKNOWN.getText())) {
                fordisplay.add(level);
            }
            i++;
        }

        persistenceTypeBox = new JComboBox<>(PersistenceType.getNames());

        logLevelBox = new JComboBox<>(fordisplay.toArray(new String[0]));

        // Value-only editing, with the add and delete buttons hidden, keeps the property set fixed
        // to what the transaction or job supplies. The table starts with an empty Context until a
        // transaction is merged in.
        editorPanel = new PropertyEditorPanel(false, false, false, false);
        editorPanel.setValueEditOnly(true);
        editorPanel.setTableContext(new Context());
        editorPanel.setPreferredSize(new Dimension(475, 250));

        editorPanel.getActionButtonPanel().setAddButtonVisible(false);
        editorPanel.getActionButtonPanel().setDeleteButtonVisible(false);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Row 0 holds the persistence label and box, row 1 the log-level label and box, and row 2
        // the property table spanning both columns. gridx is never set, so each add lands to the
        // right of the previous one in its row.
        c.gridy = 0;
        c.insets = new Insets(4, 0, 4, 8);
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        // The 0.01/0.99 split gives almost all spare width to the second column. Fill NONE keeps
        // each box at its preferred width plus the 30-pixel ipadx.
        c.weightx = 0.01;
        c.weighty = 0;
        c.insets = new Insets(4, 2, 4, 8);
        JLabel persistenceLabel = Workbench.getLocalizer().getJLabel("XFLD_PERSIST",persistenceTypeBox);
        add(persistenceLabel, c);


        c.weightx = 0.99;
        c.fill = GridBagConstraints.NONE;
        c.ipadx = 30;
        c.insets = new Insets(4, 0, 4, 8);
        add(persistenceTypeBox, c);

        c.gridy = 1;
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        c.ipadx = c.ipadx + 0;
        c.insets = new Insets(4, 2, 4, 8);
        JLabel logLevelLabel = Workbench.getLocalizer().getJLabel("XFLD_LOGLEVEL",logLevelBox);
        add(logLevelLabel, c);


        c.weightx = 0.99;
        c.fill = GridBagConstraints.NONE;
        c.ipadx = 30;
        c.insets = new Insets(4, 0, 4, 8);
        add(logLevelBox, c);


        c.gridy = 2;
        c.gridwidth = 2;
        c.weightx = 1.0;
        // Only the property table has vertical weight, so it takes all extra height when the panel
        // grows.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(4, 2, 2, 2);
        add(editorPanel, c);

        // Must come last, since it attaches listeners to the boxes and the property table created
        // above.
        setupTemplateUpdaters();
    }

    public Map<String, Object> getDefaultExtraMap() {
        Map<String, Object> map = new HashMap<>();

        // Builds a fresh Context holding copies of the transaction's writable items. Read-only
        // items are skipped, and when two items share a name only the first is kept. A transaction
        // must already be loaded, because its context is read without a null check.
        Context targetContext = new Context();
        Context trxContext = transaction.getContext();
        for (int i = 0, n = trxContext.size(); i < n; i++) {
            ContextItem item = trxContext.getContextItem(i); // the original one
            if (item.isReadOnly() || targetContext.contains(item.getName())) {
                continue;
            }

            targetContext.add(ContextItem.copy(item));
        }

        map.put(CONTEXT_KEY, targetContext);
        // The defaults are the first persistence name and the second entry of the full LogLevel
        // name list.
        map.put("persistence", PersistenceType.getNames()[0]);
        map.put("logLevel", LogLevel.getNames()[1]);
        return map;
    }

    public Map<String, Object> getExtraMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        // The null checks let this run before buildPanel has created the components.
        if (editorPanel != null) {
            map.put(CONTEXT_KEY, editorPanel.getTableContext());
        }
        if (persistenceTypeBox != null) {
            map.put("persistence", persistenceTypeBox.getSelectedItem());
        }
        if (logLevelBox != null) {
            map.put("logLevel", logLevelBox.getSelectedItem());
        }

        return map;
    }

    public void setExtraMap(Map<String, Object> map) {
        Context ctx = (Context) map.get(CONTEXT_KEY);

        // A map without a context is logged and treated as an empty one.
        if (ctx == null) {
            ConsoleLogger.error("No Context Found!");
            ctx = new Context();
        }

        // The table is replaced and merged with the transaction's context only when a transaction
        // is loaded; otherwise it keeps its current context.
        if (transaction != null) {
            Context trxContext = transaction.getContext();
            // filter the context as per transaction.
            editorPanel.setTableContext(ctx);
            editorPanel.mergeContext(trxContext);
        }

        // setSelectedItem fires each box's action listener, which writes to the job only while the
        // parent has listeners enabled.
        persistenceTypeBox.setSelectedItem(map.get("persistence"));
        logLevelBox.setSelectedItem(map.get("logLevel"));
    }

    public void setEnabled(boolean val) {
        // The child components are toggled one by one; setExtraPanelEnabled in the base class also
        // arrives here.
        super.setEnabled(val);
        editorPanel.setEnabled(val);
        persistenceTypeBox.setEnabled(val);
        logLevelBox.setEnabled(val);
    }

    public void setupTemplateUpdaters() {
        persistenceTypeBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the chosen persistence name into the current job's parameters, then
                // notifies the parent even when it has no job.
                if (!parentPanel.listenersEnabled) {
                    return;
                }

                Map<String, Object> map = getExtraMap();
                String persistence = (String) persistenceTypeBox.getSelectedItem();
                map.put("persistence", persistence);

                // find the jobmap.
                Job job = parentPanel.getJob();

                if (job != null) {
                    job.getParameters().put("persistence", persistence);
                }
                parentPanel.fireJobListChange();
            }
        });

        logLevelBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!parentPanel.listenersEnabled) {
                    return;
                }

                Map<String, Object> map = getExtraMap();
                String loglevel = (String) logLevelBox.getSelectedItem();
                map.put("logLevel", loglevel);

                // find the jobmap.
                Job job = parentPanel.getJob();

                if (job != null) {
                    job.getParameters().put("logLevel", loglevel);
                }
                parentPanel.fireJobListChange();
            }
        });

        // Runs on the property table's "changesMade" event. It writes every item in the table, not
        // only the changed one, into the job's parameters by name, overwriting entries that have
        // the same key. It does nothing while this panel is disabled.
        PropertyChangeListener chgListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only propagate while the panel is enabled and listeners are active.
                if (!isEnabled() || !parentPanel.listenersEnabled) {
                    return;
                }

                Context ctx = editorPanel.getTableContext();
                Job job = parentPanel.getJob();
                if (job != null) {
                    for (Iterator<ContextItem> iter = ctx.iterator(); iter.hasNext();) {
                        ContextItem item = iter.next();
                        String name = item.getName();
                        Object obj = item.getValue();

                        String value = "";

                        // VariantData is converted with stringValue; if conversion fails, the
                        // error is logged and an empty string is stored. Other values go through
                        // String.valueOf, so a null value becomes the text "null".
                        if (obj instanceof VariantData) {
                            try {
                                value = ((VariantData) obj).stringValue();
                            } catch (DataConversionException e) {
                                ConsoleLogger.error("Could Not Convert Value " + name);
                            }
                        } else {
                            value = String.valueOf(obj);
                        }

                        job.getParameters().put(name, value);
                    }
                }

                parentPanel.fireJobListChange();
            }
        };

        editorPanel.addPropertyChangeListener("changesMade", chgListener);

    }

    @Override
    public void setAssociatedFile(String file) {
        // A null or empty path clears both the table and the transaction.
        if (StringUtil.isNullOrEmpty(file)) {
            editorPanel.setTableContext(new Context());
            setTransaction(null);
            return;
        }

        // load the transaction.
        String fileClass = WorkbenchUtils.checkOrLoadFileClass(file);
        transaction = null;

        // Only files classed as "Transaction" are loaded. Any failure while loading is logged and
        // leaves transaction null, and the table is then emptied below.
        if ("Transaction".equals(fileClass)) {
            try {
                transaction = TransactionUtilities.LoadTransaction(HostConnection.getServiceConnection(), ComponentCatalogManager.getRemoteInstance(), file);
            } catch (Exception ex) {
                ConsoleLogger.error(ex);
            }
        } else {
            transaction = null;
        }

        if (transaction != null) {
            // The transaction's context is merged into whatever the table already holds instead of
            // replacing it.
            editorPanel.mergeContext(transaction.getContext());
        } else {
            editorPanel.setTableContext(new Context());
        }
    }

    public void setTransaction(Transaction trx) {
        transaction = trx;
    }

    public void setJobMap(Job job) {
        if (job == null) {
            return;
        }

        // get the loglevel.
        Map<String, String> parameters = job.getParameters();

        String loglevel = parameters.get("logLevel");
        // Missing settings are filled with ERROR and ALWAYS_PERSIST and written into the job
        // itself, so the job gains these keys even if nothing is edited here. With listeners
        // enabled, each setSelectedItem also triggers the box listener, which writes the same
        // value back.
        if (loglevel == null) {
            loglevel = LogLevel.ERROR.getText();
            parameters.put("logLevel", loglevel);
        }
        logLevelBox.setSelectedItem(loglevel);

        String persistence = parameters.get("persistence");

        if (persistence == null) {
            persistence = PersistenceType.ALWAYS_PERSIST.getName();
            parameters.put("persistence", persistence);
        }
        persistenceTypeBox.setSelectedItem(persistence);

        // now set the key value pair.
        String trx = parameters.get("transaction");

        // Every other job parameter becomes a context item merged into the table, but only when
        // the job names a transaction. For example, {transaction=T, logLevel=ERROR, persistence=P,
        // Count=5} yields a single item, Count=5.
        if (!StringUtil.isNullOrEmpty(trx)) {
            editorPanel.getTableContext();
            Context newCtx = new Context();

            for (Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();

                // get the value.
                if (!key.equals("transaction") && !key.equals("logLevel") && !key.equals("persistence")) {
                    newCtx.add(new ContextItem(key, entry.getValue()));
                }
            }

            editorPanel.mergeTableContext(newCtx);
        }
    }
}
