/*
 * Joins two rowset XML documents taken from the transaction, a parent and a child, into a new
 * document by matching values in up to four column pairs. JoinDocuments loads both sources and
 * flattens any multi-rowset input with combineRowsets. It then builds the output schema from all
 * parent columns plus the child-only columns, and for each parent row selects the matching child
 * rows with an XPath built by BuildMatchExpr. The join type decides what happens to rows without a
 * match, and the result is left in _output. All configuration fields are read only when
 * JoinDocuments runs, so the setters must be called before it.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Joiner extends ActionReflectionBase implements INameChangeListener
{
  @Override
  public String GetIconPath()
  { return null; }

  /**
   * These constants are compared with _jointype by case-sensitive equals. Any value other than
   * OUTER or FULLOUTER, INNER included, drops parent rows that have no match.
   */
  public static final String INNER_JOIN = "INNER";
  public static final String OUTER_JOIN = "OUTER";
  public static final String FULL_OUTER_JOIN = "FULLOUTER";

  /**
   * These are source references resolved through TransactionUtilities.GetXmlDocument at join time,
   * and PropagateNameChange rewrites them.
   */
  private String _parentsource = "";
  private String _childsource = "";
  private XMLDataType _output = new XMLDataType();
  /**
   * Parent column N pairs with child column N. A pair whose parent column is empty is skipped when
   * matching from the parent side, and one whose child column is empty is skipped when matching
   * from the child side.
   */
  private String _parentcolumn1 = "";
  private String _childcolumn1 = "";
  private String _parentcolumn2 = "";
  private String _childcolumn2 = "";
  private String _parentcolumn3 = "";
  private String _childcolumn3 = "";
  private String _parentcolumn4 = "";
  private String _childcolumn4 = "";
  private String _jointype = INNER_JOIN;
  /**
   * These placeholders start from the DataTypes defaults for timestamp, char and double.
   * getNullDataValueWithDefaults picks one of them by a column's SQL type to fill columns that an
   * unmatched or combined row lacks.
   */
  private String _nulldatevalue = DataTypes.getNullDataValue(Types.TIMESTAMP);
  private String _nullstringvalue = DataTypes.getNullDataValue(Types.CHAR);
  private String _nullnumbervalue = DataTypes.getNullDataValue(Types.DOUBLE);

  public XMLDataType getOutput()
  { return _output; }
  public void setOutput(XMLDataType value)
  { _output = value; }

  public String getParentSource()
  { return _parentsource; }
  public void setParentSource(String value)
  { _parentsource = value; }

  public String getChildSource()
  { return _childsource; }
  public void setChildSource(String value)
  { _childsource = value; }

  public String getJoinType()
  { return _jointype; }
  public void setJoinType(String value)
  { _jointype = value; }

  public String getParentColumn1()
  { return _parentcolumn1; }
  public void setParentColumn1(String value)
  { _parentcolumn1 = value; }
  public String getChildColumn1()
  { return _childcolumn1; }
  public void setChildColumn1(String value)
  { _childcolumn1 = value; }

  public String getParentColumn2()
  { return _parentcolumn2; }
  public void setParentColumn2(String value)
  { _parentcolumn2 = value; }
  public String getChildColumn2()
  { return _childcolumn2; }
  public void setChildColumn2(String value)
  { _childcolumn2 = value; }

  public String getParentColumn3()
  { return _parentcolumn3; }
  public void setParentColumn3(String value)
  { _parentcolumn3 = value; }
  public String getChildColumn3()
  { return _childcolumn3; }
  public void setChildColumn3(String value)
  { _childcolumn3 = value; }

  public String getParentColumn4()
  { return _parentcolumn4; }
  public void setParentColumn4(String value)
  { _parentcolumn4 = value; }
  public String getChildColumn4()
  { return _childcolumn4; }
  public void setChildColumn4(String value)
  { _childcolumn4 = value; }

  public String getNullDateValue()
  { return _nulldatevalue; }
  public void setNullDateValue(String value)
  { _nulldatevalue = value; }

  public String getNullStringValue()
  { return _nullstringvalue; }
  public void setNullStringValue(String value)
  { _nullstringvalue = value; }

  public String getNullNumberValue()
  { return _nullnumbervalue; }
  public void setNullNumberValue(String value)
  { _nullnumbervalue = value; }

  /**
   * Appends an XPath predicate comparing Column with the literal Value. A value holding an
   * apostrophe is quoted with double quotes instead, so column Name with value O'Neil gives
   * [Name="O'Neil"], while value 7 gives [Name='7'].
   */
  private void BuildMatchPhrase(String Column, String Value, StringBuffer sbExpr)
  {
    if(Value.indexOf('\'') >= 0)
    {
      sbExpr.append("[");
      sbExpr.append(Column);
      sbExpr.append("=\"");
      sbExpr.append(Value);
      sbExpr.append("\"]");
    }
    else
    {
      sbExpr.append("[");
      sbExpr.append(Column);
      sbExpr.append("=\'");
      sbExpr.append(Value);
      sbExpr.append("\']");
    }
  }

  /**
   * Starts from /Rowsets/Rowset/Row and adds one predicate for each configured pair whose parent
   * column is present in the row, naming the child column with the parent's value. For example,
   * parent column ID holding 7 paired with child column OrderID gives
   * /Rowsets/Rowset/Row[OrderID='7']. If no pair applies, the bare path matches every child row.
   */
  private String BuildMatchExpr(Element elRow)
  {
    StringBuffer sMatchExpr = new StringBuffer();
    sMatchExpr.append("/Rowsets/Rowset/Row");
    if(!_parentcolumn1.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _parentcolumn1);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_childcolumn1, sValue, sMatchExpr);
      }
    }
    if(!_parentcolumn2.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _parentcolumn2);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_childcolumn2, sValue, sMatchExpr);
      }
    }
    if(!_parentcolumn3.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _parentcolumn3);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_childcolumn3, sValue, sMatchExpr);
      }
    }
    if(!_parentcolumn4.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _parentcolumn4);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_childcolumn4, sValue, sMatchExpr);
      }
    }
    return sMatchExpr.toString();
  }

  /**
   * Works as the mirror of BuildMatchExpr: it reads values from the child row's columns and names
   * the paired parent columns. FULLOUTER uses it to find child rows that have no parent.
   */
  private String BuildChildMatchExpr(Element elRow)
  {
    StringBuffer sMatchExpr = new StringBuffer();
    sMatchExpr.append("/Rowsets/Rowset/Row");
    if(!_childcolumn1.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _childcolumn1);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_parentcolumn1, sValue, sMatchExpr);
      }
    }
    if(!_childcolumn2.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _childcolumn2);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_parentcolumn2, sValue, sMatchExpr);
      }
    }
    if(!_childcolumn3.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _childcolumn3);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_parentcolumn3, sValue, sMatchExpr);
      }
    }
    if(!_childcolumn4.equals(""))
    {
      Element elItem = XMLHandler.getElementByTagName(elRow, _childcolumn4);
      if(elItem != null)
      {
        String sValue = XMLHandler.getNodeValue(elItem);
        BuildMatchPhrase(_parentcolumn4, sValue, sMatchExpr);
      }
    }
    return sMatchExpr.toString();
  }

  public boolean JoinDocuments(Transaction transaction, ILog log)
  {
    try
    {
      Document doc = com.sap.lhcommon.xml.XMLHandler.createDocument();
      Document docParent = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, _parentsource);
      Document docChild = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, _childsource);
      // If either source cannot be resolved, the output is reset to an empty value and the join
      // reports failure without throwing.
      if(docParent == null || docChild == null)
      {
        _output = new XMLDataType();
        if(log != null)
          log.error("Joiner: Invalid Xml Sources");
        return false;
      }
      // Both inputs are merged into a single Rowset first, so that the first-rowset and row
      // lookups below see every row.
      docParent = combineRowsets(docParent, log);
      docChild = combineRowsets(docChild, log);
      // The Rowsets and Rowset elements are imported shallow, keeping their attributes but not
      // their children. Columns is imported deep, so the output schema starts with every parent
      // column in parent order.
      Element eRowsets = (Element) doc.importNode(docParent.getDocumentElement(), false);
      doc.appendChild(eRowsets);
      Element eRowset = (Element) doc.importNode(IllumXmlUtilities.getFirstRowsetFromDocument(docParent), false);
      eRowsets.appendChild(eRowset);
      Element eColumns = (Element) doc.importNode(IllumXmlUtilities.getColumnsFromDocument(docParent), true);
      eRowset.appendChild(eColumns);
      // These are parallel lists in which index i of a names list pairs with index i of its types
      // list. Types are kept as strings and parsed later with Integer.parseInt, so a non-numeric
      // SQLDataType throws into the catch and fails the whole join.
      ArrayList alParentColumns = new ArrayList();
      ArrayList alParentDataTypes = new ArrayList();
      ArrayList alChildColumns = new ArrayList();
      ArrayList alChildDataTypes = new ArrayList();
      ArrayList alCommonColumns = new ArrayList();
      ArrayList alCommonDataTypes = new ArrayList();
      NodeList nlParentColumns = IllumXmlUtilities.getColumnListFromDocument(docParent);
      int nParentColumns = nlParentColumns.getLength();
      for(int i=0;i<nParentColumns;i++)
      {
        Element elColumn = (Element)nlParentColumns.item(i);
        alParentColumns.add(elColumn.getAttribute("Name"));
        alParentDataTypes.add(elColumn.getAttribute("SQLDataType"));
      }
      NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(docChild);
      int nColumns = nlColumns.getLength();
      for(int i=0;i<nColumns;i++)
      {
        Element elColumn = (Element)nlColumns.item(i);
        // A child column that shares a name with a parent column is not added to the schema,
        // because the parent's value is kept for it. It is recorded as common so the FULLOUTER
        // pass can take its value from the child.
        if(!alParentColumns.contains(elColumn.getAttribute("Name")))
        {
          eColumns.appendChild(doc.importNode(elColumn, true));
          alChildColumns.add(elColumn.getAttribute("Name"));
          alChildDataTypes.add(elColumn.getAttribute("SQLDataType"));
        }
        else
        {
          alCommonColumns.add(elColumn.getAttribute("Name"));
          alCommonDataTypes.add(elColumn.getAttribute("SQLDataType"));
        }
      }
      NodeList nlParentRows = IllumXmlUtilities.getRowsFromDocument(docParent);
      int nParentRows = nlParentRows.getLength();
      for(int i=0;i<nParentRows;i++)
      {
        Element elParentRow = (Element)nlParentRows.item(i);
        // Each matching child row produces its own output row, a deep copy of the parent row
        // extended with the child's extra items. A parent row that matches two child rows
        // therefore appears twice.
        String sMatchExpr = BuildMatchExpr(elParentRow);
        NodeList nlChildRows = com.sap.lhcommon.xml.XMLHandler.selectNodes(docChild, sMatchExpr);
        if(nlChildRows.getLength() > 0)
        {
          int nChildRows = nlChildRows.getLength();
          for(int j=0;j<nChildRows;j++)
          {
            Element elChildRow = (Element)nlChildRows.item(j);
            Element eNewRow = (Element) doc.importNode(elParentRow, true);
            eRowset.appendChild(eNewRow);
            Node nChild = elChildRow.getFirstChild();
            while(nChild != null)
            {
              // Child nodes named like a parent column are skipped, so common columns keep the
              // parent's value and appear only once.
              if(!alParentColumns.contains(nChild.getNodeName()))
                eNewRow.appendChild(doc.importNode(nChild, true));
              nChild = nChild.getNextSibling();
            }
          }
        }
        else
        {
          // A parent row with no match is kept for OUTER and FULLOUTER, and each child-only column
          // gets the null placeholder for its SQL type. Under any other join type the row is
          // dropped.
          if(_jointype.equals(OUTER_JOIN) || _jointype.equals(FULL_OUTER_JOIN))
          {
            Element eNewRow = (Element) doc.importNode(elParentRow, true);
            eRowset.appendChild(eNewRow);
            int nChildColumns = alChildColumns.size();
            for(int j=0;j<nChildColumns;j++)
            {
              String sColumnName = (String)alChildColumns.get(j);
              int nColumnType = Integer.parseInt((String)alChildDataTypes.get(j));
              IllumXmlUtilities.addItem(doc, eNewRow, sColumnName, DataTypes.getNullDataValueWithDefaults(nColumnType, _nullnumbervalue, _nulldatevalue, _nullstringvalue), log);
            }
          }
        }
      }
      // A second pass for FULLOUTER adds each child row that matches no parent row. It searches
      // the flattened parent document with the reversed expression built by BuildChildMatchExpr.
      if(_jointype.equals(FULL_OUTER_JOIN))
      {
        NodeList nlChildRows = IllumXmlUtilities.getRowsFromDocument(docChild);
        int nChildRows = nlChildRows.getLength();
        for(int child=0;child<nChildRows;child++)
        {
          Element elChildRow = (Element)nlChildRows.item(child);
          String sMatchExpr = BuildChildMatchExpr(elChildRow);
          NodeList nlMatchingParentRows = com.sap.lhcommon.xml.XMLHandler.selectNodes(docParent, sMatchExpr);
          if(nlMatchingParentRows.getLength() == 0)
          {
            Element eNewRow = com.sap.xmii.common.IllumXmlUtilities.addRow(doc, eRowset);
            // Parent columns are written first and child-only columns after, the same order as the
            // output schema. Common columns take the child's value, and parent-only columns get
            // null placeholders by type.
            for(int i=0;i<nParentColumns;i++)
            {
              String sColumnName = (String)alParentColumns.get(i);
              int nColumnType = Integer.parseInt((String)alParentDataTypes.get(i));
              if(alCommonColumns.contains(sColumnName))
                IllumXmlUtilities.addItem(doc, eNewRow, sColumnName,
                  com.sap.lhcommon.xml.XMLHandler.getElementValueByTagName(elChildRow, sColumnName));
              else
                IllumXmlUtilities.addItem(doc, eNewRow, sColumnName,
                  DataTypes.getNullDataValueWithDefaults(nColumnType, _nullnumbervalue, _nulldatevalue, _nullstringvalue));
            }
            int nChildColumns = alChildColumns.size();
            for(int i=0;i<nChildColumns;i++)
            {
              String sColumnName = (String)alChildColumns.get(i);
              IllumXmlUtilities.addItem(doc, eNewRow, sColumnName,
                com.sap.lhcommon.xml.XMLHandler.getElementValueByTagName(elChildRow, sColumnName));
            }
          }
        }
      }
      // The finished document becomes the action's output only after every row has been appended.
      _output = new XMLDataType(doc, false, false);
      return true;
    }
    catch(Exception ex)
    {
      if(log != null)
        log.error("Joiner: " + ex.getMessage());
      LOG.error("Joiner Error", ex);
      _output = new XMLDataType();
      return false;
    }
  }

  /**
   * Merges every Rowset of a document into one Rowset under a copy of the first Rowset's
   * attributes. Columns are united by name, the first occurrence deciding a column's type and
   * position. Each Row becomes a new row whose items follow that united order, and a missing item
   * is filled with the null placeholder for its type.
   */
  private Document combineRowsets(Document sourceDoc, ILog log)
  {
    try
    {
      NodeList rowsets = IllumXmlUtilities.getRowsetsFromDocument(sourceDoc);
      // A document with zero or one Rowset is returned unchanged, with no copy made.
      if(rowsets.getLength() <= 1)
        return sourceDoc;

      Document resultDoc = com.sap.lhcommon.xml.XMLHandler.createDocument();

      Element eRowsets = (Element) resultDoc.importNode(sourceDoc.getDocumentElement(), false);
      resultDoc.appendChild(eRowsets);

      Element eRowset = (Element) resultDoc.importNode(IllumXmlUtilities.getFirstRowsetFromDocument(sourceDoc), false);
      eRowsets.appendChild(eRowset);
      Element eColumns = resultDoc.createElement("Columns");
      eRowset.appendChild(eColumns);
      NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(sourceDoc);
      List columnList = new ArrayList();
      List columnTypeList = new ArrayList();
      Node column = null;
      int n = nlColumns.getLength();
      for(int i=0;i<n;i++)
      {
        column = nlColumns.item(i);
        if(column instanceof Element)
        {
          String sColumnName = ((Element)column).getAttribute("Name");
          if(!columnList.contains(sColumnName))
          {
            columnList.add(sColumnName);
            columnTypeList.add(((Element)column).getAttribute("SQLDataType"));
            eColumns.appendChild(resultDoc.importNode(column, true));
          }
        }
      }
      // getElementsByTagName searches the whole document, so rows from every Rowset are gathered
      // in document order.
      NodeList nlParentRows = sourceDoc.getDocumentElement().getElementsByTagName("Row");
      int nParentRows = nlParentRows.getLength();
      for(int i=0;i<nParentRows;i++)
      {
        Element eSourceRow = (Element)nlParentRows.item(i);
        Element eNewRow = resultDoc.createElement("Row");
        int k = columnList.size();
        for(int j=0;j<k;j++)
        {
          String sColumnName = (String)columnList.get(j);
          // Every descendant with this column's name is copied, so duplicated items in a source
          // row are all kept. Only a column with no such item gets a placeholder.
          NodeList rowItemList = eSourceRow.getElementsByTagName(sColumnName);
          boolean addedRow = false;
          if(rowItemList != null)
          {
            int y = rowItemList.getLength();
            for(int x=0;x<y;x++)
            {
              eNewRow.appendChild(resultDoc.importNode(rowItemList.item(x), true));
              addedRow = true;
            }
          }
          if(!addedRow)
          {
            int nColumnType = Integer.parseInt((String)columnTypeList.get(j));
            IllumXmlUtilities.addItem(resultDoc, eNewRow, sColumnName, DataTypes.getNullDataValueWithDefaults(nColumnType, _nullnumbervalue, _nulldatevalue, _nullstringvalue), log);
          }
        }
        eRowset.appendChild(eNewRow);
      }
      return resultDoc;
    }
    catch(Exception ex)
    {
      if(log != null)
        log.error("Cannot Combine Rowsets: " + ex.getLocalizedMessage());
      LOG.error("Cannot Combine Rowsets", ex);
      // On failure the unmerged document is returned, and the join goes on with the original
      // structure.
      return sourceDoc;
    }
  }

	/**
	 * Replaces OldName with NewName inside both source references, keeping them valid after
	 * something they point to is renamed.
	 */
	@Override
	public void PropagateNameChange(String OldName, String NewName)
	{
	  _parentsource = LHUtilFunctions.stringReplace(_parentsource, OldName, NewName);
	  _childsource = LHUtilFunctions.stringReplace(_childsource, OldName, NewName);
	}
}
