/*
 * Runs an SPC analysis as a transaction step. It posts the query and display template names, any
 * dynamic parameters and optionally start and end dates to SPCXMLServlet, then parses the XML
 * reply into _results. Invoke counts the rows of two alarm rowsets and records success. Get reads
 * named statistics out of the reply's first rowset. The template parameters are loaded lazily by
 * LoadParameters the first time Get, Inputs, Outputs or the Displayed methods run. Until a live
 * document is fetched, _results holds the sample built by CreateSampleDocument.
 * GenerateSampleDocument and ClearSampleDocument switch _results between a live reply and that
 * sample.
 */
package com.sap.xmii.xacute.actions.illuminator.quality;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.AbstractXacuteAction;
import com.sap.xmii.xacute.core.ICustomDisplayable;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Image;
import java.awt.Window;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Works as a configurable action. The ICustomDisplayable methods choose which links the editor
 * shows, and the IGenerateSample methods let the editor fetch a real reply or restore the built-in
 * sample as the structure of the Results output.
 */
public class IlluminatorSPCAnalysis extends AbstractXacuteAction implements ICustomDisplayable, IGenerateSample {
    /**
     * Starts as the sample document and is replaced on every LoadDocument, either with the servlet
     * reply or with a fatal-error document. Its first rowset is read as NAME/VALUE statistic rows.
     */
    private XMLDataType _results;
    /**
     * An empty string means no template was chosen. LoadParameters then uses the default name, and
     * LoadDocument leaves the QueryTemplate pair out of the request.
     */
    private String _querytemplate = "";
    /**
     * Empty works the same way as for _querytemplate: LoadParameters falls back to the default
     * display template, and LoadDocument sends no DisplayTemplate pair.
     */
    private String _displaytemplate = "";
    /**
     * Set by Invoke to the row count of the third rowset, but only when the reply has at least
     * three rowsets. Otherwise the previous count is kept.
     */
    private int _upperalarmcount = 0;
    /**
     * Set by Invoke to the row count of the sixth rowset when the reply has at least six rowsets.
     * Otherwise the previous count is kept.
     */
    private int _loweralarmcount = 0;
    /**
     * Adding a name here makes Get return it as a Double, adds it to Outputs, and types it Double
     * in GetTypeInfo. Matching is exact and case-sensitive.
     */
    private String[] sStatistics = { "UPPERCHARTLCL", "UPPERCHARTCL", "UPPERCHARTUCL", "LOWERCHARTLCL", "LOWERCHARTCL", "LOWERCHARTUCL", "PCTNCOHIGH", "PCTNCOLOW", "PCTNCOTOTAL", "PCTNCOPPM", "CAM", "CNOMONORM", "ESTPCTNCOHIGH", "ESTPCTNCOLOW", "ESTPCTNCOTOTAL", "ESTPCTNCOPPM", "CHISQUARED", "CP", "CPK", "CPFIX", "CPKFIX", "CPL", "CPM", "CPU", "CR", "EST_CP", "EST_CPK", "EST_CPL", "EST_CPM", "EST_CPU", "EST_CR", "EST_ZLSL", "EST_ZUSL", "ESTSTANDARDDEVIATION", "KURTOSIS", "EFFECTIVE_LSL", "EFFECTIVE_TARGET", "EFFECTIVE_USL", "MAXIMUMVALUE", "MEAN", "MINIMUMVALUE", "MOVINGRANGEBAR", "CHISQUAREDNORMAL", "TOTALSUBGROUPS", "PP", "PPK", "PPFIT", "PPKFIT", "PR", "RANGEBAR", "RANGE", "TOTALSAMPLES", "SHAPIROWILK", "SHAPIROWILKSIGNIFICANCE", "SKEWNESS", "STANDARDDEVIATION", "STANDARDDEVIATIONBAR", "SUBGROUP_MEDIAN", "TOLERANCE", "TOTALDEFECTS", "ZLSL", "ZUSL", "PPM" };
    /**
     * Lazily built cache of the first rowset's rows, used by Get for statistic lookups. Invoke
     * resets it to null so that a new reply is read again.
     */
    private NodeList nlStatsRows = null;
    /**
     * Holds every value given to Set under a name that is not one of the fixed inputs.
     * LoadDocument sends each entry as a name=value pair.
     */
    private NameValuePairList _params = new NameValuePairList();
    /**
     * Null means the template parameters have not been loaded yet. Any of Get, Inputs, Outputs,
     * DisplayedInputs or DisplayedOutputs then calls LoadParameters first.
     */
    private NameValuePairList _templateparams = null; // defines the input parameter names
    /**
     * Defaults to the current time, but it is only sent when _querystartset is true.
     */
    private Calendar _startdate = LHUtilFunctions.now();
    private Calendar _enddate = LHUtilFunctions.now();
    /**
     * Only Set marks these flags. Without a flag, LoadDocument sends no StartDate or EndDate pair.
     */
    private boolean _querystartset = false;
    private boolean _queryendset = false;
    boolean _success = false;
    /**
     * Timeout in seconds, default 60.
     */
    private int _timeout = 60;
    private HttpServletRequest _request = null;

