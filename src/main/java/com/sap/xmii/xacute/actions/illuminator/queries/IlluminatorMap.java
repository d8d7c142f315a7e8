/*
 * Exposes one output per column of a query result, besides its own introspected properties.
 * SetVirtualItems rebuilds a cache of column TypeInfo entries from the query results source, and
 * Get and Outputs call it first. GetVirtual then reads a column's value from the first Row of the
 * row source and converts it to that column's type. Invoke only sets the success flag, so values
 * are computed when they are read. PropagateNameChange rewrites both source expressions when
 * something is renamed.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.IConfigurable;
import com.sap.xmii.xacute.core.IInvoke;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.IntrospectionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exposes the columns of a query result as outputs. The column definitions
 * are read from the query results source, the values from the first row of
 * the row source.
 */
public class IlluminatorMap implements IConfigurable, IInvoke, IAction, IMappable, INameChangeListener {
    private String _queryresultssource = "";
    private String _rowsource = "";
    /**
     * Only Invoke sets this, and only to true.
     */
    private boolean _success = false;

    public boolean isSuccess() {
        return _success;
    }

    @Override
    public Image LoadIcon() {
        return null;
    }

    public IlluminatorMap() {
    }

    public String getQueryResultsSource() {
        return _queryresultssource;
    }

    public void setQueryResultsSource(String value) {
        _queryresultssource = value;
    }

    public String getRowSource() {
        return _rowsource;
    }

    public void setRowSource(String value) {
        _rowsource = value;
    }

    // Built-in parameters go through introspection, all others are read from the row source
    @SuppressWarnings("unchecked")
	public Object Get(Transaction tx, String Name) {
        // The column cache is rebuilt on every Get, so the lookup uses the current query results
        // source and the document is re-read each time.
        SetVirtualItems(tx);
        if (IsBuiltInParameter(Name))
            return IntrospectionUtilities.Get(this, Name);
        else
            return GetVirtual(tx, Name);
    }

    /**
     * Names that are not built-in are ignored, so column outputs are read-only.
     */
    public void Set(Transaction tx, String Name, Object Value) {
        if (IsBuiltInParameter(Name))
            IntrospectionUtilities.Set(this, Name, Value);
    }

    @SuppressWarnings("unchecked")
	public String[] Inputs(Transaction tx) {
        String[] sInputs = {};
        return sInputs;
    }

    /**
     * Column cache, empty until SetVirtualItems runs and replaced as a whole by each call to it.
     */
    private TypeInfo[] tColumnTypes = {};

    @SuppressWarnings("unchecked")
	public String[] Outputs(Transaction tx) {
        SetVirtualItems(tx);
        // Outputs follow the column order of the query results, after the cache is refreshed.
        String[] sOutputs = new String[tColumnTypes.length];
        for (int i = 0; i < tColumnTypes.length; i++) {
            sOutputs[i] = tColumnTypes[i].getName();
        }
        return sOutputs;
    }

