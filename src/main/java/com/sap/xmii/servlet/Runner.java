package com.sap.xmii.servlet;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.ExecutionParameter;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.util.TransactionUtils;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Runner servlet handles requests to run transactions. 
 * Requests are passed to the transaction execution engine. Results are returned in the 
 * specified content-type. On fatal errors, a fatal error document is returned instead.<br><br>
 * 
 * The servlet also handles requests to terminate a transaction.
 * 
 * @see com.sap.xmii.bls.engine.TransactionInstance
 * @see com.sap.xmii.bls.engine.TransactionExecuter
 * @see com.sap.xmii.bls.engine.TransactionManager
 */
public class Runner extends HttpServlet
{
	/**
	 * required for Serializable objects
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger object for this servlet
	 */
	private static final Logger LOG = new Logger(Runner.class, LogCategory.XACUTE);

	/**
	 * Passes the servlet request to the transaction execution engine, or to the management
	 * handler when an operation is given, and writes the result to the response.
	 * 
	 * @param request servlet request
	 * @param response servlet response
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{	
		final EventTimer time = new EventTimer(true);
		
		if (request.getCharacterEncoding() != null) 
		{
			request.setCharacterEncoding(request.getCharacterEncoding());
		}

		final String oper = com.sap.lhcommon.util.WebUtil.getParameter(request, ExecutionParameter.RunnerOperation.getName());

		byte[] output = null;

		final OutputStream stream = response.getOutputStream();

		String encoding = request.getCharacterEncoding();
		if (encoding == null)
		{
			encoding = "UTF-8"; //$NON-NLS-1$
		}

		String trxName = "";
		try
		{
			response.setHeader("Expires", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			response.setHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$

			VariantData contentType = new VariantData(WebUtil.getParameter(request, ExecutionParameter.ContentType.getName()), "text/xml; charset=UTF-8"); //$NON-NLS-1$
			if (contentType.isNull() || contentType.stringValue().equals("")) //$NON-NLS-1$
			{
				contentType = new VariantData("text/xml; charset=UTF-8"); //$NON-NLS-1$
			}

			String sContentType = contentType.stringValue();
			ResponseHeaderManager.setContentType(response, sContentType);
			String strOrigin = request.getHeader("Origin");
			
			// Add access control headers when cross-origin resource sharing is enabled
			if (SystemPropertyManager.getSystemProperties().getAllowCrossOriginResourceSharing())
			{
				if (strOrigin != null && !strOrigin.equalsIgnoreCase(""))
				{
					String allowedHosts = SystemPropertyManager.getSystemProperties().getAllowedHosts();
					if ((allowedHosts != null) && !allowedHosts.equalsIgnoreCase("*"))
					{
						StringTokenizer strToken = new StringTokenizer(allowedHosts, ",");
						
						while(strToken.hasMoreElements())
						{
							String hostName = strToken.nextToken();
							
							if (hostName.equalsIgnoreCase("*"))
							{
								LOG.warn("* hosts are allowed; potential security vulnerability");
								
								// Trigger add header and break from loop
								response.addHeader("Access-Control-Allow-Origin", hostName);
								break;
							}
							else if (hostName.equalsIgnoreCase(strOrigin))
							{
								response.addHeader("Access-Control-Allow-Origin", strOrigin);
								break;
							}
						}
					}
					else if ((allowedHosts != null))
					{
						LOG.warn("* hosts are allowed; potential security vulnerability");
						
						response.addHeader("Access-Control-Allow-Origin", allowedHosts);
					}
				}

				if (SystemPropertyManager.getSystemProperties().getAccessControlAllowCredentials()) 
				{
					response.addHeader("Access-Control-Allow-Credentials", "true");
				}
				
				String strExposedHeaders = SystemPropertyManager.getSystemProperties().getAcessControlExposeHeaders();
				if (strExposedHeaders != null && !strExposedHeaders.equalsIgnoreCase("")) 
				{
					response.addHeader("Access-Control-Expose-Headers", strExposedHeaders);
				}
			}

			if (!StringUtil.isNullOrEmpty(oper))
			{
				output = serviceManagementRequest(oper, request, response, contentType.stringValue());
			}
			else
			{
				TransactionInstance instance = TransactionExecuter.executeFromHttpRequest(request, response, contentType.stringValue(), time, LOG);
				trxName = instance.getTransactionName();

				if (instance != null) 
				{
					if (instance.isSync()) 
					{
						if (instance.isBinaryTooLarge())
						{
							response.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
						}
						output = instance.getDisplayedOutput();
					} 
					else 
					{
						output = TransactionUtils.getSuccessMessage(instance.getTransactionId(), instance.getCharSet());
					}
				}
				if (output == null) 
				{
					output = TransactionUtils.getFailureMessage(instance.getTransactionId(), "Unable to recover from error, no action taken.", instance.getEntries(), instance
					    .getCharSet()); //$NON-NLS-1$
				}                         
			}
		}
		catch (Exception e)
		{
			try
			{
				String message = XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument("Could not service request, " + e.getMessage()));
				output = message.getBytes(encoding);
				LOG.error(message, e); //$NON-NLS-1$
			}
			catch (Exception ex)
			{
				LOG.error("Error while reporting error " + e.getMessage() + ".", ex); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (stream != null)
		{
			if (output != null) 
			{
				stream.write(output); 
			} else {
				String message = "Unknown error, unable to service request."; //$NON-NLS-1$
				stream.write(message.getBytes(encoding));
			}
			stream.flush();
			stream.close();
		}
		else
		{
			LOG.error("The output stream was null!"); //$NON-NLS-1$
		}

		LOG.info("Transaction [" + trxName + "] ran in " + time.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
		com.sap.xmii.system.SessionHandler.deleteSession(request);
	}

	/** 
	 * Handles terminate request and passes onto transaction execution engine
	 * 
	 * @param request servlet request
	 * @param response servlet response
	 * @return the terminate status message
	 */
	private byte[] serviceManagementRequest(String oper, HttpServletRequest request, HttpServletResponse response, String contentType) throws Exception 
	{ 
		if (oper.equalsIgnoreCase("Terminate")) //$NON-NLS-1$
		{
			VariantData transactionId = new VariantData(WebUtil.getParameter(request, ExecutionParameter.TransactionId.getName())); 
			VariantData reason = new VariantData(WebUtil.getParameter(request, ExecutionParameter.Reason.getName())); 
			
			return TransactionManager.terminateTransaction(transactionId.longValue(), com.sap.xmii.system.SessionHandler.getUser(request).getName() , reason.stringValue(), request.getCharacterEncoding());
		}
		else 
		{
			throw new Exception("Invalid Operation"); 
		}
	}
}
