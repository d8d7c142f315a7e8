/*
 * Reports whether the requesting user's locale is "iw", as the text "true" or "false" in a
 * one-column, one-row dataset.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

/**
 * The SSCERuntimeDetails class returns runtime details for the current user,
 * currently whether the user's locale is a right-to-left one.
 */
public class SSCERuntimeDetails implements IRequestProcessor
{
    /**
     * The field is reassigned on every call, so calls sharing one instance share it.
     */
    private IDataConsumer builder;

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data)
    {
        // The whole Locale.toString() value is compared without case, so a locale with a country
        // part such as "iw_IL" gives false.
        boolean isRTL = SessionHandler.getUser(data.getRequest()).getLocale().toString().equalsIgnoreCase("iw");
        builder = data.getBuilder();
        MetaData [] metaData = MetaDataGenerator.generate(new String [] { "isRTL" },new int [] { Types.CHAR });
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(metaData);
        builder.DataBegin();
        builder.PrintString(Boolean.toString(isRTL));
        builder.DataEnd();
        builder.DatasetEnd();
        builder.QueryComplete();
    }
}
