/*
 * Implements the XML business-logic actions, each a static method marked with @Action that reads
 * Rowsets/Rowset/Columns/Row documents, strings or expression results and publishes results
 * through IActionInstance.setActionResult. Most table actions follow one pattern: create a fresh
 * DOM document, import the root and the needed Columns and Row nodes from the input, reshape them,
 * wrap the document in an XMLDataType and set "Output". When the try block fails they log the
 * exception, set an empty XMLDataType as Output and return false. Private helpers pick the
 * non-empty column slots, build XPath match predicates for Crosstab and Joiner, and create
 * Crosstab summary rows. The class keeps no mutable state; only constants and a logger are shared.
 */
package com.sap.xmii.bls.executables.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.KeyedEntry;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.IndirectInput;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.XMLValidator;
import com.sap.xmii.xacute.actions.xml.Aggregator;
import com.sap.xmii.xacute.actions.xml.CalculatedColumns;
import com.sap.xmii.xacute.actions.xml.ColumnAlias;
import com.sap.xmii.xacute.actions.xml.ColumnStripper;
import com.sap.xmii.xacute.actions.xml.Crosstab;
import com.sap.xmii.xacute.actions.xml.Distinct;
import com.sap.xmii.xacute.actions.xml.GenericSortFilter;
import com.sap.xmii.xacute.actions.xml.Joiner;
import com.sap.xmii.xacute.actions.xml.JsonToXML;
import com.sap.xmii.xacute.actions.xml.JsonToXMLConverter;
import com.sap.xmii.xacute.actions.xml.Normalize;
import com.sap.xmii.xacute.actions.xml.TimeInterpolator;
import com.sap.xmii.xacute.actions.xml.Totalizer;
import com.sap.xmii.xacute.actions.xml.Union;
import com.sap.xmii.xacute.actions.xml.XMLToJsonConverter;
import com.sap.xmii.xacute.actions.xml.XMLToJsonDialog;
import com.sap.xmii.xacute.actions.xml.XSLTransform;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.NodeSet;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlActions {

  /**
   * Name of the extra column that Crosstab adds to every summary row: 0 for the grand total row
   * and 1 to 4 for the crosstab level the row summarises.
   */
  private static final String DRILLDOWN_DEPTH = "DrilldownDepth";
  /**
   * In the Crosstab helpers, a level value equal to this text means "do not filter on this
   * column", so no XPath predicate is built for it. Totalizer TRANSITIONS mode also treats a
   * string cell with this text as missing, and Joiner's NullStringValue defaults to the same text.
   */
  private static final String WILDCARD_VALUE = "---";
  /**
   * Joiner compares JoinType against these with case-sensitive equals. INNER is the default, and
   * any value other than OUTER or FULLOUTER behaves as an inner join, because only those two are
   * tested.
   */
  public static final String INNER_JOIN = "INNER";
  public static final String OUTER_JOIN = "OUTER";
  public static final String FULL_OUTER_JOIN = "FULLOUTER";

  /**
   * Totalizer compares each ColumnSpecifications ContextItem Description against these mode names
   * with case-sensitive equals. A Description that matches none of the tested modes produces 0 on
   * every row.
   */
  public static final String MODE_ACCUMULATOR = "ACCUMULATOR";
  public static final String MODE_TIME = "TIME";
  public static final String MODE_INTEGRAL = "INTEGRAL";
  public static final String MODE_COUNTER = "COUNTER";
  public static final String MODE_TRANSITIONS = "TRANSITIONS";
  public static final String MODE_NONE = "NONE";

  private static final Logger LOG = new Logger(XmlActions.class);

  /**
   * Evaluates ValueSource and computes min, max, mean, sample standard deviation, count and total
   * over the numeric values it yields. Each list item becomes text (an XML item's node value,
   * otherwise stringValue), and empty, NaN or unparsable values are left out. Example with 2, 4
   * and 9: count 3, total 15, average 5, sum of squares 101, StdDev sqrt((101 - 3*25)/2) =
   * sqrt(13), about 3.606. With no usable values, Count, Total, Average and StdDev are 0, Min is
   * Double.MAX_VALUE and Max is -Double.MAX_VALUE.
   */
  @Action(name = "Aggregator",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Aggregator.png")
  @Outputs(names = {"Min", "Max", "Average", "StdDev", "Count", "Total"},
           types = {VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE,
                   VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE})
  @MimicLegacyConfiguration(actionClass = Aggregator.class)
  public static void aggregator(IActionInstance action,
                                @Input(name = "ValueSource") String source) throws InvalidVariableException, ExpressionException, DataConversionException {
    // Min starts at the largest double and max at its negative, the most negative finite double
    // (not Double.MIN_VALUE, which is the smallest positive value). This lets the first parsed
    // value replace both.
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    double avg = 0D;
    double sdv = 0D;
    double tot = 0D;
    double count = 0D;
    double totalSq = 0D;
    Expression expr = ExpressionLoader.load(source);
    NamedSet<NamedVariantData> settings = new NamedSet<>();
    // With ForceSingleXPathResult set to false, an XPath in the expression returns every matching
    // node as a list rather than only the first, so all values take part.
    settings.add(new NamedVariantData("ForceSingleXPathResult", new VariantData(false)));
    VariantData listing = expr.evaluate(action.getTransactionInstance(), settings);

    String val = null;
    // A null result leaves every output at its starting value, as described for empty input.
    if (!listing.isNull()) {
      for (PrimitiveVariantData item : listing.listValue()) {
        if (item.getType() == VariantDataTypes.XML) {
          val = XMLHandler.getNodeValue(item.xmlValue().getNode());
        } else {
          val = item.stringValue();
        }
        // Empty cells are skipped rather than counted as zero, so they change neither Count nor
        // Average.
        if (val == null || val.equals("")) {
          continue;
        }
        try {
          double value = DataTypes.parseDouble(val);
          // NaN is skipped before any accumulation, because one NaN would make total, average and
          // deviation NaN for the rest of the list.
          if (Double.isNaN(value)) {
            continue;
          }
          count++;
          tot += value;
          totalSq += (value * value);
          if (value < min) {
            min = value;
          }
          if (value > max) {
            max = value;
          }
          // Average and StdDev are recomputed after every accepted value, but only the values
          // after the last one are published. StdDev uses the sample form (divide by n-1) written
          // with sums: (sum of squares - n*avg^2)/(n-1).
          avg = tot / count;
          // With a single value the n-1 divisor would be zero, so the deviation is forced to 0.
          if (count <= 1D) {
            sdv = 0D;
          } else {
            sdv = Math.sqrt((totalSq - (count * Math.pow(avg, 2D))) / (count - 1D));
          }
        } catch (Exception ex) {
          // A value that fails to parse is only logged with the action name. Counters are
          // untouched and the loop moves on to the next item.
          action.log(LogLevel.ERROR, action.getName() + ":" + ex.getMessage());
        }
      }
    }
    // Count is published as a double, matching the DOUBLE type declared for every output.
    action.setActionResult("Min", min);
    action.setActionResult("Max", max);
    action.setActionResult("Average", avg);
    action.setActionResult("StdDev", sdv);
    action.setActionResult("Count", count);
    action.setActionResult("Total", tot);
  }

  /**
   * Adds calculated columns to a copy of the Source document. Each ContextItem in the
   * ColumnSpecifications variable contributes one metadata column (Name, MinRange, MaxRange and
   * the SQL type mapped from the schema type of its Value element) and one expression parsed from
   * its Description. Every row then gets one new item per expression, evaluated against that row's
   * cell values. A null input yields an empty document with success true. A missing specification
   * or any evaluation error yields an empty Output and false.
   */
  @Action(name = "CalculatedColumns",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/CalculatedColumns.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = CalculatedColumns.class)
  public static boolean calcColumns(IActionInstance action,
                                    @IndirectInput(source = "Source", asRef = false) XMLDataType input) throws
          InvalidVariableException, EvaluationException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;
    try {
      Document doc = XMLHandler.createDocument();
      if (input != null) {
        // A deep import copies all rowsets and rows into the new document, so the input document
        // is never modified.
        Element eRowsets = (Element) doc.importNode(input.getDocument()
                .getDocumentElement(), true);

        doc.appendChild(eRowsets);

        // The Rowset element found here receives the new column metadata. The rows processed later
        // come from getRowsFromDocument on the whole copied document.
        Element eRowset = XMLHandler.getElementByTagName(eRowsets, "Rowset");
        eRowsets = null;

        VariantData data = action.getActionVariable("ColumnSpecifications", true);

        // Throwing here is caught by the outer handler, so a missing specification becomes a
        // logged error, an empty Output and a false return.
        if (data == null || data.xmlValue() == null) {
          throw new Exception("No columns specified");
        }
        Document colSpec = data.xmlValue().getDocument();

        // The specification may be either wrapped in a ColumnSpecifications root, whose children
        // are then scanned, or given as a sequence of sibling items starting at the document's
        // first child.
        Node node1 = colSpec.getFirstChild();

        if (node1.getNodeName().equals("ColumnSpecifications")) {
          node1 = node1.getFirstChild();
        }
        int nColumns = 0;
        CalcColumnHelper helper = new CalcColumnHelper();
        for (; node1 != null; node1 = node1.getNextSibling()) {
          // Whitespace text and elements with other names are skipped. nColumns counts only
          // ContextItem elements, so helper indices 0..nColumns-1 follow the order of the items.
          if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName()
                  .equals("ContextItem")) {
            Element elem = (Element) node1;
            String name = XMLHandler.getElementValueByTagName(elem, "Name");
            String desc = XMLHandler.getElementValueByTagName(elem, "Description");
            double min = XMLHandler.getDoubleElementValueByTagName(elem, "MinRange");
            double max = XMLHandler.getDoubleElementValueByTagName(elem, "MaxRange");
            Element valElem = XMLHandler.getElementByTagName(elem, "Value");
            String typeStr = XMLHandler.getSchemaDataType(valElem);
            VariantDataTypes type = VariantDataTypes.getTypeFromSchema(typeStr);
            IllumXmlUtilities.addMetaDataItem(doc, eRowset, name, name, type.getSqlType(), min, max);
            // The Description text is the expression. A parse failure here aborts the whole action
            // before any row is touched.
            helper.add(name, ExpressionLoader.load(desc));
            ++nColumns;
          }
        }
        eRowset = null;

        NodeList nlRows = IllumXmlUtilities.getRowsFromDocument(doc);
        Element eRow = null;

        NamedValues values = new NamedValues();
        // The NamedValues is linked to the transaction instance once. Each row's cells are then
        // added to it as named variables before an expression is evaluated.
        values.link(action.getTransactionInstance());

        int nRows = nlRows.getLength();

        for (int i = 0; i < nRows; ++i) {
          eRow = (Element) nlRows.item(i);
          // All children of the row are re-read before each calculated column, not once per row.
          // An item that addItem placed in the row for an earlier column can therefore be read by
          // the expressions of later columns. The NamedValues object is never cleared between
          // rows.
          for (int col = 0; col < nColumns; ++col) {
            for (Node childnode = eRow.getFirstChild(); childnode
                    != null; childnode = childnode.getNextSibling()) {
              values.addVariable(childnode.getNodeName(), new VariantData(XMLHandler.getNodeValue(
                      childnode)));
            }
            // The expression result is stored as text via stringValue, whatever type the
            // expression produced.
            IllumXmlUtilities.addItem(doc, eRow, helper.getName(col), helper.getValue(col, values)
                    .stringValue());
          }
        }

      }

      output = new XMLDataType(doc, false, false);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage(), ex);
    }

    // Every failure path still publishes an Output, an empty XMLDataType, so downstream links
    // never see an unset value.
    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Collects the aliases of the column/alias pairs where both the column name and the alias are set.
   */
  private static List<String> getAliasesToAlias(String col1, String alias1,
                                                String col2, String alias2,
                                                String col3, String alias3,
                                                String col4, String alias4,
                                                String col5, String alias5,
                                                String col6, String alias6,
                                                String col7, String alias7,
                                                String col8, String alias8) {


    // Uses the same both-non-empty test as getColumnsToAlias, so position i in the two returned
    // lists always describes the same pair. Example: if ColumnName2 is set but ColumnAlias2 is
    // empty, slot 2 is missing from both lists. Every argument must be non-null because each is
    // compared with equals.
    List<String> alNames = new ArrayList<String>();

    if (!col1.equals("") && !alias1.equals("")) {
      alNames.add(alias1);
    }

    if (!col2.equals("") && !alias2.equals("")) {
      alNames.add(alias2);
    }

    if (!col3.equals("") && !alias3.equals("")) {
      alNames.add(alias3);
    }

    if (!col4.equals("") && !alias4.equals("")) {
      alNames.add(alias4);
    }

    if (!col5.equals("") && !alias5.equals("")) {
      alNames.add(alias5);
    }

    if (!col6.equals("") && !alias6.equals("")) {
      alNames.add(alias6);
    }

    if (!col7.equals("") && !alias7.equals("")) {
      alNames.add(alias7);
    }

    if (!col8.equals("") && !alias8.equals("")) {
      alNames.add(alias8);
    }

    return alNames;
  }

  /**
   * Collects the column names of the column/alias pairs where both the column name and the alias are set.
   */
  private static List<String> getColumnsToAlias(String col1, String alias1,
                                                String col2, String alias2,
                                                String col3, String alias3,
                                                String col4, String alias4,
                                                String col5, String alias5,
                                                String col6, String alias6,
                                                String col7, String alias7,
                                                String col8, String alias8) {


    // The skip condition must stay identical to getAliasesToAlias; columnAlias reads the two lists
    // by the same index and relies on them having equal length and matching order.
    List<String> alNames = new ArrayList<String>();

    if (!col1.equals("") && !alias1.equals("")) {
      alNames.add(col1);
    }

    if (!col2.equals("") && !alias2.equals("")) {
      alNames.add(col2);
    }

    if (!col3.equals("") && !alias3.equals("")) {
      alNames.add(col3);
    }

    if (!col4.equals("") && !alias4.equals("")) {
      alNames.add(col4);
    }

    if (!col5.equals("") && !alias5.equals("")) {
      alNames.add(col5);
    }

    if (!col6.equals("") && !alias6.equals("")) {
      alNames.add(col6);
    }

    if (!col7.equals("") && !alias7.equals("")) {
      alNames.add(col7);
    }

    if (!col8.equals("") && !alias8.equals("")) {
      alNames.add(col8);
    }

    return alNames;
  }

  /**
   * Renames up to eight columns in the first Rowset of Source. The output has a shallow copy of
   * the root, one new Rowset holding a deep copy of the input Columns, and a deep copy of every
   * input Row. For each pair with both name and alias set, the first Column whose Name matches
   * gets its Name and SourceColumn attributes set to the alias. In each row, the first child with
   * the column's name is replaced by a new element named as the alias that carries the same text.
   * A null input document gives false and an empty Output.
   */
  @Action(name = "ColumnAlias",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/ColumnAlias.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = ColumnAlias.class)
  public static boolean columnAlias(IActionInstance action,
                                    @IndirectInput(source = "Source", asRef = false) XMLDataType input,
                                    @Input(name = "ColumnName1") String col1,
                                    @Input(name = "ColumnName2") String col2,
                                    @Input(name = "ColumnName3") String col3,
                                    @Input(name = "ColumnName4") String col4,
                                    @Input(name = "ColumnName5") String col5,
                                    @Input(name = "ColumnName6") String col6,
                                    @Input(name = "ColumnName7") String col7,
                                    @Input(name = "ColumnName8") String col8,
                                    @Input(name = "ColumnAlias1") String alias1,
                                    @Input(name = "ColumnAlias2") String alias2,
                                    @Input(name = "ColumnAlias3") String alias3,
                                    @Input(name = "ColumnAlias4") String alias4,
                                    @Input(name = "ColumnAlias5") String alias5,
                                    @Input(name = "ColumnAlias6") String alias6,
                                    @Input(name = "ColumnAlias7") String alias7,
                                    @Input(name = "ColumnAlias8") String alias8) throws
          InvalidVariableException, DataConversionException {

    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      // input is dereferenced here without a check, so a null Source fails inside the try and ends
      // as a logged error and an empty Output.
      Document docInput = input.getDocument();

      if (docInput != null) {

        Element eInputRowsets = docInput.getDocumentElement();
        // A shallow import keeps only the root element and its attributes. The single Rowset and
        // its children are rebuilt below.
        Element eRowsets = (Element) doc.importNode(eInputRowsets, false);
        doc.appendChild(eRowsets);

        Element eInputRowset = XMLHandler.getElementByTagName(eInputRowsets, "Rowset");
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        Element eInputColumns = XMLHandler.getElementByTagName(eInputRowset, "Columns");
        Element eColumns = (Element) doc.importNode(eInputColumns, true);

        eRowset.appendChild(eColumns);

        List<String> alNames = getColumnsToAlias(col1, alias1, col2, alias2, col3, alias3, col4, alias4, col5, alias5, col6, alias6, col7, alias7, col8, alias8);

        List<String> alAliases = getAliasesToAlias(col1, alias1, col2, alias2, col3, alias3, col4, alias4, col5, alias5, col6, alias6, col7, alias7, col8, alias8);

        String sName = "";
        String sAlias = "";

        int nNames = alNames.size();

        NodeList nlColumns = eColumns.getElementsByTagName("Column");

        int nColumns = nlColumns.getLength();

        Element eColumnToAlias = null;
        Node eRowToAlias = null;
        String nodeName;

        int col = 0;

        // Pairs are applied in order against the already renamed metadata, so a later pair can
        // match a column that an earlier pair renamed. Example: pairs A to B and then B to C may
        // both act on the column that started as A. The break limits each pair to the first
        // matching column.
        for (col = 0; col < nNames; col++) {
          sName = alNames.get(col);
          sAlias = alAliases.get(col);

          for (int node2 = 0; node2 < nColumns; node2++) {

            eColumnToAlias = (Element) nlColumns.item(node2);

            if (eColumnToAlias.getAttribute("Name").equals(sName) == true) {
              eColumnToAlias.setAttribute("Name", sAlias);

              // Reset the source column 'index' as well.
              eColumnToAlias.setAttribute("SourceColumn", sAlias);
              break;
            }
          }

        }

        NodeList eInputRowsList = eInputRowset.getElementsByTagName("Row");


        for (int x = 0; x < eInputRowsList.getLength(); x++) {
          Node eInputRowNode = eInputRowsList.item(x);
          //Cloned input row
          Node eInputRow = doc.importNode(eInputRowNode, true);
          // The row copy is attached to the output first, and the renaming below edits only the
          // copy, never the input row.
          eRowset.appendChild(eInputRow);
          //Child nodes of the cloned row
          NodeList nlRows = eInputRow.getChildNodes();

          //find the Aliased columns within the Input Row.
          int nRows = nlRows.getLength();

          // The same pair order as in the metadata loop applies, so rows and Columns are renamed
          // consistently. Each pair replaces at most one cell per row.
          for (col = 0; col < nNames; col++) {
            sName = alNames.get(col);
            sAlias = alAliases.get(col);

            for (int node3 = 0; node3 < nRows; node3++) {
              eRowToAlias = nlRows.item(node3);
              nodeName = eRowToAlias.getNodeName();

              if (nodeName.equals(sName) == true) {
                String NodeValue = XMLHandler.getNodeValue(eRowToAlias);
                Node newRowToAlias = nlRows.item(node3);
                newRowToAlias = doc.createElement(sAlias);
                // replaceChild keeps the cell at its original position. Only the text value is
                // moved to the new element; attributes and child elements of the old cell are not
                // copied.
                eInputRow.replaceChild(newRowToAlias, eRowToAlias);
                XMLHandler.setNodeValue(newRowToAlias, NodeValue);
                break;
              }
            }
          }

        }
        // Success is recorded only inside the non-null branch. A Source whose document is null
        // therefore returns false with an empty Output.
        output = new XMLDataType(doc, false, false);
        succeeded = true;
      }
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage());
    }

    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * this method retrieves at most 8 column names
   */
  private static List<String> getColumnToRemove(String col1,
                                                String col2,
                                                String col3,
                                                String col4,
                                                String col5,
                                                String col6,
                                                String col7,
                                                String col8) {

    // Empty slots are dropped and the rest keep their slot order. Duplicate names are not removed,
    // and every argument must be non-null because each is compared with equals.
    List<String> alNames = new ArrayList<String>();

    if (!col1.equals("")) {
      alNames.add(col1);
    }

    if (!col2.equals("")) {
      alNames.add(col2);
    }

    if (!col3.equals("")) {
      alNames.add(col3);
    }

    if (!col4.equals("")) {
      alNames.add(col4);
    }

    if (!col5.equals("")) {
      alNames.add(col5);
    }

    if (!col6.equals("")) {
      alNames.add(col6);
    }

    if (!col7.equals("")) {
      alNames.add(col7);
    }

    if (!col8.equals("")) {
      alNames.add(col8);
    }

    return alNames;
  }

  /**
   * Removes up to eight named columns from a deep copy of Source. Both the Column metadata and the
   * matching cell in every row are removed. Names that match no column are ignored. A Source whose
   * document is null yields an empty document with success true. Any exception yields an empty
   * Output and false.
   */
  @Action(name = "ColumnStripper",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/ColumnStripper.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = ColumnStripper.class)
  public static boolean columnStripper(IActionInstance action,
                                       @IndirectInput(source = "Source", asRef = false) XMLDataType input,
                                       @Input(name = "ColumnName1") String col1,
                                       @Input(name = "ColumnName2") String col2,
                                       @Input(name = "ColumnName3") String col3,
                                       @Input(name = "ColumnName4") String col4,
                                       @Input(name = "ColumnName5") String col5,
                                       @Input(name = "ColumnName6") String col6,
                                       @Input(name = "ColumnName7") String col7,
                                       @Input(name = "ColumnName8") String col8) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      Document docInput = input.getDocument();

      if (docInput != null) {
        Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), true);
        doc.appendChild(eRowsets);
        // eColumns and the column list both come from the copied document, so removals change only
        // the output.
        Element eColumns = IllumXmlUtilities.getColumnsFromDocument(doc);

        List<String> alNames = getColumnToRemove(col1, col2, col3, col4, col5, col6, col7, col8);

        int nNames = alNames.size();

        String sName = "";

        List<Node> alColumnsToDelete = new ArrayList<Node>();

        NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(doc);
        int nCols = nlColumns.getLength();

        int nCol = 0;
        int col = 0;

        // Matching Column elements are collected first and removed in a second pass, so the scan
        // runs over a list that is not being changed. Only the first column with each name is
        // collected.
        for (col = 0; col < nNames; col++) {
          sName = alNames.get(col);

          for (nCol = 0; nCol < nCols; nCol++) {
            Element eColumn = (Element) nlColumns.item(nCol);
            String sColName = eColumn.getAttribute("Name");
            if (sColName.equals(sName) == true) {
              alColumnsToDelete.add(eColumn);
              break;
            }
          }

        }

        int nColsToRemove = alColumnsToDelete.size();
        for (nCol = 0; nCol < nColsToRemove; nCol++) {
          eColumns.removeChild(alColumnsToDelete.get(nCol));
        }

        NodeList nlRows = IllumXmlUtilities.getRowsFromDocument(doc);
        int nRows = nlRows.getLength();
        Element eRow = null;


        // Per row, the first child element with each listed name is collected and then removed,
        // using the same two-pass pattern as for the metadata.
        for (int i = 0; i < nRows; ++i) {
          eRow = (Element) nlRows.item(i);
          List<Node> alDataItemsToDelete = new ArrayList<Node>();

          for (col = 0; col < nNames; col++) {
            sName = alNames.get(col);

            for (Node childnode = eRow.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {

              if (childnode.getNodeName().equals(sName) == true) {
                alDataItemsToDelete.add(childnode);
                break;
              }
            }
          }

          int nDataItemsToRemove = alDataItemsToDelete.size();
          int nDataItem = 0;
          for (nDataItem = 0; nDataItem < nDataItemsToRemove; nDataItem++) {
            eRow.removeChild(alDataItemsToDelete.get(nDataItem));
          }
        }
      }

      output = new XMLDataType(doc, false, false);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage());
    }

    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * this method retrieves unique values from the Input XML Doc
   */
  private static List<String> getUniqueValues(CachedXPathAPI navInput, Document inputdoc, String sColumnName,
                                              String sValue1, String sValue2, String sValue3, String sValue4,
                                              String col1, String col2, String col3, String col4) {

    // Builds /Rowsets/Rowset/Row, adds one predicate for each set crosstab column whose level
    // value is not the wildcard, and appends /sColumnName. Example: col1 Area fixed to North, all
    // others wildcard, and sColumnName Line give /Rowsets/Rowset/Row[Area='North']/Line. Node
    // values are collected in document order with duplicates removed. Any XPath failure is
    // swallowed, and the list gathered so far is returned, so that level then produces fewer or no
    // rows.
    List<String> alValues = new ArrayList<String>();

    StringBuffer sbExpr = new StringBuffer("/Rowsets/Rowset/Row");

    if (!col1.equals("") && !sValue1.equals(WILDCARD_VALUE)) {
      BuildMatchPhrase(col1, sValue1, sbExpr);
    }

    if (!col2.equals("") && !sValue2.equals(WILDCARD_VALUE)) {
      BuildMatchPhrase(col2, sValue2, sbExpr);
    }

    if (!col3.equals("") && !sValue3.equals(WILDCARD_VALUE)) {
      BuildMatchPhrase(col3, sValue3, sbExpr);
    }

    if (!col4.equals("") && !sValue4.equals(WILDCARD_VALUE)) {
      BuildMatchPhrase(col4, sValue4, sbExpr);
    }

    sbExpr.append("/");
    sbExpr.append(sColumnName);

    try {
      NodeList nlValues = navInput.selectNodeList(inputdoc, sbExpr.toString());

      int nValues = nlValues.getLength();
      for (int i = 0; i < nValues; i++) {
        String sValue = XMLHandler.getNodeValue(nlValues.item(i));
        if (!alValues.contains(sValue)) {
          alValues.add(sValue);
        }
      }

    } catch (Exception e) {
    }

    return alValues;
  }

  /**
   * this method creates the summary rows
   */
  private static Element CreateSummaryRow(CachedXPathAPI navInput, Document inputdoc, Document doc, Element eRowset, Node eInsertBefore,
                                          List<String> alNumericColumns, String sValue1, String sValue2, String sValue3, String sValue4,
                                          int nLevel, String col1, String col2, String col3, String col4) {

    // Creates one Crosstab summary row. It holds DrilldownDepth set to nLevel, an item for every
    // set crosstab column (wildcard text for levels not yet fixed), and for each numeric column
    // the XPath sum over the input rows matching the fixed level values.
    Element eRow = IllumXmlUtilities.createRow(doc);

    // The row is inserted before eInsertBefore, which crosstab passes as the parent summary row.
    // Each detail row therefore lands ahead of its parent, and the grand total ends up last.
    eRowset.insertBefore(eRow, eInsertBefore);

    IllumXmlUtilities.addItem(doc, eRow, DRILLDOWN_DEPTH, Integer.toString(nLevel));

    if (!col1.equals("")) {
      IllumXmlUtilities.addItem(doc, eRow, col1, sValue1);
    }

    if (!col2.equals("")) {
      IllumXmlUtilities.addItem(doc, eRow, col2, sValue2);
    }

    if (!col3.equals("")) {
      IllumXmlUtilities.addItem(doc, eRow, col3, sValue3);
    }

    if (!col4.equals("")) {
      IllumXmlUtilities.addItem(doc, eRow, col4, sValue4);
    }

    int nNumberColumns = alNumericColumns.size();
    for (int i = 0; i < nNumberColumns; i++) {
      String sNumberColumn = alNumericColumns.get(i);

      StringBuffer sbExpr = new StringBuffer("sum(/Rowsets/Rowset/Row");

      if (!col1.equals("") && !sValue1.equals(WILDCARD_VALUE)) {
        BuildMatchPhrase(col1, sValue1, sbExpr);
      }

      if (!col2.equals("") && !sValue2.equals(WILDCARD_VALUE)) {
        BuildMatchPhrase(col2, sValue2, sbExpr);
      }

      if (!col3.equals("") && !sValue3.equals(WILDCARD_VALUE)) {
        BuildMatchPhrase(col3, sValue3, sbExpr);
      }

      if (!col4.equals("") && !sValue4.equals(WILDCARD_VALUE)) {
        BuildMatchPhrase(col4, sValue4, sbExpr);
      }

      sbExpr.append("/");
      sbExpr.append(sNumberColumn);
      // Cells whose text is exactly NA are excluded from the sum. XPath sum() over no nodes gives
      // 0, while any remaining non-numeric cell makes the sum NaN. Example:
      // sum(/Rowsets/Rowset/Row[Area='North']/Qty[string(.) != 'NA']).
      sbExpr.append("[string(.) != 'NA'])");
      String sSummaryExpr = sbExpr.toString();

      try {
        XObject result = navInput.eval(inputdoc, sSummaryExpr);
        double dValue = result.num();
        IllumXmlUtilities.addItem(doc, eRow, sNumberColumn, DataTypes.objectToString(new Double(dValue)));
      } catch (Exception ex) {
        // If evaluation throws, the cell gets the null data value for DOUBLE instead, so every
        // summary row still has one item per numeric column.
        IllumXmlUtilities.addItem(doc, eRow, sNumberColumn, DataTypes.getNullDataValue(Types.DOUBLE));
      }

    }

    return eRow;
  }

  /**
   * Builds a drill-down summary of Source over up to four crosstab columns. The output has one
   * Rowset whose Columns list DrilldownDepth first, then the crosstab columns in argument order,
   * then the numeric columns that are not crosstab columns; any other input column is dropped.
   * Rows are summary rows only: one grand total plus one row for each distinct value combination
   * at each nested level, with numeric columns summed from the input. Input rows themselves are
   * not copied.
   */
  @Action(name = "Crosstab",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Crosstab.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Crosstab.class)
  public static boolean crosstab(IActionInstance action,
                                 @IndirectInput(source = "Source", asRef = false) XMLDataType input,
                                 @Input(name = "CrosstabColumn1") String column1,
                                 @Input(name = "CrosstabColumn2") String column2,
                                 @Input(name = "CrosstabColumn3") String column3,
                                 @Input(name = "CrosstabColumn4") String column4) throws InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    // One CachedXPathAPI is reused for every query against docInput, letting the queries share its
    // cache.
    CachedXPathAPI nav = new CachedXPathAPI();
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      Document docInput = input.getDocument();

      if (docInput != null) {
        Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), false);
        doc.appendChild(eRowsets);

        Element eInputRowset = IllumXmlUtilities.getFirstRowsetFromDocument(docInput);
        Element eRowset = (Element) doc.importNode(eInputRowset, false);
        eRowsets.appendChild(eRowset);

        // The Columns element is imported shallow and stays detached while crosstab and numeric
        // columns are appended. It is inserted at the front of the Rowset only after all rows
        // exist.
        Element eColumns = (Element) doc.importNode(IllumXmlUtilities.getColumnsFromDocument(docInput), false);

        NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(docInput);

        List<String> alCrosstabColumns = new ArrayList<String>();
        List<String> alNumericColumns = new ArrayList<String>();

        String[] sCrosstabColumns = new String[]{column1, column2, column3, column4};
        int nCrosstabColumns = sCrosstabColumns.length;

        // Repeated crosstab columns are detected case-insensitively but rejected only outside
        // legacy mode. The BlsException is caught below, so the action returns false with an empty
        // Output.
        for (int i = 0; i < nCrosstabColumns; i++) {
          if (!StringUtil.isNullOrEmpty(sCrosstabColumns[i])) {
            for (int j = i + 1; j < nCrosstabColumns; j++) {
              if (!StringUtil.isNullOrEmpty(sCrosstabColumns[j]) && sCrosstabColumns[i].equalsIgnoreCase(
                      sCrosstabColumns[j]) && !action.isLegacy()) {
                throw new BlsException("Column " + sCrosstabColumns[i] + " is repeated.");
              }
            }
          }
        }

        // Metadata is copied in crosstab argument order. A set name that matches no column throws
        // outside legacy mode; in legacy mode it is skipped and that level simply finds no values.
        for (int i = 0; i < nCrosstabColumns; i++) {
          String sCrosstabColumn = sCrosstabColumns[i];
          boolean flag = false;
          int nColumns = nlColumns.getLength();
          for (int col = 0; col < nColumns; col++) {
            Element eColumn = (Element) nlColumns.item(col);

            String sColName = eColumn.getAttribute("Name");

            if (sColName.equals(sCrosstabColumn) == true) {
              flag = true;
              alCrosstabColumns.add(sColName);
              eColumns.appendChild(doc.importNode(eColumn, true));
            }

          }

          if (!StringUtil.isNullOrEmpty(sCrosstabColumn) && !flag) {
            if (!action.isLegacy()) {
              succeeded = false;
              throw new BlsException("Invalid Column " + sCrosstabColumn);
            }
          }
        }

        // add the numeric columns that are not crosstab columns
        int nColumns = nlColumns.getLength();
        // Name comparison here is case-sensitive equals, unlike the duplicate check above.
        for (int col = 0; col < nColumns; col++) {
          Element eColumn = (Element) nlColumns.item(col);
          String sColName = eColumn.getAttribute("Name");

          if (sColName.equals(column1) == false && sColName.equals(column2) == false && sColName.equals(column3) == false && sColName.equals(
                  column4) == false) {

            int nColType = DataTypes.parseInteger(eColumn.getAttribute("SQLDataType"));

            // A column counts as numeric when its SQLDataType is one of these nine java.sql.Types
            // codes. Only these columns are summed, and all other non-crosstab columns are left
            // out of the output.
            if (nColType == Types.NUMERIC
                    || nColType == Types.DECIMAL
                    || nColType == Types.INTEGER
                    || nColType == Types.SMALLINT
                    || nColType == Types.FLOAT
                    || nColType == Types.REAL
                    || nColType == Types.DOUBLE
                    || nColType == Types.BIGINT
                    || nColType == Types.TINYINT) {
              alNumericColumns.add(sColName);
              eColumns.appendChild(doc.importNode(eColumn, true));
            }
          }
        }

        List<String> alLevel1Values = new ArrayList<String>();
        List<String> alLevel2Values = new ArrayList<String>();
        List<String> alLevel3Values = new ArrayList<String>();
        List<String> alLevel4Values = new ArrayList<String>();
        // All levels start at the wildcard, so the grand total row filters nothing and sums every
        // input row.
        String sLevel1Value = WILDCARD_VALUE, sLevel2Value = WILDCARD_VALUE, sLevel3Value = WILDCARD_VALUE, sLevel4Value = WILDCARD_VALUE;
        Element eGrandTotalRow;

        // The Rowset copy is still empty, so getFirstChild is null and the grand total row is
        // appended. Every later summary row is inserted before it.
        eGrandTotalRow = CreateSummaryRow(nav, docInput,
                doc, eRowset,
                eRowset.getFirstChild(), alNumericColumns,
                sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, 0, column1, column2, column3, column4);

        // Levels nest: each level's distinct values are read under the values fixed by the
        // enclosing levels. A set column2 with an empty column1 therefore produces no level rows,
        // because the nesting never starts. Example with Area {N, S} and Line {L1, L2} under N,
        // the row order is: L1, L2, N, then S's line rows, S, then the grand total.
        if (!column1.equals("")) {
          alLevel1Values = getUniqueValues(nav, docInput, column1, sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, column1, column2, column3, column4);

          int nLevel1Values = alLevel1Values.size();
          for (int i1 = 0; i1 < nLevel1Values; i1++) {
            String s1Value = alLevel1Values.get(i1);
            sLevel1Value = s1Value;
            // Deeper levels are reset to the wildcard before the row is created, so a level-1 row
            // sums across all deeper values and shows wildcard text in the deeper crosstab
            // columns.
            sLevel2Value = WILDCARD_VALUE;
            sLevel3Value = WILDCARD_VALUE;
            sLevel4Value = WILDCARD_VALUE;
            Element eLevel1Row = CreateSummaryRow(nav, docInput,
                    doc, eRowset,
                    eGrandTotalRow, alNumericColumns,
                    sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, 1, column1, column2, column3, column4);

            if (!column2.equals("")) {
              alLevel2Values = getUniqueValues(nav, docInput, column2, sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, column1, column2, column3, column4);
              int nLevel2Values = alLevel2Values.size();
              for (int i2 = 0; i2 < nLevel2Values; i2++) {
                String s2Value = alLevel2Values.get(i2);
                sLevel2Value = s2Value;
                sLevel3Value = WILDCARD_VALUE;
                sLevel4Value = WILDCARD_VALUE;
                Element eLevel2Row = CreateSummaryRow(nav, docInput,
                        doc, eRowset,
                        eLevel1Row, alNumericColumns,
                        sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, 2, column1, column2, column3, column4);

                if (!column3.equals("")) {
                  alLevel3Values = getUniqueValues(nav, docInput, column3, sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, column1, column2, column3, column4);
                  int nLevel3Values = alLevel3Values.size();
                  for (int i3 = 0; i3 < nLevel3Values; i3++) {
                    String s3Value = alLevel3Values.get(i3);
                    sLevel3Value = s3Value;
                    sLevel4Value = WILDCARD_VALUE;
                    Element eLevel3Row = CreateSummaryRow(nav, docInput,
                            doc, eRowset,
                            eLevel2Row, alNumericColumns,
                            sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, 3, column1, column2, column3, column4);

                    if (!column4.equals("")) {
                      alLevel4Values = getUniqueValues(nav, docInput, column4, sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, column1, column2, column3, column4);
                      int nLevel4Values = alLevel4Values.size();
                      for (int i4 = 0; i4 < nLevel4Values; i4++) {
                        String s4Value = alLevel4Values.get(i4);
                        sLevel4Value = s4Value;
                        CreateSummaryRow(nav, docInput,
                                doc, eRowset,
                                eLevel3Row, alNumericColumns,
                                sLevel1Value, sLevel2Value, sLevel3Value, sLevel4Value, 4, column1, column2, column3, column4);
                      }
                    }

                  }

                }

              }

            }

          }

        }
        // The DrilldownDepth column is created with SQL type 4, which is java.sql.Types.INTEGER,
        // and range 0 to 1. It is put first among the columns, and the Columns element goes in
        // front of all summary rows.
        Element eDrilldownColumn = IllumXmlUtilities.createMetaDataItem(doc, DRILLDOWN_DEPTH, DRILLDOWN_DEPTH,
                4, 0.0, 1.0);
        eColumns.insertBefore(eDrilldownColumn, eColumns.getFirstChild());
        eRowset.insertBefore(eColumns, eRowset.getFirstChild());
      }

      output = new XMLDataType(doc, false, false);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "Crosstab error: " + ex.getMessage());
    }
    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Evaluates ValueSource the same way as Aggregator and writes each distinct value once, in order
   * of first occurrence, as a row of a single CHAR column named Item. Count receives the number of
   * distinct values. Only a non-empty LIST result is scanned; any other result gives a document
   * with no rows and Count 0. Matching is exact, case-sensitive string equality.
   */
  @Action(name = "Distinct",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Distinct.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Distinct.class)
  public static boolean distinct(IActionInstance action,
                                 @Input(name = "ValueSource") String source) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;
    long count = 0;

    try {
      // Both date arguments of the basic document receive the current time.
      Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
              LHUtilFunctions.now());
      Element eRowset = IllumXmlUtilities.addRowset(doc);
      IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Item", "Item", Types.CHAR, 0.0, 0.0);
      Expression expr = ExpressionLoader.load(source);
      NamedSet<NamedVariantData> settings = new NamedSet<>();
      settings.add(new NamedVariantData("ForceSingleXPathResult", new VariantData(false)));
      VariantData listing = expr.evaluate(action.getTransactionInstance(), settings);
      if (listing.getType() == VariantDataTypes.LIST && listing.listValue().size() > 0) {
        Set<String> vals = new HashSet<>();
        for (PrimitiveVariantData item : listing.listValue()) {
          String val = null;
          if (item.getType() == VariantDataTypes.XML) {
            val = XMLHandler.getNodeValue(item.xmlValue().getNode());
          } else {
            val = item.stringValue();
          }
          if (!vals.contains(val)) {
            vals.add(val);
            Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
            IllumXmlUtilities.addItem(doc, eRow, "Item", val);
          }
        }
        count = vals.size();
      }
      output = new XMLDataType(doc);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage());
    }
    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);
    action.setActionResult("Count", count);
    return succeeded;
  }

  /**
   * Sorts and filters Source by generating an XSL stylesheet and applying it. The builder receives
   * the four filter clauses, closeFilterExpr, the four sort keys and closeSortExpr in that order;
   * SortExpr is read after the sort keys are closed and before finish produces the stylesheet
   * text. The text is parsed into a DOM and applied to the input with empty transformer
   * properties, and the result document becomes Output. A Source whose document is null yields an
   * empty document with success true.
   */
  @Action(name = "GenericSortFilter",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/GenericSortFilter.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = GenericSortFilter.class)
  public static boolean genericSortFilter(IActionInstance action,
                                          @IndirectInput(source = "Source", asRef = false) XMLDataType input,
                                          @Input(name = "SortColumn1") String sortCol1,
                                          @Input(name = "SortType1") String sortType1,
                                          @Input(name = "SortOrder1") String sortOrder1,
                                          @Input(name = "FilterColumn1") String filterCol1,
                                          @Input(name = "FilterType1") String filterType1,
                                          @Input(name = "FilterCondition1") String filterCond1,
                                          @Input(name = "FilterValue1") String filterVal1,
                                          @Input(name = "SortColumn2") String sortCol2,
                                          @Input(name = "SortType2") String sortType2,
                                          @Input(name = "SortOrder2") String sortOrder2,
                                          @Input(name = "FilterColumn2") String filterCol2,
                                          @Input(name = "FilterType2") String filterType2,
                                          @Input(name = "FilterCondition2") String filterCond2,
                                          @Input(name = "FilterValue2") String filterVal2,
                                          @Input(name = "SortColumn3") String sortCol3,
                                          @Input(name = "SortType3") String sortType3,
                                          @Input(name = "SortOrder3") String sortOrder3,
                                          @Input(name = "FilterColumn3") String filterCol3,
                                          @Input(name = "FilterType3") String filterType3,
                                          @Input(name = "FilterCondition3") String filterCond3,
                                          @Input(name = "FilterValue3") String filterVal3,
                                          @Input(name = "SortColumn4") String sortCol4,
                                          @Input(name = "SortType4") String sortType4,
                                          @Input(name = "SortOrder4") String sortOrder4,
                                          @Input(name = "FilterColumn4") String filterCol4,
                                          @Input(name = "FilterType4") String filterType4,
                                          @Input(name = "FilterCondition4") String filterCond4,
                                          @Input(name = "FilterValue4") String filterVal4,
                                          @Input(name = "SortExpr") String sortExpr) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      Document docInput = input.getDocument();

      if (docInput != null) {
        SortFilterXSL sortXsl = SortFilterXSLCreator.create();

        sortXsl.startFilterExpr(filterCol1, filterCond1, filterType1, filterVal1);
        sortXsl.startFilterExpr(filterCol2, filterCond2, filterType2, filterVal2);
        sortXsl.startFilterExpr(filterCol3, filterCond3, filterType3, filterVal3);
        sortXsl.startFilterExpr(filterCol4, filterCond4, filterType4, filterVal4);
        sortXsl.closeFilterExpr();

        sortXsl.startSortExpr(sortCol1, sortOrder1, sortType1);
        sortXsl.startSortExpr(sortCol2, sortOrder2, sortType2);
        sortXsl.startSortExpr(sortCol3, sortOrder3, sortType3);
        sortXsl.startSortExpr(sortCol4, sortOrder4, sortType4);
        sortXsl.closeSortExpr();

        action.setActionResult("SortExpr", sortXsl.getSortExpr());

        String finishedXsl = sortXsl.finish();

        StringReader sr = new StringReader(finishedXsl);

        Document docXSL = XMLHandler.getDocument(sr);
        doc = XMLHandler.getTransformedDocument(docInput, docXSL, new Properties());
      }

      output = new XMLDataType(doc, false, false);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage());
    }

    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Appends an XPath predicate matching the column to the value, quoting the value with
   * double quotes when it contains an apostrophe.
   */
  private static void BuildMatchPhrase(String Column, String Value, StringBuffer sbExpr) {
    // The column name is inserted as given, so it must be a valid XPath element name. Examples:
    // Value 5 gives [Line='5']; a value containing an apostrophe is wrapped in double quotes
    // instead, so that apostrophe does not end the literal.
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
   * Builds an XPath selecting the child rows whose child columns match the parent row's values.
   */
  private static String BuildMatchExpr(Element elRow, String pc1, String cc1, String pc2, String cc2, String pc3, String cc3, String pc4, String cc4) {
    // Example: ParentColumn1 ID and ChildColumn1 ParentID, with a parent row holding ID 7, give
    // /Rowsets/Rowset/Row[ParentID='7']. A pair is skipped when its parent column name is empty or
    // the parent row lacks that element. If every pair is skipped, the expression selects all
    // child rows.
    StringBuffer sMatchExpr = new StringBuffer();
    sMatchExpr.append("/Rowsets/Rowset/Row");

    Element elItem;
    if (!pc1.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, pc1);
      if (elItem != null) {
        BuildMatchPhrase(cc1, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!pc2.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, pc2);
      if (elItem != null) {
        BuildMatchPhrase(cc2, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!pc3.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, pc3);
      if (elItem != null) {
        BuildMatchPhrase(cc3, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!pc4.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, pc4);
      if (elItem != null) {
        BuildMatchPhrase(cc4, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    return sMatchExpr.toString();
  }

  /**
   * Builds an XPath selecting the parent rows whose parent columns match the child row's values.
   */
  private static String BuildChildMatchExpr(Element elRow, String pc1, String cc1, String pc2, String cc2, String pc3, String cc3, String pc4, String cc4) {
    // Mirror of BuildMatchExpr for the full outer pass. The child row's values for the child
    // columns are matched against the parent column names, so the result selects parent rows. A
    // pair is skipped when its child column name is empty or the child row lacks it.
    StringBuffer sMatchExpr = new StringBuffer();
    sMatchExpr.append("/Rowsets/Rowset/Row");

    Element elItem;
    if (!cc1.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, cc1);
      if (elItem != null) {
        BuildMatchPhrase(pc1, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!cc2.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, cc2);
      if (elItem != null) {
        BuildMatchPhrase(pc2, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!cc3.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, cc3);
      if (elItem != null) {
        BuildMatchPhrase(pc3, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    if (!cc4.equals("")) {
      elItem = XMLHandler.getElementByTagName(elRow, cc4);
      if (elItem != null) {
        BuildMatchPhrase(pc4, XMLHandler.getNodeValue(elItem), sMatchExpr);
      }
    }

    return sMatchExpr.toString();
  }

  /**
   * Removes and returns the first node, which consumes the set in document order. Callers use it
   * only while the size is positive, since there is no element 0 in an empty set.
   */
  private static Element popTop(NodeSet nlParentRows) {
    Element elParentRow = (Element) nlParentRows.elementAt(0);
    nlParentRows.removeElementAt(0);
    return elParentRow;
  }

  /**
   * Joins ParentSource and ChildSource rows on up to four column pairs. Output columns are all
   * parent columns followed by the child columns whose names the parent lacks. A matched parent
   * row is repeated once per matching child row, with the child's extra cells appended. An
   * unmatched parent row is dropped for an inner join, or kept with null-default child cells for
   * OUTER and FULLOUTER. FULLOUTER then adds child rows that match no parent row. If either
   * document is null, nothing is joined, an extra error is logged and the method returns false.
   */
  @Action(name = "Joiner",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Joiner.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Joiner.class)
  public static boolean joiner(IActionInstance action,
                               @IndirectInput(source = "ParentSource", asRef = false) XMLDataType parent,
                               @IndirectInput(source = "ChildSource", asRef = false) XMLDataType child,
                               @Input(name = "JoinType", defaultValue = INNER_JOIN) String join,
                               @Input(name = "ParentColumn1") String pc1,
                               @Input(name = "ParentColumn2") String pc2,
                               @Input(name = "ParentColumn3") String pc3,
                               @Input(name = "ParentColumn4") String pc4,
                               @Input(name = "ChildColumn1") String cc1,
                               @Input(name = "ChildColumn2") String cc2,
                               @Input(name = "ChildColumn3") String cc3,
                               @Input(name = "ChildColumn4") String cc4,
                               @Input(name = "NullStringValue", defaultValue = "---") String nullString,
                               @Input(name = "NullNumberValue", defaultValue = "NA")  String nullNumber,
                               @Input(name = "NullDateValue", defaultValue = "TimeUnavailable") String nullDate) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();

      Document docParent = parent.getDocument();
      Document docChild = child.getDocument();

      if (docParent != null && docChild != null) {
        // Root and first Rowset are imported shallow, so only their attributes carry over. Rows
        // are added explicitly below.
        Element eRowsets = (Element) doc.importNode(docParent.getDocumentElement(), false);
        doc.appendChild(eRowsets);

        Element eRowset = (Element) doc.importNode(IllumXmlUtilities.getFirstRowsetFromDocument(docParent), false);
        eRowsets.appendChild(eRowset);

        Element eColumns = (Element) doc.importNode(IllumXmlUtilities.getColumnsFromDocument(docParent), true);
        eRowset.appendChild(eColumns);

        // form a list of columns in each xml
        ArrayList alParentColumns = new ArrayList();
        ArrayList alParentDataTypes = new ArrayList();
        ArrayList alChildColumns = new ArrayList();
        ArrayList alChildDataTypes = new ArrayList();
        ArrayList alCommonColumns = new ArrayList();
        ArrayList alCommonDataTypes = new ArrayList();

        NodeList nlParentColumns = IllumXmlUtilities.getColumnListFromDocument(docParent);
        Element elColumn = null;
        int nParentColumns = nlParentColumns.getLength();

        for (int i = 0; i < nParentColumns; ++i) {
          elColumn = (Element) nlParentColumns.item(i);
          alParentColumns.add(elColumn.getAttribute("Name"));
          alParentDataTypes.add(elColumn.getAttribute("SQLDataType"));
        }

        NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument(docChild);

        int nColumns = nlColumns.getLength();

        for (int i = 0; i < nColumns; ++i) {
          elColumn = (Element) nlColumns.item(i);
          // Child columns with a parent column's name are treated as common: they are not added to
          // the output metadata, and in matched rows the parent's value wins.
          if (alParentColumns.contains(elColumn.getAttribute("Name")) == false) {
            eColumns.appendChild(doc.importNode(elColumn, true));
            alChildColumns.add(elColumn.getAttribute("Name"));
            alChildDataTypes.add(elColumn.getAttribute("SQLDataType"));
          } else {
            alCommonColumns.add(elColumn.getAttribute("Name"));
            alCommonDataTypes.add(elColumn.getAttribute("SQLDataType"));
          }
        }

        // The path covers every Rowset of the parent, so rows from all of them are joined into the
        // single output Rowset. Each query uses the uncached XPathAPI.
        NodeSet nlParentRows =
                new NodeSet(XPathAPI.selectNodeList(docParent, "/Rowsets/Rowset/Row"));

        nlParentRows.setShouldCacheNodes(true);
        action.log(LogLevel.DEBUG, "Rows Found: " + nlParentRows.size());

        String sMatchExpr = "";

        Element elParentRow = null;

        // iterate through parent
        NodeSet nlChildRows = new NodeSet();
        int parentSize = nlParentRows.size();
        int childSize = 0;
        Node childnode = null;
        boolean childrenFound = false;
        String sColumnName = "";

        // parentSize is decremented alongside each popTop, so the loop ends once every parent row
        // has been consumed.
        while (parentSize > 0) {

          elParentRow = popTop(nlParentRows);
          --parentSize;

          sMatchExpr = BuildMatchExpr(elParentRow, pc1, cc1, pc2, cc2, pc3, cc3, pc4, cc4);

          // determine if child items exist
          nlChildRows = new NodeSet(XPathAPI.selectNodeList(docChild, sMatchExpr));
          nlChildRows.setShouldCacheNodes(true);

          Element elChildRow = null;

          childSize = nlChildRows.size();

          childrenFound = (childSize > 0);

          if (childrenFound) {
            // for each row in child, add extra values
            while (childSize > 0) {
              elChildRow = popTop(nlChildRows);
              --childSize;

              // add parentrow values to new row
              Element eNewRow = (Element) doc.importNode(elParentRow, true);
              eRowset.appendChild(eNewRow);

              // iterate through child and add uncommon values to parent in order they appear
              for (childnode = elChildRow.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
                // Non-element children such as whitespace text have names like #text that never
                // match a parent column, so they are copied into the joined row too.
                if (!alParentColumns.contains(childnode.getNodeName()) == true) {
                  eNewRow.appendChild(doc.importNode(childnode, true));
                }
              }
            }
          } else if (join.equals(OUTER_JOIN) || join.equals(FULL_OUTER_JOIN)) {
            Element eNewRow = (Element) doc.importNode(elParentRow, true);
            eRowset.appendChild(eNewRow);

            int nChildColumns = alChildColumns.size();

            for (int j = 0; j < nChildColumns; ++j) {
              sColumnName = (String) alChildColumns.get(j);
              // The SQLDataType attribute must be an integer string; otherwise parseInt throws and
              // the whole join fails. The type selects which of the number, date or string
              // defaults fills the cell.
              int nColumnType = Integer.parseInt((String) alChildDataTypes.get(j));
              IllumXmlUtilities.addItem(doc, eNewRow, sColumnName, DataTypes.getNullDataValueWithDefaults(
                      nColumnType, nullNumber, nullDate, nullString));
            }
          }
        }

        // add child rows that have no matching parent row
        if (join.equals(FULL_OUTER_JOIN)) {

          // This pass requires a FULLOUTER join and runs after all parent rows are processed. It
          // asks, for each child row, whether any parent row matches in the reverse direction.
          NodeSet nlMatchingParentRows = new NodeSet();
          nlChildRows = new NodeSet(
                  XPathAPI.selectNodeList(docChild, "/Rowsets/Rowset/Row"));
          nlChildRows.setShouldCacheNodes(true);

          action.log(LogLevel.DEBUG, "Number of Child Rows: " + nlChildRows.size());

          Element elChildRow = null;

          while (nlChildRows.size() > 0) {
            elChildRow = popTop(nlChildRows);
            sMatchExpr = BuildChildMatchExpr(elChildRow, pc1, cc1, pc2, cc2, pc3, cc3, pc4, cc4);
            nlMatchingParentRows = new NodeSet(
                    XPathAPI.selectNodeList(docParent, sMatchExpr));
            nlMatchingParentRows.setShouldCacheNodes(true);

            // Only child rows with no matching parent get a row. Cells follow the metadata order:
            // parent columns first, with common columns taken from the child row and parent-only
            // columns from the null defaults, then the child-only columns.
            if (nlMatchingParentRows.size() == 0) {
              Element eNewRow = IllumXmlUtilities.addRow(doc, eRowset);
              for (int i = 0; i < nParentColumns; ++i) {
                sColumnName = (String) alParentColumns.get(i);
                int nColumnType = Integer.parseInt((String) alParentDataTypes.get(i));
                if (alCommonColumns.contains(sColumnName) == true) {
                  IllumXmlUtilities.addItem(doc, eNewRow, sColumnName, XMLHandler.getElementValueByTagName(elChildRow, sColumnName));
                } else {
                  IllumXmlUtilities.addItem(doc, eNewRow, sColumnName, DataTypes.getNullDataValueWithDefaults(nColumnType, nullNumber, nullDate, nullString));
                }
              }
              int nChildColumns = alChildColumns.size();
              for (int i = 0; i < nChildColumns; ++i) {
                sColumnName = (String) alChildColumns.get(i);
                IllumXmlUtilities.addItem(doc, eNewRow, sColumnName, XMLHandler.getElementValueByTagName(elChildRow, sColumnName));
              }
            }
          }
        }

        output = new XMLDataType(doc, false, false);
        succeeded = true;
      }
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "Joiner: " + ex.getMessage());
    }
    // Reached when either source document was null, since output stays null in that case as well
    // as after an exception.
    if (output == null) {
      action.log(LogLevel.ERROR, "Joiner: no output generated, check XML sources");
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Merges all rowsets of Source side by side into one rowset. Output row n combines the element
   * cells of row n of every input rowset, in rowset order. Columns are the union of all rowsets'
   * metadata in first-seen order, and for a name shared by several rowsets the first rowset's cell
   * wins. The number of output rows equals the row count of the first rowset. Example: rowset 1
   * has 2 rows of A and rowset 2 has 3 rows of B, giving 2 rows holding A and B; the third B row
   * is dropped.
   */
  @Action(name = "Normalize",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Normalize.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Normalize.class)
  public static boolean normalize(IActionInstance action,
                                  @IndirectInput(source = "Source", asRef = false) XMLDataType input) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();

      Document docSource = input.getDocument();

      if (docSource != null) {
        Element eRoot = docSource.getDocumentElement();
        // Only the root element and its attributes are copied; the merged Rowset is built fresh.
        Element eRowsets = (Element) doc.importNode(eRoot, false);
        doc.appendChild(eRowsets);

        Element eRowset = IllumXmlUtilities.addRowset(doc);

        Element eColumns = IllumXmlUtilities.addColumns(doc, eRowset);

        NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
        int nRowsets = nlRowsets.getLength();

        // add the columns of all rowsets to the single output rowset
        Element elColumn = null;

        ArrayList alRootColumns = new ArrayList();

        for (int i = 0; i < nRowsets; ++i) {
          Element eChildRowset = (Element) nlRowsets.item(i);
          NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
          int nColumns = nlColumns.getLength();
          for (int j = 0; j < nColumns; ++j) {
            elColumn = (Element) nlColumns.item(j);
            String sColName = elColumn.getAttribute("Name");

            if (alRootColumns.contains(sColName) == false) {
              alRootColumns.add(sColName);

              eColumns.appendChild(doc.importNode(elColumn, true));
            }
          }
        }

        Element eFirstRowset = IllumXmlUtilities.getFirstRowsetFromRowsets(eRoot);
        NodeList nlRootRows = IllumXmlUtilities.getRowsFromRowset(eFirstRowset);

        NodeList[] nlDetailRows = new NodeList[nRowsets];
        for (int nRowset = 0; nRowset < nRowsets; ++nRowset) {
          nlDetailRows[nRowset] = IllumXmlUtilities.getRowsFromRowset((Element) nlRowsets.item(nRowset));
        }
        int nRows = nlRootRows.getLength();
        for (int nRow = 0; nRow < nRows; ++nRow) {
          Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
          ArrayList alRowColumns = new ArrayList();
          for (int nRowset = 0; nRowset < nRowsets; ++nRowset) {
            // A shorter rowset contributes nothing to rows beyond its own length, so those output
            // rows lack its columns.
            if (nRow < nlDetailRows[nRowset].getLength()) {
              NodeList nlValues = nlDetailRows[nRowset].item(nRow).getChildNodes();
              int nValues = nlValues.getLength();
              for (int i = 0; i < nValues; i++) {
                Element eValue = null;
                if (nlValues.item(i) instanceof Element) {
                  eValue = (Element) nlValues.item(i);
                } else {
                  // Non-element children are skipped. The debug message is built only when debug
                  // logging is active.
                  if (action.isLevelActive(LogLevel.DEBUG)) {
                    action.log(LogLevel.DEBUG, "Normalize action found and cannot process: " + nlValues.item(i));
                  }
                }
                if (eValue != null) {
                  String sColName = eValue.getNodeName();
                  if (action.isLevelActive(LogLevel.DEBUG)) {
                    action.log(LogLevel.DEBUG, "Normalize action scolName is " + sColName + " for nRows" + nRow + " with value " + eValue);
                  }
                  // A cell is added only the first time its name appears in the output row, which
                  // gives earlier rowsets priority.
                  if (alRowColumns.contains(sColName) == false) {
                    alRowColumns.add(sColName);
                    eRow.appendChild(doc.importNode(eValue, true));
                  }
                }
              }
            }
          }
        }
        output = new XMLDataType(doc, false, false);
        succeeded = true;
      } else {
        action.log(LogLevel.ERROR, "Normalize Source Was Invalid");
      }
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "Normalize Failed: " + ex.toString());
    }
    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Splits Input into a one-column XML table, one Item row per piece. The delimiter is a regular
   * expression because String.split is used, so characters like "|" or "." must be escaped, and
   * trailing empty pieces are dropped. Quotes are stripped before trimming. Example: input "x",
   * "y" with both flags set yields x and "y", because the second piece starts with a space and so
   * does not match the quote pattern. Empty input gives one empty row. Exceptions propagate to the
   * caller.
   */
  @Action(name = "StringListToXmlConverter",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/StringListToXmlConverter.png",
          referenceDocumentGenerator = StringListToXMLRefDocGen.class)
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  public static void listToXml(IActionInstance action,
                               @Input(name = "Input") String input,
                               @Input(name = "TrimWhitespace") boolean trimWhitespace,
                               @Input(name = "Delimiter", defaultValue = ",") String delimiter,
                               @Input(name = "StripQuotes", defaultValue = "true") boolean stripQuotes) throws
          InvalidVariableException, DataConversionException {
    Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
    Element eRowset = IllumXmlUtilities.addRowset(doc);
    IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Item", "Item", Types.CHAR, 0.0, 0.0);
    String[] items = input.split(delimiter);
    for (String item : items) {
      Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
      if (stripQuotes) {
        // The greedy pattern removes only the outermost pair: "a"b" becomes a"b. Since "." does
        // not match line breaks by default, a quoted piece containing a newline keeps its quotes.
        item = item.replaceFirst("^\"(.*)\"$", "$1");
      }
      if (trimWhitespace) {
        item = item.trim();
      }
      IllumXmlUtilities.addItem(doc, eRow, "Item", item);
    }
    action.setActionResult("Output", new XMLDataType(doc, false, false));
  }

  /**
   * Parses Input text as XML into Output. Trimming runs before the byte-order-mark check;
   * String.trim removes only characters up to U+0020 and so keeps a leading U+FEFF, while removing
   * any whitespace in front of it. On failure the error is logged, the method returns false and
   * Output is still set to the instance created at the start.
   */
  @Action(name = "StringToXmlConverter",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/StringToXmlConverter.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  public static boolean stringToXml(IActionInstance action,
                                    @Input(name = "Input") String input,
                                    @Input(name = "TrimWhitespace") boolean trimWhitespace) throws InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;
    try {
      output = new XMLDataType();
      if (trimWhitespace) {
        input = input.trim();
      }

      //Check BOM
      if (input.startsWith("\ufeff")) {
        output.assignXmlWithBOM(input);
      } else {
        output.assignXml(input);
      }
      succeeded = true;
    } catch (Exception e) {
      action.log(LogLevel.ERROR, "StringToXmlConverter Error", e);
    }

    action.setActionResult("Output", output);
    return succeeded;
  }

  /**
   * Merges rowsets on a time key. The first DATE, TIME or TIMESTAMP column of each rowset is its
   * key; all other columns are unioned, and each row's values are stored under its key text. Rows
   * with equal key text are combined, a later non-null value overwriting an earlier one. The
   * combined rows are sorted, and a missing value is filled with the last value written for that
   * column, or NA before any. Output is one Rowset with DateTime first, then the unioned columns.
   */
  @Action(name = "TimeInterpolator",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/TimeInterpolator.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = TimeInterpolator.class)
  public static boolean timeInterpolator(IActionInstance action,
                                         @IndirectInput(source = "Source", asRef = false) XMLDataType input) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      Document docInput = input.getDocument();

      // The source must be non-null and have at least one child node; otherwise the action logs an
      // error and returns false.
      if (docInput != null && docInput.getChildNodes().getLength() > 0) {
        Map slRows = new HashMap();

        // the new XML document
        Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), false);
        doc.appendChild(eRowsets);

        Element eRowset = IllumXmlUtilities.addRowset(doc);

        // start with a single column for the DateTime values
        Element eColumns = IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DateTime", "DateTime", Types.TIMESTAMP, 0D, 0D);

        NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docInput);
        int nRowsets = nlRowsets.getLength();

        ArrayList alRootColumns = new ArrayList();
        ArrayList alDateColumns = new ArrayList();

        for (int nRowset = 0; nRowset < nRowsets; ++nRowset) {
          Element eChildRowset = (Element) nlRowsets.item(nRowset);
          NodeList nlRowsetColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
          boolean bFoundDate = false;
          int nRowsetColumns = nlRowsetColumns.getLength();
          for (int nRowsetColumn = 0; nRowsetColumn < nRowsetColumns; ++nRowsetColumn) {
            Element elColumn = (Element) nlRowsetColumns.item(nRowsetColumn);
            String sColName = elColumn.getAttribute("Name");
            int nDataType = Integer.parseInt(elColumn.getAttribute("SQLDataType"));
            if (nDataType == Types.DATE
                    || nDataType == Types.TIME
                    || nDataType == Types.TIMESTAMP) {
              // Only the first date-type column of a rowset becomes its key. Further date columns
              // are neither keys nor output columns.
              if (!bFoundDate) {
                alDateColumns.add(sColName);
                bFoundDate = true;
              }
            } else {
              if (alRootColumns.contains(sColName) == false) {
                alRootColumns.add(sColName);
                eColumns.appendChild(doc.importNode(elColumn, true));
              }
            }
          }

          // The empty placeholder keeps alDateColumns aligned with rowset positions. A rowset
          // without a date column contributes no rows.
          if (!bFoundDate) {
            alDateColumns.add("");
          }
        }

        int nColumns = alRootColumns.size();

        for (int i = 0; i < nRowsets; ++i) {
          Element eChildRowset = (Element) nlRowsets.item(i);

          NodeList nlRows = eChildRowset.getElementsByTagName("Row");

          String sDateKey = (String) alDateColumns.get(i);

          if (!sDateKey.equals("")) {
            int nRows = nlRows.getLength();
            for (int nRow = 0; nRow < nRows; ++nRow) {
              Element eRow = (Element) nlRows.item(nRow);

              // Rows without the key element are skipped. Cells missing from a row stay null in
              // its value array, which follows alRootColumns order.
              String sKey = XMLHandler.getChildElementValueByTagNameWithNull(eRow, sDateKey);
              if (sKey != null) {
                Object[] oRowValues = new Object[nColumns];
                for (int col = 0; col < nColumns; ++col) {
                  oRowValues[col] = XMLHandler.getChildElementValueByTagNameWithNull(eRow, (String) alRootColumns.get(col));
                }

                Object value = slRows.get(sKey);
                if (value == null) {
                  slRows.put(sKey, new KeyedEntry(sKey, oRowValues));
                } else {
                  // now combine the values
                  KeyedEntry kValue = (KeyedEntry) value;
                  Object[] oExistingRowValues = (Object[]) kValue.getEntry();

                  // Keys are compared as exact text, so two spellings of the same instant stay
                  // separate rows. Non-null values from the later row overwrite the earlier ones
                  // column by column.
                  for (int col = 0; col < nColumns; ++col) {
                    if (oRowValues[col] != null) {
                      oExistingRowValues[col] = oRowValues[col];
                    }
                  }
                  oRowValues = oExistingRowValues;
                  kValue.setEntry(oRowValues);
                  slRows.put(sKey, kValue);
                }
              }
            }
          }
        }

        // build the document to return
        ArrayList finalCollection = new ArrayList(slRows.values());
        // Sorting uses the natural ordering of KeyedEntry, and that order decides the output row
        // order.
        Collections.sort(finalCollection);

        // Carry-forward example: keys t1, t2 and t3 with column X null, 5, null produce NA, 5, 5.
        // The carried value comes from the previous output row, not from the same rowset.
        Object[] oLastRowValues = new Object[nColumns];
        for (Iterator i = finalCollection.iterator(); i.hasNext();) {
          Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
          KeyedEntry kEntry = (KeyedEntry) i.next();

          Object[] oValues = (Object[]) kEntry.getEntry();

          IllumXmlUtilities.addItem(doc, eRow, "DateTime", kEntry.getKey());

          for (int j = 0; j < nColumns; ++j) {
            String sColumnName = (String) alRootColumns.get(j);

            if (oValues[j] == null) {
              if (oLastRowValues[j] == null) {
                IllumXmlUtilities.addItem(doc, eRow, sColumnName, "NA");
              } else {
                IllumXmlUtilities.addItem(doc, eRow, sColumnName, oLastRowValues[j]);
              }
            } else {
              IllumXmlUtilities.addItem(doc, eRow, sColumnName, oValues[j]);
              oLastRowValues[j] = oValues[j];
            }
          }

        }
        output = new XMLDataType(doc, false, false);
        succeeded = true;
      } else {
        action.log(LogLevel.ERROR, "Interpolation Source Was Invalid");
      }
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "Interpolation Failed: " + ex.getMessage());
    }

    if (output == null) {
      output = new XMLDataType();
    }

    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Copies every column and row of Source, then adds one DOUBLE column per ColumnSpecifications
   * ContextItem, whose value is derived from the current and previous row. Each item's Name is
   * "source.suffix", its Description is the mode, MinRange is a scaling factor and MaxRange is the
   * rollover maximum. The time base is the first DATE, TIME or TIMESTAMP column. Row 0 always gets
   * 0 for every aggregate. A null input yields an empty document with success true.
   */
  @Action(name = "Totalizer",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Totalizer.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Totalizer.class)
  public static boolean totalizer(IActionInstance action,
                                  @IndirectInput(source = "Source", asRef = false) XMLDataType input,
                                  @Input(name = "IgnoreZeroValues") boolean ignoreZeros) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();
      if (input != null) {
        Document docInput = input.getDocument();

        // Create new document
        Element eRowsets = (Element) doc.importNode(input.getDocument().getDocumentElement(), false);
        doc.appendChild(eRowsets);

        Element eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addColumns(doc, eRowset);

        // Get information about the input set columns
        NodeList elColumns = IllumXmlUtilities.getColumnListFromDocument(docInput);

        String sDateColumn = "";
        String sColName = "";
        String sDescription = "";
        int nDataType = 0;
        double dMin = 0;
        double dMax = 0;

        int nColumns = elColumns.getLength();
        String[] sColumnNames = new String[nColumns];
        int[] nColTypes = new int[nColumns];
        boolean[] bIsNumeric = new boolean[nColumns];

        int nAggregateColumns = 0;
        List<Element> aggregateColumnElements = new ArrayList<>();

        // A specification that cannot be read is only logged; the action continues with no
        // aggregate columns and copies the input unchanged.
        if (action.containsActionVariable("ColumnSpecifications")) {
          try {
            Document colSpec = action.getActionVariable("ColumnSpecifications", true).xmlValue().getDocument();
            for (Node node1 = colSpec.getDocumentElement().getFirstChild(); node1 != null; node1 = node1.getNextSibling()) {
              if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName()
                      .equals("ContextItem")) {
                ++nAggregateColumns;
                aggregateColumnElements.add((Element) node1);
              }
            }
          } catch (Exception e) {
            action.log(LogLevel.ERROR, e.getMessage());
          }
        }

        //Information for new columns
        String[] sAggregateColumnNames = new String[nAggregateColumns];
        String[] sAggregateColumnSource = new String[nAggregateColumns];
        String[] sTotalizationModes = new String[nAggregateColumns];
        double[] dScalingFactors = new double[nAggregateColumns];
        double[] dMaxRanges = new double[nAggregateColumns];
        int[] nSourceColPosition = new int[nAggregateColumns];

        for (int col = 0; col < nColumns; col++) {
          Element elColumn = (Element) elColumns.item(col);

          sColName = elColumn.getAttribute("Name");
          sDescription = elColumn.getAttribute("Description");
          // Each Column must carry parseable MinRange, MaxRange and SQLDataType attributes; a
          // missing or non-numeric one throws, and the whole action fails with an empty Output.
          dMin = Double.parseDouble(elColumn.getAttribute("MinRange"));
          dMax = Double.parseDouble(elColumn.getAttribute("MaxRange"));
          nDataType = Integer.parseInt(elColumn.getAttribute("SQLDataType"));

          nColTypes[col] = nDataType;
          bIsNumeric[col] = DataTypes.IsNumericType(nDataType);

          if (nDataType == Types.DATE
                  || nDataType == Types.TIME
                  || nDataType == Types.TIMESTAMP) {
            if (sDateColumn.equals("")) {
              sDateColumn = sColName;
            }
          }

          sColumnNames[col] = sColName;

          IllumXmlUtilities.addMetaDataItem(doc, eRowset, sColName, sDescription, nDataType, dMin, dMax);
        }

        for (int col = 0; col < nAggregateColumns; col++) {
          Element elem = aggregateColumnElements.get(col);
          final String name = XMLHandler.getElementValueByTagName(elem, "Name");
          final String desc = XMLHandler.getElementValueByTagName(elem, "Description");
          double min = XMLHandler.getDoubleElementValueByTagName(elem, "MinRange");
          double max = XMLHandler.getDoubleElementValueByTagName(elem, "MaxRange");

          IllumXmlUtilities.addMetaDataItem(doc, eRowset, name, desc, Types.DOUBLE, min, max);

          sAggregateColumnNames[col] = name;
          // The source column is the text before the last dot, so "Flow.Total" reads from Flow. A
          // Name without any dot makes substring throw and the action fails.
          sAggregateColumnSource[col] = name.substring(0, name.lastIndexOf("."));
          sTotalizationModes[col] = desc;
          dScalingFactors[col] = min;
          dMaxRanges[col] = max;

          // store index corresponding to which column to pick data from
          for (int sourcecol = 0; sourcecol < nColumns; sourcecol++) {
            if (sColumnNames[sourcecol].equals(sAggregateColumnSource[col])) {
              nSourceColPosition[col] = sourcecol;
              break;
            }
          }
        }

        NodeList nlRows = IllumXmlUtilities.getRowsFromDocument(docInput);

        String[] sValues = new String[nColumns];
        String[] sLastValues = new String[nColumns];
        double[] dLastValues = new double[nColumns];
        double[] dValues = new double[nColumns];
        String sDateLastValue = "";
        String sDateValue = "";
        String[] sFirstValues = new String[nColumns];
        double[] dFirstValues = new double[nColumns];

        int nRows = nlRows.getLength();

        Element eInputRow = null;
        Element eRow = null;
        double dTimeDiff = 0;

        for (int row = 0; row < nRows; ++row) {
          eInputRow = (Element) nlRows.item(row);

          sDateValue = XMLHandler.getChildElementValueByTagName(eInputRow, sDateColumn);
          eRow = IllumXmlUtilities.addRow(doc, eRowset);

          for (int col = 0; col < nColumns; col++) {
            sColName = sColumnNames[col];
            sValues[col] = XMLHandler.getChildElementValueByTagName(eInputRow, sColName);

            // Only numeric columns refresh dValues. An unparsable cell becomes NaN, which the
            // modes below handle; non-numeric columns keep the double from their previous
            // assignment.
            if (bIsNumeric[col]) {
              try {
                dValues[col] = Double.parseDouble(sValues[col]);
              } catch (Exception e) {
                dValues[col] = Double.NaN;
              }
            }

            IllumXmlUtilities.addItem(doc, eRow, sColName, sValues[col]);

            // Row-0 values are kept for INTEGRAL mode, which measures change against the first
            // row.
            if (row == 0) {
              sFirstValues[col] = sValues[col];
              dFirstValues[col] = dValues[col];
            }

          }

          // calculate the totalized value and write it to the new row.
          for (int aggcol = 0; aggcol < nAggregateColumns; aggcol++) {
            String sTotalizationMode = sTotalizationModes[aggcol];
            int col = nSourceColPosition[aggcol];
            double dAggregateValue = 0;
            // ACCUMULATOR treats a drop as a rollover at MaxRange. Example with scale 1 and max
            // 1000: last 990 and now 10 give 10 + (1000 - 990) = 20; last 450 and now 500 give 50.
            if (sTotalizationMode.equals(MODE_ACCUMULATOR)) {
              if (row > 0) {
                if (Double.isNaN(dValues[col])) {
                  dAggregateValue = 0;
                  // set value to last value so while totalizing, then value is reused
                  dValues[col] = dLastValues[col];
                } else {
                  if (dValues[col] < dLastValues[col]) {
                    dAggregateValue = dScalingFactors[aggcol] * (dValues[col] + (dMaxRanges[aggcol] - dLastValues[col]));
                  } else {
                    dAggregateValue = dScalingFactors[aggcol] * (dValues[col] - dLastValues[col]);
                  }
                }
              } else {
                dAggregateValue = 0;
              }
            } else if (sTotalizationMode.equals(MODE_COUNTER)) {
              // COUNTER treats a drop as a reset to zero. Example with scale 2: last 80 and now 5
              // give 2 * 5 = 10; last 5 and now 9 give 2 * 4 = 8.
              if (row > 0) {
                if (Double.isNaN(dValues[col])) {
                  dAggregateValue = 0;
                  // set value to last value so while totalizing, then value is reused
                  dValues[col] = dLastValues[col];
                } else {
                  if (dValues[col] < dLastValues[col]) {
                    dAggregateValue = dScalingFactors[aggcol] * dValues[col];
                  } else {
                    dAggregateValue = dScalingFactors[aggcol] * (dValues[col] - dLastValues[col]);
                  }
                }
              } else {
                dAggregateValue = 0;
              }
            } else if (sTotalizationMode.equals(MODE_TRANSITIONS)) {
              // TRANSITIONS writes 1 whenever the value changed from the previous row and 0
              // otherwise; the scaling factor is not applied. Numeric columns compare doubles, and
              // other columns compare the text, with the wildcard and TimeUnavailable texts
              // counted as no change.
              if (row > 0) {
                if (bIsNumeric[col]) {
                  if (Double.isNaN(dValues[col])) {
                    dAggregateValue = 0;
                    // set value to last value so while totalizing, then value is reused
                    dValues[col] = dLastValues[col];
                  } else {
                    if (dValues[col] != dLastValues[col]) {
                      dAggregateValue = 1;
                    } else {
                      dAggregateValue = 0;
                    }
                  }
                } else {
                  if (!WILDCARD_VALUE.equals(sValues[col]) && !"TimeUnavailable".equals(sValues[col])) {
                    if (!Objects.equals(sValues[col], sLastValues[col])) {
                      dAggregateValue = 1;
                    } else {
                      dAggregateValue = 0;
                    }
                  } else {
                    dAggregateValue = 0;
                    // set value to last value so while totalizing, then value is reused
                    dValues[col] = dLastValues[col];
                  }
                }
              } else {
                dAggregateValue = 0;
              }
            } else if (sTotalizationMode.equals(MODE_INTEGRAL)) {
              // INTEGRAL writes scale * timeDiff * (current - first-row value), with timeDiff in
              // the unit returned by dateDiff. Example: scale 1, timeDiff 2, current 15 and first
              // 10 give 10. A zero current value writes 0 without computing.
              if (row > 0 && dValues[col] != 0) {
                dTimeDiff = LHUtilFunctions.dateDiff(sDateLastValue, sDateValue);
                if (Double.isNaN(dLastValues[col])) {
                  dAggregateValue = 0;
                  // set value to last value so while totalizing, then value is reused
                  dValues[col] = dLastValues[col];
                } else {
                  dAggregateValue = dScalingFactors[aggcol] * (dTimeDiff * (dValues[col] - dFirstValues[col]));
                  if (Double.isNaN(dValues[col])) {
                    // set value to last value so while totalizing, then value is reused
                    dValues[col] = dLastValues[col];
                  }
                }
              } else {
                dAggregateValue = 0;
              }
            } else if (sTotalizationMode.equals(MODE_TIME)) {
              // TIME writes scale * time elapsed since the previous row. When ignoreZeros is set
              // and the current value is zero, the default 0 is kept.
              if (row > 0) {
                if (dValues[col] != 0 || !ignoreZeros) {
                  dAggregateValue = dScalingFactors[aggcol] * LHUtilFunctions.dateDiff(sDateLastValue, sDateValue);
                }
              } else {
                dAggregateValue = 0;
              }
            } else {// nothing to do.
              dAggregateValue = 0;
            }

            // The aggregate is written as text through formatDouble, after the copied input cells.
            IllumXmlUtilities.addItem(doc, eRow, sAggregateColumnNames[aggcol], DataTypes.formatDouble(dAggregateValue));
          }

          // Last values are copied only after every aggregate of the row is computed, so all
          // aggregates in a row compare against the same previous row, including the NaN
          // replacements made above.
          for (int col = 0; col < nColumns; col++) {
            sLastValues[col] = sValues[col];
            dLastValues[col] = dValues[col];
          }
          sDateLastValue = sDateValue;
        }
      }
      output = new XMLDataType(doc, false, false);
      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, ex.getMessage());
    }
    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Appends the rowsets of Source2 to a deep copy of Source1. Columns are not reconciled, so the
   * result can hold rowsets with different shapes. If either document is null, the method logs an
   * error and returns false with an empty Output.
   */
  @Action(name = "Union",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Union.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = Union.class)
  public static boolean union(IActionInstance action,
                              @IndirectInput(source = "Source1", asRef = false) XMLDataType src1,
                              @IndirectInput(source = "Source2", asRef = false) XMLDataType src2) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    XMLDataType output = null;

    try {
      Document doc = XMLHandler.createDocument();

      Document docSource1 = src1.getDocument();
      Document docSource2 = src2.getDocument();

      if (docSource1 != null && docSource2 != null) {
        // The first source is copied into the result document; it provides the <Rowsets> root.
        Element eRowsets = (Element) doc.importNode(docSource1.getDocumentElement(), true);
        doc.appendChild(eRowsets);

        // The rowsets of the second source are added as children of the <Rowsets> root.
        NodeList nlChildRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource2);
        int nChildren = nlChildRowsets.getLength();

        for (int i = 0; i < nChildren; i++) {
          Node nChildRowset = nlChildRowsets.item(i);
          eRowsets.appendChild(doc.importNode(nChildRowset, true));
        }

        output = new XMLDataType(doc, false, false);
        succeeded = true;
      } else {
        action.log(LogLevel.ERROR, "Union: Invalid Xml Sources");
      }
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "Union Failed: " + ex.getMessage());
    }

    if (output == null) {
      output = new XMLDataType();
    }
    action.setActionResult("Output", output);

    return succeeded;
  }

  /**
   * Validates the Input XML against a schema and publishes the validator's messages. The schema
   * comes from InputXSD when XSDURL is empty; otherwise XSDURL is loaded as a database file or
   * fetched over the network with the credentials of CredentialAlias. The method returns true only
   * when validate completes and no WARNING, ERROR or FATAL message was recorded. Messages is not
   * set when the input is empty or an exception occurs before validation.
   */
  @Action(name = "XSDValidation",
      icon = "/com/sap/xmii/xacute/actions/resources/icons/XSDValidation.png")
  @Outputs(names = "Messages", types = VariantDataTypes.STRING)
  @ConfigurationDialog(dialogClass = com.sap.xmii.bls.executables.actions.xml.dialog.XSDValidationDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean xsdValidator(IActionInstance action,
                                     @Input(name = "Input", asRef = true) XMLDataType input,
                                     @Input(name = "XSDURL") String xsd,
                                     @Input(name = "InputXSD", asRef = true) XMLDataType inputXsd,
                                     @Input(name = "CredentialAlias") String credentialAlias) {
    boolean succeeded = false;
    if (input != null && !input.isEmpty()) {
      try {
        String xsdContent = "";
        String xmlContent = ConversionUtil.xmlToString(input);
        XMLValidator validator = null;
        InputSource xsdSource = null;

        // XSDURL and InputXSD must be non-null, since both are read without checks. With neither
        // set, the thrown BlsException is caught below and only logged.
        if (xsd.equals("") && inputXsd.isEmpty()) {
          action.log(LogLevel.ERROR, "XSDValidation: " + "Input XSD Is Empty");
          throw new BlsException("OBJECT_NOT_FOUND");
        } else if (xsd.equals("")) {
          xsdContent = ConversionUtil.xmlToString(inputXsd);
          xsdSource = new InputSource(new StringReader(xsdContent));
          validator = new XMLValidator();
        } else if (DbFileUtils.isDBFileURL(xsd)) {
          xsdContent = DbFileUtils.loadString(xsd);
          if (xsdContent == null || xsdContent.length() == 0) {
            throw new BlsException("OBJECT_NOT_FOUND");
          }
          xsdSource = new InputSource(new StringReader(xsdContent));
          // Setting the system id to the URL lets relative includes and imports inside the schema
          // resolve against that location.
          xsdSource.setSystemId(xsd);
          validator = new XMLValidator();
        } else {
          // For network URLs the same credential is used to fetch the schema and to build the
          // validator, which lets it fetch referenced documents with those credentials too.
          Credential credential = getCredentials(credentialAlias, action);
          xsdContent = XMLHandler.getDocumentAsString(xsd, 0, credential.getUsername(), credential.getPassword(), null);
          if (xsdContent == null || xsdContent.length() == 0) {
            throw new BlsException("OBJECT_NOT_FOUND");
          }
          xsdSource = new InputSource(new StringReader(xsdContent));
          xsdSource.setSystemId(xsd);
          validator = new XMLValidator(credential.getUsername(), credential.getPassword());
        }
        InputSource xmlSource = new InputSource(new StringReader(xmlContent));
        try {
          // A failing validate is only logged; the messages collected so far are still published
          // and logged below.
          validator.validate(xsdSource, xmlSource);
          succeeded = true;
        } catch (Exception e) {
          action.log(LogLevel.ERROR, "Error occured while trying to validate the XML.");
        }
        // Messages and levels are parallel lists read by the same index, so entry i of each
        // describes one finding.
        List<String> messages = validator.getMessages();
        List<Integer> levels = validator.getLevels();
        action.setActionResult("Messages", validator.getMessagesAsString());
        // Any warning, error or fatal message clears success, even if validate itself returned
        // normally. Other levels are logged as INFO.
        for (int i = 0; i < messages.size(); ++i) {
          int level = levels.get(i);
          LogLevel logLvl = LogLevel.INFO;
          switch (level) {
          case XMLValidator.FATAL:
          case XMLValidator.ERROR:
            logLvl = LogLevel.ERROR;
            succeeded = false;
            break;
          case XMLValidator.WARNING:
            logLvl = LogLevel.WARN;
            succeeded = false;
            break;
          default:
            break;
          }
          action.log(logLvl, messages.get(i));
        }
      } catch (Exception exe) {
        action.log(LogLevel.ERROR, "XSDValidation error: " + exe.getLocalizedMessage());
      }
    } else {
      action.log(LogLevel.ERROR, "XSDValidation: " + "Input XML Is Empty");
    }
    return succeeded;
  }

  /**
   * Applies an XSL stylesheet to Input and publishes the result as XML Output, raw TextOutput and
   * LastErrorMessage. An unknown TransformerLibrary name falls back to the system default. The
   * stylesheet is InputXSL when non-empty; otherwise Transform is read as a database file URL, a
   * server URL converted to HTTP, or any other URL, with the transaction's cookies passed for the
   * URL cases. Failure leaves TextOutput empty and LastErrorMessage holding the exception message.
   */
  @Action(name = "XSLTransform",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/XslTransform.png")
  @Outputs(names = {"Output", "TextOutput", "LastErrorMessage"},
           types = {VariantDataTypes.XML, VariantDataTypes.STRING, VariantDataTypes.STRING})
  @MimicLegacyConfiguration(actionClass = XSLTransform.class)
  public static boolean xslTransform(IActionInstance action,
                                     @Input(name = "Input", asRef = true) XMLDataType input,
                                     @Input(name = "InputXSL", asRef = true) XMLDataType xsl,
                                     @Input(name = "Transform") String transform,
                                     @Input(name = "TransformerLibrary") String transformerLibrary) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    String outputText = "";
    String errorMessage = "";
    TransformerLibrary tLibrary = TransformerLibrary.getTransformerLibrary(transformerLibrary);
    if (tLibrary == null) {
      SystemPropertyManager.getInstance();
      tLibrary = SystemPropertyManager.getSystemProperties().getDefaultTransformerLibrary();
    }
    try {
      StringWriter sw = new StringWriter();

      if (input == null || input.isEmpty()) {
        throw new BlsException("No input specified");
      }
      if (xsl != null && !xsl.isEmpty()) {
        if (action.isLevelActive(LogLevel.DEBUG)) {
          action.log(LogLevel.DEBUG, "Tranform using inputXSL value");
        }
        XMLHandler.outputXMLTransform(sw, input.getDocument(), xsl.getDocument(), tLibrary);
      } else {
        if (StringUtil.isNullOrEmpty(transform)) {
          throw new BlsException("No transformation was specified");
        }
        if (DbFileUtils.isDBFileURL(transform)) {
          if (action.isLevelActive(LogLevel.DEBUG)) {
            action.log(LogLevel.DEBUG, "Tranform using stylsheet from database");
          }
          //Assuming the database file contains a valid XSL stylesheet
          String content = DbFileUtils.loadString(transform);
          if (content == null || content.length() == 0) {
            throw new BlsException("OBJECT_NOT_FOUND");
          }
          Document transformDoc = XMLHandler.createDocument(content);
          content = null;
          XMLHandler.outputXMLTransform(sw, input.getDocument(), transformDoc, tLibrary);
        } else if (FileConstants.isServerURL(transform)) {
          String translatedHttpUrl = WorkbenchUtils.convertFromServerURL(transform, action.getLocalServiceConnection());
          XMLHandler.outputXMLTransform(sw, input.getDocument(), translatedHttpUrl, action.getTransactionInstance().getCookies(), tLibrary);
        } else {
          // Use the xsl transform as internet reference
          if (action.isLevelActive(LogLevel.DEBUG)) {
            action.log(LogLevel.DEBUG, "Tranform using stylsheet from URL");
          }
          XMLHandler.outputXMLTransform(sw, input.getDocument(), transform, action.getTransactionInstance().getCookies(), tLibrary);
        }
      }
      outputText = sw.toString();

      succeeded = true;
    } catch (Exception ex) {
      action.log(LogLevel.ERROR, "XSLTransform error: " + ex.getMessage());
      errorMessage = ex.getMessage();
    }

    try {
      // Setting Output as XML is attempted separately. A text result that does not convert is only
      // logged as a warning and does not change the return value, while TextOutput still receives
      // it.
      action.setActionResult("Output", outputText, true);
    } catch (Exception ex) {
      action.log(LogLevel.WARN, "The result of XSLTransformation is not a valid XML");
      if (action.isLevelActive(LogLevel.DEBUG)) {
        LOG.debug("Failed to convert output to xml", ex);
      }
    }
    action.setActionResult("TextOutput", outputText);
    action.setActionResult("LastErrorMessage", errorMessage);

    return succeeded;
  }

  /**
   * Looks up the alias as a BLS credential for the action's user. A missing alias, an unknown
   * alias or a failed lookup is logged, and the method falls back to the anonymous user name with
   * PasswordData.ANONYMOUS_PASSWORD. The result is never null, so callers can read the user name
   * and password directly.
   */
  private static Credential getCredentials(String alias, IActionInstance action) throws CredentialStorageException {
    Credential credential = null;
    // Look up credentials from alias
    if (!StringUtil.isNullOrEmpty(alias)) {
      try {
        credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());

        if (credential == null) {
          action.log(LogLevel.ERROR, "Credential alias '" + alias + "' does not exist");
        }
      } catch (Exception e) {
        action.log(LogLevel.ERROR, "Unable to load credentials for alias " + alias);
      }
    }

    if (credential == null) {
      String username = "anonymous";
      PasswordData password = PasswordData.ANONYMOUS_PASSWORD;
      credential = new Credential(username, password.getValue());
    }
    return credential;
  }

  /**
   * Converts Json text to an XML Output. LargeSizeJSONBox chooses changeFromJsonToXML instead of
   * convert. An empty input throws InvalidVariableException before the try, so it reaches the
   * caller instead of producing an empty Output. Conversion errors are logged and Output is set to
   * an empty XMLDataType.
   */
  @Action(name = "JsonToXML",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/Union.png")
  @Outputs(names = "Output", types = VariantDataTypes.XML)
  @MimicLegacyConfiguration(actionClass = JsonToXML.class)
  public static boolean jsonToXML(IActionInstance action, @Input(name = "Json") String source, @Input(name = "LargeSizeJSONBox") boolean LargeSizeJSONBox) throws
          InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    if (StringUtil.isNullOrEmpty(source)) {
      throw new InvalidVariableException("No Input specified");
    }

    Document xml = null;

    try {
      if (LargeSizeJSONBox) {
        xml = JsonToXMLConverter.changeFromJsonToXML(source);
      } else {
        xml = JsonToXMLConverter.convert(source);
      }

      succeeded = true;

      XMLDataType output = new XMLDataType();
      output.assignDocument(xml);

      action.setActionResult("Output", output);
    } catch (Exception e) {
      action.log(LogLevel.ERROR, "Error in conversion from json to xml");
      action.setActionResult("Output", new XMLDataType());
    }

    return succeeded;

  }

  /**
   * Converts XML to JSON text. InputPath takes precedence when both inputs are set, and
   * InputContent is used only when the path is empty. With both empty, InvalidVariableException is
   * thrown to the caller. A conversion error is logged to the action and to the class logger, and
   * Output is set to an empty string.
   */
  @Action(name = "XMLToJson",
          icon = "/com/sap/xmii/xacute/actions/resources/icons/XmlToJson.png")
  @Outputs(names = "Output", types = VariantDataTypes.STRING)
  @ConfigurationDialog(dialogClass = XMLToJsonDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean XMLToJson(IActionInstance action,
                                  @Input(name = "InputPath") String sourcePath,
                                  @Input(name = "InputContent") String sourceContent,
                                  @Input(name = "RootExclude") Boolean excludeRoot
  ) throws InvalidVariableException, DataConversionException {
    boolean succeeded = false;
    if (StringUtil.isNullOrEmpty(sourcePath)
        && StringUtil.isNullOrEmpty(sourceContent)) {
      throw new InvalidVariableException("No Input specified");
    }

    String json = null;

    try {
      if (!StringUtil.isNullOrEmpty(sourcePath)) {
        json = XMLToJsonConverter.changeFromXMLToJsonUsingPath(sourcePath, excludeRoot);
      } else {
        json = XMLToJsonConverter.changeFromXMLToJsonUsingContent(sourceContent, excludeRoot);
      }
      succeeded = true;
      action.setActionResult("Output", json);
    } catch (Exception e) {
      action.log(LogLevel.ERROR, "Error in conversion from xml to json", e);
      LOG.error("Error in conversion from xml to json", e);
      action.setActionResult("Output", new String());
    }

    return succeeded;
  }
}
