/*
 * Fits a least-squares line of one column against another, using rows from an XML rowset document
 * that the transaction resolves from the source setting. doRegression loads that document and
 * merges several rowsets into one through NormalizeDocument. It sums over rows whose X and Y
 * values are neither "NA" nor empty, derives slope, intercept and correlation r, and builds an
 * output document of the X and Y columns plus a Predicted column. The column names are used as
 * element tag names, so they must be set before doRegression runs. The results stay in fields that
 * the getters read.
 */
package com.sap.xmii.xacute.actions.extendedstats;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.Types;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinearRegression extends ActionReflectionBase
{
	private String _source = "";
	private String _XValueColumn = "";
	private String _YValueColumn = "";
	/**
	 * Replaced as a whole, first by the sample from InitAction and then by each doRegression run.
	 */
	private XMLDataType _output = new XMLDataType();
	private double _intercept = 0.0d;
	private double _slope = 0.0d;
	/**
	 * Starts at 1.0, so getR and getRSquared report 1 before any run. A run with no valid points
	 * leaves slope, intercept and r at their previous values.
	 */
	private double _r = 1.0d;
	
	
	@Override
	public String GetIconPath()
	{
		return null;
	}
	
	public void InitAction() 
	{
		// Gives the output a sample shape before any regression has run.
		CreateSampleDocument();
	}
	
	public void CreateSampleDocument()
	{
		_output = new XMLDataType(GetSampleDocument(),false,false);
	}
	
	public Document GetSampleDocument()
	{
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		
		// Uses the configured column names so the sample matches real output, falling back to X
		// and Y while they are still empty.
		String sCol1 = _XValueColumn;
		if (sCol1.length() == 0) sCol1 = "X";
		String sCol2 = _YValueColumn;
		if (sCol2.length() == 0) sCol2 = "Y";
		
		IllumXmlUtilities.addMetaDataItem(doc,eRowset,sCol1,sCol1,Types.DOUBLE,0d,0d);	

		IllumXmlUtilities.addMetaDataItem(doc,eRowset,sCol2,sCol2,Types.DOUBLE,0d,0d);
		
		IllumXmlUtilities.addMetaDataItem(doc,eRowset,"Predicted","Predicted",Types.DOUBLE,0d,0d);
		
		Element eRow = IllumXmlUtilities.addRow(doc,eRowset);
		IllumXmlUtilities.addItem(doc,eRow,sCol1,"10");
		IllumXmlUtilities.addItem(doc,eRow,sCol2,"80");
		IllumXmlUtilities.addItem(doc,eRow,"Predicted","79.9");
		return doc;
	}
	
	public String getSource()
	{
		return _source;
	}
	
	public void setSource(String value)
	{
		_source = value;
	}
	
	public String getXValueColumn()
	{
		return _XValueColumn;
	}
	
	public void setXValueColumn(String _XValueColumn)
	{
		this._XValueColumn = _XValueColumn;
	}

	public String getYValueColumn()
	{
		return _YValueColumn;
	}
	
	public void setYValueColumn(String _YValueColumn)
	{
		this._YValueColumn = _YValueColumn;
	}
	
	public double getIntercept()
	{
	    return _intercept;
	}
	
	public double getSlope()
	{
	    return _slope;
	}
	
	public double getR()
	{
	    return _r;
	}
	
	public double getRSquared()
	{
	    // Sign is lost here, so r = -0.5 gives 0.25.
	    return _r*_r;
	}
	
	
	public XMLDataType getOutput()
	{
	    return _output;
	}
	
	/**
	 * Merges all rowsets of docSource into one. Columns are kept the first time a name appears, in
	 * rowset order. Row i of the result joins row i of every rowset that has one, and for a value
	 * name found in several rowsets the earliest rowset wins. Row count follows the first rowset,
	 * so extra rows in later rowsets are dropped. Any exception is rethrown unchecked, so a partly
	 * merged document is never returned.
	 */
	public Document NormalizeDocument(Document docSource)
	{
	    Document doc = XMLHandler.createDocument();
		try{
		    if (docSource != null)
		    {
		        /* Merge all rowsets into a single rowset, joining rows by position */
		        Element eRoot = docSource.getDocumentElement();
		        // The shallow import (false) copies only the root element and its attributes, so
		        // none of the source rowsets are copied directly.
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
						// Column identity is the Name attribute, so a same-named column from a
						// later rowset keeps the first rowset's metadata.
						if (!alRootColumns.contains(sColName))
						{
							alRootColumns.add(sColName);
							eColumns.appendChild(doc.importNode(elColumn,true));
						}
					}
				}
				
				// The row count comes from the first rowset alone.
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
						// Shorter rowsets simply add nothing to rows beyond their own length.
						if (nRow < nlDetailRows[nRowset].getLength())
						{
							NodeList nlValues = nlDetailRows[nRowset].item(nRow).getChildNodes();
							nL = nlValues.getLength();
							Element eValue;
							for (int nK = 0; nK < nL; nK++)
							{
								// Only element children of a row are merged; text such as
								// whitespace is skipped.
								if (!(nlValues.item(nK) instanceof Element)) continue;
								eValue = (Element) nlValues.item(nK);
								sColName = eValue.getNodeName();
								// Deduplicated per row by tag name, so the first rowset to supply
								// a value name wins.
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
		catch (Exception e) { throw new RuntimeException(e); }	
		return doc;
	}
	
	
	public void doRegression(Transaction transaction) throws Exception
	{
		int nValidPoints = 0;
		double dSumY2 = 0;
		double dSumX2 = 0;
		double dSumXY = 0;
		double dSumY = 0;
		double dSumX = 0;
		double dXValue = 0;
		double dYValue = 0;
		
		Document docSource = TransactionUtilities.GetXmlDocument(Globals.getInstance(),transaction,_source);
		Document doc = XMLHandler.createDocument();		
		
		if (docSource != null)
		{
			NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
			int nRowsets = nlRowsets.getLength();
			// Merging first lets the code below read every column from item(0) as a single rowset.
			if (nRowsets > 1)
			{
				docSource = NormalizeDocument(docSource);
				nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
				nRowsets = nlRowsets.getLength();
			}
			
			Element eChildRowset = (Element) nlRowsets.item(0);
			NodeList nlRows = IllumXmlUtilities.getRowsFromRowset(eChildRowset);
			int nRows = nlRows.getLength();

			for (int nRow = 0; nRow < nRows; nRow++)
			{
				String sXValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow),_XValueColumn);
				String sYValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow),_YValueColumn);
				dXValue = DataTypes.parseDouble(sXValue);
				dYValue = DataTypes.parseDouble(sYValue);
				// A row counts only if both values are present and not "NA". The same test decides
				// NA predictions further down.
				if (!"NA".equals(sXValue) && !"NA".equals(sYValue) && !"".equals(sXValue) && !"".equals(sYValue))
				{
					nValidPoints++;
					dSumX += dXValue;
					dSumY += dYValue;
					dSumXY += dXValue * dYValue;
					dSumX2 += dXValue * dXValue;
					dSumY2 += dYValue * dYValue;
				}
			}
		}
		if (nValidPoints > 0)
		{
		    // Worked example with points (1,2),(2,4),(3,6): n=3, sumX=6, sumY=12, sumXY=28,
		    // sumX2=14, so slope=(84-72)/(42-36)=2. If every X is equal the divisor is 0, and
		    // double arithmetic yields NaN or Infinity rather than an exception.
		    _slope = ( (nValidPoints * dSumXY) - (dSumX * dSumY) )/ ((nValidPoints * dSumX2) - (dSumX * dSumX));
		    // With the same points, intercept=(12-6*2)/3=0.
		    _intercept = (dSumY - (dSumX * _slope))/(double) nValidPoints;
		    
		    // These are the centred sums of squares and cross-products, and r =
		    // SCXY/sqrt(SSX*SSY). For the example, SSY=56-48=8, SSX=14-12=2 and SCXY=28-24=4, so
		    // r=4/sqrt(16)=1.
		    double dSSY = dSumY2 - (dSumY * dSumY) / (double) nValidPoints;
		    double dSSX = dSumX2 - (dSumX * dSumX) / (double) nValidPoints;
		    double dSCXY = dSumXY - (dSumX * dSumY) / (double) nValidPoints;
		    _r = dSCXY/Math.sqrt(dSSX*dSSY);
			// The output root mirrors the root of the document actually read, which is the merged
			// one when there were several rowsets.
			Element eRoot = docSource.getDocumentElement();
			Element eRowsets = (Element) doc.importNode(eRoot,false);
			doc.appendChild(eRowsets);
			Element eRowset = IllumXmlUtilities.addRowset(doc);
			Element eColumns = IllumXmlUtilities.addColumns(doc,eRowset);
			NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
			
			Element eChildRowset = (Element) nlRowsets.item(0);
			NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
			int nColumns = nlColumns.getLength();
			Element elColumn;
			String sColName;
			double dMin = 0d;
			double dMax = 0d;
			for (int j = 0; j < nColumns; j++)
			{
				elColumn = (Element) nlColumns.item(j);
				sColName = elColumn.getAttribute("Name");
				// Only the X and Y columns are carried into the output metadata.
				if (sColName.equals(_XValueColumn) || sColName.equals(_YValueColumn))
				{
					eColumns.appendChild(doc.importNode(elColumn,true));
					if (sColName.equals(_YValueColumn))
					{
					    // The Y column's range is reused for Predicted so both share a scale. If
					    // parsing fails, any bound not yet parsed stays at 0.
					    try
					    {
					        dMin = DataTypes.parseDouble(elColumn.getAttribute("MinRange"));
					        dMax = DataTypes.parseDouble(elColumn.getAttribute("MaxRange"));
					    }
					    catch (Exception e) {}
					}
				}	
			}
						
			// The column description embeds R squared, so the fit quality is visible in the output
			// metadata.
			IllumXmlUtilities.addMetaDataItem(doc,eColumns,"Predicted","Predicted (R squared = " + DataTypes.formatDouble(_r*_r)+")", Types.DOUBLE,dMin,dMax);

			// Every source row is written, including invalid ones, so output rows line up
			// one-to-one with input rows.
			NodeList nlRows = IllumXmlUtilities.getRowsFromRowset(eChildRowset);
			int nRows = nlRows.getLength();
			for (int nRow = 0; nRow < nRows; nRow++)
			{
				Element eRow = IllumXmlUtilities.addRow(doc,eRowset);
				String sXValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow),_XValueColumn);
				String sYValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow),_YValueColumn);
				IllumXmlUtilities.addItem(doc,eRow,_XValueColumn,sXValue);
				IllumXmlUtilities.addItem(doc,eRow,_YValueColumn,sYValue);
				if ("NA".equals(sXValue) || "NA".equals(sYValue) || "".equals(sXValue) || "".equals(sYValue))
				{
					IllumXmlUtilities.addItem(doc,eRow,"Predicted","NA");
				}
				else
				{				    
					dXValue = DataTypes.parseDouble(sXValue);
					dYValue = DataTypes.parseDouble(sYValue);
					// Prediction is intercept + slope*x. In the example, x=4 gives 0+2*4=8.
					IllumXmlUtilities.addItem(doc,eRow,"Predicted",DataTypes.formatDouble(_intercept + (_slope * dXValue)));
				}
			}
		}
		// With no valid points, doc never gets a root element, so the output wraps an empty
		// document.
		_output = new XMLDataType(doc);
	}
	
	public void PropagateNameChange(String OldName, String NewName)
	{
		// Keeps the source reference in step when the item it refers to is renamed.
		_source = LHUtilFunctions.stringReplace(_source,OldName,NewName);
	}

}
