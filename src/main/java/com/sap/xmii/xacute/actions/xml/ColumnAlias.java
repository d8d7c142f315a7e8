/*
 * Renames up to eight columns of an XML rowset document, pairing each source column name with an
 * alias; a pair counts only when both of its strings are non-empty. GetNamesArray and
 * GetAliasesArray build parallel lists in slot order 1 to 8. CreateSampleOutput walks those lists
 * to rewrite the Name and SourceColumn attributes in a copy of the input's Columns definition,
 * adds one blank sample row and stores the result as the output. The source string names the input
 * object and is rewritten through PropagateNameChange when that object is renamed.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ColumnAlias extends ActionReflectionBase implements INameChangeListener {

   /**
    * Reference text naming the input XML object; CreateSampleOutput resolves it and
    * PropagateNameChange rewrites it.
    */
   private String _source = "";
   /**
    * Result of CreateSampleOutput, replaced on every call and set to an empty XMLDataType on
    * failure.
    */
   private XMLDataType _output = new XMLDataType();
   /**
    * Eight fixed name/alias slots; a slot is used only when both its name and alias are non-empty,
    * and the empty-string default marks a slot as unused.
    */
   private String _columnname1 = "";
   private String _columnaliasname1 = "";
   private String _columnname2 = "";
   private String _columnaliasname2 = "";
   private String _columnname3 = "";
   private String _columnaliasname3 = "";
   private String _columnname4 = "";
   private String _columnaliasname4 = "";
   private String _columnname5 = "";
   private String _columnaliasname5 = "";
   private String _columnname6 = "";
   private String _columnaliasname6 = "";
   private String _columnname7 = "";
   private String _columnaliasname7 = "";
   private String _columnname8 = "";
   private String _columnaliasname8 = "";

   
   @Override
   public String GetIconPath() {
      return null;
   }
   public XMLDataType getOutput() { return _output; }
   public void setOutput(XMLDataType value) { _output = value; }
   public String getSource() { return _source; }
   public void setSource(String value) { _source = value; }
   public String getColumnName1() { return _columnname1; }
   public void setColumnName1(String value) { _columnname1 = value; }
   public String getColumnAlias1() { return _columnaliasname1; }
   public void setColumnAlias1(String value) { _columnaliasname1 = value; }
   public String getColumnName2() { return _columnname2; }
   public void setColumnName2(String value) { _columnname2 = value; }
   public String getColumnAlias2() { return _columnaliasname2; }
   public void setColumnAlias2(String value) { _columnaliasname2 = value; }
   public String getColumnName3() { return _columnname3; }
   public void setColumnName3(String value) { _columnname3 = value; }
   public String getColumnAlias3() { return _columnaliasname3; }
   public void setColumnAlias3(String value) { _columnaliasname3 = value; }
   public String getColumnName4() { return _columnname4; }
   public void setColumnName4(String value) { _columnname4 = value; }
   public String getColumnAlias4() { return _columnaliasname4; }
   public void setColumnAlias4(String value) { _columnaliasname4 = value; }
   public String getColumnName5() { return _columnname5; }
   public void setColumnName5(String value) { _columnname5 = value; }
   public String getColumnAlias5() { return _columnaliasname5; }
   public void setColumnAlias5(String value) { _columnaliasname5 = value; }
   public String getColumnName6() { return _columnname6; }
   public void setColumnName6(String value) { _columnname6 = value; }
   public String getColumnAlias6() { return _columnaliasname6; }
   public void setColumnAlias6(String value) { _columnaliasname6 = value; }
   public String getColumnName7() { return _columnname7; }
   public void setColumnName7(String value) { _columnname7 = value; }
   public String getColumnAlias7() { return _columnaliasname7; }
   public void setColumnAlias7(String value) { _columnaliasname7 = value; }
   public String getColumnName8() { return _columnname8; }
   public void setColumnName8(String value) { _columnname8 = value; }
   public String getColumnAlias8() { return _columnaliasname8; }
   public void setColumnAlias8(String value) { _columnaliasname8 = value; }
   
   /**
    * Collects the source names of complete slots in order 1 to 8, and GetAliasesArray applies the
    * same test in the same order, so index k in both lists belongs to the same slot. For example,
    * if slots 1 and 3 are filled and slot 2 lacks its alias, the result is [name1, name3]. A null
    * name or alias throws NullPointerException, because equals is called on the field.
    */
   public ArrayList GetNamesArray() {
      ArrayList alNames = new ArrayList();
      if ((!_columnname1.equals("")) && (!_columnaliasname1.equals("")))
         alNames.add(_columnname1);
      if ((!_columnname2.equals("")) && (!_columnaliasname2.equals("")))
         alNames.add(_columnname2);
      if ((!_columnname3.equals("")) && (!_columnaliasname3.equals("")))
         alNames.add(_columnname3);
      if ((!_columnname4.equals("")) && (!_columnaliasname4.equals("")))
         alNames.add(_columnname4);
      if ((!_columnname5.equals("")) && (!_columnaliasname5.equals("")))
         alNames.add(_columnname5);
      if ((!_columnname6.equals("")) && (!_columnaliasname6.equals("")))
         alNames.add(_columnname6);
      if ((!_columnname7.equals("")) && (!_columnaliasname7.equals("")))
         alNames.add(_columnname7);
      if ((!_columnname8.equals("")) && (!_columnaliasname8.equals("")))
         alNames.add(_columnname8);
      return alNames;
   }

   /**
    * Parallel to GetNamesArray, with the same filter and order, but returns the alias of each
    * complete slot.
    */
   public ArrayList GetAliasesArray() {
      ArrayList alNames = new ArrayList();
      if ((!_columnname1.equals("")) && (!_columnaliasname1.equals("")))
         alNames.add(_columnaliasname1);
      if ((!_columnname2.equals("")) && (!_columnaliasname2.equals("")))
         alNames.add(_columnaliasname2);
      if ((!_columnname3.equals("")) && (!_columnaliasname3.equals("")))
         alNames.add(_columnaliasname3);
      if ((!_columnname4.equals("")) && (!_columnaliasname4.equals("")))
         alNames.add(_columnaliasname4);
      if ((!_columnname5.equals("")) && (!_columnaliasname5.equals("")))
         alNames.add(_columnaliasname5);
      if ((!_columnname6.equals("")) && (!_columnaliasname6.equals("")))
         alNames.add(_columnaliasname6);
      if ((!_columnname7.equals("")) && (!_columnaliasname7.equals("")))
         alNames.add(_columnaliasname7);
      if ((!_columnname8.equals("")) && (!_columnaliasname8.equals("")))
         alNames.add(_columnaliasname8);
      return alNames;
   }

   public void CreateSampleOutput(Transaction transaction) {
      try {
         // The output document is built from scratch; if the source resolves to no document, it
         // stays empty and is still stored as the output.
         Document doc = XMLHandler.createDocument();
         // Resolves the source text to an XML object of the transaction, then gets that object's
         // document.
         Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities.GetXmlObject(Globals.getInstance(), transaction, _source));
         if (docInput != null) {
            Element eInputRowsets = docInput.getDocumentElement();
            // The shallow import copies the root element and its attributes but none of its
            // children, so the input rows are not carried over.
            Element eRowsets = (Element)doc.importNode(eInputRowsets, false);
            doc.appendChild(eRowsets);
            // Only the first Rowset found is used; its Columns element is deep-copied into a fresh
            // rowset in the output.
            Element eInputRowset = XMLHandler.getElementByTagName(eInputRowsets, "Rowset");
            Element eRowset = IllumXmlUtilities.addRowset(doc);
            Element eInputColumns = XMLHandler.getElementByTagName(eInputRowset, "Columns");
            Element eColumns = (Element)doc.importNode(eInputColumns, true);
            eRowset.appendChild(eColumns);
            
            ArrayList alNames = GetNamesArray();
            ArrayList alAliases = GetAliasesArray();
            int nNames = alNames.size();
            NodeList nlColumns = eColumns.getElementsByTagName("Column");
            int nColumns = nlColumns.getLength();
            int i = 0;
            int col = 0;
            // For each slot, renames the first Column whose Name matches, setting both Name and
            // SourceColumn to the alias; break stops the search, so a later column with the same
            // name keeps its original name.
            for (col = 0; col < nNames; ++col) {
               String sName = (String)alNames.get(col);
               String sAlias = (String)alAliases.get(col);
               int node2 = 0;
               for (node2 = 0; node2 < nColumns; ++node2){
                  Element eColumnToAlias = (Element)nlColumns.item(node2);
                  if (eColumnToAlias.getAttribute("Name").equals(sName)) {
                     eColumnToAlias.setAttribute("Name", sAlias);
                     eColumnToAlias.setAttribute("SourceColumn", sAlias);
                     break;
                  }
               }
            }
            // Adds one sample row holding an empty item per column, in column order.
            Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
            // This loop runs after the renaming, so a renamed column's Name already holds its
            // alias; for example, slot Temp→Temperature makes the column Temperature, which
            // matches no slot name here, so the fallback adds an item named Temperature.
            for (i = 0; i < nColumns; i++) {
               Element eColumn = (Element)nlColumns.item(i);
               boolean bAliased = false;
               for (col = 0; col < nNames; ++col) {
                  String sName = (String)alNames.get(col);
                  String sAlias = (String)alAliases.get(col);
                  if (eColumn.getAttribute("Name").equals(sName)) {
                     IllumXmlUtilities.addItem(doc, eRow, sAlias, "");
                     bAliased = true;
                     break;
                  }
               }
               if (!bAliased) IllumXmlUtilities.addItem(doc, eRow, eColumn.getAttribute("Name"), "");
            }
         }
         _output = new XMLDataType(doc, false, false);
      } catch (Exception ex) {
         // Any exception while building is logged and the output reset to an empty value, so a
         // failed call never leaves the previous output in place.
         LOG.systemWarning("ColumnAlias: error: " + ex.getMessage());
         _output = new XMLDataType();
      }
   }
   
   @Override
   public void PropagateNameChange(String OldName, String NewName){
      // Only the source reference is rewritten; the column names and aliases are left untouched.
      _source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
   }

}