    /**
     * Constructor - sets the _results member to a sample Document.
     */
    public IlluminatorSPCAnalysis() {
        // Gives the Results output a known structure before any query runs.
        this._results = new XMLDataType(CreateSampleDocument(), false, false);
    }

    /**
     * Query success state.  Indicates whether the Invoke method was successful or not.
     * To ensure that the data actually returned properly, the XMLDataType returntype
     * should also be checked if this flag returns true.
     *
     * @return - true means the execution succeeded, false means it did not
     */
    public boolean isSuccess() {
        return _success;
    }

    /**
     * Read/Write accessor for the <code>_timeout</code> member.
     *
     * @return _timeout
     */
    public int getTimeout() {
        return _timeout;
    }

    /**
     * Read/Write accessor for the <code>_timeout</code> member.
     *
     * @param value - the timeout in seconds; values of 60000 or more are taken as milliseconds
     */
    public void setTimeout(int value) {
        // Values of 60000 or more are taken as milliseconds: 120000 becomes 120, while 59999 is
        // kept as 59999 seconds. Set("Timeout") stores its value without this conversion.
        if (value >= 60000)
            value /= 1000;
        _timeout = value;
    }

    public Calendar getQueryStartDate() {
        return _startdate;
    }

    /**
     * Stores the date without setting _querystartset. A date given here alone is therefore not
     * sent by LoadDocument.
     */
    public void setQueryStartDate(Calendar value) {
        this._startdate = value;
    }

    public Calendar getQueryEndDate() {
        return _enddate;
    }

    /**
     * Stores the date without setting _queryendset, so LoadDocument does not send it unless Set
     * was used.
     */
    public void setQueryEndDate(Calendar value) {
        this._enddate = value;
    }

    public String getDefaultQueryTemplate() {
        // Gives "Defaults/Query", which LoadParameters uses when no query template is set.
        return "Defaults/" + GetDocType();
    }

    public String getDefaultDisplayTemplate() {
        // Gives "Defaults/iSPCChart". LoadDefaultParameters also loads the i5SPCChart variant for
        // this exact name.
        return "Defaults/i" + GetChartType();
    }

    public String GetChartType() {
        return "SPCChart";
    }

    public String GetDocType() {
        return "Query";
    }

    public Image LoadIcon() {
        return null;
    }

    /**
     * Linear, case-sensitive search of sStatistics.
     */
    private boolean IsStatistic(String Name) {
        int nStats = sStatistics.length;
        for (int i = 0; i < nStats; i++) {
            if (Name.equals(sStatistics[i]))
                return true;
        }
        return false;
    }

