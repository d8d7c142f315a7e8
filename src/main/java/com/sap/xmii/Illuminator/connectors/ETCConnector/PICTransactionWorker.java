/*
 * Runs one PIC transaction as a Callable task and turns its XML result into a TreeMap from row
 * keys (timestamp, calendar buckets and secondary dimension values) to named aggregate values.
 * call first builds the transaction's inputs from the analysis parameters, a step that also
 * records which parameter names the transaction output. It then executes the transaction and
 * parses that output, but only when such a parameter exists. Rows whose keys compare equal are
 * merged with per-aggregate rules. The static updateTxnResult overloads apply the same rules when
 * callers fold several workers' maps into one.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.bls.engine.ExecutionParameter;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.pic.client.objects.CatelogQueryKeyHolder;
import com.sap.xmii.pic.transaction.PICTxn;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;
import com.sap.xmii.tagcatalog.util.TransactionParamType;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PICTransactionWorker implements Callable<Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>> {

    /**
     * Key under which each row's raw AMOUNT count is stored; updateTxnResult uses it as the weight
     * for AVG.
     */
    private static final String AMOUNT = "AMOUNT";
    private static final String MIN_C = "MIN_C";
    private static final String MAX_C = "MAX_C";
    /**
     * Matched case-insensitively against parameter names, not values, in populateParaMap.
     */
    private static final String PERSIST_TYPE = "persistType";
    private static final String LOG_LEVEL = "logLevel";
    protected static final Logger LOG = new Logger(PICTransactionWorker.class, LogCategory.ILLUMINATOR);

    private PICTxn txn;
    /**
     * Its size is the number of secondary dimension columns the transaction result must contain,
     * checked before any row is read.
     */
    private List<String> sdList;
    /**
     * Null until populateParaMap sees an OUTPUT parameter; call reads it right after, so it is
     * only meaningful once call has started.
     */
    private String transactionOutput;
    /**
     * First pattern tried for row timestamps and the pattern start and end dates are rewritten
     * into for the transaction.
     */
    private SimpleDateFormat defaultSdf;
    private PICAnalysisParaObject para;
    /**
     * Built from the analysis parameters' date format; it parses the configured start and end
     * dates and is the fallback for row timestamps.
     */
    private SimpleDateFormat sdf;

    public PICTransactionWorker(PICTxn txn, PICAnalysisParaObject para) {
        this.txn = txn;
        this.sdList = para.getSdIdList();
        defaultSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // An invalid pattern in para makes SimpleDateFormat throw IllegalArgumentException here,
        // so the worker cannot be built.
        sdf = new SimpleDateFormat(para.getDateFormat());
        this.para = para;
    }

    public PICTxn getTxn() {
        return txn;
    }

    public void setTxn(PICTxn txn) {
        this.txn = txn;
    }

    public List<String> getSdList() {
        return sdList;
    }

    public void setSdList(List<String> sdList) {
        this.sdList = sdList;
    }

    public SimpleDateFormat getDefaultSdf() {
        return defaultSdf;
    }

    public void setDefaultSdf(SimpleDateFormat defaultSdf) {
        this.defaultSdf = defaultSdf;
    }

    public PICAnalysisParaObject getPara() {
        return para;
    }

    /**
     * Only replaces the reference; sdList and sdf keep the values taken from the para given to the
     * constructor.
     */
    public void setPara(PICAnalysisParaObject para) {
        this.para = para;
    }

    /**
     * Returns null when no transaction parameter is of OUTPUT type, because then there is no named
     * output to parse. Parse and date errors propagate to whoever runs the task.
     */
    @Override
    public Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> call() throws Exception {

        Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> holder = null;
        // Must run before the transactionOutput check below, since building the parameter map is
        // what sets that field.
        Map<String, String> txnMap = populateParaMap(para.getGranularity(), txn.getParaList());
        Map<String, String> responseMap = TransactionExecuter.executeFromMap(
                txn.getTxnPath(),
                txnMap,
                LOG,
                null,
                null,
                para.getUser(),
                null,
                null);

        if (transactionOutput != null) {
            // The engine's response is keyed by output name, so the OUTPUT parameter's name
            // selects the XML string to parse.
            String stringXML = responseMap.get(transactionOutput);
            DocumentBuilderFactory docBuilderFactory = FactoryManager.createXMLDocumentBuilderFactory();
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            Document doc = null;
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(new InputSource(new StringReader(stringXML)));
            // Merges adjacent text nodes, so getFirstChild on a value element later returns its
            // whole text.
            doc.getDocumentElement().normalize();
            holder = populateCatelogQueryHolder(doc);


        }
        return holder;
    }

    /**
     * Two passes over the result XML. First it counts Column entries that are not structural,
     * time-bucket, aggregate, AMOUNT or UOM columns, which leaves the secondary dimensions. Then
     * it turns each Row into a key holder plus a value map and merges it into the result.
     */
    private Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> populateCatelogQueryHolder(Document doc) throws ParseException, ETCQueryException {
        Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult = new TreeMap<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>();
        NodeList coloumns = doc.getElementsByTagName("Column");

        boolean hasTimeStamp = false;
        boolean hasSum = false;
        boolean hasMin = false;
        boolean hasMax = false;
        boolean hasAvg = false;
        boolean hasRange = false;
        boolean hasMinute = false;
        boolean hasHour = false;
        boolean hasShift = false;
        boolean hasDay = false;
        boolean hasWeek = false;
        boolean hasMonth = false;
        boolean hasQuarter = false;
        boolean hasYear = false;
        int txnSdAmount = 0;
        Timestamp ts = null;


        for (int i = 0; i < coloumns.getLength(); i++) {
            Node column = coloumns.item(i);
            String namedItem = column.getAttributes().getNamedItem("Name").getTextContent();
            column.getAttributes().getNamedItem("SQLDataType").getTextContent();
            column.getAttributes().getNamedItem("SourceColumn").getTextContent();

            if ("Namespace".equalsIgnoreCase(namedItem)) {
            } else if ("NodeName".equalsIgnoreCase(namedItem)) {
            } else if ("TimeStamp".equalsIgnoreCase(namedItem)) {
                hasTimeStamp = true;
            } else if (namedItem.contains("Min_")) {
                hasMinute = true;
            } else if ("Hour".equalsIgnoreCase(namedItem)) {
                hasHour = true;
            } else if ("Shift".equalsIgnoreCase(namedItem)) {
                hasShift = true;
            } else if ("Day".equalsIgnoreCase(namedItem)) {
                hasDay = true;
            } else if ("Week".equalsIgnoreCase(namedItem)) {
                hasWeek = true;
            } else if ("Month".equalsIgnoreCase(namedItem)) {
                hasMonth = true;
            } else if ("Quarter".equalsIgnoreCase(namedItem)) {
                hasQuarter = true;
            } else if ("Year".equalsIgnoreCase(namedItem)) {
                hasYear = true;
            } else if (namedItem.startsWith("SUM_")) {
                hasSum = true;
            } else if (namedItem.startsWith("MIN_")) {
                hasMin = true;
            } else if (namedItem.startsWith("MAX_")) {
                hasMax = true;
            } else if (namedItem.startsWith("AVG_")) {
                hasAvg = true;
            } else if (namedItem.startsWith("RANGE_")) {
                hasRange = true;
            } else if (namedItem.toUpperCase(Locale.ENGLISH).startsWith(AMOUNT)) {

            } else if (namedItem.toUpperCase(Locale.ENGLISH).endsWith("UOM")) {

            } else {
                // Example: columns TimeStamp, Plant, Line and SUM_Qty give a count of 2, which
                // passes only when sdList holds two entries.
                txnSdAmount++;
            }
        }

        // The result must carry exactly one column per requested secondary dimension; a mismatch
        // in either direction stops processing before rows are read.
        if (txnSdAmount != this.sdList.size()) {
            throw new ETCQueryException("TRX_GROUPBY_ERROR");
        }

        NodeList rows = doc.getElementsByTagName("Row");
        Element elem = null;
        if (rows != null) {
            for (int i = 0; i < rows.getLength(); i++) {
                ArrayList<String> txnSdList = new ArrayList<String>();
                CatelogQueryKeyHolder rowHolder = new CatelogQueryKeyHolder();
                HashMap<String, BigDecimal> valueMap = new HashMap<String, BigDecimal>();
                elem = (Element) rows.item(i);
                if (elem != null) {
                    NodeList childNodes = elem.getChildNodes();
                    if (childNodes != null) {
                        for (int k = 0; k < childNodes.getLength(); k++) {
                            Node childItem = childNodes.item(k);
                            if (childItem != null) {
                                // Element names are uppercased with an English locale so matching
                                // does not depend on the server's default locale.
                                String rowName = childItem.getNodeName().toUpperCase(Locale.ENGLISH);
                                // Whitespace text nodes between value elements arrive as "#text"
                                // and are skipped.
                                if ("#TEXT".equals(rowName)) {
                                } else if ("NAMESPACE".equals(rowName)) {
                                } else if ("NODENAME".equals(rowName)) {
                                } else if ("TIMESTAMP".equals(rowName)) {
                                    // Tries the ISO-style pattern first and falls back to the
                                    // configured format; if both fail, the second ParseException
                                    // leaves the method.
                                    String timeString = childItem.getFirstChild().getNodeValue();
                                    try {
                                        ts = new Timestamp((this.defaultSdf).parse(timeString).getTime());
                                    } catch (ParseException e) {
                                        ts = new Timestamp((this.sdf).parse(timeString).getTime());
                                    }
                                    rowHolder.setTime(ts);
                                } else if (rowName.contains("MIN_5")) {
                                    rowHolder.setMinute(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.contains("MIN_10")) {
                                    rowHolder.setMinute(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.contains("MIN_15")) {
                                    rowHolder.setMinute(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.contains("MIN_20")) {
                                    rowHolder.setMinute(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.contains("MIN_30")) {
                                    rowHolder.setMinute(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if ("HOUR".equals(rowName)) {
                                    rowHolder.setHour(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if ("SHIFT".equals(rowName)) {
                                    rowHolder.setShift(childItem.getFirstChild().getNodeValue());
                                } else if ("DAY".equals(rowName)) {
                                    rowHolder.setDay(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if ("WEEK".equals(rowName)) {
                                    rowHolder.setWeek(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if ("MONTH".equals(rowName)) {
                                    rowHolder.setMonth(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if ("QUARTER".equals(rowName)) {
                                    rowHolder.setQuarter(childItem.getFirstChild().getNodeValue());
                                } else if ("YEAR".equals(rowName)) {
                                    rowHolder.setYear(Integer.parseInt(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.startsWith("SUM")) {
                                    valueMap.put("SUM", calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith(MIN_C)) {
                                    valueMap.put(MIN_C, calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith(MAX_C)) {
                                    valueMap.put(MAX_C, calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith("RANGE")) {
                                    valueMap.put("RANGE", calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith("MIN")) {
                                    valueMap.put("MIN", calculateSimpleFormula(childItem));

                                } else if (rowName.startsWith("MAX")) {
                                    valueMap.put("MAX", calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith("AVG")) {
                                    valueMap.put("AVG", calculateSimpleFormula(childItem));
                                } else if (rowName.startsWith("AMOUNT")) {
                                    // The count is stored raw, without the category expression,
                                    // because updateTxnResult uses it as the averaging weight.
                                    valueMap.put("AMOUNT", new BigDecimal(childItem.getFirstChild().getNodeValue()));
                                } else if (rowName.endsWith("UOM")) {
                                } else {
                                    // Every element left over is taken as a secondary dimension
                                    // value and appended in document order.
                                    txnSdList.add(childItem.getFirstChild().getNodeValue());
                                }

                            }
                        }
                    }
                }
                rowHolder.setSecondaryDimensionList(txnSdList);
                // A row whose key equals one already stored is merged into it rather than added as
                // a new entry.
                updateTxnResult(tempResult, rowHolder, valueMap);


            }
        }
        return tempResult;
    }


    /**
     * An element with no text value becomes 0. When a category expression is configured, the value
     * is bound under the category name and the expression's result replaces it. If evaluation
     * throws, the error is logged and the raw number, for example 12.5, is returned unchanged.
     */
    public BigDecimal calculateSimpleFormula(Node childItem) {
        BigDecimal decimalTemp;
        decimalTemp = null == childItem.getFirstChild().getNodeValue() ? new BigDecimal(0) : new BigDecimal(childItem.getFirstChild().getNodeValue());
        if (!StringUtil.isNullOrEmpty(para.getCategoryExp())) {
            NamedValues values = new NamedValues();
            try {
                PICAnalysisUtil.bulidExpVariables(values, para.getCategoryName(), decimalTemp);
                decimalTemp = PICAnalysisUtil.evalFunction(para.getCategoryExp(), values, para.getNamedSetSettings());

            } catch (Exception e) {
                LOG.error(LocalizationManager.getErrorMessage("DATA_CONVERSION_ERROR"), e);
            }
        }
        return decimalTemp;
    }

    /**
     * Folds every entry of a second result map into tempResult using the same per-key merge rules
     * as single rows.
     */
    public static void updateTxnResult(Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult, Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> threadResult) {
        Iterator<CatelogQueryKeyHolder> threadIt = threadResult.keySet().iterator();
        while (threadIt.hasNext()) {
            CatelogQueryKeyHolder threadHolder = threadIt.next();
            HashMap<String, BigDecimal> threadMap = threadResult.get(threadHolder);
            updateTxnResult(tempResult, threadHolder, threadMap);

        }
    }

    /**
     * The first map stored for a key is the caller's valueMap itself, and later maps are merged
     * into it. Only keys already in the stored map are visited, so aggregates present only in the
     * newer map are dropped. MIN_C, MAX_C and AMOUNT have no branch of their own; they change only
     * through RANGE and AVG.
     */
    public static void updateTxnResult(Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult, CatelogQueryKeyHolder rowHolder, HashMap<String, BigDecimal> valueMap) {
        if (null == tempResult.get(rowHolder)) {
            tempResult.put(rowHolder, valueMap);
        } else {
            HashMap<String, BigDecimal> oldMap = tempResult.get(rowHolder);
            Iterator<String> keyIt = oldMap.keySet().iterator();
            // values are replaced in place so the key iterator stays valid
            for (int x = 0; x < oldMap.size(); x++) {
                String mode = keyIt.next();

                // Keeps the smaller value: stored 5 and incoming 3 leave 3.
                if ("MIN".equalsIgnoreCase(mode)) {
                    BigDecimal oldValue = oldMap.get(mode);
                    BigDecimal newValue = valueMap.get(mode);
                    if (oldValue.compareTo(newValue) == 1) {
                        oldMap.put(mode, newValue);
                    }
                } else if ("MAX".equalsIgnoreCase(mode)) {
                    BigDecimal oldValue = oldMap.get(mode);
                    BigDecimal newValue = valueMap.get(mode);
                    if (oldValue.compareTo(newValue) == -1) {
                        oldMap.put(mode, newValue);
                    }

                } else if ("SUM".equalsIgnoreCase(mode)) {
                    BigDecimal oldValue = oldMap.get(mode);
                    BigDecimal newValue = valueMap.get(mode);
                    oldMap.put(mode, oldValue.add(newValue));
                } else if ("AVG".equalsIgnoreCase(mode)) {
                    BigDecimal oldValue = oldMap.get(mode);
                    BigDecimal oldAmount = oldMap.get("AMOUNT");
                    BigDecimal newValue = valueMap.get(mode);
                    BigDecimal newAmount = valueMap.get("AMOUNT");

                    if (null == oldValue) {
                        oldValue = new BigDecimal(0);
                    }
                    if (null == newValue) {
                        newValue = new BigDecimal(0);
                    }
                    BigDecimal oldTotal = oldValue.multiply(oldAmount);
                    BigDecimal newTotal = newValue.multiply(newAmount);
                    BigDecimal total = oldTotal.add(newTotal);
                    BigDecimal totalAmount = oldAmount.add(newAmount);

                    oldMap.put(mode, total.divide(totalAmount, 2, RoundingMode.HALF_UP));
                    oldMap.put("AMOUNT", totalAmount);
                } else if ("RANGE".equalsIgnoreCase(mode)) {
                    BigDecimal oldMinC = oldMap.get("MIN_C");
                    BigDecimal oldMaxC = oldMap.get("MAX_C");
                    BigDecimal newMinC = valueMap.get("MIN_C");
                    BigDecimal newMaxC = valueMap.get("MAX_C");
                    if (oldMinC.compareTo(newMinC) == 1) {
                        oldMap.put("MIN_C", newMinC);
                    }
                    if (oldMaxC.compareTo(newMaxC) == -1) {
                        oldMap.put("MAX_C", newMaxC);
                    }

                    BigDecimal minC = oldMap.get("MIN_C");
                    BigDecimal maxC = oldMap.get("MAX_C");
                    oldMap.put(mode, maxC.subtract(minC));

                }
            }
            tempResult.put(rowHolder, oldMap);
        }
    }

    /**
     * Maps each configured transaction parameter to an engine input. Persistence and log level are
     * recognised by parameter name; the others by a placeholder type in the parameter value, which
     * is replaced with data from the analysis parameters. Parameters matching none of these cases
     * are not passed to the transaction.
     */
    private Map<String, String> populateParaMap(String granularity, List<VirtualTagTransactionParameter> paraList) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        Iterator<VirtualTagTransactionParameter> iterator = paraList.iterator();
        while (iterator.hasNext()) {
            VirtualTagTransactionParameter transParam = iterator.next();
            String name = transParam.getParamName();
            String value = transParam.getParamValue();

            if (PERSIST_TYPE.equalsIgnoreCase(name)) {
                parameters.put(ExecutionParameter.Persistance.getName(), value);
            } else if (LOG_LEVEL.equalsIgnoreCase(name)) {
                parameters.put(ExecutionParameter.LogType.getName(), value);
            } else if (TransactionParamType.STARTDATE.getName().equalsIgnoreCase(value)) {
                String sd = para.getStartDate();
                // The configured date is parsed with the analysis date format and rewritten in the
                // fixed ISO-style pattern the transaction receives.
                Date sdDate = this.sdf.parse(sd);
                parameters.put(name, TimeUtil.timeToFormattedString(sdDate.getTime(), "yyyy-MM-dd'T'HH:mm:ss"));

            } else if (TransactionParamType.ENDDATE.getName().equalsIgnoreCase(value)) {
                String ed = para.getEndDate();
                Date edDate = this.sdf.parse(ed);
                parameters.put(name, TimeUtil.timeToFormattedString(edDate.getTime(), "yyyy-MM-dd'T'HH:mm:ss"));
            } else if (TransactionParamType.MODE.getName().equalsIgnoreCase(value)) {
                // MODE parameters are left out of the input map.
                continue;
            } else if (TransactionParamType.OUTPUT.getName().equalsIgnoreCase(value)) {
                // Besides naming the output for the engine, this records the name so call knows
                // which response entry holds the XML to parse.
                this.transactionOutput = name;
                parameters.put(ExecutionParameter.Output.getName(), name);
            } else if (TransactionParamType.GRANULARITY.getName().equalsIgnoreCase(value)) {

                parameters.put(name, para.getGranularity());
            } else if (TransactionParamType.NAMESPACE.getName().equalsIgnoreCase(value)) {

                // NAMESPACE placeholders are filled with para's getSn value.
                parameters.put(name, para.getSn());
            }
        }

        return parameters;
    }


}
