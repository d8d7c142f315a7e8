package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *<p>Document to contain a rowset from the database</p>
 */
public class IlluminatorDocument extends ActionReflectionBase implements IGenerateSample
{
	/**
	 * Indicates whether the kit is an "I/O" kit that supports document generation
	 *
	 * @return True (document generation possible)
	 */
	public boolean supportsDocumentGeneration()
	{
		return true;
	}

	/**
	 * Returns the system path of the icon image of the kit
	 *
	 * @return The path
	 */
	public String GetIconPath()
	{
		return null;
	}

	// Private Members
	private XMLDataType _output = new XMLDataType();
	private Context _columnspecs = new Context();
	private Calendar _startdate = LHUtilFunctions.now();
	private Calendar _enddate = LHUtilFunctions.now();

	private org.w3c.dom.Document _doc = null;
	private org.w3c.dom.Element _lastrowset = null;
	private org.w3c.dom.Element _lastrow = null;

	public IlluminatorDocument()
	{
		// The default constructor starts with a sample built from an empty column list, so the
		// output is only a basic document carrying the dates.
		CreateSampleDocument(null);
	}

	public IlluminatorDocument(XMLDataType xml)
	{
		CreateDocumentFromXML(xml);
	}

	/**
	 * <code>CreateSampleDocument</code> builds a sample document with a rowset,
	 * its column metadata and one row of the column specification values
	 */

	private void CreateSampleDocument(ILog log)
	{
		// create the document
		org.w3c.dom.Document doc =
			IllumXmlUtilities.createBasicDocument(_startdate, _enddate);

		// now populate it with the columnspecs
		if (_columnspecs.size() > 0)
		{
			// add the rowset
			org.w3c.dom.Element eRowset = IllumXmlUtilities.addRowset(doc, log);

			// Get columnspecs
			int nCols = _columnspecs.size();
			for (int i = 0; i < nCols; i++)
			{
				ContextItem ctxitem = _columnspecs.getContextItem(i);

				Object value = ctxitem.getValue();
				// A VariantData value carries its own type, so its SQL type takes precedence over
				// the item's declared Java type.
				if (value instanceof VariantData) {
					VariantData variant = (VariantData) value;
					IllumXmlUtilities.addMetaDataItem(
						doc, eRowset, ctxitem.getName(),
						ctxitem.getDescription(),
						variant.getType().getSqlType(),
						ctxitem.getMinRange(), ctxitem.getMaxRange(), log);

				} else {

					Class type = ctxitem.getType();

					// A null type is only logged here. It is still passed on to the type lookup
					// below.
					if (type == null) {
						LOG.debug("ContextItem: " + ctxitem.toString() + " has a null type");
					}

					IllumXmlUtilities.addMetaDataItem(
						doc, eRowset, ctxitem.getName(),
						ctxitem.getDescription(),
						DataTypes.getSQLDataType(DataTypes.getDataTypeIndex(type)),
						ctxitem.getMinRange(), ctxitem.getMaxRange(), log);
				}
			}

			// The sample gets exactly one row, filled with the current value of each column
			// specification.
			org.w3c.dom.Element eRow = IllumXmlUtilities.addRow(doc, eRowset, log);

			//adding the context items (parameters)
			//in the DOM document output
			for (int i = 0; i < nCols; i++) {
				ContextItem ctxitem = _columnspecs.getContextItem(i);
				Object value = ctxitem.getValue();

				if (value instanceof VariantData) {
					VariantData variant = (VariantData) value;
					// If the variant cannot be turned into a string, the item is still added using
					// the generic object conversion, so every column keeps a cell in the row.
					try {
					  IllumXmlUtilities.addItem(doc, eRow, ctxitem.getName(), variant.stringValue(), log);
					} catch (DataConversionException e)
					{
						if (log != null) {
							log.error("Could Not Add Row Properly");
						}
						IllumXmlUtilities.addItem(doc, eRow, ctxitem.getName(), DataTypes.objectToString(value), log);
					}
				} else {
					IllumXmlUtilities.addItem(doc, eRow, ctxitem.getName(), DataTypes.objectToString(value), log);
				}
			}
		}

		// The sample is built into a local document, so _doc and the last rowset and row are left
		// unchanged.
		setOutput(new XMLDataType(doc, false, false));
	}

	protected Document getDocument()
	{
		return _doc;
	}

	protected Element getLastRowset()
	{
		return _lastrowset;
	}

	public void assignLastRowset(Element eRowset)
	{
		_lastrowset = eRowset;
	}

	protected Element getLastRow()
	{
		return _lastrow;
	}

	public void assignLastRow(Element eRow)
	{
		_lastrow = eRow;
	}

	private void CreateDocument(ILog log)
	{
		_doc = IllumXmlUtilities.createBasicDocument(_startdate, _enddate);
		// The previous rowset and row are cleared so callers never append to elements of an older
		// document.
		_lastrowset = null;
		_lastrow = null;


		// now populate it with a rowset of the columnspecs
		if (_columnspecs.size() > 0)
		{
			// add the rowset
			org.w3c.dom.Element eRowset = IllumXmlUtilities.addRowset(_doc, log);
			// The rowset is recorded so later steps can add rows to it. No rows are added here,
			// only the column metadata.
			assignLastRowset(eRowset);

			// Get columnspecs
			int nCols = _columnspecs.size();
			for (int i = 0; i < nCols; i++)
			{
				ContextItem ctxitem = _columnspecs.getContextItem(i);

				IllumXmlUtilities.addMetaDataItem(
					_doc, eRowset, ctxitem.getName(),
					ctxitem.getDescription(),
					DataTypes.getSQLDataType(DataTypes.getDataTypeIndex(ctxitem.getType())),
					ctxitem.getMinRange(), ctxitem.getMaxRange(), log);
			}
		}

		// Unlike the sample, the output here wraps _doc itself, so later changes made through the
		// assigned rowset and rows appear in the output.
		setOutput(new XMLDataType(_doc, false, false));
	}

