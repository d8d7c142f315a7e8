package com.sap.xmii.servlet.cecatalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sap.hana.mii.client.MIIColumn;
import com.sap.hana.mii.client.MIIColumnDeserializer;
import com.sap.hana.mii.client.MIIResult;
import com.sap.hana.mii.client.MIIResultJSon;
import com.sap.hana.mii.client.MIIRow;
import com.sap.hana.mii.client.MIIRowDeserializer;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;
import com.sap.xmii.Illuminator.gui.workbench.populators.ChartShapePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ChartTypePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontFacePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MethodPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.NumberFormatPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.StatusCodeException;
import com.sap.xmii.Illuminator.gui.workbench.populators.UI5FontPopulator;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.CETemplateGroups;
import com.sap.xmii.Illuminator.templates.CETemplateProperties;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateDAO;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.xMIIProtocolBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.globalsettings.core.GlobalSettingDetails;
import com.sap.xmii.globalsettings.core.GlobalSettingInstance;
import com.sap.xmii.globalsettings.core.GlobalSettingsManager;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.pe.manager.ProductionEventManager;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.dao.VirtualTagTransactionLiveDAO;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so callers use it without an instance; per-request data arrives as
 * QueryData, User, request and response arguments, and nothing request-specific is kept in fields.
 */
public class CECatalogUtil
{
    // Logger
    private static Logger LOG = new Logger(CatalogUtil.class, LogCategory.XACUTE);
    /**
     * Separator for the property list handled by getAliasforProp: the input is split on it and it
     * is written back between output entries. A plain comma has no special meaning in a regular
     * expression, so String.split treats it literally.
     */
    private static String DELIMETER = ",";
    /**
     * Pattern of the separators stripped from a column reference to form an expression variable
     * name. The words AND, and, or and OR are removed wherever they occur, and the bracketed part
     * is a character class, so each listed symbol (space, dot, slash, minus and so on) matches
     * singly and runs of them are removed together. For example "Folder/Query->Col Name" becomes
     * "FolderQueryColName". validateQueryExpression applies the same text as an inline literal, so
     * the two must be changed together.
     */
    public static final String QUERY_EXPRESSION_PATTERN = "AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+";

