/*
 * Builds the point data for an SPC chart from an XML result set and a set of chart parameters.
 * createSPCData copies the parameters into fields. For the upper and lower control limits and the
 * upper and lower spec limits, it then decides whether limits are read per row from named columns
 * or obtained once through SPCUtil or numeric parameters. parseDocument walks the first rowset
 * that contains the first value column and creates one entry per row and value column, with ID,
 * timestamp, attributes, per-row limits and sample size. It then maps the separately obtained
 * limits onto the points, marks suppressed and commented points by ID, and stores one or more
 * SPCDataSet objects for getDataSet. Every setter call in createSPCData must come before
 * parseDocument, which reads those column fields and flags.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class wrapping result set data for use in SPC charts.
 *
 */
public class SPCData
{
	private static final Logger LOG = new Logger(SPCData.class,
			LogCategory.SPC);

	// points dataset
	private SPCDataSet	   dataset[];

	// store the start and end dates of the dataset
	private String startDate;
	/**
	 * Both dates stay null until parseDocument reads the StartDate and EndDate attributes of the
	 * first Rowsets element and reformats them.
	 */
	private String endDate;

	/**
	 * Factory method for creating an SPCData object with parsed data points
	 * based on the input parameters.
	 *
	 * @param conn
	 * @param doc
	 * @param params
	 * @return SPCData
	 */
	public static SPCData createSPCData(ServiceConnection conn, Document doc,
	                                    SPCParameters params)
	{
		// The private constructor makes this factory the only way to get an instance, so every
		// object is populated and parsed before a caller sees it.
		SPCData data = new SPCData();

		data.setReversePointOrder(params.getBooleanParameter("ReversePointOrder"));
		data.setShowSuppressedPoints(params.getBooleanParameter("ShowSuppressedPoints"));
		data.setEnableSpecificationLimitTrasitions(params.getBooleanParameter("EnableSpecificationLimitTransitions"));
		data.setIgnoreUpperSpecInCalc(params.getBooleanParameter("IgnoreUpperSpecInCalc"));
		data.setIgnoreLowerSpecInCalc(params.getBooleanParameter("IgnoreLowerSpecInCalc"));
		data.setTimeStampColumn(params.getStringParameter("TimestampColumn"));
		// getStringArray splits on commas. Only the first value column decides which rowset is
		// parsed, and the number of value columns multiplies the point count.
		data.setValueColumns(params.getStringArray("ValueColumns", ","));
		data.setAttributeColumns(params.getStringArray("AttributeColumns", ","));
		data.setIDColumns(params.getStringArray("IDColumns", ","));

		// The chart type is built from the same parameters. Its attribute-chart test decides below
		// whether lower control limits are determined at all.
		SPCChartType chartType = new SPCChartType(params);

		if (LOG.isDebugEnabled())
		{
			LOG.debug(chartType);
		}

		data.setChartType(chartType);

		data.setChartName(params.getStringParameter("ChartName"));

		// get upper control limit info
		String UCL = params.getStringParameter("UpperUCLColumn");
		String CCL = params.getStringParameter("UpperCLColumn");
		String LCL = params.getStringParameter("UpperLCLColumn");

		SPCControlLimit upperControlLimits[] = null;

		// Per-row limit columns are used only when all three names are given. If any one is null
		// or empty, all three are ignored and the limits are determined once through SPCUtil with
		// the connection; true selects the upper chart.
		if (StringUtil.isNullOrEmpty(UCL) || StringUtil.isNullOrEmpty(CCL)
				|| StringUtil.isNullOrEmpty(LCL))
		{
			upperControlLimits = SPCUtil.determineControlLimits(conn, true,
					params);
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Upper chart control limit columns were specified, " +
						"control limits should come from dataset");
			}

