/*
 * Wraps a chart render as a transaction action whose settings (query and display template, size,
 * image format, timeout, start/end dates and free-form parameters) are read and written by name
 * through Get and Set. Template parameter defaults are loaded lazily into _templateparams the
 * first time Get, Inputs, Outputs or the Displayed lists need them, and are not reloaded
 * afterwards. Invoke turns the settings into a URL-encoded query string, runs the servlet named
 * after GetChartType() in-process against the transaction's current request, and stores the
 * returned bytes Base64-encoded in _encodedimage, setting _success to match.
 */
package com.sap.xmii.xacute.actions.illuminator.charts;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.AbstractXacuteAction;
import com.sap.xmii.xacute.core.ICustomDisplayable;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;

public class IlluminatorChart extends AbstractXacuteAction implements ICustomDisplayable
{
    /**
     * Base64 text of the last rendered image; empty before any Invoke and after a failed one.
     */
    private String _encodedimage;
    private String _querytemplate;
    private String _displaytemplate;
    private int _width;
    private int _height;
    private String _imageformat;
    /**
     * Parameters set explicitly through Set; each entry is sent with the chart request and shadows
     * a template default of the same name in Get.
     */
    private NameValuePairList _params;
    /**
     * Defaults read from the active query and display templates; null means not yet loaded, which
     * is what triggers LoadParameters in the accessors.
     */
    private NameValuePairList _templateparams;
    private Calendar _startdate;
    private Calendar _enddate;
    /**
     * These flags make Invoke send StartDate and EndDate only after Set has assigned them, so the
     * constructor's "now" values are never sent on their own.
     */
    private boolean _querystartset;
    private boolean _queryendset;
    private int _timeout;


    public IlluminatorChart()
    {
        _encodedimage = "";
        _querytemplate = "";
        _displaytemplate = "";
        _width = 640;
        _height = 400;
        _imageformat = "image/png";
        _params = new NameValuePairList();
        _templateparams = null;
        _startdate = LHUtilFunctions.now();
        _enddate = LHUtilFunctions.now();
        _querystartset = false;
        _queryendset = false;
        _timeout = 60;
    }


    public String getEncodedImage()
    {
        return _encodedimage;
    }

    public NameValuePairList getQueryParameters()
    {
        return _params;
    }
    public void setQueryParameters(NameValuePairList value)
    {
        _params = value;
    }

    public String getQueryTemplate()
    {
        return _querytemplate;
    }
    public void setQueryTemplate(String value)
    {
        _querytemplate = value;
    }

    public String getDisplayTemplate()
    {
        return _displaytemplate;
    }
    public void setDisplayTemplate(String value)
    {
        _displaytemplate = value;
    }

    public String getImageFormat()
    {
        return _imageformat;
    }
    public void setImageFormat(String value)
    {
        _imageformat = value;
    }

    public int getTimeout()
    {
        return _timeout;
    }
    public void setTimeout(int value)
    {
        _timeout = value;
    }

    public int getWidth()
    {
        return _width;
    }
    public void setWidth(int value)
    {
        _width = value;
    }

    public int getHeight()
    {
        return _height;
    }
    public void setHeight(int value)
    {
        _height = value;
    }


    public boolean isSuccess()
    {
        return _success;
    }


    public Image LoadIcon()
    {
        return null;
    }


