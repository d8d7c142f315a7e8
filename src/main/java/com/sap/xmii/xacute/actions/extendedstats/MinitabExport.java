/*
 * Holds the settings of an export step: a source reference and an output string, with tab and
 * newline defined as the field and row delimiters. Its NormalizeDocument flattens a multi-rowset
 * document into one rowset. Column definitions are unioned by Name, with the first occurrence
 * kept. Rows are joined by position, up to the row count of the first rowset. PropagateNameChange
 * keeps the source reference valid when the object it names is renamed.
 */
package com.sap.xmii.xacute.actions.extendedstats;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MinitabExport extends ActionReflectionBase
{
	public static final String FIELD_DELIMITER = "\t";
	public static final String ROW_DELIMITER = "\n";
	private String _source = "";
	private String _output = "";
	
	public String getSource()
	{
		return _source;
	}
	
	public void setSource(String value)
	{
		_source = value;
	}
	
	public String getOutput()
	{
		return _output;
	}
	
	public void setOutput(String value)
	{
		_output = value;
	}
	
	
	@Override
	public String GetIconPath()
	{
		return null;
	}
	
	/**
	 * Row i of the result combines the value elements of row i from each rowset that has at least
	 * i+1 rows. When two rowsets share an element name, the earlier rowset's value is kept.
	 */
	public Document NormalizeDocument(Document docSource)
	{
		Document doc = XMLHandler.createDocument();
		try
		{
			if (docSource != null)
			{
				/* Merge all rowsets into a single rowset, joining rows by position */
				Element eRoot = docSource.getDocumentElement();
				// Only the root element is copied, without its children, so its attributes are
				// kept while the rowsets are rebuilt.
				Element eRowsets = (Element) doc.importNode(eRoot,false);
				doc.appendChild(eRowsets);
				Element eRowset = IllumXmlUtilities.addRowset(doc);
				Element eColumns = IllumXmlUtilities.addColumns(doc,eRowset);
				NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
				int nRowsets = nlRowsets.getLength();
				ArrayList alRootColumns = new ArrayList();
				Element eChildRowset;
				NodeList nlColumns;
				int nL,nM;
				Element elColumn;
				String sColName;
				for (nL = 0; nL < nRowsets; nL++)
				{
					eChildRowset = (Element) nlRowsets.item(nL);
					nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
					nM = nlColumns.getLength();
					for (int nK = 0; nK < nM; nK++)
					{
						elColumn = (Element) nlColumns.item(nK);
						sColName = elColumn.getAttribute("Name");
						if (!alRootColumns.contains(sColName))
						{
							alRootColumns.add(sColName);
							eColumns.appendChild(doc.importNode(elColumn,true));
						}
					}
				}
				
				Element eFirstRowset = IllumXmlUtilities.getFirstRowsetFromRowsets(eRoot);
				NodeList nlRootRows = IllumXmlUtilities.getRowsFromRowset(eFirstRowset);
				NodeList[] nlDetailRows = new NodeList[nRowsets];
				for (int nRowset = 0; nRowset < nRowsets; nRowset++)
				{
					nlDetailRows[nRowset] = IllumXmlUtilities.getRowsFromRowset((Element) nlRowsets.item(nRowset));
				}
				
				int nRows = nlRootRows.getLength();
				for (int nRow = 0; nRow < nRows; nRow++)
				{
					Element eRow = IllumXmlUtilities.addRow(doc,eRowset);
					ArrayList alRowColumns = new ArrayList();
					for (int nRowset = 0; nRowset < nRowsets; nRowset++)
					{
						if (nRow < nlDetailRows[nRowset].getLength())
						{
							NodeList nlValues = nlDetailRows[nRowset].item(nRow).getChildNodes();
							nL = nlValues.getLength();
							Element eValue;
							for (int nK = 0; nK < nL; nK++)
							{
								eValue = (Element) nlValues.item(nK);
								sColName = eValue.getNodeName();
								if (!alRowColumns.contains(sColName))
								{
									alRowColumns.add(sColName);
									eRow.appendChild(doc.importNode(eValue,true));
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {}
		return doc;
	}
	
	/**
	 * Every occurrence of the old name in the source string is replaced, not only a leading object
	 * name.
	 */
	public void PropagateNameChange(String OldName, String NewName)
	{
		_source = LHUtilFunctions.stringReplace(_source,OldName,NewName);
	}	
}