    /**
     * Resolves a link name in a fixed order. Statistic names are looked up in the result rows
     * first, then the fixed property names are checked, then values in _params, then the template
     * parameter defaults. Any other name returns an empty string.
     */
    public Object Get(Transaction tx, String Name) {
        if (_templateparams == null)
            LoadParameters(tx);
        if (IsStatistic(Name)) {
            // Only the first rowset is searched. With a fresh reply the cache is built once and
            // reused until Invoke clears it.
            if (nlStatsRows == null) {
                NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(_results.getDocument());
                if (nlRowsets.getLength() > 0) {
                    Element eStatsRowset = (Element) nlRowsets.item(0);
                    nlStatsRows = IllumXmlUtilities.getRowsFromRowset(eStatsRowset);
                }
            }
            // Falls back to 0.0 when there is no rowset, no row with that NAME, or no VALUE. For
            // example, the sample's first rowset holds only LSL, TARGET and USL, so Get("MEAN")
            // returns 0.0.
            double dValue = 0.0;
            if (nlStatsRows != null) {
                int nStat = 0;
                int nStats = nlStatsRows.getLength();
                for (nStat = 0; nStat < nStats; nStat++) {
                    Element eRow = (Element) nlStatsRows.item(nStat);
                    String sName = XMLHandler.getElementValueByTagName(eRow, "NAME");
                    if (sName.equals(Name)) {
                        String sValue = XMLHandler.getElementValueByTagName(eRow, "VALUE");
                        if (sValue != null)
                            dValue = DataTypes.parseDouble(sValue);
                        // Stops at the first row whose NAME matches, so a later duplicate name is
                        // ignored.
                        break;
                    }
                }
            }
            return new Double(dValue);
        } else if (Name.equals("Success"))
            return new Boolean(_success);
        else if (Name.equals("QueryTemplate"))
            return _querytemplate;
        else if (Name.equals("DisplayTemplate"))
            return _displaytemplate;
        else if (Name.equals("UpperAlarmCount"))
            return new Integer(_upperalarmcount);
        else if (Name.equals("LowerAlarmCount"))
            return new Integer(_loweralarmcount);
        else if (Name.equals("Results"))
            return _results;
        else if (Name.equals("Timeout"))
            return new Integer(_timeout);
        else if (Name.equals("QueryStartDate"))
            return _startdate;
        else if (Name.equals("QueryEndDate"))
            return _enddate;
        else {
            // A value given through Set takes priority over the template's default for the same
            // name.
            NameValuePair param = this._params.getNameValuePair(Name);
            if (param != null)
                return param.getValue();
            NameValuePair queryparam = this._templateparams.getNameValuePair(Name);
            // An unknown name yields "" rather than null. LoadDocument relies on this when it asks
            // for DateFormat.
            if (queryparam == null)
                return "";
            return queryparam.getValue();
        }
    }

    /**
     * Casts Value to the type the name requires, so a wrong type throws ClassCastException.
     * Changing a template name here does not reload _templateparams, because that list is only
     * loaded while it is null or when GenerateSampleDocument runs.
     */
    public void Set(Transaction tx, String Name, Object Value) {
        if (Name.equals("QueryTemplate"))
            _querytemplate = (String) Value;
        else if (Name.equals("DisplayTemplate"))
            _displaytemplate = (String) Value;
        else if (Name.equals("QueryStartDate")) {
            // Setting a date through this path also marks it to be sent in the request.
            _startdate = (java.util.Calendar) Value;
            _querystartset = true;
        } else if (Name.equals("QueryEndDate")) {
            _enddate = (java.util.Calendar) Value;
            _queryendset = true;
        } else if (Name.equals("Timeout"))
            _timeout = ((Integer) Value).intValue();
        else {
            // An existing name is updated in place, so a repeated Set never adds a duplicate pair
            // to the request.
            NameValuePair param = _params.getNameValuePair(Name);
            if (param != null)
                param.setValue((String) Value);
            else
                _params.add(new NameValuePair(Name, (String) Value));
        }
    }