    public Object Get(Transaction tx, String Name)
    {
        // if _templateparams is null, load the parameters
        if(_templateparams == null) LoadParameters(tx);

        // Fixed property names are matched first, so a free-form parameter named, say, "Width" can
        // never be read back through Get.
        NameValuePair queryparam;
        if(Name.equals("Success"))
        {
            return new Boolean(_success);
        }
        else if(Name.equals("QueryTemplate"))
        {
            return _querytemplate;
        }
        else if(Name.equals("DisplayTemplate"))
        {
            return _displaytemplate;
        }
        else if(Name.equals("EncodedImage"))
        {
            return _encodedimage;
        }
        else if(Name.equals("ImageFormat"))
        {
            return _imageformat;
        }
        else if(Name.equals("Width"))
        {
            return new Integer(_width);
        }
        else if(Name.equals("Height"))
        {
            return new Integer(_height);
        }
        else if(Name.equals("Timeout"))
        {
            return new Integer(_timeout);
        }
        else if(Name.equals("QueryStartDate"))
        {
            return _startdate;
        }
        else if(Name.equals("QueryEndDate"))
        {
            return _enddate;
        }

        // Lookup falls back from explicit parameters to template defaults and yields "" when the
        // name is in neither list.
        NameValuePair param = _params.getNameValuePair(Name);
        if(param != null)
        {
            return param.getValue();
        }
        else
        {
            queryparam = _templateparams.getNameValuePair(Name);
            if(queryparam == null) return "";

            return queryparam.getValue();
        }
    }


    /**
     * Values are cast to the type each name expects, so a wrong type throws ClassCastException;
     * any name not matched below, including output-only names such as "Success", is stored as a
     * String parameter in _params.
     */
    public void Set(Transaction tx, String Name, Object Value)
    {
        if(Name.equals("QueryTemplate"))
        {
            _querytemplate = (String) Value;
            return;
        }
        else if(Name.equals("DisplayTemplate"))
        {
            _displaytemplate = (String) Value;
            return;
        }
        else if(Name.equals("ImageFormat"))
        {
            _imageformat = (String) Value;
            return;
        }
        else if(Name.equals("Width"))
        {
            _width = ((Integer) Value).intValue();
            return;
        }
        else if(Name.equals("Height"))
        {
            _height = ((Integer) Value).intValue();
            return;
        }
        else if(Name.equals("QueryStartDate"))
        {
            _startdate = (Calendar) Value;
            _querystartset = true;
            return;
        }
        else if(Name.equals("QueryEndDate"))
        {
            _enddate = (Calendar) Value;
            _queryendset = true;
            return;
        }
        else if(Name.equals("Timeout"))
        {
            _timeout = ((Integer) Value).intValue();
            return;
        }

        // Updating an existing entry in place keeps _params free of duplicate names and preserves
        // the order in which Invoke appends them.
        NameValuePair param = _params.getNameValuePair(Name);
        if(param != null)
        {
            param.setValue((String) Value);
        }
        else
        {
            _params.add(new NameValuePair(Name, (String) Value));
        }
    }


    /**
     * Lists the fixed inputs followed by the names of every template default parameter, loading
     * those defaults first if needed.
     */
    public String[] Inputs(Transaction tx)
    {
        if(_templateparams == null) LoadParameters(tx);

        ArrayList al = new ArrayList();
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        al.add("Width");
        al.add("Height");
        al.add("ImageFormat");
        al.add("Timeout");

        // Uses _templateparams rather than _params, so parameters added only through Set are not
        // listed here but are listed by DisplayedInputs.
        for(int i = 0, nItems = _templateparams.size(); i < nItems; i++)
        {
            al.add(_templateparams.getNameValuePair(i).getName());
        }

        return (String[]) al.toArray(new String[0]);
    }


    /**
     * Same as Inputs with EncodedImage and Success added in front.
     */
    public String[] Outputs(Transaction tx)
    {
        if(_templateparams == null) LoadParameters(tx);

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

        for(int i = 0, nItems = _templateparams.size(); i < nItems; i++)
        {
            al.add(_templateparams.getNameValuePair(i).getName());
        }

        return (String[]) al.toArray(new String[0]);
    }