    private boolean IsBuiltInParameter(String sParamName) {
        // A parameter is built-in if introspection lists it as an output of this object, found by
        // a linear scan.
        String[] sOutputs = IntrospectionUtilities.GetOutputs(this);
        for (int i = 0; i < sOutputs.length; i++) {
            if (sOutputs[i].equals(sParamName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
	public TypeInfo GetVirtualTypeInfo(String Name) {
        for (int i = 0; i < tColumnTypes.length; i++) {
            if (tColumnTypes[i].getName().equals(Name)) {
                return tColumnTypes[i];
            }
        }
        // A name with no matching column gets a new TypeInfo, which GetVirtual treats as no match
        // when its name has zero length.
        return new TypeInfo();
    }

    @SuppressWarnings("unchecked")
	public Object GetVirtual(Transaction transaction, String Name) {
        TypeInfo ti = GetVirtualTypeInfo(Name);
        // For a known column, the row source is read as a node list and only its first node is
        // used. The Row element is searched for inside that node, or the node itself is used if it
        // is named Row. A missing list, row or column element yields the default value of the
        // column type, and an unknown name yields "".
        if (ti.getName().length() > 0) {
            NodeList nl = TransactionUtilities.GetXmlNodeList(Globals.getInstance(), transaction, _rowsource);
            if ((nl != null) && (nl.getLength() > 0)) {
                Element firstNode = (Element) nl.item(0);
                Element eRow = XMLHandler.getElementByTagName(firstNode, "Row");
                if ((eRow == null) && (firstNode.getNodeName().equals("Row"))) {
                    eRow = firstNode;
                }
                if (eRow != null) {
                    Element eValue = XMLHandler.getElementByTagName(eRow, Name);
                    if (eValue != null) {
                        String sResult = XMLHandler.getNodeValue(eValue);
                        TypeInfo tType = GetVirtualTypeInfo(Name);
                        // The element text is converted to the Java type mapped from the column
                        // SQL data type.
                        Object oResult = DataTypes.convert(sResult, tType.getType());
                        return oResult;
                    } else {
                        return DataTypes.getDefaultDataValue(ti.getType());
                    }
                } else {
                    return DataTypes.getDefaultDataValue(ti.getType());
                }
            } else {
                return DataTypes.getDefaultDataValue(ti.getType());
            }
        } else {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
	public void SetVirtualItems(Transaction transaction) {

        // A null document, or any exception while reading it, leaves the cache empty. The cache is
        // never left partly filled, because it is assigned only after the loop finishes.
        XMLDataType xmlDoc = TransactionUtilities.GetXmlObject(Globals.getInstance(), transaction, _queryresultssource);

        if (xmlDoc != null) {
            try {

                // Retrieve Columns and Columns Type information from xml
                // document
                NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(xmlDoc.getDocument());
                ArrayList alTypes = new ArrayList();
                int nColumns = nlColumns.getLength();
                for (int i = 0; i < nColumns; i++) {
                    Element column = (Element) nlColumns.item(i);
                    String sName = column.getAttribute("Name");
                    // Columns are deduplicated by Name and the first occurrence wins, e.g. columns
                    // A, B, A give [A, B] with A's attributes taken from the first A.
                    boolean bFound = false;
                    int nTypes = alTypes.size();
                    for (int j = 0; j < nTypes; j++) {
                        TypeInfo tTypeInfo = (TypeInfo) alTypes.get(j);
                        if (tTypeInfo.getName().equals(sName)) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        // SQLDataType is parsed as an integer and mapped to a Java type, and
                        // MinRange and MaxRange are parsed as doubles.
                        int nType = DataTypes.parseInteger(column.getAttribute("SQLDataType"));
                        String sDescription = column.getAttribute("Description");
                        double dMinRange = DataTypes.parseDouble(column.getAttribute("MinRange"));
                        double dMaxRange = DataTypes.parseDouble(column.getAttribute("MaxRange"));
                        TypeInfo tType = new TypeInfo();
                        tType.setMinRange(dMinRange);
                        tType.setMaxRange(dMaxRange);
                        tType.setDescription(sDescription);
                        tType.setName(sName);
                        tType.setType(DataTypes.convertSQLDataType(nType));
                        alTypes.add(tType);
                    }
                }

                tColumnTypes = (TypeInfo[]) alTypes.toArray(new TypeInfo[0]);

            } catch (Exception ex) {
                tColumnTypes = new TypeInfo[0];
            }
        } else {
            tColumnTypes = new TypeInfo[0];
        }
    }

    @SuppressWarnings("unchecked")
	public TypeInfo GetTypeInfo(Transaction tx, String Name) {
        // Does not refresh the cache, so column types come from the last SetVirtualItems call.
        if (IsBuiltInParameter(Name)) {
            return IntrospectionUtilities.GetTypeInfo(this, Name);
        } else {
            return GetVirtualTypeInfo(Name);
        }
    }

    @SuppressWarnings("unchecked")
	public void InitAction(Transaction transaction, boolean Runtime) {
    }

    @SuppressWarnings("unchecked")
	public void Invoke(Transaction transaction, ILog log) {
        // No work is done here; column values are produced on demand by Get.
        _success = true;
    }

    @SuppressWarnings("unchecked")
	public void DestroyAction(Transaction transaction, ILog log) throws Exception {
    }

    @SuppressWarnings("unchecked")
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        return AbstractActionHelper.getInstance(parentWindow, this, IlluminatorMapDialog.class, transaction, step).ShowDialog();
    }

    public void PropagateNameChange(String OldName, String NewName) {
        // Both source expressions go through the same replacement, so references to the renamed
        // name follow the rename.
        _queryresultssource = LHUtilFunctions.stringReplace(_queryresultssource, OldName, NewName);
        _rowsource = LHUtilFunctions.stringReplace(_rowsource, OldName, NewName);
    }

    @SuppressWarnings("unchecked")
	public boolean isConfigurable() {
        return true;
    }
}
