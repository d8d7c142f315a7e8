/*
 * Builds crosstab summaries over a Rowsets XML document, grouping rows by up to four configured
 * column names held in the _crosstabcolumn fields. BuildSummaryExpr and GetUniqueValues both turn
 * a set of group values into an XPath row filter, appending one predicate per configured column
 * whose value is not the wildcard. CreateSummaryRow uses that filter to insert a row holding the
 * group values plus the sum of each numeric column. CreateSampleOutput builds the output layout
 * from the source document's column metadata: a DrilldownDepth column, then the grouping columns,
 * then the numeric ones. The grouping fields must be set before any of these are called.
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

import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Crosstab extends ActionReflectionBase implements INameChangeListener {
        /**
         * A group value equal to this one means "any value": that column gets no predicate, so
         * rows match whatever they hold there.
         */
        private String WILDCARD_VALUE = DataTypes.getNullDataValue(Types.CHAR);
        private static final String DRILLDOWN_DEPTH = "DrilldownDepth";

        private String _source = "";
        private XMLDataType _output = new XMLDataType();

		/**
		 * Grouping column names; an empty string marks an unused slot, and every builder below
		 * skips it regardless of the value passed for it.
		 */
		private String _crosstabcolumn1 = "";
		private String _crosstabcolumn2 = "";
		private String _crosstabcolumn3 = "";
		private String _crosstabcolumn4 = "";
			
        public Crosstab() {
        }

        public String GetIconPath() {
                return null;
        }
        
        public XMLDataType getOutput() {
                return _output;
        }

        public void setOutput(XMLDataType value) {
                _output = value;
        }

        public String getSource() {
                return _source;
        }

        public void setSource(String value) {
                _source = value;
        }

		public String getCrosstabColumn1() {
				return _crosstabcolumn1;
		}

		public void setCrosstabColumn1(String value) {
				_crosstabcolumn1 = value;
		}

		public String getCrosstabColumn2() {
				return _crosstabcolumn2;
		}

		public void setCrosstabColumn2(String value) {
				_crosstabcolumn2 = value;
		}

		public String getCrosstabColumn3() {
				return _crosstabcolumn3;
		}

		public void setCrosstabColumn3(String value) {
				_crosstabcolumn3 = value;
		}

		public String getCrosstabColumn4() {
				return _crosstabcolumn4;
		}

		public void setCrosstabColumn4(String value) {
				_crosstabcolumn4 = value;
		}

		/**
		 * Appends a predicate matching Column to Value, using double quotes around the literal
		 * when Value contains an apostrophe and single quotes otherwise, e.g. Plant and O'Hare
		 * give [Plant="O'Hare"], while Plant and P1 give [Plant='P1'].
		 */
		private void BuildMatchPhrase(String Column, String Value, StringBuffer sbExpr) {
			if (Value.indexOf('\'') >= 0) {
				sbExpr.append("[");
				sbExpr.append(Column);
				sbExpr.append("=\"");
				sbExpr.append(Value);
				sbExpr.append("\"]");
			} else {
				sbExpr.append("[");
				sbExpr.append(Column);
				sbExpr.append("='");
				sbExpr.append(Value);
				sbExpr.append("']");
			}
		}

		/**
		 * Example: with columns Plant and Line configured, values P1 and the wildcard, and number
		 * column Qty, the result is sum(/Rowsets/Rowset/Row[Plant='P1']/Qty[string(.) != 'NA']).
		 */
		public String BuildSummaryExpr(String sValue1, String sValue2, String sValue3, String sValue4, String sNumberColumn) {
			StringBuffer sbExpr = new StringBuffer("sum(/Rowsets/Rowset/Row");
			if (!_crosstabcolumn1.equals("")) {
				if (!sValue1.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn1, sValue1, sbExpr);
				}
			}
			if (!_crosstabcolumn2.equals("")) {
				if (!sValue2.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn2, sValue2, sbExpr);
				}
			}
			if (!_crosstabcolumn3.equals("")) {
				if (!sValue3.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn3, sValue3, sbExpr);
				}
			}
			if (!_crosstabcolumn4.equals("")) {
				if (!sValue4.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn4, sValue4, sbExpr);
				}
			}
			sbExpr.append("/");
			sbExpr.append(sNumberColumn);
			// Items whose text is NA are left out of the sum.
			sbExpr.append("[string(.) != 'NA'])");
			return sbExpr.toString();
		}

		/**
		 * Inserts one summary row for the group given by the four values at depth nLevel and
		 * returns it; each numeric column gets the sum of matching rows.
		 */
		public Element CreateSummaryRow(org.apache.xpath.CachedXPathAPI navInput, Document inputdoc, Document doc, Element eRowset, Node eInsertBefore, ArrayList alNumericColumns, String sValue1, String sValue2, String sValue3, String sValue4, int nLevel, ILog log) {
			Element eRow = IllumXmlUtilities.createRow(doc);
			// Placing the row before eInsertBefore lets callers put a summary ahead of existing
			// rows; a null reference appends it at the end.
			eRowset.insertBefore(eRow, eInsertBefore);
			IllumXmlUtilities.addItem(doc, eRow, DRILLDOWN_DEPTH, Integer.toString(nLevel));
			if (!_crosstabcolumn1.equals("")) {
				IllumXmlUtilities.addItem(doc, eRow, _crosstabcolumn1, sValue1, log);
			}
			if (!_crosstabcolumn2.equals("")) {
				IllumXmlUtilities.addItem(doc, eRow, _crosstabcolumn2, sValue2, log);
			}
			if (!_crosstabcolumn3.equals("")) {
				IllumXmlUtilities.addItem(doc, eRow, _crosstabcolumn3, sValue3, log);
			}
			if (!_crosstabcolumn4.equals("")) {
				IllumXmlUtilities.addItem(doc, eRow, _crosstabcolumn4, sValue4, log);
			}
			int nNumberColumns = alNumericColumns.size();
			for (int i = 0; i < nNumberColumns; i++) {
				String sNumberColumn = (String)alNumericColumns.get(i);
				String sSummaryExpr = BuildSummaryExpr(sValue1, sValue2, sValue3, sValue4, sNumberColumn);
				try{
					// In XPath the sum of an empty node set is 0, so a group with no matching rows
					// reports 0, not a null value.
					XObject result = navInput.eval(inputdoc, sSummaryExpr);
					double dValue = result.num();
					IllumXmlUtilities.addItem(doc, eRow, sNumberColumn, DataTypes.objectToString(new Double(dValue)), log);
				} catch(Exception ex){
					// The failing column still gets an item holding the null double value, so the
					// row keeps one item per numeric column.
					LOG.systemWarning(ex.getMessage());
					IllumXmlUtilities.addItem(doc, eRow, sNumberColumn, DataTypes.getNullDataValue(Types.DOUBLE), log);
				}
			}
			return eRow;
		}

		/**
		 * Returns the distinct values of sColumnName among rows matching the group filter, built
		 * the same way as in BuildSummaryExpr.
		 */
		public ArrayList GetUniqueValues(org.apache.xpath.CachedXPathAPI navInput, Document inputdoc, String sColumnName, String sValue1, String sValue2, String sValue3, String sValue4) {
			ArrayList alValues = new ArrayList();
			StringBuffer sbExpr = new StringBuffer("/Rowsets/Rowset/Row");
			if (!_crosstabcolumn1.equals("")) {
				if (!sValue1.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn1, sValue1, sbExpr);
				}
			}
			if (!_crosstabcolumn2.equals("")) {
				if (!sValue2.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn2, sValue2, sbExpr);
				}
			}
			if (!_crosstabcolumn3.equals("")) {
				if (!sValue3.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn3, sValue3, sbExpr);
				}
			}
			if (!_crosstabcolumn4.equals("")) {
				if (!sValue4.equals(WILDCARD_VALUE)) {
					BuildMatchPhrase(_crosstabcolumn4, sValue4, sbExpr);
				}
			}
			sbExpr.append("/");
			sbExpr.append(sColumnName);
			try {
				NodeList nlValues = navInput.selectNodeList(inputdoc, sbExpr.toString());
				int nValues = nlValues.getLength();
				for (int i = 0; i < nValues; i++) {
					String sValue = XMLHandler.getNodeValue(nlValues.item(i));
					// The contains check drops duplicates and keeps first-seen order.
					if (!alValues.contains(sValue)) {
						alValues.add(sValue);
					}
				}
			} catch (Exception e) {
			}
			return alValues;
		}

        /**
         * Builds the output layout with one sample row and stores it in _output.
         */
        public void CreateSampleOutput(Transaction transaction) {
			try {
				Document doc = XMLHandler.createDocument();

				Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities.GetXmlObject(Globals.getInstance(), transaction, _source));
				if (docInput != null) {
					// Shallow imports copy only the root and first Rowset elements, without their
					// children.
					Element eRowsets = (Element)doc.importNode(docInput.getDocumentElement(), false);
					doc.appendChild(eRowsets);
					Element eRowset = (Element)doc.importNode(IllumXmlUtilities.getFirstRowsetFromDocument(docInput), false);
					eRowsets.appendChild(eRowset);
					// The element returned here is the container that the later loops append the
					// copied column definitions to.
					Element eColumns = IllumXmlUtilities.addMetaDataItem(doc, eRowset, DRILLDOWN_DEPTH, DRILLDOWN_DEPTH, Types.INTEGER, 0.0, 1.0);
					NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(docInput);
					ArrayList alCrosstabColumns = new ArrayList();
					ArrayList alNumericColumns = new ArrayList();
					Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
					IllumXmlUtilities.addItem(doc, eRow, DRILLDOWN_DEPTH, "0");

					// Looping over the configured names first puts grouping columns in configured
					// order, not source order.
					String[] sCrosstabColumns = new String[] { _crosstabcolumn1, _crosstabcolumn2, _crosstabcolumn3, _crosstabcolumn4 };
					int nCrosstabColumns = sCrosstabColumns.length;
					for (int i = 0; i < nCrosstabColumns; i++) {
						String sCrosstabColumn = sCrosstabColumns[i];
						int nColumns = nlColumns.getLength();
						for (int col = 0; col < nColumns; col++) {
							Element eColumn = (Element)nlColumns.item(col);
							String sColName = eColumn.getAttribute("Name");
							if (sColName.equals(sCrosstabColumn)) {
								alCrosstabColumns.add(sColName);
								eColumns.appendChild(doc.importNode(eColumn, true));
								IllumXmlUtilities.addItem(doc, eRow, sColName, DataTypes.getNullDataValue(Types.DOUBLE));
							}
						}
					}

					int nColumns = nlColumns.getLength();
					for (int col = 0; col < nColumns; col++) {
						Element eColumn = (Element)nlColumns.item(col);
						String sColName = eColumn.getAttribute("Name");
						// Columns already used for grouping are not also summed.
						if (!(sColName.equals(_crosstabcolumn1) || sColName.equals(_crosstabcolumn2) || sColName.equals(_crosstabcolumn3) || sColName.equals(_crosstabcolumn4))) {
							int nColType = DataTypes.parseInteger(eColumn.getAttribute("SQLDataType"));
							// numeric SQL types
							if ((nColType == 2) ||
								(nColType == 3) ||
								(nColType == 4) ||
								(nColType == 5) ||
								(nColType == 6) ||
								(nColType == 7) ||
								(nColType == 8) ||
								(nColType == -5) ||
								(nColType == -6)) {
								alNumericColumns.add(sColName);
								eColumns.appendChild(doc.importNode(eColumn, true));
								IllumXmlUtilities.addItem(doc, eRow, sColName, DataTypes.getNullDataValue(Types.DOUBLE));
							}
						}
					}
				}
				// When the source document is not found, the output wraps a document with no root
				// element.
				_output = new XMLDataType(doc, false, false);
			} catch (Exception ex) {
				// Any failure leaves an empty output.
				_output = new XMLDataType();
			}
        }

        /**
         * Method that needs to be implemented to handle name change issues
         */
        public void PropagateNameChange(String OldName, String NewName) {
                // A plain substring replace, so every occurrence of OldName in the source
                // reference is rewritten, including inside longer names.
                _source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
        }
}
