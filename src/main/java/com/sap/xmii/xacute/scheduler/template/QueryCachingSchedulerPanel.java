/*
 * Lets a user view and edit the 32 numbered parameters of a scheduled job in a two-column table,
 * with the row number on the left and the value on the right. setup builds the table and installs
 * a fresh model. setJobMap copies the job's "Param.1" to "Param.32" entries into the value column,
 * and getExtraMap reads them back under the same keys. Edits to a value cell are kept in the model
 * and, while the parent panel's listenersEnabled flag is set, written through to the parent's
 * current job and announced with fireJobListChange. buildPanel must run before the other methods,
 * since they all use nameValueTable.
 */
package com.sap.xmii.xacute.scheduler.template;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TemplateTaskInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A Panel That is displayed for the QueryCaching Scheduler.
 */
public class QueryCachingSchedulerPanel extends AbstractEditorPanel {
    /**
     * The parameter table.
     */
    private RowHeaderTable nameValueTable;
    /**
     * Constant Param String.
     */
    private String param = "Param.";
    /**
     * The Parent Editor Panel.
     */
    private ScheduleTemplateEditorPanel parentPanel;

    /**
     * Creates a new QueryCachingSchedulerPanel
     */
    public QueryCachingSchedulerPanel(ScheduleTemplateEditorPanel panel) {
        super();
        setup(panel);
    }

    /**
     * The parent panel is stored first because the model's setValueAt reads it. buildPanel must
     * come before populate, which sets the model on the table that buildPanel creates.
     */
    public void setup(ScheduleTemplateEditorPanel panel) {
        this.parentPanel = panel;
        buildPanel();
        populate();
    }

    public void buildPanel() {
        // Clears earlier components so that calling buildPanel again replaces the table instead of
        // adding a second one.
        removeAll();

        nameValueTable = new RowHeaderTable();
        setLayout(new java.awt.BorderLayout());
        add(nameValueTable, BorderLayout.CENTER);
    }

    public void populate() {
        // A new model starts with every value cell empty, so any values entered earlier are
        // dropped.
        nameValueTable.setModel(new paramTableModel());
    }

    public void setJobMap(Job job) {
        // With a null job the table keeps its current values.
        if (job == null) {
            return;
        }

        Map<String, String> parameters = job.getParameters();

        // Parameter n maps to row n-1, so "Param.3" fills row 2. A missing key writes "" so a
        // value from a previously shown job does not remain. Each write goes through the model's
        // setValueAt, so while listenersEnabled is set every row is also written back to the
        // parent's job and fires a change.
        for (int x = 1; x <= 32; x++) {
            Object value = parameters.get(param + x);

            if (value != null) {
                nameValueTable.getModel().setValueAt(value, x - 1, 1);
            } else {
                nameValueTable.getModel().setValueAt("", x - 1, 1);
            }
        }

        nameValueTable.repaint();
    }

    /**
     * There are no default parameters, so the map is empty.
     */
    public Map<String, Object> getDefaultExtraMap() {
        return new HashMap<String, Object>();
    }

    public void setEnabled(boolean val) {
        super.setEnabled(val);
        // The table is not a child that super.setEnabled updates, so it is switched separately.
        nameValueTable.setEnabled(val);
    }

    public Map<String, Object> getExtraMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        // Row x is stored under "Param.(x+1)". An empty cell yields "" rather than null, because
        // the model's getValueAt never returns null for column 1.
        for (int x = 0; x < 32; x++) {
            map.put(param + (x + 1), nameValueTable.getModel().getValueAt(x, 1));
        }

        return map;

    }

    /**
     * A Table Model for Parameter Editor.
     */
    private class paramTableModel extends DefaultTableModel {
        /**
         * Header labels by column index: 0 is the parameter number and 1 is its value.
         */
        private ArrayList<String> columnNames = new ArrayList<String>();
        /**
         * The values of the parameter rows.
         */
        private HashMap<String, Object> columns = new HashMap<String, Object>();

        public paramTableModel() {
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", "Param", null)));
            columnNames
                    .add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", "Param", "Value")));
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#addTableModelListener(javax.swing.event.TableModelListener)
         */
        public void addTableModelListener(TableModelListener l) {
            super.addTableModelListener(l);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
         */
        public Class<String> getColumnClass(int columnIndex) {
            return String.class;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#getColumnCount()
         */
        public int getColumnCount() {
            return 2;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return columnNames.get(columnIndex);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#getRowCount()
         */
        public int getRowCount() {
            return 32;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#getValueAt(int,
         * int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows are zero-based and parameters one-based. Column 0 shows the number as text,
            // column 1 shows the stored value or "", and any other column gives null.
            int paramNumber = rowIndex + 1;
            if (columnIndex == 0) {
                return String.valueOf(paramNumber);
            } else if (columnIndex == 1) {
                Object returnValue = columns.get("Param" + paramNumber);
                if (returnValue != null) {
                    return returnValue;
                }
                return "";
            } else {

                return null;
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#isCellEditable(int,
         * int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the number column is read-only.
            if (columnIndex == 0) {
                return false;
            } else {

                return true;
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener(TableModelListener l) {
            // don't remove any table model listeners
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object,
         * int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            int paramNumber = rowIndex + 1;

            // Writes to the number column are ignored because its text comes from the row index.
            if (columnIndex == 0) {

            } else if (columnIndex == 1) {
                // The value is stored locally first so the table shows it even when nothing is
                // propagated.
                columns.put("Param" + paramNumber, aValue);
                // This needs to Propagate the Value to Underlying Job Object.
                if (parentPanel.listenersEnabled) {
                    // get the job associated.
                    Job job = parentPanel.getJob();

                    if (job != null) {
                        // The value is saved as a string under the dotted key, matching what
                        // setJobMap reads and getExtraMap returns.
                        job.getParameters().put("Param." + paramNumber, String.valueOf(aValue));
                    }
                    parentPanel.fireJobListChange();
                }
            }
        }
    }

    /**
     * No rule applies to these parameters, so there is nothing to report.
     */
    public void validateTasks() {
        // There are no Errors. Hence return.
    }

    /**
     * Returns true at the first entry whose compare with task gives 0, and false for an empty
     * list. Every entry is cast to TemplateTaskInfo, so any other TaskInfo in the list throws
     * ClassCastException.
     */
    public boolean duplicateTaskCheck(List<TaskInfo> list, TaskInfo task) {
        boolean result = false;
        for (int x = 0; x < list.size(); x++) {
            TemplateTaskInfo object = (TemplateTaskInfo) list.get(x);
            if (object.compare(task) == 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    private String parentFile = null;

    /**
     * Stores the given text in parentFile.
     */
    public void setAssociatedFile(String text) {
        this.parentFile = text;
    }
}
