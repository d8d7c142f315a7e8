package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The Model class for transform parameters dynamic table
 */
public class NameValueTableModel extends AbstractTableModel
{
    /**
     * When false, fixModel does nothing and deletions leave gaps in the numbering.
     */
    private boolean autoFixModel = true;
    private boolean uniqueNames = false;

    private int maxParamCount = 0;
    private java.util.ArrayList<String> columnNames = new java.util.ArrayList<String>();
    protected String sParamName = "";
    protected String sParamValue= "";
    protected TemplateInfo template = null;

    /**
     * Constructor
     * @param template    Transform represented in editor
     * @param parameter   Parameter prefix
     * @param hasValue    if false both name & value have same name
     * @param paramSize   is value count or -1 if unknown
     */
    public NameValueTableModel(TemplateInfo template, String parameter, boolean hasValue, boolean hasDescription, int paramSize)
    {
        super();

        // Overwritten by setParamSize below; -1 is replaced with a count from the template.
        maxParamCount = paramSize;

        this.template = template;
        columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, null)));
        // With hasValue the keys are e.g. "ParamName.1" and "ParamValue.1"; without it names use
        // "Param.1".
        if (hasValue)
        {
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Name")));
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Value")));
            sParamName = parameter + "Name.";
            sParamValue = parameter + "Value.";
        }
        else
        {
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Value")));
            sParamName = parameter + ".";

            // Without a description sParamValue stays empty, so column 2 reads keys that are just
            // the number.
            if (hasDescription)
            {
                columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Description")));
                sParamValue = parameter + "Description.";
            }
        }

        // Must follow the prefix setup, since counting reads template keys built from sParamName.
        setParamSize(paramSize);

        // Called last so subclass overrides see a fully built model.
        init();
    }

    /**
     * Constructor
     * @param template    Transform represented in editor
     * @param parameter   Parameter prefix
     * @param hasValue    if false both name & value have same name
     * @param paramSize   is value count or -1 if unknown
     */
    public NameValueTableModel(TemplateInfo template, String parameter, boolean hasValue, int paramSize, boolean uniqueNames)
    {
        super();

        maxParamCount = paramSize;

        this.template = template;
        this.uniqueNames = uniqueNames;
        columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, null)));
        if (hasValue)
        {
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Name")));
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Value")));
            sParamName = parameter + "Name.";
            sParamValue = parameter + "Value.";
        }
        else
        {
            columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", parameter, "Value")));
            sParamName = parameter + ".";
        }

        setParamSize(paramSize);

        init();
    }
    /**
     * Constructor
     * @param template      Transform represented in editor
     * @param paramName     Prefix of the name parameters
     * @param paramValue    Prefix of the value parameters
     * @param paramSize     is value count or -1 if unknown
     * @param autoFixModel  whether the model is compacted after changes
     * @param uniqueNames   whether names must be unique
     */
    public NameValueTableModel(TemplateInfo template, String paramName, String paramValue, int paramSize, boolean autoFixModel, boolean uniqueNames)
    {
        super();

        this.template = template;
        this.autoFixModel = autoFixModel;
        this.uniqueNames = uniqueNames;

        // This variant puts a row number column first, unlike the other constructors.
        columnNames.add("#");
        columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", paramName, null)));
        columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", paramValue, null)));
        sParamName = paramName + ".";
        sParamValue = paramValue + ".";

        setParamSize(paramSize);

        init();
    }

    /**
     * Hook for subclasses to apply additional settings
     */
    protected void init()
    {
    }

    /**
     * Set parameter count; if count is -1 then it is determined from the template
     * @param pSize ParameterCount or -1
     */
    private void setParamSize(int pSize)
    {
        // Scans keys 1, 2, ... until one is missing; an empty value counts as missing only when
        // the raw value is also null.
        if (pSize == -1)
        {
            int count = 1;
            String transformNameValue = "";

            while (transformNameValue != null)
            {
                transformNameValue = template.getValue(sParamName + count);
                if ((transformNameValue != null) && transformNameValue.equals("") && template.getRawValue(sParamName + count) == null)
                {
                    transformNameValue = null;
                }
                count++;
            }

            // count has passed the first missing index by one, e.g. parameters 1 and 2 present
            // gives 4, so the table shows spare empty rows.
            pSize = count;
        }

        maxParamCount = pSize;
    }

    /**
     * Gets the column count
     */
    public int getColumnCount()
    {
        return columnNames.size();
    }

    /**
     * Gets the row count
     */
    public int getRowCount()
    {
        return maxParamCount;
    }

    /***
     *    Set the cell editable, if cell is not in 0th Column
     *  @param rowIndex      Index of a cell's row
     *  @param columnIndex   Index of a cell's column
     *
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if(columnIndex==0)
         return false;
        else
         return true;
    }

    public Class<String> getColumnClass(int columnIndex)
    {
        return String.class;
    }

    /**
     * Gets a value at a particular Cell
     * @param rowIndex      Index of a cell's row
     * @param columnIndex   Index of a cell's column
     *
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        int paramNumber =rowIndex+1;

        if (columnIndex == 0)
        {
            return String.valueOf(paramNumber);
        }
        else if (columnIndex == 1)
        {
            return template.getValue(sParamName + paramNumber);
        }
        else if (columnIndex == 2)
        {
            return template.getValue(sParamValue + paramNumber);
        }

        return null;
    }
     /**
     * Set a value at a particular Cell
     * @param aValue        Value to be set
     * @param rowIndex      Index of a cell's row
     * @param columnIndex   Index of a cell's column
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        int paramNumber =rowIndex+1;

        // Column 0 is the derived row number, so edits to it are ignored.
        if(columnIndex==0)
        {
            return;     // automatically numbered
        }
        else if(columnIndex==1)
        {
            // A duplicate name is dropped silently with no message.
            if (!uniqueCheck((String)aValue))
            {
                return;
            }
            template.setValue(sParamName +paramNumber,aValue,false,true);
        }
        else if (columnIndex == 2)
        {
            template.setValue(sParamValue +paramNumber,aValue,false,true);
        }
    }

    private boolean uniqueCheck(String name)
    {
        if (this.uniqueNames)
        {
            String setname = name;
            if (setname!=null)
            {
                // Checks every row including the one being edited, so re-entering a row's own name
                // is also rejected.
                for (int i=1;i<maxParamCount+1;i++)
                {
                    String n = template.getValue(sParamName +i);
                    if (!StringUtil.isNullOrEmpty(n) && n.equals(setname)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets the column name
     * @param columnIndex   Index of a cell's column
     */
    public String getColumnName(int columnIndex)
    {
        return columnNames.get(columnIndex);
    }

    /**
     * Deletes the row from the model
     * @param rows  The rows to be deleted
     */
    public void deleteRows(int[] rows)
    {
        if ((rows == null) || rows.length == 0) return ;

        int n = rows.length;
        for(int i=0;i<n;i++)
        {
            // Rows are blanked, not removed, and deletion events fire per index before fixModel
            // moves later rows up.
            template.setValue(sParamName + (rows[i]+1),"");
            template.setValue(sParamValue + (rows[i]+1),"");

            fireTableRowsDeleted(rows[i],rows[i]);
        }
        fixModel();
    }

    /**
     * Adds the row to the model
     * @param name  The name
     * @param value  The value
     */
    public void addRow(String name, String value)
    {
        String sName = "";
        int count = 1;
        // A duplicate name adds nothing.
        if (!uniqueCheck(name)) return;
        do
        {
            sName = template.getValue(sParamName+count);
            if (sName == null || sName.length()==0)
            {
                template.setValue(sParamName + count, name);
                template.setValue(sParamValue + count, value);
                break;
            }
            count++;
        }
        while (count<=maxParamCount);

        fixModel();

        fireTableDataChanged();
    }

     /**
     * Fixes the model, this is a useful method, as when the parameters are loaded from 
     * the template they may have holes in them (Remove may lead to this) and
     * this method fixes these holes and re-orders the parameters
     */
    public void fixModel()
    {
        // Compacts rows so named parameters are numbered 1..k with no gaps; rows with an empty
        // name are dropped with their values.
        if (!autoFixModel) return;

        List<String[]> list = new ArrayList<String[]>();
        int n = maxParamCount;

        for (int i = 1; i <= n; i++)
        {
            String vTransformName = template.getValue(sParamName + i);
            String vTransformValue = template.getValue(sParamValue + i);
            if (vTransformName != null && vTransformName.length() > 0)
            {
                list.add(new String[] {vTransformName, vTransformValue});
            }
            // Every slot is cleared first so trailing slots are empty after entries move up.
            template.setValue(sParamName + i, "");
            template.setValue(sParamValue + i, "");
        }

        int n1 = list.size();
        for (int i=0; i<n1; i++)
        {
            String[] ret = list.get(i);
            template.setValue(sParamName + (i+1), ret[0]);
            template.setValue(sParamValue + (i+1), ret[1]);
        }
    }
}
