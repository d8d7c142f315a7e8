/*
 * Saves edits to the server's system properties after read and write permission checks. It walks
 * every property SystemPropertyManager currently holds, takes the posted PROP_<key> field for
 * each, and applies boolean, password or numeric range rules by key. The complete new map is saved
 * in one call, so posted fields for unknown keys are ignored. A value that fails its rule aborts
 * the update before saving and its message goes into the error attribute. On success the message
 * cleanup thread is reset and the new property set is written to the audit log.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.xmii.Illuminator.gui.common.SystemTypedProperties;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.databuffer.util.JCoMessageCleanup;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemPropertyHandler extends AbstractHandler {
   private static Logger LOG = new Logger(SystemPropertyHandler.class);
   /**
    * Upper bound for RunInterval and TransactionCacheDuration, both of which accept values up to
    * and including 8766.
    */
   private static int HOURS_IN_YEAR = 8766;

   public SystemPropertyHandler() {
   }

   public void init(Object[] args) {
   }

   protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      User user = SessionHandler.getUser(request);
      if (!user.hasPermission(new UMEPermissionActionManager("SystemProperties", "read"))) {
         AuditLog.logMessage(request, "Attempted to access SystemPropertyHandler without proper security access");
         response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
      } else {
         String operation = request.getParameter("operation");
         // Any operation other than UPDATE, including a missing one, ends in the INVALID_OPERATION
         // branch at the end.
         if (operation != null && "UPDATE".equals(operation)) {
            if (!user.hasPermission(new UMEPermissionActionManager("SystemProperties", "write"))) {
               AuditLog.logMessage(request, "Attempted to access SystemPropertyHandler without proper security access");
               response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
               return;
            }

            try {
               if (LOG.isDebugEnabled()) {
                  LOG.debug("Updating system properties");
               }

               // Values collect in a new map that is saved only after every key has passed, so a
               // rejected value leaves the stored properties unchanged.
               Map newProperties = new HashMap();
               Iterator i = SystemPropertyManager.getSystemProperties().entrySet().iterator();


               // The outer loops run their body once: when the iterator is exhausted the
               // properties are saved and the method returns.
               while(true) {
                  while(true) {
                     while(i.hasNext()) {
                        Map.Entry entry = (Map.Entry)i.next();
                        String key = (String)entry.getKey();
                        String propName = "PROP_" + key;
                        String propValue = request.getParameter(propName);
                        if (LOG.isDebugEnabled()) {
                           // the proxy password is masked in the log
                           LOG.debug("Server property name is " + propName + " and value is "
                                 + ("ProxyUserPassword".equalsIgnoreCase(key) ? "******" : propValue));
                        }

                        // A property with no posted field gets the text Empty; boolean keys then
                        // turn it into false, numeric keys fail to parse it and abort the update,
                        // and other keys store it as is.
                        if (propValue == null) {
                           propValue = "Empty";
                        }

                        // Example: a boolean key posted as on or TRUE is stored as true; any other
                        // text, including a missing field, is stored as false.
                        if (SystemTypedProperties.isBooleanProperty(key)) {
                           if (propValue.equalsIgnoreCase("ON") || propValue.equalsIgnoreCase("TRUE")) {
                              newProperties.put(key, (new Boolean(true)).toString());


                              continue;
                           }

                           newProperties.put(key, (new Boolean(false)).toString());


                           continue;
                        }

                        int value;
                        if ("ProxyUserPassword".equalsIgnoreCase(key)) {
                           // Posting the six-asterisk mask keeps the current stored password; any
                           // other text replaces it.
                           if (propValue.equalsIgnoreCase("******")) {
                              newProperties.put(key, entry.getValue());
                           } else {
                              newProperties.put(key, propValue);
                           }


                           continue;
                        }

                        if ("RunInterval".equals(key)) {
                           value = Integer.parseInt(propValue);
                           if (value >= 0 && value < HOURS_IN_YEAR + 1) {
                              newProperties.put(key, propValue);
                              // The new interval reaches JCoMessageCleanup at once, while later
                              // keys are still unchecked and before save runs.
                              JCoMessageCleanup.updateRunInterval(request.getParameter("PROP_" + key));
                           } else {
                              throw new Exception(this.localizer.getMessage("RUN_INTERVAL_LIMIT"));
                           }


                           continue;
                        }

                        if ("SessionTimeOut".equalsIgnoreCase(key)) {
                           value = Integer.parseInt(propValue);
                           // Example: 10 is kept and 9 throws MINIMUM_SESSION_TIMEOUT; there is no
                           // upper bound beyond the int range.
                           if (value >= 10) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("MINIMUM_SESSION_TIMEOUT"));
                           }


                           continue;
                        }

                        long longval;
                        if ("TransactionCacheDuration".equals(key)) {
                           value = Integer.parseInt(propValue);
                           // Accepts 1 to 8766; unlike RunInterval, 0 is rejected.
                           if (value > 0 && value < HOURS_IN_YEAR + 1) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("TRANSACTION_CACHE_DURATION_LIMIT"));
                           }


                           continue;
                        }

                        if ("BinarySizeLimit".equals(key)) {
                           // Parsed as a long; accepted values run from 1 to 4194304 inclusive.
                           longval = Long.parseLong(propValue);
                           if (longval >= 1L && longval <= 4194304L) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("BINARY_SIZE_LIMIT_LIMIT"));
                           }


                           continue;
                        }

                        if ("MaxRowCount".equalsIgnoreCase(key)) {
                           value = Integer.parseInt(propValue);
                           // parseInt never returns more than Integer.MAX_VALUE, so any value of
                           // at least 1 passes and larger text fails to parse, aborting the
                           // update; the two checks below work the same way with minimums of 1 and
                           // 8.
                           if (value >= 1 && value <= Integer.MAX_VALUE) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("INVALID_MAX_ROWCOUNT"));
                           }


                           continue;
                        }

                        if ("FTPFileTransferTimeOut".equalsIgnoreCase(key)) {
                           value = Integer.parseInt(propValue);
                           if (value >= 1 && value <= Integer.MAX_VALUE) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("INVALID_FTP_TIMEOUT"));
                           }


                           continue;
                        }

                        if ("TemporaryFileCacheDuration".equalsIgnoreCase(key)) {
                           value = Integer.parseInt(propValue);
                           if (value >= 8 && value <= Integer.MAX_VALUE) {
                              newProperties.put(key, propValue);
                           } else {
                              throw new Exception(this.localizer.getMessage("INVALID_CACHE_DURATION"));
                           }


                           continue;
                        }

                        // Keys with no rule above are stored exactly as posted.
                        newProperties.put(key, propValue);
                     }

                     SystemPropertyManager mgr = SystemPropertyManager.getInstance();
                     mgr.save(newProperties);
                     // The reset and the audit entry happen only when save returns normally; if it
                     // throws, the catch reports the error and neither runs.
                     JCoMessageCleanup.resetCleanUpThread();
                     AuditLog.admin(request, "Update", SystemPropertyManager.getSystemProperties().toString(), "");
                     request.setAttribute("saveSuccess", this.localizer.getMessage("SYSTEM_PROPS_UPDATED_SUCCESS"));
                     return;
                  }
               }
            } catch (Throwable err) {
               LOG.error("An error occurred trying to update  system properties ", err);
               // The raw exception text is shown, so a range failure appears as
               // java.lang.Exception followed by the localized limit message.
               request.setAttribute("error", err.toString());
            }
         } else {
            request.setAttribute("error", this.localizer.getError("INVALID_OPERATION", operation));
            LOG.warn(this.localizer.getError("INVALID_OPERATION", operation));
         }

      }
   }
}