    /**
     * Lists the five fixed inputs, followed by the loaded template parameter names in the order
     * LoadDefaultParameters added them.
     */
    public String[] Inputs(Transaction tx) {
        if (_templateparams == null)
            LoadParameters(tx);
        ArrayList al = new ArrayList();
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        al.add("Timeout");

        int nItems = _templateparams.size();
        for (int i = 0; i < nItems; i++)
            al.add(this._templateparams.getNameValuePair(i).getName());
        return (String[]) al.toArray(new String[0]);
    }

    /**
     * Lists Results, the two alarm counts, every statistic name, Success and the fixed inputs,
     * then the template parameter names again so their values can be read back.
     */
    public String[] Outputs(Transaction tx) {
        if (_templateparams == null)
            LoadParameters(tx);
        ArrayList al = new ArrayList();
        al.add("Results");
        al.add("UpperAlarmCount");
        al.add("LowerAlarmCount");
        int n = sStatistics.length;
        for (int i = 0; i < n; i++)
            al.add(sStatistics[i]);
        al.add("Success");
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        al.add("Timeout");

        int nItems = _templateparams.size();
        for (int i = 0; i < nItems; i++)
            al.add(this._templateparams.getNameValuePair(i).getName());
        return (String[]) al.toArray(new String[0]);
    }

    /**
     * The fixed names are checked before statistic names. DisplayTemplate, template parameters and
     * any unknown name all fall through to String.
     */
    public TypeInfo GetTypeInfo(Transaction tx, String Name) {
        TypeInfo ti = new TypeInfo();
        if (Name.equals("Success"))
            ti.setType(Boolean.class);
        else if (Name.equals("QueryTemplate"))
            ti.setType(String.class);
        else if (Name.equals("QueryStartDate") || Name.equals("QueryEndDate"))
            ti.setType(Calendar.class);
        else if (Name.equals("Timeout") || Name.equals("UpperAlarmCount") || Name.equals("LowerAlarmCount"))
            ti.setType(Integer.class);
        else if (IsStatistic(Name)) ti.setType(Double.class);
        else if (Name.equals("Results"))
            ti.setType(XMLDataType.class);
        else
            ti.setType(String.class);
        return ti;
    }