			// The setter also raises bUpperControlLimits, so parseDocument reads these columns for
			// each row. upperControlLimits stays null, so no computed limits are mapped later.
			data.setUpperControlLimitColumns(UCL, CCL, LCL);
		}

		// get lower control limit info
		UCL = params.getStringParameter("LowerUCLColumn");
		CCL = params.getStringParameter("LowerCLColumn");
		LCL = params.getStringParameter("LowerLCLColumn");

		SPCControlLimit lowerControlLimits[] = null;

		if (StringUtil.isNullOrEmpty(UCL) || StringUtil.isNullOrEmpty(CCL)
				|| StringUtil.isNullOrEmpty(LCL))
		{
			// only do this for non-attribute charts
			if (!(chartType.isAttributeChartType()))
			{
				// For attribute charts without lower limit columns, lowerControlLimits stays null
				// and the points get no lower control limits at all.
				lowerControlLimits = SPCUtil.determineControlLimits(conn,
						false, params);
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Lower chart control limit columns were specified, " +
						"control limits should come from dataset");
			}

			data.setLowerControlLimitColumns(UCL, CCL, LCL);
		}

		// get upper chart spec limits info
		String USL = params.getStringParameter("USLColumn");
		String TARGET = params.getStringParameter("TargetColumn");
		String LSL = params.getStringParameter("LSLColumn");

		SPCSpecificationLimits upperSpecLimits = null;

		// The same all-three rule applies to spec limits. Here the query comes first, and when it
		// returns null the limits are built from the numeric USL, Target and LSL parameters
		// instead.
		if (StringUtil.isNullOrEmpty(USL) || StringUtil.isNullOrEmpty(TARGET)
				|| StringUtil.isNullOrEmpty(LSL))
		{
			// attempt to query the spec limits info
			upperSpecLimits = SPCUtil.querySpecLimits(conn, params, chartType,
					true);

			// if query returned no usable spec limits then use those provided
			// via the parameters
			if (upperSpecLimits == null)
			{
				// The final true marks these as upper chart limits. The lower chart block passes
				// false with the LowerUSL, LowerTarget and LowerLSL parameters.
				upperSpecLimits = SPCSpecificationLimitsFactory.createSingleSpecificationLimits(params.getDoubleParameter("USL"),
						params.getDoubleParameter("Target"),
						params.getDoubleParameter("LSL"), true);

				if (LOG.isDebugEnabled())
				{
					LOG.debug("Using upper chart spec limits parameters, " +
							upperSpecLimits);
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Using upper chart spec limits from query, " +
							upperSpecLimits);
				}
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Spec limit columns were specified, spec limits should come from dataset");
			}

			data.setUpperSpecLimitColumns(USL, TARGET, LSL);
		}

		// get lower chart spec limits info
		USL = params.getStringParameter("LowerUSLColumn");
		TARGET = params.getStringParameter("LowerTargetColumn");
		LSL = params.getStringParameter("LowerLSLColumn");

		SPCSpecificationLimits lowerSpecLimits = null;

		// With no lower spec limit columns, the query runs for the lower chart regardless of chart
		// type, unlike the lower control limits above.
		if (StringUtil.isNullOrEmpty(USL) || StringUtil.isNullOrEmpty(TARGET)
				|| StringUtil.isNullOrEmpty(LSL))
		{
			// attempt to query the spec limits info
			lowerSpecLimits = SPCUtil.querySpecLimits(conn, params, chartType,
					false);

			// if query returned no usable spec limits then use those provided
			// via the parameters
			if (lowerSpecLimits == null)
			{
				lowerSpecLimits = SPCSpecificationLimitsFactory.createSingleSpecificationLimits(
						params.getDoubleParameter("LowerUSL"),
						params.getDoubleParameter("LowerTarget"),
						params.getDoubleParameter("LowerLSL"), false);

				if (LOG.isDebugEnabled())
				{
					LOG.debug("Using lower chart spec limits parameters, " +
							lowerSpecLimits);
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Using lower chart spec limits from query, " +
							lowerSpecLimits);
				}
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Spec limit columns were specified, " +
						"spec limits should come from dataset");
			}

			data.setLowerSpecLimitColumns(USL, TARGET, LSL);
		}

		// Both the fixed sample size and the sample size column are stored. parseDocument uses
		// only the column, setting a per-point sample size from each row.
		data.setSampleSize(params.getIntParameter("SampleSize"));
		data.setSampleSizeColumn(params.getStringParameter("SampleSizeColumn"));
		data.setSubgroupSize(params.getIntParameter("SubgroupSize"));

		Double sigmaCoefficientDouble = null;
		String sigmaCoefficientStr = params.getStringParameter("UpperSigmaCoefficient");
		// A null, empty or whitespace-only string leaves the coefficient null, so
		// getUpperSigmaCoefficient returns null when none is configured.
		if(sigmaCoefficientStr != null && sigmaCoefficientStr.trim().length() > 0) {
			sigmaCoefficientDouble = SPCUtil.parseDouble(sigmaCoefficientStr);
		}
		data.setUpperSigmaCoefficient(sigmaCoefficientDouble);

		// The reset keeps a blank lower coefficient from inheriting the upper coefficient parsed
		// just above.
		sigmaCoefficientDouble = null;
		sigmaCoefficientStr = params.getStringParameter("LowerSigmaCoefficient");
		if(sigmaCoefficientStr != null && sigmaCoefficientStr.trim().length() > 0) {
			sigmaCoefficientDouble = SPCUtil.parseDouble(sigmaCoefficientStr);
		}
		data.setLowerSigmaCoefficient(sigmaCoefficientDouble);

		// The boolean result is not checked. If parsing fails, the object is still returned and
		// getDataSet yields null.
		data.parseDocument(doc, upperControlLimits, lowerControlLimits,
				upperSpecLimits, lowerSpecLimits);
		return data;

	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * createSPCData always overwrites the subgroup size, reverse order and show-suppressed
	 * defaults. The missing and suppressed point flags change only during parsing.
	 */
	private int	nSubgroupSize	    = 1;
	private boolean	bReversePointOrder  = false;
	private boolean	bHasSuppressedPoints = false;
	private boolean	bHasMissingPoints   = false;
	private boolean	bShowSuppressedPoints   = true;

	// chart data
	private String	   sChartName;

	private SPCChartType chartType;

	// analysis data columns
	private String[]	sValueColumns	    = new String[0];
	private String	sTimeStampColumn    = "";
	private String[]	sAttributeColumns   = new String[0];
	private String[]	sIDColumns	    = new String[0];

	// upper chart control limit data
	private boolean	bUpperControlLimits = false;

	/**
	 * These names stay empty and bUpperControlLimits stays false unless all three control limit
	 * columns were given. parseDocument checks the flag, not the names.
	 */
	private String	   sUpperUCLColumn	= "";
	private String	   sUpperCCLColumn	= "";
	private String	   sUpperLCLColumn	= "";

	// lower chart control limit data
	private boolean	bLowerControlLimits = false;

	private String	   sLowerUCLColumn	= "";
	private String	   sLowerCCLColumn	= "";
	private String	   sLowerLCLColumn	= "";

	// upper chart specification limit data
	private boolean	bUpperSpecLimits    = false;

	private String	   sUpperChartUpperSpecLimitColumn   = "";
	private String	   sUpperChartTargetSpecLimitColumn  = "";
	private String	   sUpperChartLowerSpecLimitColumn   = "";
	
	/**
	 * These two flags are only stored and exposed here. Nothing in this class reads them during
	 * parsing.
	 */
	private boolean ignoreUpperSpecInCalc = false;
	private boolean ignoreLowerSpecInCalc = false;

	// lower chart specification limit data
	private boolean	bLowerSpecLimits    = false;

	/**
	 * As with the upper chart, these columns are read per row only when bLowerSpecLimits was
	 * raised by setLowerSpecLimitColumns.
	 */
	private String	   sLowerChartUpperSpecLimitColumn   = "";
	private String	   sLowerChartTargetSpecLimitColumn  = "";
	private String	   sLowerChartLowerSpecLimitColumn   = "";
	
	/**
	 * A null value means no coefficient was configured for that chart.
	 */
	Double upperSigmaCoefficient;
	Double lowerSigmaCoefficient;

	// sample size data
	private String         sSampleSizeColumn = null;
	/**
	 * This value is kept for callers; per-point sample sizes come from sSampleSizeColumn instead.
	 */
	private int            sampleSize = 0;

	/**
	 * Constructor for SPCData.
	 */
	private SPCData()
	{
	}

	/**
	 * Returns true if the points are to be displayed in reverse order and
	 * false otherwise.
	 */
	public boolean isReversePointOrder()
	{
		return bReversePointOrder;
	}

	private void setReversePointOrder(boolean value)
	{
		bReversePointOrder = value;
	}
	
	public boolean isShowSuppressedPoints()
	{
		return bShowSuppressedPoints;
	}

	public void setShowSuppressedPoints(boolean value)
	{
		bShowSuppressedPoints = value;
	}

	public String[] getValueColumns()
	{
		return sValueColumns;
	}

	public int getValueColumnCount()
	{
		// When this is zero, parseDocument returns false at once, before reading any dates or
		// rows.
		return sValueColumns.length;
	}

	private void setValueColumns(String[] values)
	{
		sValueColumns = values;
	}

	public String getTimeStampColumn()
	{
		return sTimeStampColumn;
	}

	private void setTimeStampColumn(String value)
	{
		sTimeStampColumn = value;
	}

	public String[] getAttributeColumns()
	{
		return sAttributeColumns;
	}

	public int getAttributeColumnCount()
	{
		return sAttributeColumns.length;
	}

	private void setAttributeColumns(String[] values)
	{
		sAttributeColumns = values;
	}

	public String[] getIDColumns()
	{
		return sIDColumns;
	}

	public int getIDColumnCount()
	{
		return sIDColumns.length;
	}

	private void setIDColumns(String[] values)
	{
		sIDColumns = values;
	}

	/**
	 * Returns the result of loadSuppressPoints, which is true whenever the suppression query
	 * returned at least one ID, even if none matched a point.
	 */
	public boolean hasSupressedPoints()
	{
		return bHasSuppressedPoints;
	}

	public boolean hasMissingPoints()
	{
		return bHasMissingPoints;
	}

	public int getSubgroupSize()
	{
		return nSubgroupSize;
	}

	/*package*/
	void setSubgroupSize(int value)
	{
		nSubgroupSize = value;
	}

	public String getChartName()
	{
		return sChartName;
	}

	private void setChartName(String name)
	{
		sChartName = name;
	}

	public boolean isIgnoreUpperSpecInCalc() {
		return ignoreUpperSpecInCalc;
	}

	public void setIgnoreUpperSpecInCalc(boolean ignoreUpperSpecInCalc) {
		this.ignoreUpperSpecInCalc = ignoreUpperSpecInCalc;
	}

	public boolean isIgnoreLowerSpecInCalc() {
		return ignoreLowerSpecInCalc;
	}

	public void setIgnoreLowerSpecInCalc(boolean ignoreLowerSpecInCalc) {
		this.ignoreLowerSpecInCalc = ignoreLowerSpecInCalc;
	}

	public SPCChartType getChartType()
	{
		return chartType;
	}

	private void setChartType(SPCChartType type)
	{
		chartType = type;
	}

	public boolean hasUpperControlLimits()
	{
		return bUpperControlLimits;
	}

	public String getUpperUCLColumn()
	{
		return sUpperUCLColumn;
	}

	public String getUpperCCLColumn()
	{
		return sUpperCCLColumn;
	}

	public String getUpperLCLColumn()
	{
		return sUpperLCLColumn;
	}

	private void setUpperControlLimitColumns(String upper, String center,
	                                         String lower)
	{
		sUpperUCLColumn = upper;
		sUpperCCLColumn = center;
		sUpperLCLColumn = lower;

		bUpperControlLimits = true;
	}

	public boolean hasLowerControlLimits()
	{
		return bLowerControlLimits;
	}

	public String getLowerUCLColumn()
	{
		return sLowerUCLColumn;
	}

	public String getLowerCCLColumn()
	{
		return sLowerCCLColumn;
	}

	public String getLowerLCLColumn()
	{
		return sLowerLCLColumn;
	}

	private void setLowerControlLimitColumns(String upper, String center,
	                                         String lower)
	{
		sLowerUCLColumn = upper;
		sLowerCCLColumn = center;
		sLowerLCLColumn = lower;

		bLowerControlLimits = true;
	}

	public boolean hasUpperSpecLimits()
	{
		return bUpperSpecLimits;
	}

	public String getUpperChartUpperSpecLimitColumn()
	{
		return sUpperChartUpperSpecLimitColumn;
	}

	public String getUpperChartTargetSpecLimitColumn()
	{
		return sUpperChartTargetSpecLimitColumn;
	}

	public String getUpperChartLowerSpecLimitColumn()
	{
		return sUpperChartLowerSpecLimitColumn;
	}

	private void setUpperSpecLimitColumns(String upper, String target,
	                                      String lower)
	{
		sUpperChartUpperSpecLimitColumn  = upper;
		sUpperChartTargetSpecLimitColumn = target;
		sUpperChartLowerSpecLimitColumn  = lower;

		bUpperSpecLimits = true;
	}

	public boolean hasLowerSpecLimits()
	{
		return bLowerSpecLimits;
	}

	public String getLowerChartUpperSpecLimitColumn()
	{
		return sLowerChartUpperSpecLimitColumn;
	}

	public String getLowerChartTargetSpecLimitColumn()
	{
		return sLowerChartTargetSpecLimitColumn;
	}

	public String getLowerChartLowerSpecLimitColumn()
	{
		return sLowerChartLowerSpecLimitColumn;
	}

	private void setLowerSpecLimitColumns(String upper, String target,
	                                      String lower)
	{
		sLowerChartUpperSpecLimitColumn  = upper;
		sLowerChartTargetSpecLimitColumn = target;
		sLowerChartLowerSpecLimitColumn  = lower;

		bLowerSpecLimits = true;
	}

	public Double getUpperSigmaCoefficient() {
		return upperSigmaCoefficient;
	}

	public void setUpperSigmaCoefficient(Double upperSigmaCoefficient) {
		this.upperSigmaCoefficient = upperSigmaCoefficient;
	}

	public Double getLowerSigmaCoefficient() {
		return lowerSigmaCoefficient;
	}

	public void setLowerSigmaCoefficient(Double lowerSigmaCoefficient) {
		this.lowerSigmaCoefficient = lowerSigmaCoefficient;
	}

	public String getSampleSizeColumn()
	{
		return sSampleSizeColumn;
	}

	private void setSampleSizeColumn(String value) {
		this.sSampleSizeColumn = value;
	}

	public int getSampleSize()
	{
		return sampleSize;
	}

	private void setSampleSize(int value) {
		this.sampleSize = value;
	}

	/**
	 * Parses the given document, filling this objects data points from the
	 * resulting rowset.
	 *
	 * @param doc
	 * @param upperControlLimits
	 * @param lowerControlLimits
	 * @param upperSpecLimits
	 * @param lowerSpecLimits
	 * @return boolean
	 */
	private boolean parseDocument(Document doc,
	                              SPCControlLimit upperControlLimits[],
	                              SPCControlLimit lowerControlLimits[],
	                              SPCSpecificationLimits upperSpecLimits,
	                              SPCSpecificationLimits lowerSpecLimits)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Parsing SPC input result set...");
		}

		SPCDataSet dataset = null;

		try
		{
			int valuecol, idcol, row;
			int nValueColumns = getValueColumnCount();
			int nAttributes   = getAttributeColumnCount();
			int nIDColumns    = getIDColumnCount();

			// Returning here leaves this.dataset null and the start and end dates unset.
			if (nValueColumns == 0)
				return false;

			Element   eRowsets	= doc.getDocumentElement();
            
            // take the first Rowsets element of the document
            Element rowsetsElement = (Element) doc.getElementsByTagName("Rowsets").item(0);
            
            // get the start date
            String sDate = rowsetsElement.getAttribute("StartDate");
            // DOM getAttribute returns an empty string for an absent attribute, and that string is
            // what gets passed to the reformatting call.
            startDate = LHUtilFunctions.dateFormat(sDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZZZ");

            // get the end date
            String eDate = rowsetsElement.getAttribute("EndDate");
            endDate = LHUtilFunctions.dateFormat(eDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZZZ");

			// getElementsByTagName searches all descendants in document order, so nested Rowset
			// elements are included in the scan.
			NodeList  nlRowsets	= eRowsets.getElementsByTagName("Rowset");

			// look through each rowset until one is found with the first value column
			for (int rowset = 0; rowset < nlRowsets.getLength(); rowset++)
			{
				Element   eRowset	= (Element) nlRowsets.item(rowset);
				NodeList  nlColumns = eRowset.getElementsByTagName("Columns");

				// A rowset without a Columns element cannot be checked for the value column and is
				// skipped.
				if (nlColumns.getLength() <= 0)
					continue;

				Element   eColumns = (Element) nlColumns.item(0);
				NodeList  nlCols   = eColumns.getElementsByTagName("Column");

				boolean  bFound = false;
				Element  eCol;

				int      nCols = nlCols.getLength();

				for (int i = 0; i < nCols; i++)
				{
					eCol = (Element) nlCols.item(i);

					String   sColName = eCol.getAttribute("Name");

					// The rowset is chosen by the first value column alone. The remaining value
					// columns are read from its rows without checking the column list.
					if (sColName.equals(sValueColumns[0]))
					{
						bFound = true;
						break;
					}
				}

				if (bFound)
				{
					NodeList nlRows = eRowset.getElementsByTagName("Row");
					int      nRows  = nlRows.getLength();

					// Every row yields one entry per value column, so 4 rows with 2 value columns
					// give 8 points, laid out row by row.
					int      nDataPoints = nRows * nValueColumns;
					dataset = new SPCDataSet(nDataPoints);

					int      nDataItem = 0;
					int      nIndex	   = 0;

					for (row = 0; row < nRows; row++)
					{
						for (valuecol = 0; valuecol < nValueColumns;
								valuecol++)
						{
							// nDataItem counts entries in row-major order. With 8 points, row 0
							// column 0 lands at index 7 when reversed and at index 0 otherwise.
							// The same nIndex is used for limits and sample size, so they stay
							// aligned with their point.
							if (isReversePointOrder())
								nIndex = nDataPoints - nDataItem - 1;
							else
								nIndex = nDataItem;

							String strValue1 =
								XMLUtil.extractChildText(
										(Element) nlRows.item(row),
										sValueColumns[valuecol]);

							double      value = SPCUtil.parseDouble(strValue1);
							SPCDataEntry entry = dataset.createEntry(nIndex,
									value);

							// Any value parsed as NaN sets the flag, and the OR keeps it true for
							// the rest of the parse.
							bHasMissingPoints |= Double.isNaN(value);

							// The ID, timestamp and attributes depend only on the row. Every value
							// column of one row therefore gets the same ID, and suppression or
							// comments by ID apply to all of them together.
							String   sID = "";

							for (idcol = 0; idcol < nIDColumns; idcol++)
							{
                                // A column name starting with "[" is appended as literal text
                                // instead of being read from the row. The parts are joined with no
                                // separator, so ID columns "Batch,[A]" give the Batch value
                                // followed by "[A]".
                                if (sIDColumns[idcol].startsWith("[")) {
                                    sID += sIDColumns[idcol];
                                }
                                else {
                                    sID += XMLUtil.extractChildText(
                                            (Element) nlRows.item(row),
                                            sIDColumns[idcol]);
                                }
							}

							entry.setId(sID);

							String ts = XMLUtil.extractChildText(
									(Element) nlRows.item(row),
									sTimeStampColumn);
							entry.setTimestamp(ts);

							String attributes[] = new String[nAttributes];

							for (int attr = 0; attr < nAttributes; attr++)
							{
								attributes[attr] =
									XMLUtil.extractChildText(
											(Element) nlRows.item(row),
											sAttributeColumns[attr]);
							}

							entry.setAttributes(attributes);

							// upper chart control limits
							if (bUpperControlLimits)
							{
								// The row's control limit values are passed in lower, center,
								// upper order, together with the point index.
								SPCControlLimit ucl = new SPCControlLimit(
										nIndex,
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sUpperLCLColumn)),
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sUpperCCLColumn)),
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sUpperUCLColumn)));

								entry.setUpperControlLimit(ucl);
							}

							// lower chart control limits
							if (bLowerControlLimits)
							{
								SPCControlLimit lcl = new SPCControlLimit(
										nIndex,
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sLowerLCLColumn)),
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sLowerCCLColumn)),
										SPCUtil.parseDouble(
												XMLUtil.extractChildText(
														(Element) nlRows.item(row),
														sLowerUCLColumn)));

								entry.setLowerControlLimit(lcl);
							}

							// upper chart spec limits
							if (bUpperSpecLimits)
							{
								// Spec limits from columns are attached to every point, one
								// SPCSpecificationLimit per entry, built from that row's three
								// values.
								double usl = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sUpperChartUpperSpecLimitColumn));

								double target = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sUpperChartTargetSpecLimitColumn));

								double lsl = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sUpperChartLowerSpecLimitColumn));

								entry.setUpperSpecificationLimit(new SPCSpecificationLimit(
										usl, target, lsl));
							}

							// lower chart spec limits
							if (bLowerSpecLimits)
							{
								double usl = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sLowerChartUpperSpecLimitColumn));

								double target = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sLowerChartTargetSpecLimitColumn));

								double lsl = SPCUtil.parseDouble(
										XMLUtil.extractChildText(
												(Element) nlRows.item(row),
												sLowerChartLowerSpecLimitColumn));

								entry.setLowerSpecificationLimit(new SPCSpecificationLimit(
										usl, target, lsl));
							}

							// Text that Integer.parseInt cannot read, such as "3.5", is caught and
							// logged. That point then gets no sample size from the row, and
							// parsing continues.
							if (sSampleSizeColumn != null && sSampleSizeColumn != "") {
								try
								{
									String val = XMLUtil.extractChildText((Element) nlRows.item(row), sSampleSizeColumn);
									if(val != null) {
										dataset.setSampleSize(nIndex, Integer.parseInt(val));
									}
								}
								catch(Throwable e)
								{
									LOG.error("Unable to parse sample size for column, " + e.getLocalizedMessage());
								}

							}

							nDataItem++;
						}
					}

					// Only the first rowset containing the first value column is used; any later
					// rowsets are ignored.
					break;
				}
			}

			// if there were no control limit columns for a chart then use
			// the calculated limits, if any
			if (!bUpperControlLimits && (upperControlLimits != null))
			{
				// Computed limits are mapped only when no per-row columns were read. The reverse
				// flag lets the mapping follow the same index layout used for the entries.
				SPCUtil.mapLimitsToPoints(dataset, upperControlLimits, true,
						isReversePointOrder());
			}

			if (!bLowerControlLimits && (lowerControlLimits != null))
			{
				SPCUtil.mapLimitsToPoints(dataset, lowerControlLimits, false,
						isReversePointOrder());
			}
			
			if (!bUpperSpecLimits && (upperSpecLimits != null))
			{
				// Spec limits from the query or from parameters are mapped onto the points the
				// same way, only when no spec limit columns were read.
				upperSpecLimits.mapPoints(dataset, isReversePointOrder());
			}
			
			if (!bLowerSpecLimits && (lowerSpecLimits != null))
			{
				lowerSpecLimits.mapPoints(dataset, isReversePointOrder());
			}

			// query for any supressed points for this set of points
			bHasSuppressedPoints = loadSuppressPoints(dataset, sChartName);

			// query for any comment points for each chart type
			loadCommentPoints(dataset, chartType.getUpperChartTypeParam(),
					          chartType.getLowerChartTypeParam());
			
			// upper chart types 2 and 3 keep all points in a single dataset
			if (chartType.getUpperChartType() == SPCChartType.HISTOGRAM ||
				chartType.getUpperChartType() == SPCChartType.BOX_WHISKER )
			{
				// Histogram and box-whisker upper charts keep every point in a single dataset.
				this.dataset = new SPCDataSet[]{dataset};
			}
			else
			{
				// For all other chart types, SPCUtil splits the points into one or more datasets,
				// passing the spec limit transition flag.
				this.dataset = SPCUtil.determineDataSets(dataset, isEnableSpecificationLimitTrasitions());
			}

			return true;
		}
		catch (Exception e)
		{
			// Any exception is logged and reported as false. this.dataset is assigned only at the
			// end, so a failure leaves it unchanged.
			LOG.error("Error parsing result set", e);
			return false;
		}
	}

	/**
	 * Loads any supressed points based on the points in the given chart. These
	 * points will be marked as supressed within the given SPCDataSet.
	 *
	 * @param dataset
	 *            SPCDataSet
	 * @param sChartName
	 * @return boolean
	 */
	private static boolean loadSuppressPoints(SPCDataSet dataset,
			String sChartName)
	{
		// Suppressed point IDs are looked up by chart name only, not by chart type.
		List<String> points = SPCUtil.querySuppressedPoints(sChartName);

		// A null or empty list leaves every point's suppression state untouched and returns false.
		if ((points == null) || (points.size() <= 0))
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("No supressed points loaded for chart " + sChartName);
			}

			return false;
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Loaded " + points.size()
					+ " supressed points for chart " + sChartName);
		}

		// update all points showing if they are suppressed
		boolean isSuppressed;

		// Each point is set to suppressed or not by an exact match of its ID against the list, so
		// points whose IDs are not listed are cleared.
		for (int i = 0; i < dataset.size(); i++)
		{
			// mark any points in the list as supressed
			isSuppressed = points.contains(dataset.getId(i));

			dataset.setSuppressed(i, isSuppressed);
		}

		return true;
	}
	
	/**
	 * Loads any comment points based on the points in the given chart. These points
	 * will be marked as having a comment within the given SPCDataSet.
	 *
	 * @param dataset
	 *            SPCDataSet
	 * @param upperChartType the chart type of the upper chart
	 * @param lowerChartType the chart type of the lower chart
	 */
	private void loadCommentPoints(SPCDataSet dataset,
			String upperChartType, String lowerChartType)
	{
		// query for the points based on the given chart and its type
		List<String> upperpoints = SPCUtil.queryCommentPoints(sChartName, upperChartType);

		// Comment IDs for the upper chart are matched the same way as suppressed points. Each
		// point's upper comment flag is set true or false, and an empty result leaves them
		// untouched.
		if ((upperpoints != null) && (upperpoints.size() > 0))
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Loaded " + upperpoints.size()
						+ " comment points for upper chart " + sChartName
						+ " of type " + chartType.getUpperChartType());
			}

			// update all points marking if they have comments
			boolean hasComment;
			
			for (int i = 0; i < dataset.size(); i++)
			{
				// mark any points in the list as with comments
				hasComment = upperpoints.contains(dataset.getId(i));
				dataset.setUpperComment(i, hasComment);
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("No comment points loaded for upper chart "
						+ sChartName + " of type "
						+ chartType.getUpperChartType());
			}
		}
		
		// The lower chart is queried only when the chart type has a non-empty lower chart type
		// parameter.
		if (!StringUtil.isNullOrEmpty(lowerChartType)) {
			List<String> lowerpoints = SPCUtil.queryCommentPoints(sChartName, lowerChartType);

			if ((lowerpoints != null) && (lowerpoints.size() > 0))
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Loaded " + lowerpoints.size()
							+ " comment points for lower chart " + sChartName
							+ " of type " + chartType.getLowerChartType());
				}

				// update all points marking if they have comments
				boolean hasComment;
				
				for (int i = 0; i < dataset.size(); i++)
				{
					// mark any points in the list as with comments
					hasComment = lowerpoints.contains(dataset.getId(i));
					dataset.setLowerComment(i, hasComment);
				}
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("No comment points loaded for lower chart "
							+ sChartName + " of type "
							+ chartType.getLowerChartType());
				}
			}
		}
	}
	
	public boolean isEnableSpecificationLimitTrasitions()
	{
		return enableSpecificationLimitTrasitions;
	}
	
	public void setEnableSpecificationLimitTrasitions(
			boolean enableSpecificationLimitTrasitions)
	{
		this.enableSpecificationLimitTrasitions = enableSpecificationLimitTrasitions;
	}
	
	/**
	 * createSPCData sets this from the EnableSpecificationLimitTransitions parameter.
	 * parseDocument passes it to SPCUtil when splitting the points into datasets.
	 */
	private boolean enableSpecificationLimitTrasitions;

	/**
	 * This is null until parseDocument completes without error.
	 */
	public SPCDataSet[] getDataSet()
	{
		return this.dataset;
	}

}
