/*
 * Connects the OData V2 metadata and data providers to the Olingo 2 runtime and supplies its debug
 * and error callbacks. createService wires a new EDM provider and a processor that wraps a new
 * data provider into Olingo's single-processor service. getCallback returns local debug or error
 * callbacks and leaves every other callback type to the base factory.
 */
package com.sap.xmii.odatamodeller.processor.impl;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.ODataDebugCallback;
import org.apache.olingo.odata2.api.ODataService;
import org.apache.olingo.odata2.api.ODataServiceFactory;
import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.exception.ODataApplicationException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataErrorCallback;
import org.apache.olingo.odata2.api.processor.ODataErrorContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;

public class OdataV2ServiceFactory extends ODataServiceFactory {
/* (non-Javadoc)
 * @see org.apache.olingo.odata2.api.ODataServiceFactory#createService(org.apache.olingo.odata2.api.processor.ODataContext)
 */
@Override
  public ODataService createService( final ODataContext ctx ) throws ODataException {
    final OdataV2EdmProvider edmProvider;
    final OdataV2DataProvider dataProvider;
    final OdataV2Processor processor;
    
    // Each createService call builds its own provider and processor instances.
    edmProvider = new OdataV2EdmProvider();
    dataProvider = new OdataV2DataProvider();
    processor = new OdataV2Processor(dataProvider);
    return createODataSingleProcessorService(edmProvider, processor);
  }

   @Override
    public <T extends ODataCallback> T getCallback(final Class<T> callbackInterface) {
        final Object o;
        // create the local callbacks, everything else goes to the default implementation
        if(callbackInterface.isAssignableFrom(Olingo2DebugCallback.class)) {
            o = new Olingo2DebugCallback();
        } else if(callbackInterface.isAssignableFrom(Olingo2ErrorCallback.class)) {
            o = new Olingo2ErrorCallback();
        } else {
            // delegate call to super implementation
            o = super.getCallback(callbackInterface);
        }
        // The cast is unchecked. Each branch yields an object assignable to the requested callback
        // type.
        return (T)o;
    }

    private final class Olingo2DebugCallback implements ODataDebugCallback {
        @Override
        public boolean isDebugEnabled() {
            // Returning false keeps Olingo from adding debug output to responses.
            return false;
        }
    };

    private class Olingo2ErrorCallback implements ODataErrorCallback {
        private Logger LOGGER = new Logger(Olingo2ErrorCallback.class, LogCategory.OLINGOODATA);

        /**
         * Only errors with status INTERNAL_SERVER_ERROR are logged. Every error, logged or not, is
         * then rendered by Olingo's error document writer.
         */
        @Override
        public ODataResponse handleError(final ODataErrorContext context) throws ODataApplicationException {
            // log the error
            if(context.getHttpStatus() == HttpStatusCodes.INTERNAL_SERVER_ERROR) 
            LOGGER.error("Internal Server Error", context.getException()
            );
                
            // take the locale from an application exception into the context
            final Exception exception = context.getException();
            if((exception != null) && (exception instanceof ODataApplicationException)) {
                // Copying the application exception's locale lets the error document use it. Other
                // exceptions keep the locale already in the context.
                context.setLocale(((ODataApplicationException)exception).getLocale());
            }
            // delegate to the olingo error document provider with the locale from the
            // application exception
            return EntityProvider.writeErrorDocument(context);
        }

    }
}
