/*
 * Turns delimited text into an XML rowset document and publishes it, with success flags, as
 * results of an action instance. beginTransaction picks the target document and rowset, then
 * parseInput cuts the input into lines and each line into fields, and passes them to
 * addLineContentsToDocument. That method turns the first line into column metadata, or generates
 * names for it, and sends every other line to addRowToDoc. A failure on one line is logged and
 * recorded in the error fields, and parsing goes on with the next line. Those fields carry the
 * outcome back to beginTransaction, which sets the action results.
 */
package com.sap.xmii.bls.executables.actions.file;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.executables.actions.file.dialogs.DocumentConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.common.IllumXmlUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileParserUtils {
	protected ArrayList<String> _colNames = new ArrayList<String>();
	protected DocumentConfigurationDialog _idc = null;
	protected Document _doc = null;
	private Element _eRowset = null;
	private boolean _success = true;
	private boolean _truncatedData = false;
	private String _lastErrorMessage = "";

	public boolean beginTransaction(IActionInstance inst, XMLDataType _colSpecs, String _colNamesStr, String _input, String _eol, String _delimiter, boolean _hasColumns, boolean _autoExpand) throws Exception
	{

		// Names come from a comma-separated string. A header line overrides them, so they are
		// replaced below when _hasColumns is set.
		_colNames = getColNamesFromString(_colNamesStr);
		
		if (_hasColumns)
		{
			_colNames = new ArrayList<String>();
			_doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
			_eRowset = IllumXmlUtilities.addRowset(_doc);			
		}
		else
		{
			if (_colNames.size() > 0)
			{
				// With configured names, rows go into the colSpecs document and its first rowset,
				// and no column metadata is added here. Because _colNames is non-empty, the first
				// line is treated as data.
				_doc = _colSpecs.getDocument();
				_eRowset = IllumXmlUtilities.getFirstRowsetFromDocument(_doc);
			}
			else 
			{
				_doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
				_eRowset = IllumXmlUtilities.addRowset(_doc);
			}
		}
		
		// An empty delimiter falls back to a comma.
		if (_delimiter.equals(""))
			_delimiter = ",";
		
		// Without an end-of-line value, lines are split on the reader's normal line breaks.
		// Otherwise the configured characters are used, as handled in parseInput.
		boolean useDefaultDelimiters = false;
		if ((_eol == null) || (_eol.equals("")))
			useDefaultDelimiters = true;
		
	
		// Parse errors do not propagate from here. They only set _success and _lastErrorMessage,
		// which are reported below.
		parseInput(_input, _hasColumns, _delimiter, _eol, _autoExpand, inst, useDefaultDelimiters);
		
		XMLDataType respDoc = new XMLDataType(_doc, true, true);
		inst.setActionResult("Success", _success);
		inst.setActionResult("LastErrorMessage", _lastErrorMessage);
		inst.setActionResult("TruncatedData", _truncatedData);
		inst.setActionResult("OutputXML", respDoc);

		return _success;
	}

	private void parseInput(String input, boolean hasColumns, String delimiter, String eol, boolean autoExpand, IActionInstance inst, boolean useDefaultDelimiters)
	{
		boolean _firstTime = true;
	
        BufferedReader br = null;
		String[] stLine = null;

		try
		{	
	        br = new BufferedReader(new StringReader(input));
	        
			String sLine = "";
			StringTokenizer stInput = null;
			if (useDefaultDelimiters)
			{
				while ((sLine = br.readLine()) != null) 
				{
					try{				 
						// Pattern.quote makes the delimiter literal, so "|" splits "a|b" into [a,
						// b] instead of acting as a regex alternation. String.split drops trailing
						// empty fields, so "a,b,," yields two fields.
						stLine = sLine.split(Pattern.quote(delimiter));			
						addLineContentsToDocument(stLine, _firstTime, hasColumns, autoExpand, inst);
					}
					catch (Exception e)
					{	
						inst.log(LogLevel.ERROR, e.getMessage());
						_success = false;
						_lastErrorMessage = "Advanced Flat File Parser Exception: " + e.getMessage();						
					}
					// The flag is cleared even when the first line failed, so a failed header line
					// is not retried on the next line.
					_firstTime = false;
				}
			}
			else
			{			
				String sInput = "";
				String tmp = "";

				// readLine strips line terminators and the lines are joined with nothing between
				// them. Only the eol characters can then separate records: "a,b;c,d" with eol ";"
				// gives "a,b" and "c,d". StringTokenizer treats each eol character as its own
				// separator and skips empty tokens.
				while ((tmp = br.readLine()) != null)
					sInput += tmp;

				stInput = new StringTokenizer(sInput, eol, false);

				while(stInput.hasMoreTokens())
				{
					sLine = stInput.nextToken();
					stLine = sLine.split(Pattern.quote(delimiter));

					try{
						addLineContentsToDocument(stLine, _firstTime, hasColumns, autoExpand, inst);
					}
					catch (Exception e)
					{
						inst.log(LogLevel.ERROR, e.getMessage());
						_success = false;
						_lastErrorMessage = "Advanced Flat File Parser Exception: " + e.getMessage();						
					}
					_firstTime = false;
				}
			}
		}
		catch (Exception e)
		{
			inst.log(LogLevel.ERROR, e.getMessage());
			_success = false;
			_lastErrorMessage = "Advanced Flat File Parser Exception: " + e.getMessage();						
		}
		try{
			if (br != null)
				br.close();
		}
		catch(IOException ioe)
		{
			inst.log(LogLevel.ERROR, ioe.getMessage());
			_success = false;
			_lastErrorMessage = "Advanced Flat File Parser Exception: " + ioe.getMessage();						
		}
	}
	
	/**
	 * On the first line with no header, Column1..N names are made only when none were configured.
	 * The same line is then re-sent with firstTime false, so it also becomes a data row. With a
	 * header, the first line only defines columns.
	 */
	private void addLineContentsToDocument(String[] stLine, boolean firstTime, boolean hasColumns, boolean autoExpand, IActionInstance inst) throws Exception
	{
		ArrayList<String> al = new ArrayList<String>();
		
		if (firstTime)
		{
			if (!hasColumns)
			{
				if (_colNames.size() == 0)
				{
					// A first line "a,b,c" yields Column1, Column2, Column3.
					for (int i = 1; i <= stLine.length; i++)
					{
						al.add("Column" + i);
					}
					
					addColumnsToDoc(al, inst);
					_colNames = al;
				}
				addLineContentsToDocument(stLine, false, hasColumns, autoExpand, inst);
				
			}
			
			else
			{
				al = new ArrayList<String>(Arrays.asList(stLine));
				addColumnsToDoc(al, inst);
				
				_colNames = al;
			}	
		}
		else
		{
			al = new ArrayList<String>(Arrays.asList(stLine));
			addRowToDoc(al, autoExpand, inst);
		}
	}

	private void addColumnsToDoc(ArrayList<String> al, IActionInstance inst) throws Exception 
	{
		try {
			for (int i = 0; i < al.size(); i++) {
				// Each name is used, XML-encoded, both as the column name and as its second label,
				// typed CHAR.
				IllumXmlUtilities.addMetaDataItem(_doc, _eRowset, LHUtilFunctions.xmlEncodeName(al.get(i)), LHUtilFunctions.xmlEncodeName(al
						.get(i)), Types.CHAR, 0.0D, 1.0D);
			}

		} catch (Exception e) {
			throw new Exception("Error appending column to output: " + e.getLocalizedMessage());
		}
	}
	
	private void addRowToDoc(ArrayList<String> al, boolean autoExpand, IActionInstance inst) throws Exception
	{		
		try
		{
			// The row element is added before any field is written. If a field fails, the row
			// stays with only the fields written so far.
			Element eRow = IllumXmlUtilities.addRow(_doc, _eRowset);

			int colCnt = _colNames.size();
			
			// Example: with 2 columns and a 4-field row, Column3 and Column4 are appended to the
			// metadata and to _colNames. Without autoExpand, _colNames.get(2) throws, which marks
			// _truncatedData. A row shorter than the column list simply leaves later columns out.
			if ((al.size() > colCnt) && (autoExpand))
			{
				int addColCnt = al.size() - colCnt;

				for (int i = 1; i <= addColCnt; i++)
				{
					IllumXmlUtilities.addMetaDataItem(_doc, _eRowset, "Column" + (colCnt + i), "Column" + (colCnt + i), Types.CHAR, 0.0D, 1.0D);
					_colNames.add("Column" + (colCnt + i));
				}
			}

			for (int i = 0; i < al.size(); i++)
			{
				IllumXmlUtilities.addItem(_doc, eRow, LHUtilFunctions.xmlEncodeName(_colNames.get(i)),
						LHUtilFunctions.xmlEncode(al.get(i)));
			}
		}
		catch (Exception e)
		{
			_truncatedData = true;
			throw new Exception("Error appending row data to output: " + e.getLocalizedMessage());
		}
	}

	
	private static ArrayList<String> getColNamesFromString(String cols)
	{
			ArrayList<String> columns = new ArrayList<String>();
					
			if (!cols.equals(""))
			{
				// Names are not trimmed, so "A, B" gives "A" and " B". An empty string gives an
				// empty list.
				String[] tmp = cols.split(",");
			
				for (int i = 0; i < tmp.length; i++)
					columns.add(tmp[i]);
			}
			
			return columns;
	}


	/**
	 * Builds a one-column document, Column1, holding a single row with value "X".
	 */
	private static Document GetSampleDocument()
	{
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Column1", "Column1", Types.CHAR, 0.0D, 0.0D, null);
		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
		IllumXmlUtilities.addItem(doc, eRow, "Column1", "X");
		return doc;
	}
}
