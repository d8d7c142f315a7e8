/*
 * Builds a fixed sample rowset describing a file listing and stores it under the key FileList in
 * an action configuration. The rowset has six columns (Name, Date, LastWriteDate, Size, ReadOnly,
 * FullPath) and two example rows. generate does all the work, initialize and showGenerationDialog
 * just call it, and clear removes the FileList value by the same key. Nothing is read from disk:
 * names, sizes and paths are constants, and only the dates come from the current time.
 */
package com.sap.xmii.bls.executables.actions.file.refDocGen;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.IllumXmlUtilities;

import java.awt.Window;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetFileListRefDocGen implements IReferenceDocumentGenerator
{
	@Override
	public void clear(IActionConfiguration configuration)
	{
		configuration.removeDynamicValue("FileList");
	}
	
	@Override
	public boolean generate(IActionConfiguration configuration)
	{
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		// The java.sql.Types codes are the column types stored in the metadata; the last two
		// values are the min and max range given to each column.
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Name", "Name", Types.CHAR, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LastWriteDate", "LastWriteDate", Types.TIMESTAMP, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Size", "Size", Types.INTEGER, 0.0, 100.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ReadOnly", "ReadOnly", Types.INTEGER, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "FullPath", "FullPath", Types.CHAR, 0.0, 0.0);
		
		// Each item name must match a metadata column name added above so the values line up with
		// their columns.
		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
		IllumXmlUtilities.addItem(doc, eRow, "Name", "FileName.txt");
		IllumXmlUtilities.addItem(doc, eRow, "Date", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", LHUtilFunctions.now());
		// Numeric values are stored as strings, so 10000 becomes "10000".
		IllumXmlUtilities.addItem(doc, eRow, "Size", Integer.toString(10000));
		// ReadOnly is a 0/1 flag; this row uses 0 and the second row uses 1, so the sample shows
		// both states.
		IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", Integer.toString(0));
		IllumXmlUtilities.addItem(doc, eRow, "FullPath", "C:\\YourDirectory\\FileName.txt");
		
		eRow = IllumXmlUtilities.addRow(doc, eRowset);
		IllumXmlUtilities.addItem(doc, eRow, "Name", "FileName2.txt");
		IllumXmlUtilities.addItem(doc, eRow, "Date", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", LHUtilFunctions.now());
		IllumXmlUtilities.addItem(doc, eRow, "Size", Integer.toString(10000));
		IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", Integer.toString(1));
		IllumXmlUtilities.addItem(doc, eRow, "FullPath", "C:\\YourDirectory\\FileName2.txt");

		// If the conversion throws, varData stays null, and null is what gets stored as FileList.
		VariantData varData = null;
		try {
			varData = new VariantData(new XMLDataType(doc, false, false));
		} catch (DataConversionException e) {
			// conversion failure leaves the reference document empty
		}
		
		// generate returns true even when the conversion failed.
		configuration.setStaticInput("FileList", varData );
		return true;
	}

	@Override
	public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration)
	{
		// The parent window is not used; the dialog only regenerates the sample rowset.
		generate(configuration);
	}

	@Override
	public boolean initialize(IActionConfiguration configuration)
	{
		// Because generate always returns true, initialize does too.
		return generate(configuration);
	}
}