    /**
     * Writes the map as a JSON array of Name/Value objects to the response. Content type and
     * disposition are set before the output stream is taken, and the body is encoded as UTF-8
     * through a buffered writer. Closing the PrintWriter also closes the servlet output stream, so
     * nothing more can be written to this response afterwards; stream exceptions propagate to the
     * caller.
     */
    public static void writeJSONResponse(final HttpServletResponse res, Map<String, Object> paramValueMap) throws Exception
    {
        res.setContentType("application/json");
        res.addHeader("Content-disposition", "inline;filename=Template.json");
        OutputStream stream = res.getOutputStream();
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));

        String jsonText = "";

        // create JSON document from the map and write
        jsonText = convertMapToJSON(paramValueMap);
        
        pw.println(jsonText);
        pw.flush();
        pw.close(); 
    }

    /**
     * Builds the JSON text by hand in the iteration order of the given map, so a HashMap gives an
     * unpredictable order and a TreeMap an alphabetical one. Names and values go through
     * JSONBuilder.escapeSymbols, and every value, numbers included, is written as a quoted string.
     * An empty map yields "[]".
     */
    public static String convertMapToJSON(Map<String, Object> paramValueMap) {
        StringBuffer jsonText = new StringBuffer();
        // The output is an array of objects, for example [{"Name":"a","Value":"1"},{"Name":"b","Value":"2"}],
        // with names and values escaped.
        jsonText.append("[");
        
        for (String paramName: paramValueMap.keySet())
        {
            // The buffer holds only "[" before the first object, so a length above one means an
            // object was already written and needs a separating comma; the first object gets none.
            if (jsonText.length() > 1) jsonText.append(",");
            jsonText.append("{");
            jsonText.append("\"");
            jsonText.append("Name");
            jsonText.append("\"");
            jsonText.append(":");
            jsonText.append("\"");
            jsonText.append(JSONBuilder.escapeSymbols(paramName));
            jsonText.append("\"");
            jsonText.append(",");
    
            jsonText.append("\"");
            jsonText.append("Value");
            jsonText.append("\"");
            jsonText.append(":");
    
            jsonText.append("\"");
            Object value = paramValueMap.get(paramName);
            // A null value is written as an empty quoted string, so a reader cannot tell null from
            // empty; other values are written from their toString().
            if (value == null) jsonText.append("");
            else jsonText.append(JSONBuilder.escapeSymbols(value.toString()));
            jsonText.append("\"");
    
            jsonText.append("}");
        }
        jsonText.append("]");
        return jsonText.toString();
    }

    /**
     * Produces a query with no dataset at all, just the begin and completion calls on the
     * request's builder.
     */
    public static void writeMessageResponse(QueryData data)
    {
        IDataConsumer myBuilder = data.getBuilder();
        myBuilder.QueryBegin();
        myBuilder.QueryComplete();
    }

    /**
     * Streams the map as a single two-column dataset, one row per entry in the map's iteration
     * order. Values are written through toString(); a null value is handed to PrintString as null
     * so the builder decides how to render it. Both columns use type code 1, as most datasets in
     * this class do.
     */
    public static void writeContentResponse(QueryData data, Map<String, Object> nameValueMap)
    {
        IDataConsumer myBuilder = data.getBuilder();
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value" }, new int[] { 1, 1 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        for (String paramName: nameValueMap.keySet())
        {
            myBuilder.DataBegin();
            myBuilder.PrintString(paramName);
            Object value = nameValueMap.get(paramName);
            if (value == null) myBuilder.PrintString(null);
            else myBuilder.PrintString(value.toString());
            myBuilder.DataEnd();
        }
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Sends an XML error document built by CatalogUtil.buildErrorResponse from the throwable's
     * message, then logs the throwable with its stack trace. The UTF-8 writer is closed, which
     * ends the response body. Unlike the overload below, a null message is passed through
     * unchanged. Failures to obtain or encode the stream are logged and swallowed, so the caller
     * is not told that the error body was not sent.
     */
    public static void displayError(HttpServletResponse res, Throwable error)
    {
        // Write an XML error response
        try
        {
            PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            res.setContentType("text/xml");
            os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
            os.flush();
            os.close();
            LOG.error("Catalog Service Error", error);
        }
        catch (UnsupportedEncodingException e)
        {
            LOG.error(e);
        }
        catch (IOException e)
        {
            LOG.error(e);
        }
    }

    /**
     * Writes an XML error document using the caller's writer when one is given, or a new UTF-8
     * writer on the response stream otherwise. A null message is replaced by the text "Null"
     * before the document is built. The finally block flushes and closes whichever writer was
     * used, including one owned by the caller, so the caller must not write to it afterwards;
     * stream errors are logged rather than thrown.
     */
    public static void displayError(HttpServletResponse res, PrintWriter os, String sMessage)
    {
        // Write an XML error response
        try
        {
            if (os == null)
            {
                os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            }

            if (sMessage == null) sMessage = "Null";

            res.setContentType("text/xml");
            os.print(CatalogUtil.buildErrorResponse(sMessage));
        }
        catch (UnsupportedEncodingException e)
        {
            LOG.error(e);
        }
        catch (IOException e)
        {
            LOG.error(e);
        }
        finally
        {
            if (null != os)
            {
                os.flush();
                os.close();
            }
        }
    }
    
    /**
     * Decides whether a user may see the KPI stored at fileFullPath. Each role entry whose KPI
     * name equals the path exactly (case-sensitive) marks the KPI as restricted, and the method
     * returns true as soon as such an entry's role equals one of the user's role names. Example:
     * entries (A.kpib, R1) and (A.kpib, R2) with user roles [R2] give true, with [R3] give false,
     * and for path B.kpib give true because no entry names it. An empty entry list lets every path
     * through.
     */
    public static boolean hasPermissionOrDefault(String fileFullPath, List<Role> userRoles, List<KPIRoleInfo> kpiRoleInfos) {
      boolean found = false;
        for (KPIRoleInfo kpiRoleInfo : kpiRoleInfos) {
            if (kpiRoleInfo.getKpiName().equals(fileFullPath)) {
                found = true;
                for (Role userRoleInfo : userRoles) {
                    if (kpiRoleInfo.getAssignedRole().equals(userRoleInfo.getName())) {
                        return true;
                    }
                }
            }
        }
        // A KPI that has no role entries is open to every user; one whose roles do not match is
        // denied.
        if (!found)
            return true;
        else
            return false;
      }
    
    /**
     * Load properties for group parameter
     * @param objectName
     * @param data
     * @param user
     * @param groupId
     * @param templateTypeId
     * @throws SQLException
     * @throws KPIRuntimeException 
     */
    public static void loadTemplateParametersForCE(String objectName, QueryData data, User user,
            long groupId, long templateTypeId) throws SQLException, KPIRuntimeException
    {
        Template template = null;
        Map<String, String> templateProperties = new HashMap<String, String>();
        // The alias flag comes from the request, not from the arguments; Boolean.parseBoolean
        // treats a missing parameter or any text other than "true" in any case as false.
        String isPropAliasUsedStr = WebUtil.getParameter(data.getRequest(), "isPropAliasUsed");
        boolean isPropAliasUsed = Boolean.parseBoolean(isPropAliasUsedStr);
        // When a template name is given, the stored template is loaded and its own type ID
        // replaces the templateTypeId argument, so the argument is used only when no name is
        // passed. With no name, templateProperties stays empty and each DefaultValue is
        // getDefaultValueForDisplay applied to null.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            if (template == null)
            {
                throw new LHException("TEMPLATE_NOT_FOUND"); //$NON-NLS-1$
            }
            templateProperties = template.getProperties();
            templateTypeId = template.getType().getId();
        }
        // Property definitions for this type and group, keyed by property name; the rows below
        // follow this map's iteration order, and a definition with no stored template value still
        // gets a row.
        Map<String, CETemplateProperties> defaultTemplateProperties = TemplateDAO
                .getTemplateProperties(templateTypeId, groupId);

        IDataConsumer myBuilder = data.getBuilder();

        // Seven columns, so each definition row below prints seven values in this order: name, an
        // empty Value, the displayed default, data type, context type, description and group ID.
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        for (Entry<String, CETemplateProperties> entry : defaultTemplateProperties.entrySet())
        {
            myBuilder.DataBegin();
            String defaultValue = null;
            // The stored value is passed through the display mapping, so font-style and
            // title-position indexes become labels before they reach the client.
            defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
            // For the group-by list, when the client asks for aliases and a value is stored, the
            // mapped default is replaced by the alias string from getAliasforProp, where a plain
            // entry such as "Plant.Area" becomes "Plant.Area=<alias>".
            if("SelectedGroupByProperties".equals(entry.getKey())&&isPropAliasUsed&&!StringUtil.isNullOrEmpty(templateProperties.get(entry.getKey()))){
                defaultValue=getAliasforProp(templateProperties.get(entry.getKey()));
            }
            
            myBuilder.PrintString(entry.getKey());
            // The Value column is written empty in every row; the stored value travels in
            // DefaultValue instead.
            myBuilder.PrintString(""); //$NON-NLS-1$
            myBuilder.PrintString(defaultValue);
            myBuilder.PrintLong(entry.getValue().getDataType());
            myBuilder.PrintLong(entry.getValue().getContextType());
            String desc = entry.getValue().getLanguage_key();
            // For group 6 the definition's language key is used as a property name, and the
            // description becomes that template's stored value for it, which is null when nothing
            // is stored; the check below turns null into an empty string, and stored text still
            // goes through the localizer lookup.
            if(groupId ==6){
                desc = templateProperties.get(desc);
            }
            // A null or empty key yields an empty description; any other key is resolved to a
            // label in the user's locale, with a new Localizer created per row.
            if (desc == null || desc.isEmpty()) {
                desc = ""; //$NON-NLS-1$
            } else if (!StringUtil.isNullOrEmpty(desc))
            {
                Localizer localizer = new Localizer(user.getLocale());
                desc = localizer.getLabel(desc);
            }
            else
            {
                desc = entry.getKey();
            }
            // No description for groups 8, 13 and 14
            if(groupId == 8 || groupId == 14 || groupId == 13){
                desc = ""; //$NON-NLS-1$
            }            
            myBuilder.PrintString(desc);
            myBuilder.PrintLong(groupId);
            myBuilder.DataEnd();
        }
        
         //Add param values from the virtual tag.
        if(groupId == 62){
              String inptagID = WebUtil.getParameter(data.getRequest(), "TagId");
            if(!StringUtil.isNullOrEmpty(inptagID))
                {
                    long tagId = Long.parseLong(inptagID);
                    List<VirtualTagTransactionParameter> vtNonSystemParameters = VirtualTagTransactionLiveDAO.getVTNonSystemParameters(tagId);
                    if(vtNonSystemParameters != null && !vtNonSystemParameters.isEmpty()){
                        for(VirtualTagTransactionParameter virtualTagTransactionParameter : vtNonSystemParameters){
                            myBuilder.DataBegin();
                            myBuilder.PrintString(virtualTagTransactionParameter.getParamName());
                            myBuilder.PrintString(""); //$NON-NLS-1$
                            myBuilder.PrintString(virtualTagTransactionParameter.getParamValue());
                            myBuilder.PrintLong(1);
                            myBuilder.PrintLong(0);
                            myBuilder.PrintString("");
                            myBuilder.PrintLong(groupId);
                            myBuilder.DataEnd();
                        }
                    }
    
                }
       }        

        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Turns a comma-separated group-by list into the same list with a display label attached to
     * each entry as "entry=label". Entries without a prefix are split on dots and looked up with
     * KPISearchDAO; entries with a [PE], [DIM] or [AWS] prefix are handled in the branches below.
     * A comma follows every entry except the one at the last index. Example:
     * "Plant.Area,[DIM]Line" becomes "Plant.Area=<alias>,[DIM]Line=Line" when an alias exists, or
     * "Plant.Area,[DIM]Line=Line" when it does not.
     */
    private static String getAliasforProp(String propValue) throws KPIRuntimeException {
        StringBuffer resultStr= new StringBuffer();
        StringBuffer tempSb = new StringBuffer();
        String alias=null;
        String[] propValuesArray = propValue.split(DELIMETER);
        String[] valueArray = new String[3];
        PEInfoDetail peInfo = null;
        for(int i=0;i<propValuesArray.length;i++){
            if(!propValuesArray[i].startsWith("[PE]") && !propValuesArray[i].startsWith("[DIM]") && !propValuesArray[i].startsWith("[AWS]")){                
                // Each dot-separated part goes to the DAO as one array element, for example
                // "Plant.Area.Name" as {Plant, Area, Name}; a null alias leaves the entry without
                // the "=label" suffix.
                valueArray=propValuesArray[i].split("\\.");                    
                alias =KPISearchDAO.getAliasNameByPropertyName(valueArray);
                if(null == alias) {
                   tempSb.append(propValuesArray[i]);
                   
                }else {
                    tempSb.append(propValuesArray[i]).append("=").append(alias);
                    
                }
                 // tempSb is a scratch buffer for a single entry: it is appended to the result and
                 // then emptied, so the next plain entry starts from nothing.
                 resultStr = resultStr.append(tempSb);
                 if(i !=  propValuesArray.length -1){
                     resultStr.append(DELIMETER);
                 }
                 if( tempSb.length() > 0) {
                     tempSb.delete(0, tempSb.length());
                 }
            }else if(propValuesArray[i].startsWith("[PE]")){
                // After the [PE] prefix is removed, the part before the first dot names the
                // production event and the part after it names one of its columns; an entry with
                // no dot after the prefix has no second part, and the index below throws.
                valueArray = propValuesArray[i].replaceFirst("\\[PE\\]","").split("\\.");
                // The column name is the fallback label and is replaced by the description of the
                // event column whose name matches it ignoring case, so "[PE]Ev.QTY" with a column
                // "Qty" described as "Quantity" becomes "[PE]Ev.QTY=Quantity".
                String desc = valueArray[1];
                if(peInfo==null) {
                    try {
                        peInfo = ProductionEventManager.getPEInfoDetailByName(valueArray[0]);
                    } catch (SQLException e) {
                    }
                }
                for( PEColDefinition col : peInfo.getPeCols()) {
                    if(col.getColumnName().equalsIgnoreCase(valueArray[1])){
                        desc=col.getDescription();
                    }
                }
                resultStr =   resultStr.append(propValuesArray[i]).append("=").append(desc);
                if(i !=  propValuesArray.length -1){
                    resultStr.append(DELIMETER);
                }
            }else if(propValuesArray[i].startsWith("[DIM]")){
                // A dimension entry is labelled with its own name minus the prefix, so "[DIM]Line"
                // becomes "[DIM]Line=Line".
                String value =propValuesArray[i].replaceFirst("\\[DIM\\]",""); 
                resultStr =   resultStr.append(propValuesArray[i]).append("=").append(value);
                if(i !=  propValuesArray.length -1){
                    resultStr.append(DELIMETER);
                }
            }else if(propValuesArray[i].startsWith("[AWS]")){
                // Any [AWS] entry is written as the fixed pair "[AWS]SHIFTNAME=SHIFTNAME",
                // whatever follows the prefix.
                resultStr =   resultStr.append("[AWS]SHIFTNAME").append("=").append("SHIFTNAME");
                if(i !=  propValuesArray.length -1){
                    resultStr.append(DELIMETER);
                }
            }
            
        }
        return resultStr.toString();
    }

    /**
     * Streams a single SelectedGroupByProperties row whose DefaultValue is the alias string for
     * the given property list when the request's isPropAliasUsed flag is true, or an empty string
     * otherwise. The metadata repeats the seven-column layout of loadTemplateParametersForCE.
     */
    public static void loadGroupByAlias(String property,QueryData data) throws KPIRuntimeException{
        IDataConsumer myBuilder = data.getBuilder();    
        String isPropAliasUsedStr = WebUtil.getParameter(data.getRequest(), "isPropAliasUsed");
        boolean isPropAliasUsed = Boolean.parseBoolean(isPropAliasUsedStr);
        String defaultValue="";
        if(isPropAliasUsed){
            defaultValue = getAliasforProp(property);
        }
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue", "DataType",
                "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        myBuilder.DataBegin();
        myBuilder.PrintString("SelectedGroupByProperties");
        myBuilder.PrintString(""); //$NON-NLS-1$
        myBuilder.PrintString(defaultValue);
        myBuilder.DataEnd();
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Load all properties for templates
     * @param objectName
     * @param data
     * @param user
     * @param templateTypeId
     * @throws SQLException
     */
    public static void loadPropertiesForTemplates(String objectName, QueryData data, User user,
            long templateTypeId) throws SQLException
    {
        Template template = null;
        Map<String, String> templateProperties = new HashMap<String, String>();
        Map<String, CETemplateGroups> defaultTemplateGroups = new HashMap<String, CETemplateGroups>(); 
        // As in loadTemplateParametersForCE, a named template supplies both the stored values and
        // the type ID, replacing the argument, and a missing template is reported as
        // TEMPLATE_NOT_FOUND.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            if (template == null)
            {
                throw new LHException("TEMPLATE_NOT_FOUND"); //$NON-NLS-1$
            }
            templateProperties = template.getProperties();
            templateTypeId = template.getType().getId();
        }

        // Groups available for this type and user; each group's property definitions are fetched
        // below with a separate DAO call, so the rows come out grouped by group in this map's
        // iteration order.
        defaultTemplateGroups = TemplateDAO.getTemplateGroups(templateTypeId, user);
        
        IDataConsumer myBuilder = data.getBuilder();

        // Eight columns: the seven of loadTemplateParametersForCE plus GroupName, which is printed
        // last in each row.
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId", "GroupName" }, new int[] { 1, 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateGroups> entryGroup : defaultTemplateGroups.entrySet())
        {
            long groupId = entryGroup.getValue().getGroupId();
            String groupName = entryGroup.getValue().getGroupName();
            
            Map<String, CETemplateProperties> defaultTemplateProperties = TemplateDAO
                .getTemplateProperties(templateTypeId, groupId);        
    
            for (Entry<String, CETemplateProperties> entry : defaultTemplateProperties.entrySet())
            {
                myBuilder.DataBegin();
                String defaultValue = null;
                // Stored values are mapped for display, but unlike loadTemplateParametersForCE
                // there is no group-by alias substitution and no virtual tag rows are added.
                defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
                myBuilder.PrintString(entry.getKey());
                myBuilder.PrintString(""); //$NON-NLS-1$
                myBuilder.PrintString(defaultValue);
                myBuilder.PrintLong(entry.getValue().getDataType());
                myBuilder.PrintLong(entry.getValue().getContextType());
                String desc = entry.getValue().getLanguage_key();
                // Description rules match loadTemplateParametersForCE: group 6 reads the
                // description from the template's own value for the language key, and other groups
                // localize the key itself.
                if(groupId ==6){
                    desc = templateProperties.get(desc);
                }
                if (desc == null || desc.isEmpty()) {
                    desc = ""; //$NON-NLS-1$
                } else if (!StringUtil.isNullOrEmpty(desc))
                {
                    Localizer localizer = new Localizer(user.getLocale());
                    desc = localizer.getLabel(desc);
                }
                else
                {
                    desc = entry.getKey();
                }
                // No description for groups 8, 13 and 14
                if(groupId == 8 || groupId == 14 || groupId == 13){
                    desc = ""; //$NON-NLS-1$
                }
                
                myBuilder.PrintString(desc);
                myBuilder.PrintLong(groupId);
                myBuilder.PrintString(groupName); //$NON-NLS-1$
                myBuilder.DataEnd();
            }
        }      
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Transform value for display: font style and title position indexes are mapped to labels,
     * all other values are returned unchanged
     *
     * @param key  property key
     * @param value value from the database
     * @return UI friendly value
     */
    public static String getDefaultValueForDisplay(String key, String value)
    {
        // Keys are compared case-sensitively, so only these exact spellings are mapped; a key such
        // as "titlefontstyle" returns its value unchanged.
        if (key.equals("TitleFontStyle") || key.equals("XAxisFontStyle") || key.equals("YAxisFontStyle")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            return getFontStyle(value);
        }
        else if (key.equals("TitlePosition")) //$NON-NLS-1$
        {
            return getFontAlignment(value);
        }
        return value;
    }

    /**
     * Returns a valid label from {@link com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator#fontStyleList}, defaults to the first entry
     *
     * @param value value from the database
     * @return UI friendly value
     */
    private static String getFontStyle(String value)
    {
        // A numeric value is used directly as an index into the populator's label list, so "1"
        // returns the second label, and anything that is not an integer returns the first label.
        // An integer outside the list's range throws ArrayIndexOutOfBoundsException.
        String[] fontStyleList = FontStylePopulator.fontStyleList;
        if (StringUtil.isInteger(value))
            return fontStyleList[Integer.parseInt(value)];
        else
            return fontStyleList[0];
    }

    /**
     * Returns the alignment label for the stored index, or null if no alignment is set
     *
     * @param value value from the database
     * @return UI friendly value
     */
    private static String getFontAlignment(String value)
    {
        // Index order matters: stored 0 means Center, 1 Left and 2 Right, which differs from the
        // Left, Right, Center order offered by getparamValueList for TitlePosition.
        String[] fontStyleList = { "Center", "Left", "Right" }; //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
        if(value == null || value.isEmpty()){
            // Null or empty means no alignment was set and maps to null. A non-numeric value
            // falls back to the first entry.
            value = "-1"; //$NON-NLS-1$
        }
        // Traced: "2" gives alignment 2 and returns "Right"; "abc" gives 0 and, failing the
        // integer test again, returns "Center"; null, empty and a stored "-1" all give -1 and
        // return null. Integers above 2 or below -1 index outside the array and throw.
        int alignment = StringUtil.isInteger(value) ? Integer.parseInt(value) : 0;
        if(alignment != -1){
            if (StringUtil.isInteger(value))
               return fontStyleList[alignment];
         else
            return fontStyleList[0];
        } 

       return null;
    }

    public static void loadCategoriesForTemplates(String objectName, QueryData data, User user,
            long templateTypeId) throws SQLException
    {
        TemplateType tt = null;
        // A named template supplies the type ID; the lookup result is dereferenced directly, so
        // the name must refer to an existing template.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            tt = TemplateManager.get(objectName, user).getType();
            templateTypeId = tt.getId();
        }
        
        // Group 62 is listed only when the VirtualTag request parameter parses as true; a missing,
        // empty or other value hides it.
        String vtParam = WebUtil.getParameter(data.getRequest(), "VirtualTag"); //$NON-NLS-1$
        boolean isVirtualTag = false;

        if (!StringUtil.isNullOrEmpty(vtParam))
        {
            isVirtualTag = Boolean.parseBoolean(vtParam);
        }
        
        Map<String, CETemplateGroups> defaultTemplateGroups = TemplateDAO
.getTemplateGroups(templateTypeId, 
                user);

        IDataConsumer myBuilder = data.getBuilder();

        // Two columns: each group's display name and its numeric ID, one row per group in the
        // order of the DAO's map.
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "ID" }, new int[] { 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        for (Entry<String, CETemplateGroups> entry : defaultTemplateGroups.entrySet())
        {
            if (!isVirtualTag && entry.getValue().getGroupId() == 62L) continue;
            
                myBuilder.DataBegin();
                myBuilder.PrintString(entry.getValue().getGroupName());
                myBuilder.PrintLong(entry.getValue().getGroupId());
                myBuilder.DataEnd();
        }

        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Returns labels for value names
     *
     * @param paramData
     * @param data
     * @param user
     * @throws StatusCodeException
     * @throws SQLException
     * @throws IOException
     */
    public static void getDesciptionForParams(String paramData, String objectName, QueryData data, User user,
            boolean isQuery) throws StatusCodeException, SQLException, IOException
    {
        // Names are split on commas without trimming, so a space after a comma stays part of the
        // following name and is passed to the DAO as such.
        String[] parameters = paramData.split(","); //$NON-NLS-1$
        Map<String, String> descriptionForPropValues = new HashMap<String, String>();
        Template template = null;
        Map<String, String> templateProperties = new HashMap<String, String>();
        
        // The template is read only for query requests, because only query parameter descriptions
        // (Param.N) are replaced below; otherwise the template stays null and its properties
        // empty.
        if (!StringUtil.isNullOrEmpty(objectName) && isQuery)
        {            
            template = TemplateManager.get(objectName, user);
            templateProperties = template.getProperties();            
        }
        if (parameters != null && parameters.length > 0)
        {
            // Maps each parameter name to a message key; below, the key is formatted through the
            // Labels bundle in the user's locale to produce the default description.
            descriptionForPropValues = TemplateDAO.getDescriptionForParams(parameters, user);
        }
        MessageCatalog catalog = new MessageCatalog(user.getLocale(), "bundles/Labels"); //$NON-NLS-1$

        IDataConsumer myBuilder = data.getBuilder();
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Description" },
                new int[] { 12, 12 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        for (Entry<String, String> entry : descriptionForPropValues.entrySet())
        {
            myBuilder.DataBegin();
            String description = catalog.format(entry.getValue());

            // For a query template, Param.N names take their description from the template
            // property ParamDescription.N instead of the label bundle, localized through
            // CatalogUtil.getLocalizedValue with the template path. Example: "Param.3" reads
            // "ParamDescription.3"; when that property is missing the description becomes null
            // rather than falling back to the bundle text.
            if (entry.getKey().startsWith("Param.") && isQuery) //$NON-NLS-1$
            {             
                description = ""; //$NON-NLS-1$
                String descParameterName = entry.getKey();
                String descriptionKey = descParameterName.replace("Param", "ParamDescription"); //$NON-NLS-1$ //$NON-NLS-2$
                description = templateProperties.get(descriptionKey);
                
                if (null != description && !("".equalsIgnoreCase(description))) //$NON-NLS-1$
                {
                    description = CatalogUtil.getLocalizedValue(descriptionKey, description, user, template.getPath());
                }
            }

            myBuilder.PrintString(entry.getKey());
            myBuilder.PrintString(description);
            myBuilder.DataEnd();
        }
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Load default properties for template
     *
     * @param objectName
     * @param data
     * @param user
     * @param groupId
     * @param templateTypeId
     * @throws SQLException
     * @throws IOException
     */
    public static void loadDefaultTemplatePropertiesForCE(String objectName, QueryData data, User user, long groupId,
            long templateTypeId) throws SQLException, IOException
    {
        Template template = null;
        Map<String, String> templateProperties = new HashMap<String, String>();
        // A named template supplies the stored values and replaces the type ID argument.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            templateProperties = template.getProperties();
            templateTypeId = template.getType().getId();
        }
        // Comma-separated property names configured for this user, chosen by template type; an
        // empty list means isDefaultProperty applies its built-in names instead.
        List userAttribList = getUserAttributeForTemplate(templateTypeId, user.getName());
        Map<String, CETemplateProperties> defaultTemplateProperties = new HashMap<String, CETemplateProperties>();
        
        // Template types 9 and 8 read their definitions through getDefaultTemplateProperties with
        // the user's list; other types load only the definitions of the given group.
        if (templateTypeId == 9 || templateTypeId == 8){
            defaultTemplateProperties = TemplateDAO.getDefaultTemplateProperties(templateTypeId, userAttribList);
        }
        else{
                defaultTemplateProperties = TemplateDAO.getTemplateProperties(templateTypeId, groupId);
        }
       

        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        
        // Copying into a TreeMap orders the rows by property name in String order, where uppercase
        // letters sort before lowercase ones, so the client receives a stable sorted list.
        Map<String, CETemplateProperties> sortedMap = new TreeMap<String, CETemplateProperties>(defaultTemplateProperties);
        for (Entry<String, CETemplateProperties> entry : sortedMap.entrySet())
        {
            String defaultValue = null;
            // Only properties that pass isDefaultProperty for this type and user list produce a
            // row; the others are skipped entirely.
            if(isDefaultProperty(entry.getKey(),templateTypeId,objectName, user.getName(),userAttribList)){
                myBuilder.DataBegin();
                // The raw stored value is printed here, without the display mapping the other
                // loaders apply, so font-style indexes stay numeric.
                defaultValue = templateProperties.get(entry.getKey());
    
                myBuilder.PrintString(entry.getKey());
                myBuilder.PrintString(""); //$NON-NLS-1$
                myBuilder.PrintString(defaultValue);
                myBuilder.PrintLong(entry.getValue().getDataType());
                myBuilder.PrintLong(entry.getValue().getContextType());
                
                String desc = ""; //$NON-NLS-1$
                // For Param.N keys the description comes from the template's ParamDescription.N
                // value, localized with the template path. template.getPath() is reached only when
                // that value is non-empty, which requires a loaded template, because
                // templateProperties is empty otherwise.
                if (entry.getKey().startsWith("Param.")) //$NON-NLS-1$
                {
                    String descParameterName = entry.getKey();
                    String descriptionKey = descParameterName.replace("Param", "ParamDescription"); //$NON-NLS-1$ //$NON-NLS-2$
                    desc = templateProperties.get(descriptionKey);
                    
                    if (null != desc && !("".equalsIgnoreCase(desc))) //$NON-NLS-1$
                    {
                        desc = CatalogUtil.getLocalizedValue(descriptionKey, desc, user, template.getPath());
                    }
                }
                
                // Without a parameter description the row falls back to the localized language
                // key, and to the property name itself when the definition has no key.
                if (null == desc || ("".equalsIgnoreCase(desc))) //$NON-NLS-1$
                {
                    desc = entry.getValue().getLanguage_key();        
                    if (!StringUtil.isNullOrEmpty(desc))
                    {
                        Localizer localizer = new Localizer(user.getLocale());
                        desc = localizer.getLabel(desc);
                    }
                    else
                    {
                        desc = entry.getKey();
                    }
                }
                myBuilder.PrintString(desc);
                // GroupId comes from each property definition rather than from the groupId
                // argument.
                myBuilder.PrintLong(entry.getValue().getGroupId());
                myBuilder.DataEnd();
            }
            
        }      
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Reads the user's comma-separated property list from a custom attribute chosen by template
     * type: types 20 and above, 9 or 1, 3 or 8, and 4 or 10 each read their own attribute, and
     * other types read none. A failed lookup is logged and treated as no list. Example:
     * "ChartType,ShowLegend" becomes [ChartType, ShowLegend]; items are not trimmed, so "
     * ShowLegend" keeps its leading space and will not match that key. The list from Arrays.asList
     * is fixed-size.
     */
    private static List getUserAttributeForTemplate(long templateTypeId,String userName) {
        String commaSepAttribValue = "";//$NON-NLS-1$
        List userAttributeList = new ArrayList();
        if (templateTypeId >= 20){
            try {
                commaSepAttribValue= CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_QT_PROP",userName); //$NON-NLS-1$
            } catch (Exception e) {
                LOG.error(e);
            }
        }else if (templateTypeId == 9 || templateTypeId == 1){
            try {
                commaSepAttribValue= CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_GRID_PROP",userName); //$NON-NLS-1$
            } catch (Exception e) {
                LOG.error(e);
            }
            
        }else if (templateTypeId == 3 || templateTypeId == 8){
                try {
                    commaSepAttribValue= CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_CHART_PROP",userName); //$NON-NLS-1$
                } catch (Exception e) {
                    LOG.error(e);
                }
                
        }else if (templateTypeId == 4 || templateTypeId == 10){
                try {
                    commaSepAttribValue= CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_SPCCHART_PROP",userName); //$NON-NLS-1$
                } catch (Exception e) {
                    LOG.error(e);
                }
        } 
        // A null or empty attribute keeps the empty ArrayList, which isDefaultProperty reads as
        // "use the built-in names".
        if(null != commaSepAttribValue && !("".equalsIgnoreCase(commaSepAttribValue))){ //$NON-NLS-1$
        userAttributeList = Arrays.asList(commaSepAttribValue.split(","));//$NON-NLS-1$
    }
        return userAttributeList;
    }

    /**
     * Returns true if the key is a default property for the given template type,
     * using the user specific attribute list where one applies
     *
     * @param key property key
     * @param templateTypeId template type ID
     * @param commaSepValue user specific property names
     */
    
    private static boolean isDefaultProperty(String key,long templateTypeId,String ObjectName,String userName,List commaSepValue){
        if(StringUtil.isNullOrEmpty(key)) return false;
              
        // For the types with a user list (20 and above, 9 or 1, 3 or 8, 4 or 10), a non-empty list
        // replaces the built-in names completely and is matched exactly and case-sensitively; only
        // an empty list falls back to the built-in names, matched ignoring case. Types 5, 7 and 2
        // use built-in names only, and any other type returns false. Example: type 3 with an empty
        // list accepts "charttype", while with the list [ValueColumns] it rejects "ChartType".
        if(templateTypeId >=20){
            if(null != commaSepValue && commaSepValue.size()>0){
                if(commaSepValue.contains(key)){
                    return true;
            }
            }
            else if (key.equalsIgnoreCase("Mode")||key.equalsIgnoreCase("StartDate")||key.equalsIgnoreCase("EndDate")||key.equalsIgnoreCase("RowCount")||key.equalsIgnoreCase("DateFormat")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                return true;
            }
        }else if (templateTypeId == 9 || templateTypeId == 1){
            if(null != commaSepValue && commaSepValue.size()>0){
                if(commaSepValue.contains(key)){
                    return true;
            }
            }else if (key.equalsIgnoreCase("GridType")||key.equalsIgnoreCase("AutoRefresh")||key.equalsIgnoreCase("RefreshRate")||key.equalsIgnoreCase("AutoResizeColumns")||key.equalsIgnoreCase("FontSize")||key.equalsIgnoreCase("AllowColumnResize")||key.equalsIgnoreCase("DisplayColumns")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                return true;
            }
       
        }else if (templateTypeId == 3 || templateTypeId == 8){
            if(null != commaSepValue && commaSepValue.size()>0){
                if(commaSepValue.contains(key)){
                    return true;
            }
            }else if (key.equalsIgnoreCase("ChartType")||key.equalsIgnoreCase("AutoRefresh")||key.equalsIgnoreCase("RefreshRate")||key.equalsIgnoreCase("ShowLegend")||key.equalsIgnoreCase("ValueColumns")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                return true;
            }
        }else if (templateTypeId == 4 || templateTypeId == 10){
            if(null != commaSepValue && commaSepValue.size()>0){
                if(commaSepValue.contains(key)){
                    return true;
            }
            }else if (key.equalsIgnoreCase("ChartType")||key.equalsIgnoreCase("AutoRefresh")||key.equalsIgnoreCase("ShowAppToolBar")||key.equalsIgnoreCase("ShowMessageArea")||key.equalsIgnoreCase("ShowTitle")||key.equalsIgnoreCase("ValueColumns")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                return true;
            }
         }else if (templateTypeId == 5){
            if (key.equalsIgnoreCase("TextColor")||key.equalsIgnoreCase("BackgroundColor")||key.equalsIgnoreCase("FontFace")||key.equalsIgnoreCase("FontSize")||key.equalsIgnoreCase("FontStyle")||key.equalsIgnoreCase("DisplayColumns")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                return true;
            }
         }else if (templateTypeId == 7){
            if (key.equalsIgnoreCase("ShowErrorLabel")||key.equalsIgnoreCase("ShowTimeControls")||key.equalsIgnoreCase("ShowTimeSlider")||key.equalsIgnoreCase("ShowTodayButton")||key.equalsIgnoreCase("ShowNowButton")||key.equalsIgnoreCase("ShowMonthButtons")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                return true;
            }
         }else if (templateTypeId == 2){
            if (key.equalsIgnoreCase("TextColor")||key.equalsIgnoreCase("BackgroundColor")||key.equalsIgnoreCase("FontFace")||key.equalsIgnoreCase("FontSize")||key.equalsIgnoreCase("FontStyle")||key.equalsIgnoreCase("DisplayColumns")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                return true;
            }
         }
        return false;   
        
    }

    /**
     * Return Value help for parameter
     *
     * @param paramName
     * @param data
     * @param user
     * @throws StatusCodeException
     * @throws SQLException
     */
    public static void getValueHelpListForParam(String objectName, QueryData data, User user, String paramName,
            String templateTypeName) throws StatusCodeException, SQLException
    {
        Template template = null;
        // A named template supplies its type name, replacing the argument, because several value
        // lists below depend on the template type.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            templateTypeName = template.getType().getName();
        }

        // Null when the parameter has no known value list; the dataset is then sent with its
        // columns and no rows.
        List<String> valueList = getparamValueList(paramName, templateTypeName);

        IDataConsumer myBuilder = data.getBuilder();
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Key", "Value" }, new int[] { 1, 1 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        if (valueList != null)
        {
            for (String value : valueList)
            {
                myBuilder.DataBegin();
                // The key is the text before the first "(", trimmed, and the whole entry is the
                // value: "S (Seconds)" gives key "S" and "Shift1(Day)" gives key "Shift1"; an
                // entry without "(" uses the same text for both.
                String key = value;
                if (value.indexOf("(") != -1){ //$NON-NLS-1$
                    key = value.substring(0, value.indexOf("(")); //$NON-NLS-1$
                    key = key.trim();
                }
                myBuilder.PrintString(key);
                myBuilder.PrintString(value);
                myBuilder.DataEnd();
            }
        }

        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Maps a parameter name, compared ignoring case, to its allowed values; several names share
     * one list, such as the font-face and font-style variants. Some lists also depend on the
     * template type name, for example fonts and marker styles for i5Chart. An unknown parameter
     * returns null rather than an empty list, which getValueHelpListForParam treats as no rows.
     */
    private static List<String> getparamValueList(String paramName, String templateTypeName) throws StatusCodeException,
            SQLException
    {
        List<String> paramValueList = new ArrayList<String>();
        if (paramName.equalsIgnoreCase("ChartType")) //$NON-NLS-1$
        {
            // Arrays.asList gives a fixed-size view of the populator's array; nothing is added to
            // it afterwards, which a fixed-size list requires.
            paramValueList = Arrays.asList(ChartTypePopulator.getChartTypes(templateTypeName));
        }
        else if (paramName.equalsIgnoreCase("ChartShape")) //$NON-NLS-1$
        {
            paramValueList = Arrays.asList(ChartShapePopulator.getChartShapes(templateTypeName));
        }
        else if (paramName.equalsIgnoreCase("DateFormat")) //$NON-NLS-1$
        {
            paramValueList.addAll(Arrays.asList(DateFormatConstants.getDateFormats()));
            paramValueList.addAll(Arrays.asList(DateFormatConstants.getTimeFormats()));
        }
        else if (paramName.equalsIgnoreCase("FontFace") || paramName.equalsIgnoreCase("HeaderFontFace") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramName.equalsIgnoreCase("LegendFontFace") || paramName.equalsIgnoreCase("YAxisFontFace") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramName.equalsIgnoreCase("TitleFontFace") || paramName.equalsIgnoreCase("XAxisFontFace")) //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        {
            // i5Chart and i5Grid templates, compared ignoring case, get the UI5 font list; every
            // other type gets the general font-face names.
            if(templateTypeName.equalsIgnoreCase("i5Chart") || templateTypeName.equalsIgnoreCase("i5Grid")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                paramValueList = Arrays.asList(UI5FontPopulator.windowsFontNames);
            }
            else{
                paramValueList = Arrays.asList(FontFacePopulator.fontFaceNames);
            }
        }
        else if (paramName.equalsIgnoreCase("FontStyle") || paramName.equalsIgnoreCase("HeaderFontStyle") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramName.equalsIgnoreCase("LegendFontStyle") || paramName.equalsIgnoreCase("YAxisFontStyle") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramName.equalsIgnoreCase("TitleFontStyle") || paramName.equalsIgnoreCase("RowSelectFontStyle") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramName.equalsIgnoreCase("XAxisFontStyle")) //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            paramValueList = Arrays.asList(FontStylePopulator.fontStyleList);
        }
        else if (paramName.equalsIgnoreCase("GridType")) //$NON-NLS-1$
        {
            // i5Grid offers only the first six grid types; other template types also get the
            // vertical variants.
            if(templateTypeName.equalsIgnoreCase("i5Grid")){ //$NON-NLS-1$
                String[] types = { "Grid", "Lights", "ColumnLights", "MultiLights", "Scoreboard", "EmbeddedLights"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramValueList.addAll(Arrays.asList(types));
            }
            else{
                String[] types = { "Grid", "Lights", "ColumnLights", "MultiLights", "Scoreboard", "EmbeddedLights", "VerticalGrid", "VerticalScoreboard", "EmbeddedLights" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
                paramValueList.addAll(Arrays.asList(types));
            }
        }
        else if (paramName.equalsIgnoreCase("LegendOrientation")) //$NON-NLS-1$
        {
            paramValueList.add("Auto"); //$NON-NLS-1$
            paramValueList.add("Horizontal"); //$NON-NLS-1$
            paramValueList.add("Vertical"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("LimitLinesStyle") || paramName.equalsIgnoreCase("LineStyle") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                paramName.equalsIgnoreCase("LowerLineStyle") || paramName.equalsIgnoreCase("UpperLineStyle")) //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            paramValueList.add("Solid"); //$NON-NLS-1$
            paramValueList.add("Dashed"); //$NON-NLS-1$
            paramValueList.add("Dotted"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("MarkerStyle") || paramName.equalsIgnoreCase("PenMarkerStyle")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {            
            // Marker numbers differ by template type: for i5Chart 1 is Diamond and 2 Circle,
            // elsewhere 1 is Circle and 4 Diamond, so a stored number must be read together with
            // the template's type.
            if (templateTypeName.equalsIgnoreCase("i5Chart")) //$NON-NLS-1$
            {                
                String[] types = { "1 (Diamond)", "2 (Circle)", "3 (TriangleLeft)", "4 (TriangleDown)", "5 (TriangleRight)", "6 (Cross)","7 (TriangleUp)"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                paramValueList.addAll(Arrays.asList(types));
            }            
            else                                                                                                                                 
            {                
                String[] types = { "1 (Circle)", "2 (Square)", "3 (Triangle)", "4 (Diamond)", "5 (X)", "6 (Cross)" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                paramValueList.addAll(Arrays.asList(types));
            }
        }
        else if (paramName.equalsIgnoreCase("Method")) //$NON-NLS-1$
        {
            paramValueList = Arrays.asList(MethodPopulator.methods);
        }
        else if (paramName.equalsIgnoreCase("NumberFormat") || paramName.equalsIgnoreCase("XAxisNumberFormat") || //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                paramName.equalsIgnoreCase("YAxisNumberFormat")) //$NON-NLS-2$
        {
            for (Object o : NumberFormatPopulator.list)
            {
                paramValueList.add(o.toString());
            }
        }
        else if (paramName.equalsIgnoreCase("Schedule")) //$NON-NLS-1$
        {
            Schedule[] list = ScheduleManager.list();
            for (Schedule period : list)
            {
                // Entries are written as name(description) without a space, or as the bare name
                // when there is no description; getValueHelpListForParam later cuts the key at "("
                // to recover the name. Schedules keep the manager's order.
                if (!StringUtil.isNullOrEmpty(period.getDescription()))
                    paramValueList.add(period.getName() + "(" + period.getDescription() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                else
                    paramValueList.add(period.getName());
            }
        }
        else if (paramName.equalsIgnoreCase("TimePeriod")) //$NON-NLS-1$
        {
            List<TimePeriod> list = TimePeriodManager.list();
            // Time periods, unlike schedules, are sorted by name in String order before being
            // listed.
            Collections.sort(list, new Comparator<TimePeriod>()
            {
                @Override
                public int compare(TimePeriod timeP1, TimePeriod timeP2)
                {
                    return timeP1.getName().compareTo(timeP2.getName());
                }
            });

            for (TimePeriod period : list)
            {
                if (!StringUtil.isNullOrEmpty(period.getDescription()))
                    paramValueList.add(period.getName() + "(" + period.getDescription() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                else
                    paramValueList.add(period.getName());
            }
        }
        else if (paramName.equalsIgnoreCase("TimePosition")) //$NON-NLS-1$
        {
            paramValueList.add("Top"); //$NON-NLS-1$
            paramValueList.add("Bottom"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("VerticalMarkerLineType")) //$NON-NLS-1$
        {
            paramValueList.add("Solid"); //$NON-NLS-1$
            paramValueList.add("Dashed"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("XAxisDateFormat") || paramName.equalsIgnoreCase("YAxisDateFormat")) //$NON-NLS-2$ //$NON-NLS-3$
        {
            paramValueList.addAll(Arrays.asList(DateFormatConstants.getDateFormats()));
        }
        else if (paramName.equalsIgnoreCase("XAxisTimeFormat") || paramName.equalsIgnoreCase("YAxisTimeFormat")) //$NON-NLS-2$ //$NON-NLS-3$
        {
            paramValueList.addAll(Arrays.asList(DateFormatConstants.getTimeFormats()));
        }
        else if (paramName.equalsIgnoreCase("XAxisRotationAngle") || paramName.equalsIgnoreCase("YAxisRotationAngle")) //$NON-NLS-2$ //$NON-NLS-3$
        {
            paramValueList.add("0"); //$NON-NLS-1$
            paramValueList.add("-45"); //$NON-NLS-1$
            paramValueList.add("45"); //$NON-NLS-1$
            paramValueList.add("-90"); //$NON-NLS-1$
            paramValueList.add("90"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("YAxisOrientation")) //$NON-NLS-1$
        {
            paramValueList.add("Left"); //$NON-NLS-1$
            paramValueList.add("Right"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("TitlePosition")) //$NON-NLS-1$
        {
            paramValueList.add("Left"); //$NON-NLS-1$
            paramValueList.add("Right"); //$NON-NLS-1$
            paramValueList.add("Center"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("CacheDurationUnits") || paramName.equalsIgnoreCase("DurationUnits")) //$NON-NLS-2$ //$NON-NLS-3$
        {
            paramValueList.add("None"); //$NON-NLS-1$
            paramValueList.add("S (Seconds)"); //$NON-NLS-1$
            paramValueList.add("M (Minutes)"); //$NON-NLS-1$
            paramValueList.add("H (Hours)"); //$NON-NLS-1$
            paramValueList.add("D (Days)"); //$NON-NLS-1$
        }
        else if (paramName.equalsIgnoreCase("EnableItemSelection")) //$NON-NLS-1$
        {
            paramValueList.add("0 (None)"); //$NON-NLS-1$
            paramValueList.add("1 (Single)"); //$NON-NLS-1$
            paramValueList.add("2 (Multiple)"); //$NON-NLS-1$
        }
        else
        {
            return null;
        }
        
        return paramValueList;
    }

    /**
     * Returns JSON conversion for Map<String, List<ContentType>>
     *
     * @param contentMap
     * @return
     */
    public static String convertContentTypesMapToJSON(Map<String, List<ContentType>> contentMap)
    {
        // Builds the JSON text by hand, one object per map key in the map's order, each holding
        // the items' own toJSON output; keys are inserted without escaping. Every item and object
        // is followed by a comma and the last one is then deleted, so the map must hold at least
        // one entry: with an empty map lastIndexOf returns -1 and deleteCharAt throws.
        StringBuffer jsonText = new StringBuffer();
        jsonText.append("[");

        // Format: [ {"name":"<content type>","items": [ <item JSON>, ... ]}, ... ]

        for (String key : contentMap.keySet())
        {
            List<ContentType> list = contentMap.get(key);

            jsonText.append("{\"name\":\"" + key + "\","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            jsonText.append("\"items\": ["); //$NON-NLS-1$
            for (ContentType item: list)
            {
                jsonText.append(item.toJSON());
                jsonText.append(",");
            }
            
            //delete trailing comma if present
            jsonText.deleteCharAt(jsonText.lastIndexOf(","));            
            jsonText.append("]"); //$NON-NLS-1$
            jsonText.append("},"); //$NON-NLS-1$
        }
        // Removes the comma after the last object before the array is closed.
        jsonText.deleteCharAt(jsonText.lastIndexOf(","));
        jsonText.append("]");
        return jsonText.toString();
    }

    /**
     * Returns all template catalog info as Map.
     *
     * @return return all template catalog info as Map
     */
    public static Map<String, List<ContentType>> getMIIContentTypes(User user)
    {
        // A TreeMap, so the groups are ordered by key: the two localized labels plus the literal
        // keys "KPI" and "MDO" in String order, which is also the order
        // convertContentTypesMapToJSON writes them in.
        Map<String, List<ContentType>> contentMap = new TreeMap<String, List<ContentType>>();

        List<ContentType> displayTypeList = new ArrayList<ContentType>();
        List<ContentType> queryTypeList = new ArrayList<ContentType>();
        List<ContentType> mdoTypeList = new ArrayList<ContentType>();
        List<ContentType> kpiTypeList = new ArrayList<ContentType>();
        
        Localizer localizer = new Localizer(user.getLocale()); 
        
        // Registered template types are split by kind; only kinds exactly equal to "Display" or
        // "Query" are kept, and any other kind is dropped.
        for (TemplateType template : TemplateType.list())
        {
            ContentType object = new ContentType();
            object.setId(template.getId());
            object.setName(template.getName());
            object.setType(template.getKind());
            object.setExtn(template.getExtension());

            if (template.getKind().equals("Display"))
                displayTypeList.add(object);
            else if (template.getKind().equals("Query"))
                queryTypeList.add(object);
        }

        // The MDO and KPI entries are fixed: their IDs, kinds and extensions are literals, and
        // only their display names are localized.
        ContentType mdoObjOnDemand = new ContentType();
        mdoObjOnDemand.setId(11L);
        mdoObjOnDemand.setName(localizer.getLabel("XMIT_MDO_ONDEMAND_DEF"));
        mdoObjOnDemand.setType("MDO");
        mdoObjOnDemand.setExtn("mdod");
        mdoTypeList.add(mdoObjOnDemand);

        ContentType mdoObjPers = new ContentType();
        mdoObjPers.setId(14L);
        mdoObjPers.setName(localizer.getLabel("XMIT_MDO_PERSISTENT_DEF"));
        mdoObjPers.setType("MDO");
        mdoObjPers.setExtn("mdop");
        mdoTypeList.add(mdoObjPers);

        ContentType mdoObjJoined = new ContentType();
        mdoObjJoined.setId(17L);
        mdoObjJoined.setName(localizer.getLabel("XMIT_MDO_JOINED_DEF"));
        mdoObjJoined.setType("MDO");
        mdoObjJoined.setExtn("mdoj");
        mdoTypeList.add(mdoObjJoined);

        ContentType kpiBase = new ContentType();
        kpiBase.setId(15L);
        kpiBase.setName(localizer.getLabel("XMIT_KPI_BASE_DEF"));
        kpiBase.setType("KPI");
        kpiBase.setExtn("kpib");
        kpiTypeList.add(kpiBase);

        ContentType kpiComposite = new ContentType();
        kpiComposite.setId(16L);
        kpiComposite.setName(localizer.getLabel("XMIT_KPI_COMPOSITE_DEF"));
        kpiComposite.setType("KPI");
        kpiComposite.setExtn("kpic");
        kpiTypeList.add(kpiComposite);

        contentMap.put(localizer.getLabel("XFLD_DISPLAY_TEMPLATES"), displayTypeList);
        contentMap.put(localizer.getLabel("XFLD_QUERY_TEMPLATES"), queryTypeList);
        contentMap.put("MDO", mdoTypeList);
        contentMap.put("KPI", kpiTypeList);
        
        return contentMap;
    }

    /**
     * Returns column details for sortable parameter
     *
     * @param objectName
     * @param data
     * @param user
     * @throws Exception
     */
    public static void getQueryColumns(String objectName, QueryData data, User user) throws Exception
    {
        // Initialize Variables
        ServiceConnection conn = new LocalServiceConnection(data.getRequest());
        StringBuffer sbQuery = new StringBuffer();
        List<String> columns = new ArrayList<String>();
        
        // A name whose text after the last dot is "kpib" in any case, such as "Plant/Output.kpib",
        // is queried through the KPI connector in Select mode with hourly granularity; any other
        // name is run as a query template. Both ask for RowCount=0 and XML output, because only
        // the column description of the reply is used.
        if(null != objectName && objectName.indexOf(".") != -1 && objectName.substring(objectName.lastIndexOf(".")+1, objectName.length()).equalsIgnoreCase("kpib"))
        {
            sbQuery.append("Server=KPIConnector");
            sbQuery.append("&KPI=" + WebUtil.encode(objectName));
            sbQuery.append("&RowCount=0");
            sbQuery.append("&mode=Select");
            sbQuery.append("&Granularity=HOUR");
            sbQuery.append("&Content-Type="); //$NON-NLS-1$
            sbQuery.append(WebUtil.encode("text/xml")); //$NON-NLS-1$
        }
        else
        {
            sbQuery.append("QueryTemplate=" + WebUtil.encode(objectName)); //$NON-NLS-1$
            sbQuery.append("&RowCount=0");
            sbQuery.append("&Content-Type="); //$NON-NLS-1$
            sbQuery.append(WebUtil.encode("text/xml")); //$NON-NLS-1$
        }
        // Posts the encoded parameter string to the Illuminator service on the local connection
        // and returns the XML reply as text.
        String sDoc = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbQuery.toString());

        Document doc = XMLHandler.createDocument(sDoc);

        // Check for a fatal error
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
        // A fatal error in the reply is raised as LHException with the error node's text before
        // anything is written to the builder.
        if (eError == null)
        {
            NodeList nlObjects = IllumXmlUtilities.getColumnListFromDocument(doc);
            int nObjects = nlObjects.getLength();
            for (int i = 0; i < nObjects; i++)
            {
                Element tran = (Element) nlObjects.item(i);
                // A column's SourceColumn attribute is preferred over its Name, and a column named
                // DateTime in any case is left out of the list.
                String name = tran.getAttribute("SourceColumn"); //$NON-NLS-1$
                if (StringUtil.isNullOrEmpty(name)) name = tran.getAttribute("Name"); //$NON-NLS-1$
                if (!name.equalsIgnoreCase("DateTime")) //$NON-NLS-1$
                {
                    columns.add(name);
                }
            }
            
            IDataConsumer myBuilder = data.getBuilder();            
            MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Key", "Value" }, new int[] { 1, 1 });
            myBuilder.QueryBegin();
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(metaData);

            if (columns != null)
            {
                for (String name : columns)
                {
                    myBuilder.DataBegin();
                    // The column name is printed as both key and value, matching the Key/Value
                    // layout of the value-help replies.
                    myBuilder.PrintString(name);
                    myBuilder.PrintString(name);
                    myBuilder.DataEnd();
                }
            }

            myBuilder.DatasetEnd();
            myBuilder.QueryComplete();            
        }
        else
        {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }
    }

    /**
     * Loads all fields for structural parameters.
     *
     * @param objectName
     * @param operation
     * @param data
     * @param user
     * @param queryTemplate
     * @param resp
     * @throws Exception
     */
    public static void loadStructuralParameters(String objectName, String operation, QueryData data, User user,
            String queryTemplate, HttpServletResponse resp) throws Exception
    {
        Template template = null;
        Map<String, String> templateProperties = new HashMap<String, String>();
        long templateTypeId = -1L;
        // With a template name, stored values and the type ID come from the template; without one,
        // the type ID stays -1 and the properties map stays empty.
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            if (template == null)
            {
                throw new LHException("TEMPLATE_NOT_FOUND"); //$NON-NLS-1$
            }
            templateProperties = template.getProperties();
            templateTypeId = template.getType().getId();
        }

        // Dispatches on the operation name ignoring case; an operation not listed here writes
        // nothing to the builder. Only the color-context branch uses queryTemplate, and the PIC
        // branch ignores the template entirely.
        if (operation.equalsIgnoreCase("getPenTypeParameters")) // For PenType //$NON-NLS-1$
        {
            getPenTypeParameters(templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getColorContextParameters")) // for ColorContexts //$NON-NLS-1$
        {
            getColorContextsParameters(queryTemplate, templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getTagSelectionParameters")) // For TagSelection //$NON-NLS-1$
        {
            getTagSelectionParameters(templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getNodeSelectionParameters")) // For NodeSelection //$NON-NLS-1$
        {
            getNodeSelectionParameters(templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getAnalysisScopeParameters")) // For AnalysisScope //$NON-NLS-1$
        {
            getAnalysisScopeParameters(templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getSecondaryDimensionParameters")) // for Secondary Dimensions //$NON-NLS-1$
        {
            getSecondaryDimensionParameters(templateProperties, templateTypeId, data, user);
        }
        else if (operation.equalsIgnoreCase("getPICAnalysisRegularParam")) // for PIC Templates //$NON-NLS-1$
        {
            getPICAnalysisParameter(data);
        }
    }

    /**
     * Returns data for PICAnalysis Template
     *
     * @param data
     * @throws Exception
     */
    private static void getPICAnalysisParameter(QueryData data) throws Exception
{
        // Writes five datasets inside one query, read by the client by position: analysis-relevant
        // properties of tag group categories, distinct unit names, tag category names, tag group
        // category names, and tag categories with their discrete flag.
        IDataConsumer myBuilder = data.getBuilder();
        // Unit conversion table as a raw Map; getUnitConversionData expects each value to be a Map
        // whose keys are unit names.
        Map units = UnitManager.get();
        
        MetaData[] categoryMetaData = MetaDataGenerator.generate(new String[] { "Name", "PropertySetName", "PropertyName" },
                new int[] { 1, 1, 1 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryMetaData);
        // The tag group categories are fetched once and used for both the first and the fourth
        // dataset.
        List<Category> catMap = CategoryManager.getTagGroupCategories(""); //$NON-NLS-1$
        myBuilder = getGroupCategoryPropertySets(myBuilder, catMap);
        myBuilder.DatasetEnd();
        
        MetaData[] queryMetaData = MetaDataGenerator.generate(new String[] { "Name"},
                new int[] { 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(queryMetaData);
        getUnitConversionData(units, myBuilder);
        
        myBuilder.DatasetEnd();
        
        MetaData[] tagCategoryMetaData = MetaDataGenerator.generate(new String[] { "Name"},
                new int[] { 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(tagCategoryMetaData);
        List<Category> catTagMap = CategoryManager.getTagCategories(""); //$NON-NLS-1$
        for(Category cat: catTagMap)
        {
            myBuilder.DataBegin();                
            myBuilder.PrintString(cat.getName());
            myBuilder.DataEnd();
        }
        
        myBuilder.DatasetEnd();
        
        // Tag group category names
        MetaData[] categoryData = MetaDataGenerator.generate(new String[] {"Name" }, new int[] { 1 });
        
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryData);

        for (Category cat : catMap)
        {
         myBuilder.DataBegin();
         myBuilder.PrintString(cat.getName());
         myBuilder.DataEnd();
        }

        myBuilder.DatasetEnd();  
        
      myBuilder.DatasetStart();
       // The single-column metadata is reused for the last dataset, whose rows join each tag
       // category name and its discrete flag with a colon.
       myBuilder.ProcessMetaData(categoryData);

       for (Category cat : catTagMap)
       {
         myBuilder.DataBegin();
         myBuilder.PrintString(cat.getName() + ":" + cat.getIsDiscrete());
        myBuilder.DataEnd();
      }
                    
       myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Returns Unit Conversion data for Units.
     *
     * @param conversions
     * @param myBuilder
     */
    private static void getUnitConversionData(Map conversions, IDataConsumer myBuilder)
    {
        // Collects the inner keys of a map of maps and writes each distinct one once, in the order
        // first met while iterating. Example: {kg:{g, lb}, lb:{g, kg}} writes g, lb and kg. The
        // raw casts throw ClassCastException when a value is not a Map or a key is not a String,
        // and the ArrayList lookup makes each check linear in the number of units seen.
        ArrayList uomList = new ArrayList();
        Iterator i = conversions.entrySet().iterator();
        while(i.hasNext())
        {           
            Map.Entry entry = (Map.Entry)i.next();
            Map convert = (Map) entry.getValue();
            Iterator t = convert.entrySet().iterator();
            while(t.hasNext())
            {
                Map.Entry e = (Map.Entry)t.next();
                String toElem = (String)e.getKey();
                if(!uomList.contains(toElem))
                {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(toElem.toString());
                    myBuilder.DataEnd();
                    uomList.add(toElem);
                }
            }           
        }        
    }

    /**
     * Return properties for Secondary Dimensions.
     *
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws SQLException
     * @throws ServiceLocatorException 
     */
    private static void getSecondaryDimensionParameters(Map<String, String> templateProperties, long templateTypeId,
            QueryData data, User user) throws SQLException, ServiceLocatorException
    {
        // Group 59 definitions are written first, one row each through
        // createDataForStructuralParameters, then a second dataset lists the analysis-relevant
        // properties of all tag group categories.
        Map<String, CETemplateProperties> NodeSelectionProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 59);
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateProperties> entry : NodeSelectionProperties.entrySet())
        {
            myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
        }
        
        myBuilder.DatasetEnd();
        
        MetaData[] categoryMetaData = MetaDataGenerator.generate(new String[] { "Name", "PropertySetName", "PropertyName" },
                new int[] { 1, 1, 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryMetaData);
        List<Category> catMap = CategoryManager.getTagGroupCategories(""); //$NON-NLS-1$
        myBuilder = getGroupCategoryPropertySets(myBuilder, catMap);
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Return properties for AnalysisScope Template.
     *
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws SQLException
     * @throws ServiceLocatorException 
     */
    private static void getAnalysisScopeParameters(Map<String, String> templateProperties, long templateTypeId,
            QueryData data, User user) throws SQLException, ServiceLocatorException
    {
        // Same layout as the secondary-dimension reply but with the definitions of group 58,
        // followed by the analysis-relevant tag group category properties in a second dataset.
        Map<String, CETemplateProperties> NodeSelectionProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 58);
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateProperties> entry : NodeSelectionProperties.entrySet())
        {
            myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
        }
        
        myBuilder.DatasetEnd();
        
        MetaData[] categoryMetaData = MetaDataGenerator.generate(new String[] { "Name", "PropertySetName", "PropertyName" },
                new int[] { 1, 1, 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryMetaData);
        List<Category> catMap = CategoryManager.getTagGroupCategories(""); //$NON-NLS-1$
        myBuilder = getGroupCategoryPropertySets(myBuilder, catMap);
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Return properties for NodeSelection Template.
     *
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws SQLException
     * @throws ServiceLocatorException 
     */
    private static void getNodeSelectionParameters(Map<String, String> templateProperties, long templateTypeId,
            QueryData data, User user) throws SQLException, ServiceLocatorException
    {
        // Group 57 definitions, followed by the analysis-relevant tag group category properties in
        // a second dataset, as in the analysis-scope reply.
        Map<String, CETemplateProperties> NodeSelectionProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 57);
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateProperties> entry : NodeSelectionProperties.entrySet())
        {
            myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
        }
        
        myBuilder.DatasetEnd();
        
        MetaData[] categoryMetaData = MetaDataGenerator.generate(new String[] { "Name", "PropertySetName", "PropertyName" },
                new int[] { 1, 1, 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryMetaData);
        List<Category> catMap = CategoryManager.getTagGroupCategories(""); //$NON-NLS-1$
        myBuilder = getGroupCategoryPropertySets(myBuilder, catMap);
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Return properties for TagSelection Template.
     *
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws Exception
     */
    private static void getTagSelectionParameters(Map<String, String> templateProperties, long templateTypeId,
            QueryData data, User user) throws Exception
    {        
        // Runs the unit-conversion export of the Configuration service inside the server before
        // touching the client's builder, capturing its XML in memory; prepareMockRequest throws
        // when no user is logged in. Without a QueryTemplate entry, prepareQueryParams passes
        // these parameters through unchanged.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        Map<String, String> overriddenQueryParams = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        MockHttpServletRequest request = prepareMockRequest();
        
        overriddenQueryParams.put("Mode","UnitConversion"); //$NON-NLS-1$ 
        overriddenQueryParams.put("service","Configuration"); //$NON-NLS-1$ 
        overriddenQueryParams.put("Type","Export"); //$NON-NLS-1$ 
        
        overriddenQueryParams = prepareQueryParams(info, request, overriddenQueryParams);
        QueryData query = prepareQueryData(overriddenQueryParams, oStream, request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        query.setResponse(response);
        ServiceManager.run(query, query.getBuilder(), false);
        
        // Group 56 definitions form the first dataset; the second lists tag categories with their
        // discrete flag, and the third the distinct target units from the export.
        Map<String, CETemplateProperties> TagSelectionProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 56);
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateProperties> entry : TagSelectionProperties.entrySet())
        {
            myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
        }
        
        myBuilder.DatasetEnd();
        
        MetaData[] categoryMetaData = MetaDataGenerator.generate(new String[] { "Name" }, new int[] { 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(categoryMetaData);
        List<Category> catMap = CategoryManager.getTagCategories(""); //$NON-NLS-1$
        for (Category cat : catMap)
        {
            myBuilder.DataBegin();
            myBuilder.PrintString(cat.getName() + ":" + cat.getIsDiscrete());
            myBuilder.DataEnd();
        }
        
        myBuilder.DatasetEnd();
            
        MetaData[] queryMetaData = MetaDataGenerator.generate(new String[] { "Name"},
                new int[] { 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(queryMetaData);
        // The export is decoded as UTF-8 and each /UnitConversions/Conversion element contributes
        // its To attribute once, in document order; conversions kg to g, lb to g and kg to lb give
        // the rows g and lb.
        Document doc = XMLUtil.parse(new StringReader(oStream.toString("UTF-8"))); //$NON-NLS-1$
        XPathEvaluator eval = new XPathEvaluator(doc);
        NodeList items = eval.selectList("/UnitConversions/Conversion");            
        ArrayList uomList = new ArrayList();
        for(int i = 0; i < items.getLength(); ++i)
        {
            Element elem = (Element)items.item(i);
            Object toElem = elem.getAttribute("To");            
            if(!uomList.contains(toElem))
            {
                myBuilder.DataBegin();
                myBuilder.PrintString(toElem.toString());
                myBuilder.DataEnd();
                uomList.add(toElem);
            }
        }
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();   
        
    }

    /**
     * Return properties for ColorContext Template.
     *
     * @param queryTemplate
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws Exception
     */
    private static void getColorContextsParameters(String queryTemplate, Map<String, String> templateProperties,
            long templateTypeId, QueryData data, User user) throws Exception
    {
        // Runs the given query template inside the server with JSON output and captures the reply
        // in memory before the client's builder is touched; template parameters are merged first,
        // and the QueryTemplate and Content-Type entries override them.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        Map<String, String> overriddenQueryParams = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        MockHttpServletRequest request = prepareMockRequest();
        overriddenQueryParams.put("QueryTemplate", queryTemplate); //$NON-NLS-1$
        overriddenQueryParams.put("Content-Type","text/json"); //$NON-NLS-1$ 
        overriddenQueryParams = prepareQueryParams(info, request, overriddenQueryParams);
        QueryData query = prepareQueryData(overriddenQueryParams, oStream, request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        query.setResponse(response);
        ServiceManager.run(query, query.getBuilder(), false);
        
        // Group 54 definitions form the first dataset; the second lists the column names of the
        // query result parsed from the captured JSON.
        Map<String, CETemplateProperties> colorContextProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 54);
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        
        for (Entry<String, CETemplateProperties> entry : colorContextProperties.entrySet())
        {
            myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
        }
        
        myBuilder.DatasetEnd();
        
        MetaData[] queryMetaData = MetaDataGenerator.generate(new String[] { "Name"},
                new int[] { 1 });
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(queryMetaData);
        String JSONString = oStream.toString("UTF-8"); //$NON-NLS-1$
       
        // Gson needs the custom row and column deserializers to build MIIResult objects; the reply
        // is read as MIIResultJSon and used through the MIIResult type.
        GsonBuilder gsonB = new GsonBuilder();
        gsonB.registerTypeAdapter(MIIRow.class, new MIIRowDeserializer());
        gsonB.registerTypeAdapter(MIIColumn.class, new MIIColumnDeserializer());
        Gson gson = gsonB.create();
        
        MIIResult result = (MIIResult)gson.fromJson(JSONString, MIIResultJSon.class);
        
        // Rows are written only when the parsed result has column definitions, one row per column
        // name in result order.
        if(result != null && result.getColumnDefs() != null && result.getColumnDefs().size() > 0)
        {
            ArrayList<MIIColumn> Columns = result.getColumnDefs();
            for(MIIColumn column:Columns)
            {
                myBuilder.DataBegin();
                myBuilder.PrintString(column.Name);                
                myBuilder.DataEnd();
            }
            
            myBuilder.DatasetEnd();
            myBuilder.QueryComplete();   
        }
        else
        {                        
            myBuilder.QueryComplete();
        }
        
        
    }

    /**
     * Returns properties for PenType Template.
     *
     * @param templateProperties
     * @param templateTypeId
     * @param data
     * @param user
     * @throws SQLException
     */
    private static void getPenTypeParameters(Map<String, String> templateProperties, long templateTypeId,
            QueryData data, User user) throws SQLException
    {
        
        // Counts the comma-separated entries of the stored ValueColumns value; it stays 0 when the
        // property is missing, so no pen rows follow.
        int valueColumnSize = 0;
        // Group 17 supplies the value-column definitions and group 52 the per-pen definitions
        // named PenType.1, PenType.2 and so on.
        Map<String, CETemplateProperties> valueColumnsProperties  = TemplateDAO.getTemplateProperties(
                templateTypeId, 17);

        Map<String, CETemplateProperties> penTypeProperties = TemplateDAO.getTemplateProperties(
                templateTypeId, 52);

        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "DefaultValue",
                "DataType", "Context", "Description", "GroupId" }, new int[] { 1, 1, 1, 1, 1, 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        for (Entry<String, CETemplateProperties> entry : valueColumnsProperties.entrySet())
        {
            myBuilder.DataBegin();
            String defaultValue = null;

            defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
            
            // The number of comma-separated ValueColumns decides how many PenType.N rows follow.
            // When ValueColumns has no stored value, no PenType.N rows follow.
            if (entry.getKey().equalsIgnoreCase("ValueColumns") && defaultValue != null)
            {
                String[] value = defaultValue.split(",");
                valueColumnSize = value.length;              
            }

            myBuilder.PrintString(entry.getKey());
            myBuilder.PrintString(""); //$NON-NLS-1$
            myBuilder.PrintString(defaultValue);
            myBuilder.PrintLong(entry.getValue().getDataType());
            myBuilder.PrintLong(entry.getValue().getContextType());
            
            String desc = entry.getValue().getLanguage_key();
                if (desc == null || desc.isEmpty()) {
                    desc = "";
                } else if (!StringUtil.isNullOrEmpty(desc)) {
                    Localizer localizer = new Localizer(user.getLocale());
                    desc = localizer.getLabel(desc);
                } else {
                    desc = entry.getKey();
                }
            
            myBuilder.PrintString(desc);
            myBuilder.DataEnd();
        }
        
        // Allowed pen names are PenType.1 through PenType.N for the N value columns, so
        // "Temp,Pressure,Flow" gives PenType.1 to PenType.3; only pen definitions with those names
        // are written, in the same dataset after the value-column rows.
        ArrayList<String> PenTypeString = new ArrayList<String>();
        for(int i = 1; i <= valueColumnSize; i++)
        {
            PenTypeString.add("PenType." + i);
        }
        
        for (Entry<String, CETemplateProperties> entry : penTypeProperties.entrySet())
        {
            if(PenTypeString.contains(entry.getKey()))
            {
               myBuilder = createDataForStructuralParameters(myBuilder, entry, data, templateProperties, user);
            }
        }
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Appends one row per property whose analysis-relevant flag equals "T" ignoring case, giving
     * category, property-set and property names, walking categories, sets and properties in list
     * order. The caller must already have opened a dataset with three matching columns; the same
     * builder is returned so calls can be chained.
     */
    private static IDataConsumer getGroupCategoryPropertySets(IDataConsumer myBuilder,List<Category> catMap)
    {
        for (Category cat : catMap)
         {
            List<PropertySet> propertySet = cat.getPropertySets();
            for (PropertySet set : propertySet)
            {
                List<? extends Property> property = set.getPropertiesList();
                for (Property prop : property)
                {
                    String analysisRelevant = prop.getAnalysisRelevant();                    
                        if (!StringUtil.isNullOrEmpty(analysisRelevant) && analysisRelevant.equalsIgnoreCase("T"))
                        {
                            myBuilder.DataBegin();
                            myBuilder.PrintString(cat.getName());
                            myBuilder.PrintString(set.getName());
                            myBuilder.PrintString(prop.getName());
                            myBuilder.DataEnd();
                        }
                }
            }
        }
        return myBuilder;       
    }

    /**
     * Writes one definition row with six values: name, an empty Value, the displayed default, data
     * type, context type, and a description localized from the language key or empty when the
     * definition has none. The builder is returned unchanged so callers can reassign it in their
     * loops.
     */
    private static IDataConsumer createDataForStructuralParameters(IDataConsumer myBuilder, Entry<String,CETemplateProperties> entry, QueryData data, Map<String, String> templateProperties, User user)
    {
        myBuilder.DataBegin();
        String defaultValue = null;
        defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
        myBuilder.PrintString(entry.getKey());
        myBuilder.PrintString(""); //$NON-NLS-1$
        myBuilder.PrintString(defaultValue);
        myBuilder.PrintLong(entry.getValue().getDataType());
        myBuilder.PrintLong(entry.getValue().getContextType());

        String desc = entry.getValue().getLanguage_key();
        if (desc != null && !desc.isEmpty())
        {
            if (!StringUtil.isNullOrEmpty(desc))
            {
                Localizer localizer = new Localizer(user.getLocale());
                desc = localizer.getLabel(desc);
            }
            else
            {
                desc = entry.getKey();
            }
        }
        else
        {
            desc = "";
        }
        myBuilder.PrintString(desc);
        myBuilder.DataEnd();

        return myBuilder;
    }

    /**
     * Builds a mock request aimed at the local host URL with UTF-8 encoding and gives it a new
     * session for the user reported by the logon authenticator, so internal service runs execute
     * as that user. Without a logged-in user it throws IllegalStateException before any session is
     * created.
     */
    private static MockHttpServletRequest prepareMockRequest() throws Exception
{
        MockHttpServletRequest request = null;
        request = new MockHttpServletRequest(IllumWebUtil.getLocalHostURL(), "UTF-8");
        User user = null;
        IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
        if (iUsr == null) {
            throw new IllegalStateException("No logged in user");
        }

        user = (new UMEManager()).convert(iUsr);

        request.setHttpSession(SessionHandler.create(request, user, false));
        return request;
    }
    
    /**
     * Returns the parameters for an internal run: when QueryTemplate names a template the session
     * user can load, that template's parameter map is the base, and the custom parameters are then
     * applied on top, replacing entries with the same key. Without a template name the result
     * holds only the custom parameters.
     */
    private static Map<String, String> prepareQueryParams(final Map<String, String> info,
            final HttpServletRequest request, final Map<String, String> customParams)
    {
        User user = SessionHandler.getUser(request);

        Map<String, String> overriddenQueryParams = new HashMap<String, String>();
        String templateName = customParams.get("QueryTemplate");
        if (!StringUtil.isNullOrEmpty(templateName)) {
            Template template = TemplateManager.get(templateName, user);
            if (template != null)
              overriddenQueryParams = template.getMap();
        }
        overriddenQueryParams.putAll(customParams);
        
        return overriddenQueryParams;
    }

    /**
     * Wraps the parameters and the capture stream in a QueryData; attaching the mock request lets
     * the service read the session user during ServiceManager.run.
     */
    private static QueryData prepareQueryData(final Map<String, String> queryParams, final OutputStream oStream,
            final MockHttpServletRequest request)
    {
        InputParams params = new InputParams(queryParams);
        QueryData data = new QueryData(params, oStream);
        data.setRequest(request);
        return data;
    }

    /**
     * Fetch selected aliases and selected objects from template and returns the parameters for tag selection
     *
     * @param objectName
     * @param data
     * @param user
     * @throws Exception
     */
    public static void getSelectedTagsData(String objectName, QueryData data, User user) throws Exception
    {
      // Streams only the SelectedAliases and SelectedObjects properties of group 10, as Name and
      // DefaultValue rows in the map's order; other group 10 properties are skipped. With no
      // template name the type ID is -1 and the values come out null.
      IDataConsumer myBuilder = data.getBuilder();
       Template template = null;
       long templateTypeId = -1L;
        Map<String, String> templateProperties = new HashMap<String, String>();
        if (!StringUtil.isNullOrEmpty(objectName))
        {
            template = TemplateManager.get(objectName, user);
            if (template == null)
            {
                throw new LHException("TEMPLATE_NOT_FOUND"); //$NON-NLS-1$
            }
            templateProperties = template.getProperties();
            templateTypeId = template.getType().getId();
        }
        Map<String, CETemplateProperties> defaultTemplateProperties = TemplateDAO.getTemplateProperties(templateTypeId, 10);
        
        MetaData[] aliasMetaData = MetaDataGenerator.generate(new String[] { "Name", "DefaultValue" }, new int[] { 1, 1 });
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(aliasMetaData);
        
        for (Entry<String, CETemplateProperties> entry : defaultTemplateProperties.entrySet())
        {
        if("SelectedAliases".equals(entry.getKey()) || "SelectedObjects".equals(entry.getKey())) {
            myBuilder.DataBegin();
            String defaultValue = null;
            defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
            myBuilder.PrintString(entry.getKey());
            myBuilder.PrintString(defaultValue);
            myBuilder.DataEnd();
            }
        }
        
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Returns true if given expression is syntactically and semantically correct.
     *
     * @param inputExpression
     * @return true or false accordingly
     * @throws Exception
     */
    public static boolean validateQueryExpression(String inputExpression) throws Exception{

    String token = null;
    String exprssionToConvert = null;
    String queryFullPath = null; 
    String columnName = null;
    // Finds each bracketed reference non-greedily, so "[Q1->A] + [Q2->B]" yields two tokens rather
    // than one spanning both.
    Pattern namespacePattern = Pattern.compile("\\[(.*?)\\]");
    Matcher matcher = namespacePattern.matcher(inputExpression);
    // The mock request gives the internal query runs a session for the logged-in user, and it
    // throws IllegalStateException when there is none.
    MockHttpServletRequest request = prepareMockRequest();
    // Reference text maps to its column's data type, and in the next map to its stripped variable
    // name; query paths map to their column lists, so a query referenced several times runs once
    // per call.
    Map<String, VariantDataTypes> columnExprDataType = new HashMap();
    Map<String, String> oldNewColumnMap = new HashMap();
    Map<String,NodeList> queryResultMap=new HashMap();
    while(matcher.find()){
        boolean isValidColumn = false;
        token =  matcher.group();
        exprssionToConvert = token.substring(1, token.length()-1).trim();
        
        // Only references containing "->" are checked; the text before the arrow is the query
        // path, trimmed for lookup, and the text after it the column name, compared exactly as
        // written, so a space after the arrow makes the column unknown.
        if(exprssionToConvert.contains("->")){
            String[] fragmentsArray  = exprssionToConvert.split("->");
            queryFullPath = fragmentsArray[0];
            columnName = fragmentsArray[1];
            NodeList nlObjects;            
            if(queryResultMap.get(queryFullPath.trim())!=null) {
                nlObjects=queryResultMap.get(queryFullPath.trim());
            }else{
                LocalServiceConnection conn = new LocalServiceConnection(request);
                Map<String, String> overrides = new HashMap<String, String>();
                overrides.put("RowCount", "0");
                // The query runs with RowCount 0 and a timeout of 60000, since only its column
                // list is needed.
                Document doc = QueryEngine.execute(conn,queryFullPath.trim(),overrides,60000).getDocument();
                nlObjects = IllumXmlUtilities.getColumnListFromDocument(doc);
                queryResultMap.put(queryFullPath.trim(), nlObjects);
            }
            int nObjects = nlObjects.getLength();            
            for (int i = 0; i < nObjects; i++)
            {
                Element tran = (Element) nlObjects.item(i);
                String queryColName = tran.getAttribute("SourceColumn");
                
                if(StringUtil.isNullOrEmpty(queryColName))
                {
                    queryColName = tran.getAttribute("Name"); 
                }
                // A case-sensitive match against SourceColumn, or Name when that is empty, records
                // the column's type from its SQLDataType attribute; a missing or non-numeric
                // attribute makes parseInt throw out of the method.
                if(queryColName.equals(columnName))
                {
                    isValidColumn=true;
                    columnExprDataType.put(exprssionToConvert,VariantDataTypes.getTypeFromSqlType(Integer.parseInt(tran.getAttribute("SQLDataType"))));
                    // The variable name is the reference with operator words and symbols removed
                    // as in QUERY_EXPRESSION_PATTERN, so "Folder/Query->Col Name" becomes
                    // "FolderQueryColName".
                    oldNewColumnMap.put(exprssionToConvert,exprssionToConvert.replaceAll("AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+",""));
                }
            }
            // A reference to a column the query does not return makes the whole expression invalid
            // at once, without evaluating it.
            if(!isValidColumn)
            {
                return false;
            }
         }
     }

    Set mapSet = oldNewColumnMap.entrySet();
    Iterator mapIterator = mapSet.iterator();
    while (mapIterator.hasNext()) {
       Map.Entry mapEntry = (Map.Entry) mapIterator.next();
       String keyValue = (String)mapEntry.getKey();
       String value = (String)mapEntry.getValue();
       // Each reference is replaced by its variable name and then all brackets are removed, so
       // "[Folder/Query->Col Name] > 5" becomes "FolderQueryColName > 5".
       inputExpression = inputExpression.replaceAll(keyValue, value );
       String regex = "\\[|\\]";
        inputExpression = inputExpression.replaceAll(regex, "");
    }
    NamedValues values = new NamedValues();
    Iterator it = columnExprDataType.entrySet().iterator();
    // Walks the recorded columns; a data type with no case in the switch binds no variable for
    // that column.
    while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        String oldColumn = (String)entry.getKey();
        String column = oldNewColumnMap.get((oldColumn));
        VariantDataTypes variantDataType = (VariantDataTypes) entry.getValue();
        // Sample value of the column's type, used only to test-evaluate the expression
        switch(variantDataType)
        {
        case BINARY:
            String text = "abc";
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.BINARY, text.getBytes("UTF-8").toString()));
            break;
        case BOOLEAN:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.BOOLEAN, "true"));
            break;
        case BYTE:
            byte b = 'A';
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.BYTE, Byte.toString(b)));
            break;
        case CALENDAR:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.CALENDAR, "2012-07-05T14:06:59"));
            break;
        case DOUBLE:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.DOUBLE, "2.0"));
            break;  
        case FLOAT:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.FLOAT, "2.0"));
            break;
        case INTEGER:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.INTEGER, "2"));
            break;
        case LONG:
            Long l = 5L;
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.LONG, l.toString()));
            break; 
        case STRING:
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.STRING, "hello"));
            break;  
        case SHORT:
            short sval = 50;
            Short shortValue = new Short(sval);
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.SHORT, shortValue.toString()));
            break;
        case XML:
            String xml = "<root> <a>trge</a> <b>156</b> </root>";
            values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.XML, xml));
            break; 
        }
    }
    
    VariantData result = null;
    boolean isSuccess = false;
    // The same settings object goes to both loading and evaluation, so parsing and evaluation
    // follow the same XPath and legacy rules.
    NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
    settings.add(new NamedVariantData("ForceSingleXPathResult", true));
    settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
    settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
    settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
    settings.add(new NamedVariantData("LegacyMode", false));
    try
    {
        // Valid means the expression parses and evaluates to a non-null result with the sample
        // values; a DataConversionException or ExpressionException gives false, while other
        // exceptions, such as failures running a referenced query earlier, propagate to the
        // caller.
        Expression expr = ExpressionLoader.load(inputExpression, ExpressionLoader.getCurrentParser(), 0, true, settings);
        result = expr.evaluate(values, settings);
        isSuccess = true;
        if(result == null || result.isNull())
        {
             isSuccess = false;
        }
    }
    catch(DataConversionException e1)
    {
        isSuccess = false;
    }
    catch(ExpressionException e1)
    { 
        isSuccess = false;
    }
  return isSuccess;
    
    
}
    

    /**
     * Returns filenames for particular folder.
     *
     * @param rootPath
     * @param mask
     * @param data
     * @param user
     * @param resp
     * @throws SQLException
     */
    public static void getFilesInFolder(String rootPath,String mask,QueryData data,User user,HttpServletResponse resp) throws SQLException
    {    
        // Streams a Name, Path, FileType listing: first the child folders of rootPath with an
        // empty FileType, then the files whose folder path matches rootPath, optionally filtered
        // by an extension mask.
        IDataConsumer myBuilder = data.getBuilder();
        MetaData[] metadata = MetaDataGenerator.generate(new String[] { "Name", "Path", "FileType"  },
            new int[] { 1, 1, 1 });
        
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metadata);
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // An empty root becomes the SQL wildcard %, which skips the folder listing and lets the
        // file query match files in every folder.
        if(rootPath.isEmpty()) rootPath = "%";
                
        List<Path> paths = null;
        // File names matching this LIKE pattern, those ending in .trxd, are excluded from both
        // file queries.
        String hidden = "%.trxd"; //$NON-NLS-1$

    try
    {
        conn = XMIIDataSource.getConnection();               
        
        if (!rootPath.equalsIgnoreCase("%"))
                {                   
                            paths = FileManager.getPathList(rootPath);
                            for (Path path : paths)
                            {
                                // Folders in the Deployed state (any case) and folders named
                                // exactly WEB, META-INF or MIIOBJ are left out.
                                if (!StringUtil.isNullOrEmpty(path.getState()) && ("Deployed".equalsIgnoreCase(path.getState())))
                                    continue;
                                String name = path.getPathName();
                                if (!name.equals("WEB") && !name.equals("META-INF") //$NON-NLS-1$ //$NON-NLS-2$
                                        && !name.equals("MIIOBJ")) //$NON-NLS-1$
                                {
                                    myBuilder.DataBegin();
                                    myBuilder.PrintString(path.getPathName());                                    
                                    myBuilder.PrintString(path.getFullPath());
                                    myBuilder.PrintString("");
                                    myBuilder.DataEnd();
                                }
                            }            
            }
            if (!StringUtil.isNullOrEmpty(mask))
            {
                String[] maskArray = mask.split(","); //$NON-NLS-1$
                // Bind positions 1 and 2 hold the hidden-name pattern and the folder path; each
                // mask item adds one NAME LIKE placeholder joined by OR, and the last item closes
                // the parenthesis.
                String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION, p.FullPath "
                        + "FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID AND f.NAME NOT LIKE ? AND p.FullPath LIKE  ? AND (";

                for (int i = 0; i < maskArray.length; i++)
                {
                    
                    // For the mask "a,b" the condition ends "(f.NAME LIKE ? OR f.NAME LIKE ? )".
                    if (i != maskArray.length - 1)
                        statement = statement + "f.NAME LIKE ? OR ";
                    else
                        statement = statement + "f.NAME LIKE ? )";
                }
                
                stmt = conn.prepareStatement(statement);
                stmt.setString(1, hidden); //$NON-NLS-1$
                // rootPath is bound as a LIKE pattern, so without wildcards it matches only that
                // exact folder path, not its subfolders, while a % or _ in the path acts as a
                // wildcard.
                stmt.setString(2, rootPath);
                
                for(int i=0;i<maskArray.length;i++) {
                    // Mask item i binds at position 3 + i as "%.<ext>", using the extension
                    // FileConstants returns for the item when there is one and the item itself
                    // otherwise; items are not trimmed.
                    String targetExt = FileConstants.getClassExtension(maskArray[i]);
                    int index = 2 + (i+1);
                    if(targetExt == null)
                        stmt.setString(index,"%." + maskArray[i]);
                    else
                        stmt.setString(index,"%." + targetExt);
                }
            }            
            
            else
            {
                String statement = "SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT, f.REMOTEPATH, f.CHECKEDOUTBY, f.VERSION,p.FullPath "
                + " FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID  AND f.NAME NOT LIKE ? AND p.FullPath LIKE  ? ";                
               
                stmt = conn.prepareStatement(statement);
                stmt.setString(1, hidden);
                stmt.setString(2, rootPath);
                
            }            
            
            rs = stmt.executeQuery();
            while (rs.next())
            {
                myBuilder.DataBegin();
                myBuilder.PrintString(rs.getString(2));
                // The folder path is read again by PATHID through PathsDAO, and the file type is
                // derived from the file name by FileConstants.getClass.
                Path path = PathsDAO.getPath(rs.getLong(4));
                myBuilder.PrintString(path.getFullPath());
                myBuilder.PrintString(FileConstants.getClass(rs.getString(2)));
                myBuilder.DataEnd();
            }
            
            myBuilder.DatasetEnd();
            myBuilder.QueryComplete();
        }
        catch (ServiceLocatorException e)
        {
            // A data source lookup failure is rethrown as SQLException with its message; SQL
            // errors are logged and rethrown, and the finally block closes the connection,
            // statement and result set either way.
            throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
        }
        catch (SQLException e)
        {
            LOG.error("Error while getting file details", e);
            throw e;
        }
        finally
        {         
            XMIIDataSource.close(conn, stmt, rs);
        }        
    }

    /**
     * Returns columns setting for SDI templates.
     *
     * @param path
     * @param objectName
     * @param data
     * @param user
     * @throws Exception
     */
    public static void getColumnsSettingForSDI(String path, String objectName, QueryData data, User user) throws Exception{
        
        
       IBuilder builder = data.getBuilder();
       Template template= TemplateManager.get(path, objectName,user, false);
       
       // SQLQuery templates, compared ignoring case, get one row per result column with its SQL
       // data type; other templates get rows for the query mode, a mode-specific setting, and the
       // selected secondaries and metadata with their column types.
       if(template.getType().getName().equalsIgnoreCase("SQLQuery")){
           MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "SQLDataType" },
                   new int[] { 1, 4 });
           builder.QueryBegin();
           builder.DatasetStart();
           builder.ProcessMetaData(metaData);
           
           // Runs the template inside the server and lists each result column's name and SQL data
           // type.
           MIIResult result = getMIIResultInJSON(path,objectName);
           if(result != null && result.getColumnDefs() != null && result.getColumnDefs().size() > 0)
           {
               ArrayList<MIIColumn> Columns = result.getColumnDefs();
               for(MIIColumn column:Columns)
               {
                   builder.DataBegin();
                   builder.PrintString(column.Name);
                   builder.PrintInteger(column.SQLDataType);
                   builder.DataEnd();
               }
               builder.DatasetEnd();
               builder.QueryComplete();   
           }           
           
       }else{
           MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value", "SQLDataType" },
                   new int[] { 1, 1,1 });
           builder.QueryBegin();
           builder.DatasetStart();
           builder.ProcessMetaData(metaData);
           
           // The Mode property selects the extra row: TagRetrieveQuery adds DigitalSetting from
           // DigStrAsString, and TagAggregateQuery adds SelectedAggregates; mode names are
           // compared ignoring case.
           String queryMode = template.getProperties().get("Mode");
           
           
           builder.DataBegin();
           builder.PrintString("QueryMode");
           builder.PrintString(queryMode);
            builder.PrintString("String");
           builder.DataEnd();
           
           if(queryMode.equalsIgnoreCase("TagRetrieveQuery")){
               String digStrAsString = template.getProperties().get("DigStrAsString");
               builder.DataBegin();
               builder.PrintString("DigitalSetting");
               builder.PrintString(digStrAsString);
               builder.PrintString("String");
               builder.DataEnd();
           }else if(queryMode.equalsIgnoreCase("TagAggregateQuery")){
               String selectedAggregates = template.getProperties().get("SelectedAggregates");
               builder.DataBegin();
               builder.PrintString("SelectedAggregates");
               builder.PrintString(selectedAggregates);
               builder.PrintString("String");
               builder.DataEnd();
           }
           
           // The template is run once here, and its result serves both the secondaries and the
           // metadata lookups below.
           MIIResult result = getMIIResultInJSON(path,objectName);
                      
           // For each selected secondary, the SQL type of the first column whose name contains it
           // is appended, comma-separated, in selection order. After the first match an unmatched
           // value leaves an empty slot: for "A,B,C" with only A and C found as types 8 and 4 the
           // text is "8,,4"; unmatched values before any match leave no trace.
           String selectedSecondaries = template.getProperties().get("SelectedSecondaries");
           StringBuilder dataTypeForSecondary = new StringBuilder();
           String[] secondaryValues = selectedSecondaries.split(",");
           if(!selectedSecondaries.isEmpty() && result != null && result.getColumnDefs() != null && result.getColumnDefs().size() > 0){
               ArrayList<MIIColumn> Columns = result.getColumnDefs();
               if(Columns != null){
                   for(String val:secondaryValues){
                       if(dataTypeForSecondary.length()>0)
                           dataTypeForSecondary.append(",");
                       for(MIIColumn column:Columns){
                           if(column.Name.contains(val)){
                               dataTypeForSecondary.append(column.SQLDataType);
                               break;
                           }
                       }
                   }
               }
               
           }
           // The third column carries the type list here, while the mode rows above put the
           // literal "String" in it.
           builder.DataBegin();
           builder.PrintString("SelectedSecondaries");
           builder.PrintString(selectedSecondaries);

           if(dataTypeForSecondary.toString().isEmpty()){
               builder.PrintString("");
           }else{
               builder.PrintString(dataTypeForSecondary.toString());
           }
           builder.DataEnd();
          
           
           // Metadata selections are resolved the same way, but against the column definitions
           // returned by getColumnDefs(1) rather than the default set.
           String selectedMetadata = template.getProperties().get("SelectedMetadata");
           String[] mataDataValues = selectedMetadata.split(",");
           StringBuilder dataTypeForMetaData = new StringBuilder();
           if(!selectedMetadata.isEmpty() && result != null && result.getColumnDefs() != null && result.getColumnDefs().size() > 0){
               ArrayList<MIIColumn> Columns = result.getColumnDefs(1);
               if(Columns != null){
                   for(String val:mataDataValues){
                       if(dataTypeForMetaData.length()>0)
                           dataTypeForMetaData.append(",");
                       for(MIIColumn column:Columns){
                           if(column.Name.contains(val)){
                               dataTypeForMetaData.append(column.SQLDataType);
                               break;
                           }
                       }
                   }
               }
               
           }
           builder.DataBegin();
           builder.PrintString("SelectedMetadata");
           builder.PrintString(selectedMetadata);
           
           if(dataTypeForMetaData.toString().isEmpty()){
               builder.PrintString("");
           }else{
               builder.PrintString(dataTypeForMetaData.toString());
           }
           builder.DataEnd();
           
           builder.DatasetEnd();
           builder.QueryComplete();   
          }
        
         
    }

    /**
     * Returns MII result in JSON
     *
     * @param path
     * @param objectName
     * @throws Exception
     */
    public static MIIResult getMIIResultInJSON(String path, String objectName) throws Exception
    {
        // Runs the named query template inside the server as the logged-in user and parses its
        // JSON reply. The folder is joined to the name with "/", so "Plant/Shift" and "Output"
        // give "Plant/Shift/Output", and single-rowset JSON is requested. Gson needs the custom
        // row and column deserializers to build the result, and it returns null for an empty
        // reply, which callers test for.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();    
        Map<String, String> overriddenQueryParams = new HashMap<String, String>();
        Map<String, String> info = new HashMap<String, String>();
        MockHttpServletRequest request = prepareMockRequest();        
        overriddenQueryParams.put("QueryTemplate", path + "/" + objectName); //$NON-NLS-1$
        overriddenQueryParams.put("Content-Type","text/json"); //$NON-NLS-1$ 
        overriddenQueryParams.put("MultiRowsetResponse", "false");
        overriddenQueryParams = prepareQueryParams(info, request, overriddenQueryParams);
        QueryData query = prepareQueryData(overriddenQueryParams, oStream, request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        query.setResponse(response);
        ServiceManager.run(query, query.getBuilder(), false);
                
        String JSONString = oStream.toString("UTF-8"); //$NON-NLS-1$
        GsonBuilder gsonB = new GsonBuilder();
        gsonB.registerTypeAdapter(MIIRow.class, new MIIRowDeserializer());
        gsonB.registerTypeAdapter(MIIColumn.class, new MIIColumnDeserializer());
        Gson gson = gsonB.create();
        
        return (MIIResult)gson.fromJson(JSONString, MIIResultJSon.class);
        
    }

    /**
     * Executes Query template.
     *
     * @param queryTemplateName
     * @param data
     * @param user
     * @param resp
     * @throws BlsException
     * @throws ProtocolException
     */
    public static void executeQueryTemplate(String queryTemplateName, QueryData data, User user,
            HttpServletResponse resp, HttpServletRequest req) throws BlsException, ProtocolException
    {
        // Writes one dataset holding the template's Mode as a QueryMode row, then runs the
        // template and appends its result tables as further datasets of the same query;
        // processQuery completes the query.
        IBuilder builder = data.getBuilder();
        
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Value" },
                new int[] { 1, 1 });
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(metaData);
        
        // The name is split at the last "/", so "Plant/Reports/Output" gives folder
        // "Plant/Reports" and name "Output"; a name without "/" makes substring throw.
        String path = queryTemplateName.substring(0, queryTemplateName.lastIndexOf("/"));
        String objectName = queryTemplateName.substring(queryTemplateName.lastIndexOf("/") +1);
        
        Template template = TemplateManager.get(path, objectName,user, false);
        
        String queryMode = template.getProperties().get("Mode");
        
        builder.DataBegin();
        builder.PrintString("QueryMode");
        builder.PrintString(queryMode);
        builder.DataEnd();        
        
         builder.DatasetEnd();
         
         LocalServiceConnection conn = new LocalServiceConnection(data.getRequest());
         Map<String, String> overrides = new HashMap<String, String>();
         // All request properties are forwarded as overrides except the first key equal to Mode
         // ignoring case, so a Mode sent by the client does not replace the template's own mode.
         overrides = data.getParameters().getRequestProperties();
         String modeKey = null;
         
         for(String parameter : overrides.keySet())
         {
        	 if(parameter.equalsIgnoreCase("Mode"))
        	 {
        		 modeKey = parameter;
        		 break;
        	 }
         }
         
         overrides.remove(modeKey);
         
         int timeout = 600000;
         XMLDataType xmlResult = QueryEngine.execute(conn, queryTemplateName, overrides, timeout);
           
         Document doc = xmlResult.getDocument();
         
         // The result's CachedTime attribute is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and
         // stored on the QueryData.
         String cachedTime = doc.getDocumentElement().getAttribute("CachedTime");
         
         data.setCachedTime(TimeUtil.stringToTime(cachedTime, "yyyy-MM-dd'T'HH:mm:ss"));
         
         ResultModel resultModel = ResultModelUtils.parse(doc);
         
         // A non-successful result is raised as LHException with the text of its first user
         // message, before any result table is written.
         if(resultModel.getStatus() != FinalStatus.SUCCESS)
         {
        	 String e = resultModel.getUserMessages().get(0).getText();
             throw new LHException(e);
         }
         processQuery(data, resultModel);
                 
    }
    
    /**
     * Writes each table of the result as its own dataset: rows are sorted when requested, the
     * columns are declared, and each row is written value by value through writeValue with the
     * column's SQL type; the query is completed after the last table.
     */
    private static void processQuery(final QueryData data, final ResultModel results)
    {
        IDataConsumer builder = data.getBuilder();

        // An ETCXMLBuilder is replaced by a plain XMLBuilder on the same output stream, so the
        // result tables are written in that format.
        if (builder instanceof ETCXMLBuilder)
        {
            builder = new XMLBuilder(data, ((ETCXMLBuilder) builder).getOutputStream());
        }

         while (results.nextTable())
        {
            builder.DatasetStart();
            Table table = results.getTable();

            MetaDataCollection mcol = table.getMetaData();
            MetaData[] colMetaData = mcol.getMetaDataArray();

            int nColumns = colMetaData.length;
            boolean isAscending = true;
            boolean applyDefaultSort = false;
            
            // Sort parameters are read for each table but are the same for all of them. Without
            // SortColumns the first TIMESTAMP column is used; a missing ColumnSortOrder means
            // ascending, and any value other than ASC in any case means descending.
            String sortColumn = data.getParameters().getParameter("SortColumns");
            String sortOrder = data.getParameters().getParameter("ColumnSortOrder");
            
            if(StringUtil.isNullOrEmpty(sortColumn))
            {
                applyDefaultSort = true;
            }
            // Find the sort column (or the first timestamp column by default) and sort the rows
            int colIndex = 0;
            if(!StringUtil.isNullOrEmpty(sortColumn) || applyDefaultSort)
            {
                if(StringUtil.isNullOrEmpty(sortOrder))
                {
                    sortOrder = "ASC";
                }
                
                isAscending = sortOrder.equalsIgnoreCase("ASC");
                
                for(MetaData col : colMetaData)
                {
                    // && binds tighter than ||, so a column matches when it has the requested name
                    // ignoring case or, in default mode, is a TIMESTAMP column; the loop stops at
                    // the first match, and a requested name that no column has leaves the table
                    // unsorted.
                    if(sortColumn != null && 
                            col.getColumnName().equalsIgnoreCase(sortColumn) ||
                            (applyDefaultSort && col.getSQLDataType() == java.sql.Types.TIMESTAMP   ))
                    {
                    	int sortColumnIndex = colIndex;
                    	sortTable(table, sortColumnIndex, isAscending);
                        break;
                    }
                    colIndex++;
                }
            }
            // Metadata is declared after sorting; sorting reorders rows only, so the column order
            // is unchanged.
            builder.ProcessMetaData(colMetaData);

            while (table.nextRow())
            {
                ArrayList<VariantData> row = table.getRowData();
                builder.DataBegin();

                for (int i = 0; i < nColumns; i++)
                {
                    // Each value is written with its column's SQL type, so numbers, times and
                    // nulls are printed in typed form.
                    writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));
                }
                builder.DataEnd();
            }
            builder.DatasetEnd();
        }
        builder.QueryComplete();
    }
    
    /**
     * Sorts the table's row list with Collections.sort, which is stable, so rows with equal sort
     * values keep their relative order. A row too short to hold the sort column compares as equal;
     * otherwise VariantData.compareTo decides, with the arguments swapped for descending order.
     */
    private static void sortTable(final Table table, final int sortColumnIndex, final boolean isAscending)
    {        
        List<ArrayList<VariantData>> rows = table.getRows();
        
        Collections.sort(rows, new Comparator<ArrayList<VariantData>>()
        {
            @Override
            public int compare(ArrayList<VariantData> row1, ArrayList<VariantData> row2)
            {
                int cols = row1.size();
                if(sortColumnIndex < cols)
                {
                    VariantData obj1 = row1.get(sortColumnIndex);
                    VariantData obj2 = row2.get(sortColumnIndex);
                    if (isAscending)
                        return obj1.compareTo(obj2);
                    else
                        return obj2.compareTo(obj1);
                }
               
                return 0;
            }
        });
    }
    
    /**
     * Writes one value with the builder method matching its SQL type: small integer and boolean
     * types as Integer, BIGINT as Long, character types as String, NUMERIC, DOUBLE and DECIMAL as
     * Double, dates and times as epoch milliseconds, FLOAT and REAL as Float, and anything else as
     * text. Exactly one value is printed per call, even when conversion fails, so the row stays
     * aligned with its metadata.
     */
    public static void writeValue(int sqlType, IDataConsumer builder, VariantData data) {
        try {
          switch(sqlType){
            case java.sql.Types.BIT:
            case java.sql.Types.TINYINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
          case java.sql.Types.BOOLEAN:
                // An xMIIProtocolBuilder has a dedicated null marker; other builders receive a
                // null string and render it their own way.
                if(data.isNull()) {
                   if(builder instanceof  xMIIProtocolBuilder) {
                       ((xMIIProtocolBuilder) builder).PrintNull();
                   }
                   else { builder.PrintString(null);}
                }else {
                    Integer val = data.intValue();
                    builder.PrintInteger(val);
                }
                break;
            case java.sql.Types.BIGINT:
                if(data.isNull()) {
                    if(builder instanceof  xMIIProtocolBuilder) {
                        ((xMIIProtocolBuilder) builder).PrintNull();
                    }
                    else { builder.PrintString(null);}
                }else {
                    Long lng = data.longValue();
                    builder.PrintLong(lng);
                }
                break;
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                if(data.isNull()) {
                    if(builder instanceof  xMIIProtocolBuilder) {
                        ((xMIIProtocolBuilder) builder).PrintNull();
                    }
                    else { builder.PrintString(null);}
                }else {
                String sValue = data.stringValue();
                builder.PrintString(sValue);
                }
                break;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DOUBLE:
          case java.sql.Types.DECIMAL:
                if(data.isNull()) {
                    if(builder instanceof  xMIIProtocolBuilder) {
                        ((xMIIProtocolBuilder) builder).PrintNull();
                    }
                    else { builder.PrintString(null);}
                }else {
                    Double dbl = data.doubleValue();
                    // NaN is sent as a null string rather than as a number.
                    if(Double.isNaN(dbl)){
                        builder.PrintString(null);
                    }
                    else {
                    builder.PrintDouble(dbl);
            }
                }
                break;
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                if(data.isNull()) {
                    if(builder instanceof  xMIIProtocolBuilder) {
                        ((xMIIProtocolBuilder) builder).PrintNull();
                    }
                    else { builder.PrintString(null);}
                }else {
                Calendar calendar = data.calendarValue();                
                    // Dates, times and timestamps are all sent as milliseconds since the epoch,
                    // taken from the calendar.
                    builder.PrintTimestamp(calendar.getTimeInMillis());
                }
                break;
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
                if (data.isNull())
                {
                    if (builder instanceof xMIIProtocolBuilder)
                    {
                        ((xMIIProtocolBuilder)builder).PrintNull();
                    }
                    else
                    {
                        builder.PrintString(null);
                    }
                }
                else
                {
                    Float flt = data.floatValue();

                    if (Float.isNaN(flt))
                    {
                        builder.PrintString(null);
                    }
                    else
                    {
                        builder.PrintFloat(flt);
                    }
                }

                break;
            default:
          if(data.isNull()) {
                   if(builder instanceof  xMIIProtocolBuilder) {
             ((xMIIProtocolBuilder) builder).PrintNull();
            }
                   else {
                     builder.PrintString(null);
                   }
                }else{
                    builder.PrintString(data.stringValue());    
                }
          break;            
          }
        }catch (DataConversionException ex )
        {
            // A value that cannot be converted to its column's type is printed as a null string,
            // so one bad cell does not abort the table.
            String value = null;
            builder.PrintString(value);
        }
    }
    
    /**
     * Saves map setting and returns the instance ID
     * @param masterJsonObj
     * @param childJsonObj
     * @return
     * @throws Exception
     */
    public static long saveMapSetting(JsonObject masterJsonObj,
                               JsonObject childJsonObj) throws Exception {
        // Passes both JSON objects to GlobalSettingsManager.saveMapSetting and returns the
        // instance ID it produces.
        long instanceId = GlobalSettingsManager.saveMapSetting(masterJsonObj,childJsonObj);
       
        return instanceId;
        
    }
    public static String getGlobalSettingDetailsAsJson(long instanceId) throws Exception
    {
        // Turns the flat detail rows of one setting instance into a JSON object. Rows without a
        // parent become top-level "name":"value" pairs; rows with a parent become an array named
        // after the parent, with one object per set ID. Example: (no parent, Name=X), (P, set 1,
        // A=a), (P, set 1, B=b), (P, set 2, A=c) give
        // {"Name":"X","P":[{"A":"a","B":"b"},{"A":"c"}]}. Property and parent names are not
        // escaped; values are.
        List<GlobalSettingDetails> settingsDetailsList = GlobalSettingsManager.getSettingsDetails(instanceId);
        StringBuffer detailsJSON = new StringBuffer();
        if (settingsDetailsList != null && settingsDetailsList.size() > 0)
        {
            int count = 0;
            List<String> parentList = new ArrayList<String>();
            List<Long> setList = new ArrayList<Long>();
            detailsJSON.append("{");
            for (GlobalSettingDetails details : settingsDetailsList)
            {
                // A parentless row is written where it falls, so it ends up at top level only when
                // it arrives before the first row that has a parent.
                if (details.getParentName() == null)
                {
                    String propVal = JSONBuilder.escapeSymbols(details.getValue());
                    detailsJSON.append("\"").append(details.getPropName()).append("\"").append(":");
                    detailsJSON.append("\"").append(propVal).append("\"");
                }
                else if (parentList.size() == 0)
                {
                    String propVal = JSONBuilder.escapeSymbols(details.getValue());
                    detailsJSON.append("\"").append(details.getParentName()).append("\"").append(":").append("[").append("{");
                    detailsJSON.append("\"").append(details.getPropName()).append("\"").append(":");
                    detailsJSON.append("\"").append(propVal).append("\"");
                    parentList.add(details.getParentName());
                    setList.add(details.getSetId());
                }
                else
                {
                    if (parentList.contains(details.getParentName()))
                    {
                        // A set ID already seen continues the current object; a new one ends it by
                        // replacing the trailing comma with "},{" and starts the next object.
                        if (setList.contains(details.getSetId()))
                        {
                            String propVal = JSONBuilder.escapeSymbols(details.getValue());
                            detailsJSON.append("\"").append(details.getPropName()).append("\"").append(":");
                            detailsJSON.append("\"").append(propVal).append("\"");
                        }
                        else
                        {
                            String propVal = JSONBuilder.escapeSymbols(details.getValue());
                            detailsJSON.deleteCharAt(detailsJSON.length() - 1);
                            detailsJSON.append("}").append(",").append("{");
                            detailsJSON.append("\"").append(details.getPropName()).append("\"").append(":");
                            detailsJSON.append("\"").append(propVal).append("\"");
                            setList.add(details.getSetId());
                        }
                    }
                    else
                    {
                        // A new parent removes the trailing "," written after the previous property,
                        // closes the previous array and adds a comma before the new one. The output
                        // depends on rows arriving grouped by parent and then by set.
                        detailsJSON.deleteCharAt(detailsJSON.length() - 1);
                        detailsJSON.append("}").append("]").append(",");
                        String propVal = JSONBuilder.escapeSymbols(details.getValue());
                        detailsJSON.append("\"").append(details.getParentName()).append("\"").append(":").append("[").append("{");
                        detailsJSON.append("\"").append(details.getPropName()).append("\"").append(":");
                        detailsJSON.append("\"").append(propVal).append("\"");
                        parentList.add(details.getParentName());
                        setList.add(details.getSetId());
                    }
                }

                // A comma follows every row but the last; the branches above delete that comma
                // when they need to close an object or array instead.
                if(count != settingsDetailsList.size() - 1)
                    detailsJSON.append(",");

                count++;
            }
            // When any row had a parent, the last object and array are still open and are closed
            // together with the outer object; otherwise only the outer brace is needed. No rows at
            // all give "{}".
            if (parentList.size() > 0)
                detailsJSON.append("}").append("]").append("}");
            else
                detailsJSON.append("}");
        }
        else
        {
            detailsJSON = detailsJSON.append("{}");
        }       
        
        return detailsJSON.toString();
    }
    
    public static long updateMapSetting(JsonObject masterJsonObj,
                                 JsonObject childJsonObj) throws Exception {
        // Passes both JSON objects to GlobalSettingsManager.updateMapSetting and returns the
        // instance ID it reports.
        long instanceId = GlobalSettingsManager.updateMapSetting(masterJsonObj,childJsonObj);
        
        return instanceId;
        
    }
    
    public static boolean deleteMapSetting(long instanceId) throws Exception
    {
        // Returns the manager's result for the removal of this instance.
        return GlobalSettingsManager.deleteMapSetting(instanceId);
    }
    
    public static String getGlobalSettingInstanceAsJson(long instanceId) throws Exception{
        
        // Writes the instance's name, description and default flag as a three-field JSON object,
        // each value escaped and quoted, so the default flag is a JSON string rather than a
        // boolean.
        GlobalSettingInstance settingInstance = GlobalSettingsManager.getSettingInstanceDetails(instanceId);
        StringBuffer detailsJSON = new StringBuffer();
        detailsJSON.append("{");
        String instanceName = JSONBuilder.escapeSymbols(settingInstance.getInstanceName());
        detailsJSON.append("\"").append("InstanceName").append("\"").append(":");
        detailsJSON.append("\"").append(instanceName).append("\"");
        detailsJSON.append(",");
        String instanceDesc = JSONBuilder.escapeSymbols(settingInstance.getInstanceDescription());
        detailsJSON.append("\"").append("InstanceDescription").append("\"").append(":");
        detailsJSON.append("\"").append(instanceDesc).append("\"");
        detailsJSON.append(",");
        String isDefault = JSONBuilder.escapeSymbols(settingInstance.getIsDefault());
        detailsJSON.append("\"").append("IsDefault").append("\"").append(":");
        detailsJSON.append("\"").append(isDefault).append("\"");
        detailsJSON.append("}");
         
        return detailsJSON.toString();
    }

}
