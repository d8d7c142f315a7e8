/*
 * Flags out-of-limit readings in a rowset document and appends the results to that same document.
 * process runs three steps in a fixed order: calculateLimits fills the upper, center and lower
 * limit fields, writeViolationData compares each value against them and adds one alarm rowset per
 * value column, and writeLimitData adds a rowset holding the three limits. The limits come either
 * from named columns of the last input row or from fixed parameter values. The value columns come
 * either from a comma-separated parameter or from every numeric column declared in the column
 * metadata. The limits are instance state, overwritten by each process call.
 */
package com.sap.xmii.Illuminator.chart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.spc.SPCUtil;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LimitChartProcessor {
  private static final Logger LOG = new Logger(
      LimitChartProcessor.class);

  /**
   * At least one integer digit, up to twelve fraction digits, trailing zeros dropped and no
   * grouping; with English symbols the separator is always '.', so 2.50 is written "2.5" and 3.0
   * "3" whatever the default locale.
   */
  private static final String MAX_DECIMAL_FORMAT = "0.############";
  private DecimalFormat dfEnglish = new DecimalFormat(MAX_DECIMAL_FORMAT,
      new DecimalFormatSymbols(Locale.ENGLISH));

  private LimitChartParameters params = null;
  /**
   * NaN only until calculateLimits runs; process sets all three before any step reads them.
   */
  private double upperLimit = Double.NaN;
  private double centerLimit = Double.NaN;
  private double lowerLimit = Double.NaN;

  public LimitChartProcessor(LimitChartParameters params) {
    this.params = params;
  }

  /**
   * The source is changed in place and returned. calculateLimits must run first because
   * writeViolationData compares against the fields it sets, and before any rowset is appended so
   * that the last row is still an input row.
   */
  public Document process(Document source) {
    // 0. Calculate limits from parameters
    this.calculateLimits(source);

    // 1. Write the violations to output document
    this.writeViolationData(source);

    // 2. Write the actual limits to output document
    this.writeLimitData(source);

    return source;
  }

  private void calculateLimits(Document doc) {
    String upperLimitCol = this.params.getStringParameter(LimitChartParameters.UPPER_LIMIT_COLUMN);
    String centerLimitCol = this.params.getStringParameter(LimitChartParameters.CENTER_LIMIT_COLUMN);
    String lowerLimitCol = this.params.getStringParameter(LimitChartParameters.LOWER_LIMIT_COLUMN);

    // All three column names must be non-empty to read limits from the data; if any one is
    // missing, the three fixed values are used instead.
    if (!StringUtil.isNullOrEmpty(upperLimitCol) && !StringUtil.isNullOrEmpty(centerLimitCol)
        && !StringUtil.isNullOrEmpty(lowerLimitCol)) {
      NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
      int nParams = nlParams.getLength();
      // Just use the last row's values for limits
      Element row = (Element) nlParams.item(nParams - 1);
      this.upperLimit = SPCUtil.parseDouble(XMLHandler.getChildElementValueByTagName(row,
          upperLimitCol));
      this.centerLimit = SPCUtil.parseDouble(XMLHandler.getChildElementValueByTagName(row,
          centerLimitCol));
      this.lowerLimit = SPCUtil.parseDouble(XMLHandler.getChildElementValueByTagName(row,
          lowerLimitCol));
    } else {
      // An absent value parses as 0.0, so with no limit parameters at all both upper and lower are
      // 0.0 and every nonzero value is reported.
      this.upperLimit = this.params.getDoubleParameter(LimitChartParameters.UPPER_LIMIT_VALUE);
      this.centerLimit = this.params.getDoubleParameter(LimitChartParameters.CENTER_LIMIT_VALUE);
      this.lowerLimit = this.params.getDoubleParameter(LimitChartParameters.LOWER_LIMIT_VALUE);
    }
  }

  private void writeViolationData(Document doc) {
    // For example, "Temp,Pressure" gives two columns; an unset parameter gives an empty array and
    // falls through to detecting columns from metadata.
    String[] valueCols = this.params.getStringArray(LimitChartParameters.VALUE_COLUMNS, ",");
    if (valueCols.length > 0) {
      for (int j = 0; j < valueCols.length; j++) {
        String valueColumn = valueCols[j];

        Element eAlarmRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, "Position",
            "Position in Limit Chart", java.sql.Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, valueColumn, valueColumn,
            java.sql.Types.NUMERIC, 0.0, 0.0);

        NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        int nParams = nlParams.getLength();

        for (int i = 0; i < nParams; i++) {
          Element row = (Element) nlParams.item(i);
          double dValue = SPCUtil.parseDouble(XMLHandler.getChildElementValueByTagName(row,
              valueColumn));
          // The tests are strict: with upper 10 and lower 2, a value of 11 or 1.5 is written,
          // while exactly 10 or 2 is not; the center limit plays no part.
          if (dValue > upperLimit || dValue < lowerLimit) {
            Element eRow = IllumXmlUtilities.addRow(doc, eAlarmRowset);
            // Position is the 1-based index over all matched rows, so the third row reports "3".
            IllumXmlUtilities.addItem(doc, eRow, "Position", String.valueOf(i + 1)); //$NON-NLS-1$
            IllumXmlUtilities.addItem(doc, eRow, this.dfEnglish, valueColumn, dValue);
          }
        }
      }
    } else {
      // With no value columns given, every column whose SQLDataType is one of the numeric JDBC
      // types below is checked, addressed by its SourceColumn attribute.
      NodeList nlParams = XMLHandler.selectNodes(doc,
          "/Rowsets/Rowset/Columns/Column");
      int nParams = nlParams.getLength();
      List colNames = new ArrayList();
      for (int i = 0; i < nParams; i++) {
        Element row = (Element) nlParams.item(i);
        // A missing or non-integer SQLDataType attribute makes parseInt throw
        // NumberFormatException, which aborts the whole process call.
        int type = Integer.parseInt(row.getAttribute("SQLDataType")); //$NON-NLS-1$
        switch (type) {
          case java.sql.Types.NUMERIC:
          case java.sql.Types.FLOAT:
          case java.sql.Types.DECIMAL:
          case java.sql.Types.REAL:
          case java.sql.Types.DOUBLE:
          case java.sql.Types.TINYINT:
          case java.sql.Types.SMALLINT:
          case java.sql.Types.INTEGER:
          case java.sql.Types.BIGINT:
          case java.sql.Types.BIT:
            // Columns of any other type, such as strings or dates, fall out of the switch and are
            // not checked.
            colNames.add(row.getAttribute("SourceColumn"));
            break;
        }
      }

      int nCols = colNames.size();
      for (int j = 0; j < nCols; j++) {
        String valueColumn = (String) colNames.get(j);

        // Same output as the explicit branch: an alarm rowset with Position and the value column,
        // holding only out-of-limit rows.
        Element eAlarmRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, "Position",
            "Position in Limit Chart", java.sql.Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, valueColumn, valueColumn,
            java.sql.Types.NUMERIC, 0.0, 0.0);

        nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        nParams = nlParams.getLength();

        for (int i = 0; i < nParams; i++) {
          Element row = (Element) nlParams.item(i);
          double dValue = SPCUtil.parseDouble(XMLHandler.getChildElementValueByTagName(row,
              valueColumn));
          if (dValue > upperLimit || dValue < lowerLimit) {
            Element eRow = IllumXmlUtilities.addRow(doc, eAlarmRowset);
            IllumXmlUtilities.addItem(doc, eRow, "Position", String.valueOf(i + 1)); //$NON-NLS-1$
            IllumXmlUtilities.addItem(doc, eRow, this.dfEnglish, valueColumn, dValue);
          }
        }
      }
    }
  }

  /**
   * Adds one rowset with a single row of the three limits after the alarm rowsets; the center
   * limit is reported here only and never used in the violation test.
   */
  private void writeLimitData(Document doc) {
    Element eLimitRowset = IllumXmlUtilities.addRowset(doc);
    IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "UpperLimit",
        "UpperLimit in Limit Chart", java.sql.Types.NUMERIC, 0.0, 0.0);
    IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "CenterLimit",
        "CenterLimit in Limit Chart", java.sql.Types.NUMERIC, 0.0, 0.0);
    IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "LowerLimit",
        "LowerLimit in Limit Chart", java.sql.Types.NUMERIC, 0.0, 0.0);

    Element eRow = IllumXmlUtilities.addRow(doc, eLimitRowset);
    IllumXmlUtilities.addItem(doc, eRow, this.dfEnglish, "UpperLimit", this.upperLimit); //$NON-NLS-1$
    IllumXmlUtilities.addItem(doc, eRow, this.dfEnglish, "CenterLimit", this.centerLimit); //$NON-NLS-1$
    IllumXmlUtilities.addItem(doc, eRow, this.dfEnglish, "LowerLimit", this.lowerLimit); //$NON-NLS-1$
  }
}
