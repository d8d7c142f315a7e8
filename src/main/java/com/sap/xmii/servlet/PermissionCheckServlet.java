/*
 * Answers two kinds of queries about catalog objects, chosen by the Mode parameter.
 * CheckPermission returns a result code saying whether the session user may access an object, with
 * -1 for denied and 0 for granted. GetData returns chosen template parameter values as Name/Value
 * rows. doGet prepares an XML UTF-8 response and dispatches to the matching handler. Both handlers
 * read Class, Path and ObjectName and write most of their answers through the QueryData builder.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.UserSecurityException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class PermissionCheckServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger(Illuminator.class,LogCategory.PERMISSION_CHECK);
	
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// A missing or empty Mode gets an XML error written at once and skips the header setup and
		// the session deletion below.
		String sMode = WebUtil.getParameter(req, "Mode");
		if (sMode == null || sMode.length() == 0)
		{
			displayError(resp, new LHException("MISSING_REQ_PARAMS"));
		}
		else
		{
			if (LOG.isDebugEnabled())
				LOG.debug("Processing Mode [" + sMode + "]");
			resp.setHeader("Expires", "0");
			resp.setHeader("Pragma", "no-cache");
			resp.setContentType("text/xml; charset=UTF-8");
			PrintWriter os = null;
			try
			{
				os = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), "UTF-8"));

				// Mode names match case-insensitively. Any other value throws
				// INVALID_SERVICE_ERROR, which the catch turns into an XML error.
				if (sMode.equalsIgnoreCase("CheckPermission"))
					handleCheckPermission(req, resp, os);
				else if (sMode.equalsIgnoreCase("GetData"))
					handleGetData(req, resp, os);
				else
					throw new LHException("INVALID_SERVICE_ERROR");
			}
			catch (Throwable exp)
			{
				LOG.error("PermissionCheck Service Error", exp);
				// displayError closes os, so the flush and close in the finally block have no
				// further effect on the already closed PrintWriter.
				displayError(resp, os,exp.getLocalizedMessage());
			}

			finally
			{
				if (os != null)
				{
					os.flush();
					os.close();
				}
				// Runs on success and on failure, so the session is deleted after every dispatched
				// request.
				SessionHandler.deleteSession(req);
			}
		}
	}

	/**
	 * Display and Query objects are checked by loading the template as the user. DataObjects of
	 * Type MDODefinition are checked by the MDO's read or write permission, and those of Type
	 * KPIDefinition by role assignment. A Class and Type pair that matches none of these branches
	 * falls through to 0.
	 */
	private void handleCheckPermission(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
	{
		User user = SessionHandler.getUser(req);
		String sClass = WebUtil.getParameter(req, "Class");
		String sPath = WebUtil.getParameter(req, "Path");
		String sName =  WebUtil.getParameter (req,  "ObjectName");
		String sType =  WebUtil.getParameter(req, "Type");
		QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
		
		// Type is not required because it is only consulted for DataObjects.
		if (sClass == null || sClass.length() == 0 || sPath == null || sPath.length() == 0 ||sName==null || sName.length()==0)
		{
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			writeMessageResponse(data);
		}
		else
		{
			if ("Display".equalsIgnoreCase(sClass) || "Query".equalsIgnoreCase(sClass)) //checks if the Display and Query objects have permissions
			{
				try 
				{
					// The returned template is discarded; the call matters only because it throws
					// UserSecurityException when the user may not read the object.
					TemplateManager.get(sPath, sName, user, false);
				} 
				catch (UserSecurityException useRead)
				{
					data.getMessageStore().addMessage(String.valueOf(-1));
					writeMessageResponse(data);
					return;
				}
				catch (Exception e) 
				{
					displayError (resp, e);
					return;
				}
			}
			if ("DataObjects".equalsIgnoreCase(sClass) && "MDODefinition".equalsIgnoreCase(sType)) //checks if the MDO objects have permissions 
			{
				try 
				{
					String mdoPath = FileConstants.getFullPath(sPath, sName);
					DBFile file = FileManager.select(mdoPath);
					Document doc =  XMLHandler.createDocument(file.getContent());
					RuntimeMDODefinition definition = new RuntimeMDODefinition();
					MDOUtilities.xmlToDefinition(doc,definition);
					try 
					{
						MDOManager.checkReadPermissions(definition,user);
					}
					catch (UserSecurityException se)
					{
						// Write permission is accepted in place of read permission, so -1 results
						// only when both checks throw UserSecurityException.
						try 
						{
							MDOManager.checkWritePermissions(definition,user);
						}
						catch (UserSecurityException ex)
						{
							data.getMessageStore().addMessage(String.valueOf(-1));
	        	            writeMessageResponse(data);
	        	            return;
						}
					}
				} 
				catch (Exception e) 
				{
					// Other failures, such as loading or parsing the file, are answered with the
					// exception text instead of a result code.
					data.getMessageStore().addMessage(e.getMessage());
					writeMessageResponse(data);
					return;
				}
			}
			if ("DataObjects".equalsIgnoreCase(sClass) && "KPIDefinition".equalsIgnoreCase(sType)) //checks if the KPI objects have permissions
			{
				try
				{
					// For example, Path Plant/KPIs and ObjectName OEE give Plant/KPIs/OEE, which
					// must equal the KPI name in the role entries exactly.
					String kpiPath = sPath + "/" + sName;
					List<KPIRoleInfo> kpiRoleInfo = KPIDAO.selectKPIRoles(kpiPath);
					if(!hasPermissionOrDefault(kpiPath,user.getRoles(),kpiRoleInfo))
					{
						// This denial is printed straight to os as a message response rather than
						// through the QueryData builder.
						os.print(CatalogUtil.buildMessageResponse(String.valueOf(-1)));
						return;
					}
				}
				catch(KPIMonitorRuntimeException e)
				{
					// Other runtime exceptions from the KPI lookup are not caught here; they reach
					// doGet's catch, which writes an XML error.
					data.getMessageStore().addMessage(e.getMessage());
					writeMessageResponse(data);
					return;
				}
			}
			// Reached only when no branch returned early, meaning every applicable check passed or
			// none applied.
			data.getMessageStore().addMessage(String.valueOf(0));
			writeMessageResponse(data);
		}
	}
	
	/**
	 * Only Display and Query objects fill nameValueMap. For any other Class, the response is a
	 * dataset with no rows.
	 */
	private void handleGetData(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
	{
		User user = SessionHandler.getUser(req);
		String sClass = WebUtil.getParameter(req, "Class");
		String sPath = WebUtil.getParameter(req, "Path");
		String sName =  WebUtil.getParameter (req,  "ObjectName");
		String sParamNames = WebUtil.getParameter(req, "ParamNames");
		List<String> paramNames = new ArrayList<String>();
		Map<String,Object> nameValueMap = new HashMap<String,Object>();
		
		QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
		if (sClass == null || sClass.length() == 0 || sPath == null || sPath.length() == 0 || sName==null || sName.length()==0)
		{
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			writeMessageResponse(data);
		}
		else
		{
			if(!StringUtil.isNullOrEmpty(sParamNames))
			{
				// The regex [|] matches a literal pipe, so A|B yields the names A and B.
				paramNames = Arrays.asList(sParamNames.split("[|]"));
			}
			if ("Display".equalsIgnoreCase(sClass) || "Query".equalsIgnoreCase(sClass))
			{
				try 
				{
					Template template  = TemplateManager.get(sPath, sName, user, false);
					for(String paramName : paramNames)
					{
						// A name the template does not define is stored with a null value and
						// still gives a row, while a repeated name gives only one row.
						nameValueMap.put(paramName,template.getMap().get(paramName));
					}
				} 
				catch (UserSecurityException useRead)
				{
					data.getMessageStore().addMessage(String.valueOf(-1));
					writeMessageResponse(data);
					return;
				}
				catch (Exception e) 
				{
					data.getMessageStore().addFatalMessage(e.getMessage());
					writeMessageResponse(data);
					return;
				}
			}
			// nameValueMap is a HashMap, so rows come out in hash order, not in ParamNames order.
			writeContentResponse(data,nameValueMap);
		}
	}
	
	/**
	 * Serves the map as JSON inline under the file name Template.json, through a buffered UTF-8
	 * writer that it closes when done.
	 */
	private void writeJSONResponse (HttpServletResponse res, Map<String, Object> paramValueMap) throws Exception
	{
		res.setContentType("application/json");
        res.addHeader("Content-disposition", "inline;filename=Template.json");
        OutputStream stream = res.getOutputStream();
        PrintWriter pw = new PrintWriter (new OutputStreamWriter (new BufferedOutputStream (stream), "UTF-8"));
        String jsonText = "";
        jsonText = convertMapToJSON(paramValueMap);
        pw.println (jsonText);        
        pw.flush ();
        pw.close ();
	}
	
	/**
	 * Builds a JSON array with one object holding Name and Value per entry, escaping both strings.
	 * For example, the map {A=1} gives [{"Name":"A","Value":"1"}], and an empty map gives [].
	 */
	private String convertMapToJSON (Map<String, Object> paramValueMap)
	{
		StringBuffer jsonText = new StringBuffer();
		jsonText.append("[");
		for(String paramName : paramValueMap.keySet())
		{
			// Until the first object is written, the buffer holds only the opening bracket, so a
			// length above 1 means a separator is needed.
			if(jsonText.length() > 1)
				jsonText.append(",");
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
			// A null value becomes an empty JSON string, so Value is always a string.
			if(value == null)
			{
				jsonText.append("");
			}
			else
			{
				jsonText.append(JSONBuilder.escapeSymbols(value.toString()));
			}
			jsonText.append("\"");
			
			jsonText.append("}");
		}
		jsonText.append("]");
		return jsonText.toString();
	}
	
	/**
	 * Emits a query result with no dataset. Callers put their result code or error into the
	 * message store of data first.
	 */
	private void writeMessageResponse(QueryData data)
	{
		IDataConsumer myBuilder = data.getBuilder ();
		myBuilder.QueryBegin ();
		myBuilder.QueryComplete ();
	}
	
	/**
	 * Emits one dataset with Name and Value columns and one row per map entry. The builder calls
	 * must keep this nesting: query, dataset, metadata, then rows, closed in reverse.
	 */
	private void writeContentResponse (QueryData data, Map<String, Object> nameValueMap)
    {
    	IDataConsumer myBuilder = data.getBuilder ();
        MetaData[] metaData = MetaDataGenerator.generate (new String[] {"Name", "Value"}, new int[] {1, 1});
        
        myBuilder.QueryBegin ();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);
        for(String paramName : nameValueMap.keySet())
        {
        	myBuilder.DataBegin();
        	myBuilder.PrintString(paramName);
        	Object value = nameValueMap.get(paramName);
        	if(value == null)
        	{
        		myBuilder.PrintString(null);
        	}
        	else
        	{
        		myBuilder.PrintString(value.toString());
        	}
        	myBuilder.DataEnd();
        }
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete ();
    }
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		doGet(req, resp);
	}
	
	/**
	 * Opens its own UTF-8 writer on the response stream, writes the error message as XML, closes
	 * the writer, and then logs the error. Failures while writing are only logged.
	 */
	private void displayError(HttpServletResponse res,Throwable error)
	{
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
	 * Writes through the caller's writer if one is given, otherwise through a new one. A null
	 * message is sent as the text Null, and the writer is flushed and closed in every case.
	 */
	private void displayError(HttpServletResponse res, PrintWriter os,String sMessage)
	{
		try
		{
			if (os == null)
				os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
			if (sMessage == null)
				sMessage = "Null";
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
			if (os != null)
			{
				os.flush();
				os.close();
			}
		}
	}
	
	/**
     * Checks whether one of the user's roles is assigned to the KPI with the given full path; a KPI
     * that has no role assigned is open to every user.
     */
    private static boolean hasPermissionOrDefault(String fileFullPath, List<Role> userRoles, List<KPIRoleInfo> kpiRoleInfos)
    {
        // found records whether any role entry names this exact KPI path; only then do the user's
        // roles matter.
        boolean found = false;
        for(KPIRoleInfo kpiRoleInfo : kpiRoleInfos)
        {
            if(kpiRoleInfo.getKpiName().equals(fileFullPath))
            {
                found = true;
                for(Role userRoleInfo : userRoles)
                {
                    // Role names are compared case-sensitively. For example, with the entry
                    // (Plant/KPIs/OEE, R1), a user holding R1 passes and a user holding only R2
                    // fails.
                    if(kpiRoleInfo.getAssignedRole().equals(userRoleInfo.getName()))
                        return true;
                }
            }
        }
        // No entry for the path, including an empty list, means the KPI is open to everyone.
        if(!found)
        {
            return true;
        }
        return false;
    }
}
