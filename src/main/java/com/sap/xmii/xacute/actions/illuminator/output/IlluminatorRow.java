/*
 * Appends one row to the last Rowset of an XML document named by a reference string, taking the
 * row's column values from dynamic inputs. The columns are read once from the referenced document
 * and kept as context items; they are loaded on first use by Get, Set, Inputs or Outputs, and
 * reloaded only after the configuration dialog is confirmed. Set stores a column value and records
 * its name, and Invoke writes only the recorded columns into the new row. InitAction clears that
 * record, so values assigned in an earlier run are not written again unless they are set again.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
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
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;

import org.apache.xml.utils.XMLChar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class IlluminatorRow  implements IConfigurable, IInvoke, IAction, IMappable, INameChangeListener {

    public boolean isConfigurable() {
        return true;
    }

    /**
     * Reference to the target; Invoke splits it into object and property, and it is also passed
     * whole to the XML lookups.
     */
    private String _illumdoc = "";    // document name (input)
    

    /**
     * Null means the columns have not been read yet; SetVirtualItems fills it once, and
     * ShowConfigurationDialog sets it back to null.
     */
    private Context _dataitems = null;
    /**
     * Names of non-built-in inputs assigned through Set since the last InitAction; Invoke skips
     * any column not listed here.
     */
    private ArrayList alSetItems = new ArrayList();
    /**
     * Set by Invoke: true when a document was found, false otherwise.
     */
    private boolean _success = false;

    public IlluminatorRow(){
    }

    public boolean isSuccess() {
        return _success;
    }

    public Image LoadIcon(){
        return null;
    }

    public String getIlluminatorDocument(){
        return _illumdoc;
    }
    public void setIlluminatorDocument(String value){
        _illumdoc = value;
    }

    /**
     * Built-in names are read through introspection; any other name returns its context item
     * value, or null if no column of that name exists.
     */
    public Object Get(Transaction tx, String Name) {
        SetVirtualItems( tx);
        if( IsBuiltInParameter( Name) ) {
            return IntrospectionUtilities.Get( this, Name);  //does this.getName
        }
        // find in normal buckets
        if( _dataitems != null ) {
            ContextItem ctxitem = _dataitems.getContextItem( Name);
            if( ctxitem != null )
                return ctxitem.getValue();
            else
                return null;
        }
        return null;
    }

    /**
     * A name is recorded only once, so setting the same column twice leaves one entry.
     */
    public void Set(Transaction tx, String Name, Object Value) {
        SetVirtualItems( tx);
        if( IsBuiltInParameter( Name) ) {
            IntrospectionUtilities.Set( this, Name, Value);   //does this.setName
        } else {
            SetVirtual( tx, Name, Value);
          if (!alSetItems.contains(Name)){
                alSetItems.add(Name);
            }
        }
    }

    /**
     * Built-in inputs come first, then column names in document order; with 2 built-in inputs and
     * 3 columns the array has length 5 and the columns fill indexes 2 to 4.
     */
    public String[] Inputs(Transaction tx) {
        SetVirtualItems( tx);

        String[] sInternalInputs = IntrospectionUtilities.GetInputs(this);
        String sInputs[] = new String[sInternalInputs.length + _dataitems.size()];

        for( int i = 0; i < sInternalInputs.length; i++ ) {
            sInputs[i] = sInternalInputs[i];
        }

        int nCount = 0;
        int nItems = _dataitems.size();
        for ( int  i = 0; i < nItems; i++ ) {
            ContextItem ctxitem = _dataitems.getContextItem(i);
            sInputs[nCount + sInternalInputs.length] = ctxitem.getName();
            nCount++;
        }
        return sInputs;
    }

    /**
     * Only built-in properties are outputs; the document columns appear as inputs only.
     */
    public String[] Outputs(Transaction tx) {
        SetVirtualItems( tx);   //init dataitems
        return IntrospectionUtilities.GetOutputs(this);  //gets names of the built-in properties
    }

    /**
     * Matching is against the output names, so a column whose name equals a built-in output is
     * handled as that property.
     */
    private boolean IsBuiltInParameter( String sParamName) {
        // is one of the outputs
        String[] sOutputs = IntrospectionUtilities.GetOutputs( this );
        for( int i = 0, n = sOutputs.length; i < n; i++ ) {
            if( sOutputs[i].equals( sParamName) )
                return true;
        }
        return false;
    }



    /**
     * The two fixed names get their own types, a column returns its own context item as type info,
     * and an unknown name gets an empty TypeInfo.
     */
    public TypeInfo GetVirtualTypeInfo(String Name) {   //returns type info for illdoc and dataitem props
        if( Name.equals( "Success") ) {
            TypeInfo ti = new TypeInfo();
            ti.setType( Boolean.class);
            return ti;
        }
        if( Name.equals( "IlluminatorDocument") ) {
            TypeInfo ti = new TypeInfo();
            ti.setType( String.class);
            return ti;
        }
        if( _dataitems != null ) {
            ContextItem ctxitem = _dataitems.getContextItem( Name);
            if( ctxitem != null )
                return ctxitem;
        }
        return new TypeInfo();
    }

    /**
     * Values are stored as strings; a name with no matching column is ignored. Callers run
     * SetVirtualItems first, so the context is not null here.
     */
    public void SetVirtual(Transaction transaction, String Name, Object oValue) {
          ContextItem ctxitem = _dataitems.getContextItem( Name);
            if( ctxitem != null )
                 ctxitem.setValue(DataTypes.objectToString(oValue));
    }

    /**
     * The early return makes loading happen once. An empty context is still assigned when the
     * document is missing, so no retry happens until the field is cleared.
     */
    public void SetVirtualItems(Transaction transaction){   //read columns from document and create the dataitems dynamic props
        if( _dataitems != null )
            return;
        XMLDataType xmlDoc = TransactionUtilities.GetXmlObject( Globals.getInstance(),transaction, _illumdoc );
        _dataitems = new Context();
        if (xmlDoc != null){
              try {
                // Any exception is logged and stops the loop, keeping the columns added before the
                // failure.
                NodeList columns = IllumXmlUtilities.getColumnListFromDocument(xmlDoc.getDocument());
                int nCols = columns.getLength();
                for( int i = 0; i < nCols; i++ ) {
                    Element column = (Element) columns.item(i);
                    String sName = column.getAttribute("Name");

                    // check if this is a duplicate column
                    if( _dataitems.getContextItem( sName) != null )
                        continue;

                    int nType = 0;
                    String typeStr = column.getAttribute( "SQLDataType");
                    VariantDataTypes type = null;

                    // check type names
                    // first try for type integer
                    try {
                        // SQLDataType is first read as a numeric SQL type code; if that fails it
                        // is read as a schema type name, with "long" mapped to "Integer". For
                        // "long" the numeric parse fails, and the lookup for "Integer" is tried.
                        // If neither succeeds, the type is STRING.
                        nType = new VariantData(typeStr).intValue();
                        type = VariantDataTypes.getTypeFromSqlType( nType);
                    } catch( DataConversionException ex ) {
                        try {
                            if(typeStr.equals("long")) typeStr = "Integer";
                            type = VariantDataTypes.getTypeFromSchema( typeStr);
                        } catch( DataConversionException ex2) {
                            // was not integer or xml-schema
                        }
                    }
                    if( type == null )
                        type = VariantDataTypes.STRING;
                    // The code is taken again from the resolved type, so the default value below
                    // matches the type actually chosen.
                    nType = type.getSqlType();

                    String sDescription = column.getAttribute("Description");
                    double dMinRange = DataTypes.parseDouble( column.getAttribute( "MinRange"));
                    double dMaxRange = DataTypes.parseDouble( column.getAttribute( "MaxRange"));

                    // Each column becomes a context item with its description, range and a default
                    // value for its type.
                    ContextItem ctxitem = new ContextItem(
                        sName,
                        sDescription,
                        dMinRange,
                        dMaxRange,
                        false,
                        DataTypes.getDefaultDataValue(DataTypes.convertSQLDataType(nType)));
                    _dataitems.add(ctxitem);
                }
            } catch (Exception ex){
                ConsoleLogger.error(ex);
           }
        }
    }


    public TypeInfo GetTypeInfo(Transaction tx, String Name) {
        if( IsBuiltInParameter( Name) ) {
            return IntrospectionUtilities.GetTypeInfo(this, Name);
        } else {
            return GetVirtualTypeInfo( Name);
        }
    }

    public void DestroyAction(Transaction transaction, ILog iLog) throws Exception {
    }

    public void InitAction(Transaction transaction, boolean b) {
        alSetItems = new ArrayList();
    }



    /**
     * An IlluminatorDocument object named by the reference is tried first; otherwise the whole
     * reference is looked up as an XML document.
     */
    public void Invoke(Transaction transaction, ILog log) {
        Element eRowset = null;
        Document doc = null;
        IlluminatorDocument illumdoc = null;

        //Look for an IlluminatorDocument in a variable or a transaction object
        TokenizedReference token = new TokenizedReference(_illumdoc);
        Object target = TransactionUtilities.GetActionTarget(transaction, token.Object);
        if (target != null && target instanceof IlluminatorDocument){
            illumdoc = (IlluminatorDocument) target;
            doc = illumdoc.getDocument();
        }

        //Else look for an XML document in a transaction object
        if (doc == null) doc = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, _illumdoc);

        if( doc != null ){
          if (illumdoc != null){
                // With a document object, its tracked last rowset is used instead of scanning the
                // tree.
                eRowset = illumdoc.getLastRowset();
            }else {  //use the last rowset of the document
                Node nChild;

                Element eRowsets = doc.getDocumentElement();
                // Each Rowset element child of the root overwrites eRowset, so the scan ends with
                // the last one; nodes that are not elements are skipped.
                for (nChild = eRowsets.getFirstChild(); nChild != null; nChild = nChild.getNextSibling()){
                  switch (nChild.getNodeType()) {
                    case Node.ELEMENT_NODE:
                      if( (nChild.getNodeName()).equals("Rowset") ) {
                            eRowset = (Element) nChild;
                        }
                        break;
                   default:
                    }
                }
            }
            // When there is no rowset, a new one is added, and the document object, if any,
            // records it as its last rowset.
            if (eRowset == null) {
                eRowset = IllumXmlUtilities.addRowset(doc, log); // build rowset elem
                if (illumdoc != null) illumdoc.assignLastRowset(eRowset);
            }
            //
            // Now create the append the row
            // to the rowset
            //
            Element eRow = IllumXmlUtilities.addRow(doc, eRowset, log);

          // The document object also tracks the new row, so later actions can find it.
          if (illumdoc != null) illumdoc.assignLastRow(eRow);

          // Columns come from the rowset; when it has none, the document-level column list is
          // used.
          if( _dataitems != null && _dataitems.size() > 0) {
            NodeList elColumns = IllumXmlUtilities.getColumnListFromRowset(eRowset);   // column[name] of rowset
                        // if there are none yet, then use the document
                        if (elColumns == null || elColumns.getLength() == 0)
                            elColumns = IllumXmlUtilities.getColumnListFromDocument(doc);
                        int nColumns = elColumns.getLength();

            for( int col = 0; col < nColumns; col++ ) {
              Element eColumn = (Element) elColumns.item(col);
              String sColName = eColumn.getAttribute("Name");

                        // Columns not assigned since InitAction get no element in the row, and
                        // only a debug message is logged.
                        if(!alSetItems.contains(sColName)){   //not set then continue
                             log.debug (sColName + " is not defined");
                         }
                        else{

              ContextItem ctxitem = _dataitems.getContextItem(sColName);
              if( ctxitem != null ) {
                try{
                                       // Try to encode the column with a valid value, else
                                       //substitute the column name with colnum
                                       String elementName = LHUtilFunctions.xmlEncodeName(sColName);
                                       // If the encoded column name is still not a valid XML name,
                                       // a name based on position is used; the third column
                                       // becomes "col3".
                                       if( !XMLChar.isValidName(elementName)){
                                         StringBuffer buf = new StringBuffer();
                                         buf.append("Substituting invalid column ").append(sColName).append(" with ").append(elementName);
                                         log.warn(buf.toString());
                                         elementName = "col"+(col+1);
                                        }
                                        Element eItem=doc.createElement(elementName);
                                        eRow.appendChild(eItem);
                                        // The element text is the string form of the stored value.
                                        Text eText = doc.createTextNode(DataTypes.objectToString(ctxitem.getValue()));
                                        eItem.appendChild(eText);
                                    } catch(Exception ex) {
                                        // A failure on one column is logged as a warning, and the
                                        // remaining columns are still written.
                                        if (log != null) {
                                         log.warn(ex.getMessage());
                                     }
                                    }

                                } else {
                                    if( log != null ) {
                                        log.warn( "Could Not Find Context Item For " + sColName);
                                    }
                                }
                        }
                }
          }
      // Success depends only on finding a document, not on every column being written.
      _success = true;
        } else
            _success = false;
    }


    /**
     * The dialog edits the document reference; on OK the columns are cleared so they are reread
     * from the newly chosen document.
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction trans, Step step){
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, IlluminatorDocumentSelectionDialog.class, trans, step);
        int result = dialog.ShowDialog();
        //
        // Clear the data items if OK was pressed in order to
        // reinitialize the columns
        //
        if (dialog.wasOKPressed()){
            _dataitems = null;
        }
        return result;
    }
    /**
     * Every occurrence of the old name inside the reference string is replaced.
     */
    public void PropagateNameChange(String OldName, String NewName){
        _illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
    }
}
