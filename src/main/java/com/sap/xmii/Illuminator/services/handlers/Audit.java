package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.audit.AuditFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**                            
 * This class is a wrapper for executing Audit queries.  The request processor
 * to run is chosen by the "Mode" parameter of the QueryData object.
 * @see IService
 */
public class Audit
    implements IService, ErrorAcceptor
{
    /**
     * Runs an Audit request by delegating to the processor that AuditFactory gives for the Mode
     * parameter.
     */
    private static final Logger LOG = new Logger(Audit.class, LogCategory.SERVICE);
    QueryData datawrapper;

    /**
     * This method returns the name of this class
     * @return String
     */
    public java.lang.String getServiceName()
    {
        return "Audit";
    }

    /**
     * Unlike Admin and Alert, this service reports itself as not listable.
     */
    public boolean isListable()
    {
        return false;
    }

    /**
     * This method returns the reference to the dataWrapper
     * @return QueryData
     */
    public QueryData getDataWrapper()
    {
        return datawrapper;
    }

    /**
     * This is the main processing method for the Audit service.
     * The processRequest invokes a factory method to instantiate service
     * specific request processor
     * @param data QueryData - The input QueryData object.
     * @see QueryData
     * @see IRequestProcessor
     * @see AuditFactory
     */
    public void processRequest(QueryData data)
    {
        //Store the reference to the QueryData object
        datawrapper = data;

        // The data is stored before this point because ErrorHandler reads it back through
        // getDataWrapper.
        try
        {
            //process request here
            String mode = datawrapper.getParameters().getParameter("Mode");

            //Validate the requested op-mode is OK.
            if (mode != null)
            {
                // A null processor means an unsupported mode and leads to INVALID_EXECMODE_ERROR
                // below.
                IRequestProcessor request = AuditFactory.createRequest(mode);
                if(LOG.isDebugEnabled())
                	LOG.debug("AUDIT::Using request processor: "+request);
                if ((request != null))
                {
                	if(LOG.isDebugEnabled())
                		LOG.debug("AUDIT::Processing request now");
                    //Invoke processRequest method of the request instance after passing the inputData
                    request.processRequest(datawrapper);
                    if(LOG.isDebugEnabled())
                    	LOG.debug("AUDIT::Done processing request for processor: "+request);
                }
                else //If the request is null, the op-mode of the service is invalid.
                   ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
            }
            else
               ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        }
        catch (LHException ex)
        {
            // LHException from the factory or the processor is reported through ErrorHandler
            // instead of being thrown further.
            ErrorHandler.handleError(this, ex);
        }
    }
}