    /**
     * Names not listed, including every template parameter, are typed as String to match how Set
     * stores them.
     */
    public TypeInfo GetTypeInfo(Transaction tx, String Name)
    {
        TypeInfo ti;

        if(Name.equals("Success"))
        {
            ti = new TypeInfo();
            ti.setType(Boolean.class);
            return ti;
        }
        else if((Name.equals("QueryTemplate")) ||
            (Name.equals("DisplayTemplate")) ||
            (Name.equals("EncodedImage")) ||
            (Name.equals("ImageFormat")))
        {
            ti = new TypeInfo();
            ti.setType(String.class);
            return ti;
        }
        else if((Name.equals("QueryStartDate")) ||
            (Name.equals("QueryEndDate")))
        {
            ti = new TypeInfo();
            ti.setType(Calendar.class);
            return ti;
        }
        else if((Name.equals("Timeout")) ||
            (Name.equals("Width")) ||
            (Name.equals("Height")))
        {
            ti = new TypeInfo();
            ti.setType(Integer.class);
            return ti;
        }
        else if(Name.equals("Results"))
        {
            ti = new TypeInfo();
            ti.setType(XMLDataType.class);
            return ti;
        }
        else
        {
            ti = new TypeInfo();
            ti.setType(String.class);
            return ti;
        }
    }

