/*
 * Checks, for the session user, one permission name against each token in a comma-separated Token
 * list. It writes one INTEGER Status row per token: 1 when access is granted, 0 when it is not.
 * Both Name and Token must be present, or INVALID_PARAMETERS_ERROR is reported with the tokens
 * value.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

public class Permission implements IService, ErrorAcceptor {

    private static final Logger LOG = new Logger(Permission.class);
    private QueryData datawrapper;

    @Override
    public String getServiceName() {
        return "Permission";
    }

    @Override
    public boolean isListable() {
        return false;
    }

    @Override
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    @Override
    public void processRequest(QueryData data) {
        datawrapper = data;
        String permission = data.getParameters().getParameter("Name");
        String tokens = data.getParameters().getParameter("Token");
        User user = SessionHandler.getUser(data.getRequest());
        if (LOG.isDebugEnabled()) {
            LOG.debug("Checking permission for user " + user + " [permission=" + permission + ",tokens=" + tokens + "]");
        }
        if (permission != null && tokens != null) {
            // Rows come out in token order: "read,write" gives two rows, the first for read and
            // the second for write. Spaces around commas stay part of the token.
            String[] token = tokens.split(",");
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"Status"}, new int[]{Types.INTEGER});
            data.getBuilder().QueryBegin();
            data.getBuilder().DatasetStart();
            data.getBuilder().ProcessMetaData(myMetaData);
            for (int i = 0; i < token.length; i++) {
                // Each check pairs the same permission name with one token. The result only
                // decides whether that token's row holds 1 or 0.
                boolean access = user.hasPermission(new UMEPermissionActionManager(permission, token[i]));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Has access [" + token[i] + "] to permission [" + permission + "] is " + access);
                }
                data.getBuilder().DataBegin();
                data.getBuilder().PrintInteger(access ? 1 : 0);
                data.getBuilder().DataEnd();
            }
            data.getBuilder().DatasetEnd();
            data.getBuilder().QueryComplete();
        } else {
            ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", tokens);
        }
    }
}