	/**
	 * Displays the configuration dialog for the action
	 *
	 * @param parentWindow The parent window for the dialog
	 * @param transaction The transaction
	 * @param step The action step referencing the action
	 * @return The result of the interaction with the dialog
	 */
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
	{
		AbstractActionDialog dialog =
			AbstractActionHelper.getInstance(
				parentWindow,
				this,
				IlluminatorDocumentConfigurationDialog.class,
				transaction,
				step);

		int result = dialog.ShowDialog();
		// The sample is rebuilt after the dialog closes, whatever its result, so the output
		// reflects any edited column specifications.
		CreateSampleDocument(ConsoleILog.getInstance());

		return result;
	}

	/**
	  * The columns that will be added to the document created by the action
	  * (supplied to the CreateDocument method).
	  */
	public Context getColumnSpecifications()
	{
		return _columnspecs;
	}

	public void setColumnSpecifications(Context value)
	{
		_columnspecs = value;
	}


	public Calendar getStartDate() {
		return _startdate;
	}

	public void setStartDate(Calendar value) {
		_startdate = value;
		// This also stamps the root of the current output document. That output must already hold
		// a document, as after a create, and a later rebuild picks up the new date through
		// _startdate.
		Element eRowsets = getOutput().getDocument().getDocumentElement();
		eRowsets.setAttribute("StartDate", TimeUtil.calendarToString(_startdate));
	}

	public Calendar getEndDate() {
		return _enddate;
	}

	public void setEndDate(Calendar value) {
		_enddate = value;
		// This works the same way as the start date, but writes the EndDate attribute.
		Element eRowsets = getOutput().getDocument().getDocumentElement();
		eRowsets.setAttribute("EndDate", TimeUtil.calendarToString(_enddate));
	}

 /**
  * The output data from invoking the document type.
  */
	public XMLDataType getOutput()
	{
		return _output;
	}

	public void setOutput(XMLDataType value)
	{
		_output = value;
	}

	// IGenerateSample Interface

	/**
	 * Clears the sample document if one exists
	 */
	public void ClearSampleDocument()
	{
		// This replaces the output with an empty XMLDataType. _doc and the column specifications
		// are left as they are.
		_output = new XMLDataType();
	}

	public boolean GenerateSampleDocument(Transaction transaction, ILog log, boolean runtime)
	{
		CreateSampleDocument(log);
		return true;
	}

	/**
	 * Generates a sample document from the column specifications
	 *
	 * @param parentWindow The parent window for the dialog
	 * @param transaction The transaction action
	 */
	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction)
	{
		CreateSampleDocument(ConsoleILog.getInstance());
	}

	/**
	 * <code>Invoke</code> is called to create the document and populate
	 * it with a rowset of the column specifications
	 */

	public void Invoke(Transaction transaction, ILog log)
	{
		CreateDocument(log);
	}

	private void CreateDocumentFromXML(XMLDataType xml)
	{
		// The document from the argument is kept as _doc, not a copy built from the column
		// specifications.
		_doc = xml.getDocument();

		// now populate it with the columnspecs
			org.w3c.dom.NodeList eCols = IllumXmlUtilities.getColumnListFromDocument(_doc);
			int colCount = eCols.getLength();

		// Get columnspecs
		String name = "";
		String desc = "";
		double max = 0, min = 0;
		int sqlType = 0;
		String typeNameStr = "";
		Object typeObj = null;
		ContextItem ctxitem = null;
		org.w3c.dom.NamedNodeMap attribs = null;

		try {
			for(int i = 0; i < colCount; i++) {
				org.w3c.dom.Node col = eCols.item(i);

				// read attributes for this column
				attribs = col.getAttributes();
				// Each column node must carry Name, Description, MinRange, MaxRange and
				// SQLDataType attributes. A missing attribute or an unparsable number throws,
				// which ends the loop, so only the columns read before that one are kept in the
				// column specifications.
				name = attribs.getNamedItem("Name").getNodeValue();
				desc = attribs.getNamedItem("Description").getNodeValue();
				min = Double.parseDouble(attribs.getNamedItem("MinRange").getNodeValue());
				max = Double.parseDouble(attribs.getNamedItem("MaxRange").getNodeValue());
				sqlType = Integer.parseInt(attribs.getNamedItem("SQLDataType").getNodeValue());

				// convert from stored datatype to String type and use dummy data
				// for the object
				switch(sqlType) {
					case Types.CHAR: typeNameStr = "String"; typeObj = "STRING"; break;
					case Types.INTEGER: typeNameStr = "Integer"; typeObj = new Integer(123); break;
					case Types.DOUBLE: typeNameStr = "Double"; typeObj = new Double(4.56); break;
					case Types.TIMESTAMP: typeNameStr = "DateTime"; typeObj = new GregorianCalendar(); break;
					default: typeNameStr = "String"; typeObj = "STRING";
				}

				// create ContextItem and add to Context
				ctxitem = new ContextItem(name, desc, min, max, false, typeObj);
				// Columns are appended to the existing _columnspecs, so they follow any columns
				// already held there.
				_columnspecs.add(ctxitem);
			}
		}
		catch(Exception e) {
			System.out.println("ID: - create from XML: " + e.getMessage());
			e.printStackTrace();
		}

		// This runs even after a failed parse, so the output always wraps the given document
		// unchanged, whatever number of columns was read.
		setOutput(new XMLDataType(_doc, false, false));
	}
}
