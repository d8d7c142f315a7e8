/*
 * Reports dependency conflicts found by DependencyManager as a four-column dataset of component,
 * current version, dependency and message. processRequest stores the request's builder in a field,
 * opens the query, lets process write the dataset and then completes the query. process reads that
 * field, so it relies on processRequest having set it first.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.services.admin.dependency.Conflict;
import com.sap.xmii.Illuminator.services.admin.dependency.DependencyManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DependencyChecker implements IRequestProcessor {

    private static final Logger LOG = new Logger(DependencyChecker.class, LogCategory.SERVICE);
	
	/**
	 * Overwritten on each processRequest call, so it holds the builder of the most recent request.
	 */
	IDataConsumer builder;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
	 */
	public void processRequest(QueryData wrapper) {
	    builder=wrapper.getBuilder();
        builder.QueryBegin();
        process(wrapper.getRequest());
        builder.QueryComplete();
	}
	
	private MetaData[] createMetaData(HttpServletRequest request) {
		Localizer localizer=SessionHandler.getLocalizer(request);
		MetaData[] metaData = new MetaData[4];
		// i advances only after each column's type is set, so each MetaData is created and typed
		// at the same index; the four columns end up at indices 0 to 3.
		int i = 0;
		metaData[i]=new MetaData(localizer.getLabel("COMPONENT"));
	    metaData[i++].setSQLDataType(Types.CHAR);
		metaData[i]=new MetaData(localizer.getLabel("CURRENTVERSION"));
	    metaData[i++].setSQLDataType(Types.CHAR);
		metaData[i]=new MetaData(localizer.getLabel("DEPENDENCY"));
	    metaData[i++].setSQLDataType(Types.CHAR);
		metaData[i]=new MetaData(localizer.getLabel("MESSAGE"));
		metaData[i++].setSQLDataType(Types.CHAR);
		return metaData;
	}
	
	private void process(HttpServletRequest request) {
		// The dataset and its columns are written before the try block, so even when the conflict
		// lookup fails the output has a header, and the DatasetEnd below still closes it.
		builder.DatasetStart();
		builder.ProcessMetaData(createMetaData(request));
		try{
			List<Conflict> conflicts = DependencyManager.getDependencies();
	        int n = conflicts.size();
	        for (int i = 0; i<n; i++) {
	        	builder.DataBegin();
	        	// Add conflict
	        	Conflict conflict = conflicts.get(i);
	            builder.PrintString(conflict.getComponent());
	            builder.PrintString(conflict.getCurrentVersion().getXMLFormat());
	            // A conflict without a dependency prints null, which keeps the row's four cells in
	            // step with the columns.
	            if (conflict.getDependency() == null)
	            	builder.PrintString(null);
	            else
	            	builder.PrintString(conflict.getDependency().toString());
	            builder.PrintString(conflict.getMessage());
	            builder.DataEnd();
	        }
		}catch(Exception e){
        	LOG.error(e);
        	// Rows printed before the failure remain, and the error is reported through QueryError
        	// with the exception's message.
        	builder.QueryError(e.getMessage());
        }
		
		builder.DatasetEnd();
    }

}
