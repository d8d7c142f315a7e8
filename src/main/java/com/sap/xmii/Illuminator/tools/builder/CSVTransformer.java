/*
 * Converts an XML result document into UTF-8 CSV text written to a stream. Each Rowset child of
 * the document element yields a header row of quoted column names, then one line per Row element.
 * The column SQL types read from the Columns block decide how each cell is written: numeric types
 * unquoted, date and time types reformatted and quoted, and all others quoted with embedded double
 * quotes doubled. Parameters set beforehand are kept in a map, and only "DateFormat" is read
 * during output; the document-returning transform always throws.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.ext.ExtFunctions;
import com.sap.xmii.system.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Types;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSVTransformer implements Transformer {


	private static final Logger LOG = new Logger(CSVTransformer.class);
	private static final char STRING_DELIMITER = '\"';
	private static final char FIELD_SEPERATOR = ',';
	private static final char ROW_SEPERATOR = '\n';

	/**
	 * Named options from setParameter; writeOutput casts the "DateFormat" entry to String, so a
	 * non-String value there makes it fail and return false.
	 */
	private HashMap params;

	public CSVTransformer() {
		params = new HashMap();
		if (LOG.isDebugEnabled()) LOG.debug("Created instance of CSVTransform()");
	}

	/**
	 * Set an optional parameter.
	 */
	public void setParameter(String name, Object value) {
		this.params.put(name, value);
	}

	/**
	 * Get an optional parameter.
	 */
	public Object getParameter(String name) {
		return this.params.get(name);
	}

	/**
	 * Clear optional parameters.
	 */
	public void clearParameters() {
		this.params.clear();
	}


	/**
	 * Get OutputProperties
	 * @param name
	 * @return String
	 * @throws IllegalArgumentException
	 */
   public String getOutputProperty(String name)
      throws IllegalArgumentException {
      // Returns null for every name, so no output properties are exposed.
      return null;
   }

	/**
	 * CSV output type only, so no inline transform
	 * possible.
	 */
	public Document transform(Document source)
					throws TransformerException {
		LOG.error("Inline tranforms to CSV are not supported, only final transformations are supported!");
		throw new TransformerException("Inline tranforms to CSV are not supported, only final transformations are supported!");
	}

	public void transform(Document source, String contentType, OutputStream out)
					throws TransformerException {
		BufferedWriter writer = null;
		try {
			// The writer is flushed but never closed, so the caller keeps ownership of out and
			// must close it.
			writer =
				new BufferedWriter(
					new OutputStreamWriter(
							out,
							"UTF-8"));

			// writeOutput signals failure by returning false rather than throwing; this turns that
			// into a TransformerException, which the catch below wraps again along with any I/O
			// error.
			if (!writeOutput(source, writer)) {
				throw new TransformerException("Error writing CSV output");
			}
			writer.flush();
		}
		catch (Exception ex) {
			throw new TransformerException(ex);
		}
	}

	private boolean writeOutput(Document doc, BufferedWriter writer) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Parsing result set and generating CSV output...");
		}
		try {
			String sDateFormat = (String) params.get("DateFormat");
			if (sDateFormat == null) {
				// Used when no DateFormat parameter has been set.
				sDateFormat = "MM/dd/yyyy HH:mm:ss";
			}
			Element eRowsets = doc.getDocumentElement();
			Element eRowset = null;
			// Rowsets are written one after another with no blank line between them, so rowsets
			// with different columns end up stacked in one CSV.
			for (Node nRowsetChild = eRowsets.getFirstChild(); nRowsetChild != null; nRowsetChild = nRowsetChild.getNextSibling()) {
				if((nRowsetChild.getNodeType() != Node.ELEMENT_NODE) || !nRowsetChild.getNodeName().equals("Rowset")) continue;
				eRowset = (Element) nRowsetChild;
				// With these empty defaults, a Rowset without a Columns child writes no header,
				// and each of its Rows becomes an empty line.
				int nCols = 0;
				int[] colTypes = new int[0];
				String[] colNames = new String[0];
				// Get column info.
				for (Node nColsChild = eRowset.getFirstChild(); nColsChild != null; nColsChild = nColsChild.getNextSibling()) {
					if((nColsChild.getNodeType() != Node.ELEMENT_NODE) || !nColsChild.getNodeName().equals("Columns")) continue;
					Element eColumns = (Element) nColsChild;
					// getElementsByTagName searches all descendants, not only direct children; if
					// several Columns elements exist, each writes a header line and the last one's
					// columns are used for the rows.
					NodeList nlCols = eColumns.getElementsByTagName("Column");
					nCols = nlCols.getLength();
					colTypes = new int[nCols];
					colNames = new String[nCols];
					for (int i = 0; i < nCols; i++) {
						Element eCol = (Element) nlCols.item(i);
						String sColName = eCol.getAttribute("Name");
						String sSQLType = eCol.getAttribute("SQLDataType");
						writer.write(STRING_DELIMITER);
						writer.write(sColName.replace("\"", "\"\""));
						writer.write(STRING_DELIMITER);
						if (i < (nCols - 1)) {
							writer.write(FIELD_SEPERATOR);
						}
						// SQLDataType must be an integer, or the output is cut short and transform
						// throws.
						colTypes[i] = Integer.parseInt(sSQLType);
						colNames[i] = sColName;
					}
					writer.write(ROW_SEPERATOR);
				}
				// Get rows
				for (Node nRowChild = eRowset.getFirstChild(); nRowChild != null; nRowChild = nRowChild.getNextSibling()) {
					if((nRowChild.getNodeType() != Node.ELEMENT_NODE) || !nRowChild.getNodeName().equals("Row")) continue;
					Element eRow = (Element) nRowChild;
					for (int col = 0; col < nCols; col++) {
						// Each cell value is looked up in the Row by the column's Name attribute.
						String data = XMLUtil.extractChildText(eRow, colNames[col]);
						// numeric values are written unquoted
						if ((colTypes[col] == Types.BIT) ||
							(colTypes[col] == Types.DECIMAL) ||
							(colTypes[col] == Types.DOUBLE) ||
							(colTypes[col] == Types.FLOAT) ||
							(colTypes[col] == Types.INTEGER) ||
							(colTypes[col] == Types.NUMERIC) ||
							(colTypes[col] == Types.REAL) ||
							(colTypes[col] == Types.SMALLINT)
							) {
							writer.write(data);
						}
						else if ((colTypes[col] == Types.DATE) ||
								 (colTypes[col] == Types.TIME) ||
								 (colTypes[col] == Types.TIMESTAMP)
								 ) {
							String dateString = "";
							// The "TimeUnavailable" marker, matched in any case, becomes an empty
							// quoted cell; other values are converted with sDateFormat.
							if (!data.equalsIgnoreCase("TimeUnavailable")) {
								dateString = ExtFunctions.dateFromXMLFormat(data, sDateFormat);
							}
							writer.write(STRING_DELIMITER);
							writer.write(dateString);
							writer.write(STRING_DELIMITER);
						} else {
							writer.write(STRING_DELIMITER);
							writer.write(data.replace("\"", "\"\""));
							writer.write(STRING_DELIMITER);
						}
						// Separators go only between cells, so three columns give two commas per
						// line.
						if (col < (nCols - 1)) {
							writer.write(FIELD_SEPERATOR);
						}
					}
					writer.write(ROW_SEPERATOR);
				}
			}
			return true;
		}
		catch (Exception e) {
			LOG.error("Error parsing result set", e);
			return false;
		}
	}
}