    /**
     * Loads default parameters for querytemplate and displaytemplate
     */
    public NameValuePairList LoadDefaultParameters(Transaction tx, String sQueryTemplate, String sDisplayTemplate)
    {
        // Both templates write into the same list; an empty template name skips its load, and a
        // null name throws because equals is called on it.
        NameValuePairList sParams = new NameValuePairList();
        if(!sQueryTemplate.equals(""))
        {
            IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(), sQueryTemplate, this.GetDocType(), sParams);
        }
        if(!sDisplayTemplate.equals(""))
        {
            // The display template is loaded with the doc type "i" plus the chart type, which
            // gives "iChart" for this class.
            IlluminatorTemplateHandler.LoadTemplate(tx.getServiceConnection(), sDisplayTemplate, new StringBuffer("i").append(GetChartType()).toString(), sParams);
        }
        return sParams;
    }

    /**
     * With GetDocType() returning "Query" this yields "Defaults/Query"; the display default below
     * yields "Defaults/iChart".
     */
    public String getDefaultQueryTemplate()
    {
        return new StringBuffer("Defaults/").append(this.GetDocType()).toString();
    }
    public String getDefaultDisplayTemplate()
    {
        return new StringBuffer("Defaults/i").append(GetChartType()).toString();
    }

    public String GetChartType()
    {
        return "Chart";
    }

    public String GetDocType()
    {
        return "Query";
    }


    /**
     * Opens the configuration dialog bound to this action and step and returns the dialog's result
     * code.
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
    {
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, IlluminatorChartDialog.class, transaction, step);
        return dialog.ShowDialog();
    }


    // If no query template is defined, then Load default query
    public void LoadParameters(Transaction tx)
    {
        // The display template falls back to its default in the same way, so parameters are always
        // read from two templates even when neither is configured.
        String sActiveQuery = _querytemplate.equals("") ?  getDefaultQueryTemplate() : getQueryTemplate();
        String sActiveDisplay = _displaytemplate.equals("") ? getDefaultDisplayTemplate() : getDisplayTemplate();

        // Replaces any earlier list, so this is the only point where a template change is
        // reflected in the parameter names.
        _templateparams = LoadDefaultParameters(tx, sActiveQuery, sActiveDisplay);
    }

    public void InitAction(Transaction transaction, boolean Runtime)
    {
    }


    /**
     * Errors are logged rather than thrown; callers learn the outcome from Success and
     * EncodedImage.
     */
    public void Invoke(Transaction transaction, ILog log)
    {
        try
        {
            boolean bReturn = false;

            StringBuffer sbQuery = new StringBuffer();
            try
            {
                // With the constructor defaults the string starts as "Content-Type=" plus the
                // encoded "image/png", then "&Width=640&Height=400".
                sbQuery.append("Content-Type=");//getContentType
                sbQuery.append(WebUtil.encode(_imageformat));
                sbQuery.append("&Width=");
                sbQuery.append(Integer.toString(_width));
                sbQuery.append("&Height=");
                sbQuery.append(Integer.toString(_height));


                if(!_querytemplate.equals(""))
                {
                    sbQuery.append("&QueryTemplate=");
                    sbQuery.append(WebUtil.encode(_querytemplate));
                }

                if(!_displaytemplate.equals(""))
                {
                    sbQuery.append("&DisplayTemplate=");
                    sbQuery.append(WebUtil.encode(_displaytemplate));
                }

                // Parameter names are appended as given while values are converted to strings and
                // URL-encoded, so a name containing '&' or '=' would split the query.
                for(int i = 0, nItems = _params.size(); i < nItems; i++)
                {
                    sbQuery.append('&');
                    sbQuery.append(_params.getNameValuePair(i).getName());
                    sbQuery.append('=');
                    sbQuery.append(WebUtil.encode(DataTypes.objectToString(_params.getNameValuePair(i).getValue())));
                }

                if(_querystartset)
                {
                    // The date pattern is itself a parameter looked up through Get, coming from an
                    // explicit "DateFormat" setting or the template default.
                    String sDateFormat = (String) this.Get(transaction, "DateFormat");
                    if(sDateFormat != null)
                    {
                        sbQuery.append("&StartDate=");
                        sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(_startdate, sDateFormat)));
                    }
                }

                if(_queryendset)
                {
                    String sDateFormat = (String) this.Get(transaction, "DateFormat");
                    if(sDateFormat != null)
                    {
                        sbQuery.append("&EndDate=");
                        sbQuery.append(WebUtil.encode(TimeUtil.calendarToStringFormatted(_enddate, sDateFormat)));
                    }
                }
            }
            catch(Exception e)
            {
                // Clearing the image before rethrowing means the outer handler only has to log and
                // mark failure.
                this._encodedimage = "";
                throw e;
            }

            try
            {
                // The servlet name is the chart type plus "Servlet", giving "ChartServlet" here.
                String sServletName = new StringBuffer().append(GetChartType()).append("Servlet").toString();

                // The cast requires the transaction's connection to be a LocalServiceConnection;
                // otherwise ClassCastException is caught below as a render failure.
                byte[] bImage = ServletRunner.run(((LocalServiceConnection) transaction.getServiceConnection()).getRequest(), sServletName, sbQuery.toString());

                // The Base64 output is decoded as UTF-8, which keeps it unchanged because Base64
                // uses only ASCII characters.
                this._encodedimage = new String(Base64Util.encode(bImage), "UTF-8");

                _success = true;
            }
            catch (Exception ex)
            {
                // Render failures are logged with the exception message and leave an empty image
                // and Success false.
                log.error(new StringBuffer().append("IlluminatorChart: ").append(ex.getMessage()).toString());
                this._encodedimage = "";
                _success = false;
            }
        }
        catch(Exception e)
        {
            // Reached when building the query fails, for example on a null template or format name
            // or a missing date pattern.
            log.error(new StringBuffer().append("IlluminatorChart: ").append(e.getMessage()).toString());
            _success = false;
        }
    }


    public void DestroyAction(Transaction transaction, ILog log)
            throws Exception
    {
    }


    public boolean isConfigurable()
    {
        return true;
    }

    /**
     * Unlike Inputs, the names listed after the fixed ones come from _params, the explicitly set
     * parameters, not from the template defaults.
     */
    public String[] DisplayedInputs(Transaction tx)
    {
        if(_templateparams == null) LoadParameters(tx);

        ArrayList al = new ArrayList();
        al.add("QueryTemplate");
        al.add("DisplayTemplate");
        al.add("QueryStartDate");
        al.add("QueryEndDate");
        al.add("Width");
        al.add("Height");
        al.add("ImageFormat");
        al.add("Timeout");

        for(int i = 0, nItems = _params.size(); i < nItems; i++)
        {
            al.add(_params.getNameValuePair(i).getName());
        }

        return (String[]) al.toArray(new String[0]);
    }

    /**
     * Lists only the fixed outputs; template and explicit parameter names are left out even though
     * Outputs includes the template ones.
     */
    public String[] DisplayedOutputs(Transaction tx)
    {
        if(_templateparams == null) LoadParameters(tx);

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


}
