/*
 * Builds one dataset listing every time period that TimePeriodManager returns, ordered by name
 * under the requesting user's locale, with one row per period giving its name, description and
 * localized name. Output goes to the request's builder in a fixed order: QueryBegin, DatasetStart,
 * ProcessMetaData, a DataBegin/DataEnd pair per row, DatasetEnd, then QueryComplete. An exception
 * is recorded as a fatal message, and QueryComplete still runs afterwards.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.localization.NamedObjectComparator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * TimePeriodList
 * sorts time periods by name and builds the localized list of time periods
 * 
 */
public class TimePeriodList implements IRequestProcessor {
    /**
     * sorts time periods by name and builds the localized list of time periods
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper) {
        IDataConsumer builder = wrapper.getBuilder();
        // Three CHAR columns; each row's three PrintString calls must follow this same column
        // order.
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"Name","Description", "LocalizedName"}, new int[]{Types.CHAR,Types.CHAR,Types.CHAR});
        builder.QueryBegin();
        try {
        	List<TimePeriod> timePeriods = TimePeriodManager.list();
        	
        	Locale locale = SessionHandler.getLocale(wrapper.getRequest());
        	UserLocalizer userLocalizer = new UserLocalizer(locale);
        	
         	//Order using the user's locale
         	NamedObjectComparator comparator = new NamedObjectComparator(locale);
        	// Sorts with a comparator built from the session locale, so the row order follows that
        	// locale's rules.
        	Collections.sort(timePeriods, comparator);  
        	
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);
			String localizedName = null;            
			
            for (TimePeriod timePeriod : timePeriods) {
                builder.DataBegin();
                
                localizedName = userLocalizer.getLocalizedString(timePeriod.getName());
				// When the localizer returns null or an empty string, the raw name is used
				// instead.
				if (StringUtil.isNullOrEmpty(localizedName))  {
					localizedName = timePeriod.getName();
				}

                builder.PrintString(timePeriod.getName());
                
                // A null description is printed as an empty string, so each row still has three
                // values.
                builder.PrintString(timePeriod.getDescription() == null ? "" : timePeriod.getDescription());
                
                builder.PrintString(localizedName);
                
                builder.DataEnd();
            }        
            
            builder.DatasetEnd();
        } catch(Exception e){
            // If this runs mid-loop, the rows already written stay and DatasetEnd is skipped.
            wrapper.getMessageStore().addFatalMessage("Unable to retrieve time periods, " + e);
        }               
        builder.QueryComplete();
	}
}