    // Get the Parameters to the Query Template named parameter
    public NameValuePairList LoadDefaultParameters(Transaction tx, String sQueryTemplate, String sDisplayTemplate) {
        NameValuePairList sParams = new NameValuePairList();

        if (!sQueryTemplate.equals("")) { //request parameters for this action
            IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(), sQueryTemplate, GetDocType(), sParams);
        }
        if (!sDisplayTemplate.equals("")) {
            IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(), sDisplayTemplate, "i" + GetChartType(), sParams);
            // Case-insensitive compare. The default display template also loads the i5SPCChart
            // variant's parameters into the same list.
            if (sDisplayTemplate.equalsIgnoreCase("Defaults/iSPCChart")) {
                // also load the i5SPCChart variant of the default chart
                IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(), sDisplayTemplate, "i5SPCChart", sParams);
            }
        }

        return sParams;
    }

    /**
     * Builds six rowsets. The first holds NAME/VALUE statistic rows, and the second holds two
     * chart points. The third holds alarm descriptions, and the fourth holds grouped raw values
     * with no metadata. The fifth and sixth repeat the layout of the second and third. This
     * matches the rowset positions that Get and Invoke read.
     */
    public Document CreateSampleDocument() {
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());

        // The first rowset is the one Get searches for statistics by NAME.
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "NAME", "Statistic Name", Types.CHAR, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "VALUE", "Statistic Value", Types.CHAR, 0, 0);
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "NAME", "LSL");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "0.00000");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "NAME", "TARGET");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "50.00000");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "NAME", "USL");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "100.00000");

        // Chart point rows: each VALUE sits alongside its control limits LCL/CL/UCL and its
        // specification limits LSL/TARGET/USL.
        eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "POSITION", "POSITION", Types.INTEGER, 0, 1000);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ID", "ID", Types.CHAR, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "VALUE", "VALUE", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LCL", "LCL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "CL", "CL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "UCL", "UCL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LSL", "LSL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "TARGET", "TARGET", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "USL", "USL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "TIMESTAMPVALUE", "TIMESTAMPVALUE", Types.TIMESTAMP, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "COMMENTS", "COMMENTS", Types.CHAR, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "SUPPRESSED", "SUPPRESSED", Types.CHAR, 0, 0);
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0001");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "52.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LCL", "25.00000");
        IllumXmlUtilities.addItem(doc, eRow, "CL", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "UCL", "75.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LSL", "0.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TARGET", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "USL", "100.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:05:00");
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "2");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0002");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "49.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LCL", "25.00000");
        IllumXmlUtilities.addItem(doc, eRow, "CL", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "UCL", "75.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LSL", "0.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TARGET", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "USL", "100.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:15:00");
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "Y");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");

        // Third rowset, index 2, whose rows Invoke counts as upper alarms. This sample would give
        // a count of 2.
        eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "POSITION", "POSITION", Types.INTEGER, 0, 1000);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DESCRIPTION", "DESCRIPTION", Types.CHAR, 0, 0);
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "DESCRIPTION", "Value Exceeded Specification Limit");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "2");
        IllumXmlUtilities.addItem(doc, eRow, "DESCRIPTION", "Value Exceeded Control Limit");

        // Has no metadata entries. Its rows carry GROUP and POSITION and flag suppression with
        // _SUPPRESSED.
        eRowset = IllumXmlUtilities.addRowset(doc);
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "GROUP", "1");
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0001");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "52.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:05:00");
        IllumXmlUtilities.addItem(doc, eRow, "_SUPPRESSED", "N");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "GROUP", "2");
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0002");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "49.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:15:00");
        IllumXmlUtilities.addItem(doc, eRow, "_SUPPRESSED", "N");

        // Fifth rowset, with the same column layout as the second.
        eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "POSITION", "POSITION", Types.INTEGER, 0, 1000);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ID", "ID", Types.CHAR, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "VALUE", "VALUE", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LCL", "LCL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "CL", "CL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "UCL", "UCL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LSL", "LSL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "TARGET", "TARGET", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "USL", "USL", Types.DOUBLE, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "TIMESTAMPVALUE", "TIMESTAMPVALUE", Types.TIMESTAMP, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "COMMENTS", "COMMENTS", Types.CHAR, 0, 0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "SUPPRESSED", "SUPPRESSED", Types.CHAR, 0, 0);
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0001");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "52.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LCL", "25.00000");
        IllumXmlUtilities.addItem(doc, eRow, "CL", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "UCL", "75.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LSL", "0.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TARGET", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "USL", "100.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:05:00");
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "2");
        IllumXmlUtilities.addItem(doc, eRow, "ID", "XXX0002");
        IllumXmlUtilities.addItem(doc, eRow, "VALUE", "49.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LCL", "25.00000");
        IllumXmlUtilities.addItem(doc, eRow, "CL", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "UCL", "75.00000");
        IllumXmlUtilities.addItem(doc, eRow, "LSL", "0.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TARGET", "50.00000");
        IllumXmlUtilities.addItem(doc, eRow, "USL", "100.00000");
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", "2003-04-03T12:15:00");
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "Y");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");
        // Sixth rowset, index 5, whose rows Invoke counts as lower alarms. This sample would also
        // give 2.
        eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "POSITION", "POSITION", Types.INTEGER, 0, 1000);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DESCRIPTION", "DESCRIPTION", Types.CHAR, 0, 0);
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "1");
        IllumXmlUtilities.addItem(doc, eRow, "DESCRIPTION", "Value Exceeded Specification Limit");
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", "2");
        IllumXmlUtilities.addItem(doc, eRow, "DESCRIPTION", "Value Exceeded Control Limit");

        return doc;
    }

    /**
     * Loads the Document from the SPCXMLServlet. Callers should check the <code>_results</code>
     * member document for a FatalError Element after calling this method.
     *
     * @return true if the Document was loaded properly, false if not
     */
    public boolean LoadDocument(Transaction transaction) {
        // Builds a form-encoded request body, posts it to SPCXMLServlet over the transaction's
        // service connection, and parses the reply into _results. A true result only means the
        // reply parsed: the servlet may still have returned a FatalError element, which Invoke
        // checks for.
        boolean bReturn = false;
        StringBuffer sbQuery = new StringBuffer();
        try {
            // add parameters
            sbQuery.append("Content-Type=");
            sbQuery.append(WebUtil.encode("text/xml"));
            if (!_querytemplate.equals("")) {
                sbQuery.append("&QueryTemplate=");
                sbQuery.append(WebUtil.encode(_querytemplate));
            }
            if (!_displaytemplate.equals("")) {
                sbQuery.append("&DisplayTemplate=");
                sbQuery.append(WebUtil.encode(_displaytemplate));
            }
            int nItems = this._params.size();
            for (int i = 0; i < nItems; i++) {
                sbQuery.append('&');
                // Parameter names are appended as they are, and only the values are URL-encoded.
                sbQuery.append(this._params.getNameValuePair(i).getName());
                sbQuery.append('=');
                sbQuery.append(WebUtil.encode(DataTypes.objectToString(this._params.getNameValuePair(i).getValue())));
            }
            if (this._querystartset) {
                // DateFormat resolves through Get: a value from Set, then the template default,
                // otherwise "". The date is formatted with that pattern before encoding.
                String sDateFormat = (String) Get(transaction, "DateFormat");
                if (sDateFormat != null) {
                    sbQuery.append("&StartDate=");
                    sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(_startdate, sDateFormat)));
                }
            }
            if (this._queryendset) {
                String sDateFormat = (String) Get(transaction, "DateFormat");
                if (sDateFormat != null) {
                    sbQuery.append("&EndDate=");
                    sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(_enddate, sDateFormat)));
                }
            }
        } catch (Exception ex) {
            // If building the request fails, _results becomes a fatal-error document carrying the
            // exception message and false is returned without posting.
            ConsoleLogger.error(ex);
            this._results = new XMLDataType(IllumXmlUtilities.createFatalErrorDocument(ex.getMessage()), false, false);
            return bReturn;
        }

        // Request the document
        try {
            // The POST uses the transaction's service connection, and the reply body comes back as
            // a string.
            String result = ClientCatalogUtilities.postServiceConnection(transaction.getServiceConnection(), "SPCXMLServlet", sbQuery.toString());
            // Surrounding whitespace is trimmed before parsing.
            this._results = new XMLDataType(XMLHandler.createDocument(result.trim()), false, false);
            bReturn = true;
        } catch (Exception ex) {
            // A failed post or a failed parse also leaves a fatal-error document in _results, with
            // false returned.
            this._results = new XMLDataType(IllumXmlUtilities.createFatalErrorDocument(ex.getMessage()), false, false);
        }
        return bReturn;
    }

    /**
     * This method returns the <code>NameValuePairList</code> containing additional,
     * dynamic parameters.
     *
     * @return the <code>NameValuePairList</code> containing additional, dynamic parameters
     */
    public NameValuePairList getQueryParameters() {
        return this._params;
    }

    /**
     * This method sets the <code>NameValuePairList</code> containing additional,
     * dynamic parameters.
     *
     * @param value - the <code>NameValuePairList</code> containing additional, dynamic parameters
     */
    public void setQueryParameters(NameValuePairList value) {
        // Replaces the whole list, so later Set calls modify the list passed in here.
        this._params = value;
    }

    /**
     * Gets the name of the Illuminator Query Template.
     *
     * @return the Query Template name
     */
    public String getQueryTemplate() {
        return this._querytemplate;
    }

    /**
     * Sets the name of the Illuminator Query Template.
     *
     * @param value - the Query Template name
     */
    public void setQueryTemplate(String value) {
        this._querytemplate = value;
    }

    /**
     * Gets the name of the Illuminator Display Template.
     *
     * @return the Display Template name
     */
    public String getDisplayTemplate() {
        return this._displaytemplate;
    }

    /**
     * Sets the name of the Illuminator Display Template.
     *
     * @param value - the Display Template name
     */
    public void setDisplayTemplate(String value) {
        this._displaytemplate = value;
    }

    public XMLDataType getResults() {
        return this._results;
    }

    public void setResults(XMLDataType value) {
        this._results = value;
    }

    public int ShowConfigurationDialog(java.awt.Window parentWindow, com.sap.xmii.xacute.core.Transaction transaction, com.sap.xmii.xacute.core.Step step) {
        // Opens the IlluminatorSPCAnalysisDialog for this action and step, and returns the
        // dialog's result code.
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(
            parentWindow,
            this,
            IlluminatorSPCAnalysisDialog.class,
            transaction,
            step);
        return dialog.ShowDialog();
    }

    public void LoadParameters(Transaction tx) {
        // With neither template set, this resolves to "Defaults/Query" and "Defaults/iSPCChart".
        // The latter also pulls in the i5SPCChart parameters.
        String sActiveQuery = (_querytemplate.equals("")) ? getDefaultQueryTemplate() : getQueryTemplate();
        String sActiveDisplay = (_displaytemplate.equals("")) ? getDefaultDisplayTemplate() : getDisplayTemplate();
        _templateparams =
            this.LoadDefaultParameters(
                tx,
                sActiveQuery,
                sActiveDisplay); // parameters of the query template, then of the display template
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.AbstractXacuteAction#InitAction(com.sap.xmii.xacute.core.Transaction, boolean)
     */
    public void InitAction(Transaction transaction, boolean Runtime) {
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.AbstractXacuteAction#Invoke(com.sap.xmii.xacute.core.Transaction, com.sap.xmii.xacute.core.ILog)
     */
    public void Invoke(Transaction transaction, ILog log) {
        // Any exception is logged and only sets _success to false. Nothing is rethrown to the
        // transaction.
        try {
            // Clear the statistics Row Collection
            this.nlStatsRows = null;
            boolean bResult = LoadDocument(transaction);
            if (bResult) {
                // The servlet can report a failure inside a reply that parsed, so a successful
                // LoadDocument is checked for a FatalError element too.
                Element eFatalError = XMLHandler.getElementByTagName(this._results.getDocument().getDocumentElement(), "FatalError");
                if (eFatalError == null) {
                    NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(this._results.getDocument());
                    // Rowset indices 2 and 5 are the third and sixth rowsets. A reply with four
                    // rowsets updates only the upper count.
                    if (nlRowsets.getLength() >= 3) {
                        NodeList nlUpperAlarms = IllumXmlUtilities.getRowsFromRowset((Element) nlRowsets.item(2));
                        this._upperalarmcount = nlUpperAlarms.getLength();
                    }
                    if (nlRowsets.getLength() >= 6) {
                        NodeList nlLowerAlarms = IllumXmlUtilities.getRowsFromRowset((Element) nlRowsets.item(5));
                        this._loweralarmcount = nlLowerAlarms.getLength();
                    }
                    this._success = true;
                } else {
                    // Logs the text of the servlet's FatalError element.
                    log.error("IlluminatorQuery: " + XMLHandler.getNodeValue(eFatalError));
                    this._success = false;
                }
            } else
                this._success = false;
        } catch (Exception e) {
            log.error("IlluminatorQuery: " + e.getMessage());
            this._success = false;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.AbstractXacuteAction#isConfigurable()
     */
    public boolean isConfigurable() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.ICustomDisplayable#DisplayedInputs(com.sap.xmii.xacute.core.Transaction)
     */
    public String[] DisplayedInputs(Transaction tx) {
        // Loads template parameters if needed, but lists the names held in _params rather than the
        // template parameter names.
        if (_templateparams == null)
            LoadParameters(tx);
        ArrayList al = new ArrayList();
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        // Width, Height and ImageFormat are not fixed properties. Get resolves them through
        // _params, then the template defaults, otherwise "".
        al.add("Width");
        al.add("Height");
        al.add("ImageFormat");
        al.add("Timeout");

        int nItems = this._params.size();
        for (int i = 0; i < nItems; i++)
            al.add(this._params.getNameValuePair(i).getName());
        return (String[]) al.toArray(new String[0]);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.ICustomDisplayable#DisplayedOutputs(com.sap.xmii.xacute.core.Transaction)
     */
    public String[] DisplayedOutputs(Transaction tx) {
        // Shows image and status links only. The statistics and alarm counts from Outputs are not
        // listed here.
        if (_templateparams == null)
            LoadParameters(tx);
        ArrayList al = new ArrayList();
        al.add("EncodedImage");
        al.add("Success");
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        al.add("Width");
        al.add("Height");
        al.add("ImageFormat");
        al.add("Timeout");
        return (String[]) al.toArray(new String[0]);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.AbstractXacuteAction#DestroyAction(com.sap.xmii.xacute.core.Transaction, com.sap.xmii.xacute.core.ILog)
     */
    public void DestroyAction(Transaction transaction, ILog log) throws Exception {
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.IGenerateSample#GenerateSampleDocument(com.sap.xmii.xacute.core.Transaction, com.sap.xmii.xacute.core.ILog, boolean)
     */
    public boolean GenerateSampleDocument(Transaction transaction, ILog log, boolean runtime) {
        // populate the transaction inputs
        LoadParameters(transaction);
        // Reloads the template parameters before posting. The live reply, or a fatal-error
        // document, then replaces the sample in _results.
        return LoadDocument(transaction);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.IGenerateSample#ShowGenerateSampleDocument(java.awt.Window, com.sap.xmii.xacute.core.Transaction)
     */
    public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {
        // Only a Yes answer fetches a new document.
        int optionResult =
            WorkbenchOptionPane.showConfirmDialog(
                parentWindow,
                Workbench.getLocalizer().getMessage("GENERATE_SAMPLE_XML"));
        if (optionResult == JOptionPane.YES_OPTION) {
            boolean result = GenerateSampleDocument(transaction, ConsoleILog.getInstance(), false);

            // check for FatalError
            Element eFatalError =
                XMLHandler.getElementByTagName(this.getResults().getDocument().getDocumentElement(), "FatalError");
            // Warns when the post failed or when the reply carries a FatalError element.
            if (!result || eFatalError != null) { // generation failed or returned a fatal error
                String msg = Workbench.getLocalizer().getError("SAMPLE_XML_ERROR");
                // The servlet's error text is appended to the warning only when it is not empty.
                String errorMsg = XMLHandler.getNodeValue(eFatalError);
                if (errorMsg.length() > 0) // in the case that there is an actual fatal error
                    msg += "\n" + Workbench.getLocalizer().getError("UNKNOWN_ERROR", new Object[] {errorMsg });
                WorkbenchOptionPane.showWarningDialog(parentWindow, msg);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.IGenerateSample#ClearSampleDocument()
     */
    public void ClearSampleDocument() {
        // Restores the built-in sample in place of any fetched document.
        this._results = new XMLDataType(this.CreateSampleDocument(), false, false);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.xacute.core.IGenerateSample#supportsDocumentGeneration()
     */
    public boolean supportsDocumentGeneration() {
        return true;
    }
}
