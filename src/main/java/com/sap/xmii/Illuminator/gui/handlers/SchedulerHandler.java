/*
 * Serves scheduler page posts, and only for users holding the Scheduler read permission; anyone
 * else is audit-logged and redirected to the error page. The operation parameter picks either a
 * switch that stops or starts the scheduler or a clearing of one job's run history, and both also
 * need the Scheduler control permission. Results go to request attributes: saveSuccess or error,
 * the new state under schedulerStatus, and the job number under jobID.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This is the class that handles scheduler actions
 * It executes the appropriate method on the 
 * CronManager class
 *
 */

public class SchedulerHandler extends AbstractHandler
{
   /** Operations for the scheduler */
   public static final String SCHEDULER_SWITCH        = "schedulerSwitch";
   
   /** Request attribute holding the new scheduler status.*/ 
   public static final String POSTED_SCHEDULER_STATUS = "schedulerStatus";
   
   /**
    * Operation value that clears the run history of the job named by the jobid parameter.
    */
   public static final String CLEAR_HISTORY           = "clearHistory";
   
   /** Request attribute holding the job ID.*/ 
   public static final String POSTED_JOB_ID           = "jobID";
   
   /** Static instance of the logging class */
   private static final Logger LOG = new Logger(SchedulerHandler.class);
   
    /**
     * Basic initialization code
     * @param configurationObjects An array containing the configuration objects
     */
    @Override
    public void init(Object[] configurationObjects)
    {
       //no initialization required.
    }
    
   /**
    * This method takes the scheduler action to post, and determines the operation to take place */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response)
                 throws ServletException, IOException
    {
       User user = SessionHandler.getUser( request );

       // The read permission is checked before the operation is even read, so without it no
       // operation runs.
       if (!user.hasPermission(new UMEPermissionActionManager("Scheduler", "read")))
       {
         AuditLog.logMessage (request, "Attempted to access Scheduler Handler without proper security access");
         response.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
         return;
       }

       // The operation parameter passes through sapEncodeURL before it is compared with the
       // operation constants.
       String operation = IllumWebUtil.sapEncodeURL(request.getParameter("operation") );

       if (LOG.isDebugEnabled())
       {
          LOG.debug("SchedulerHandler:: Scheduler operation is " + operation);
       }

       // A null, empty or unknown operation matches neither branch, so the request ends with no
       // attribute set.
       if (! StringUtil.isNullOrEmpty(operation) && operation.equals(SCHEDULER_SWITCH))
       {
          // Changing the scheduler needs the control permission on top of read.
          if (!user.hasPermission(new UMEPermissionActionManager("Scheduler", "control")))
          {
            AuditLog.logMessage (request, "Attempted to access Scheduler Handler without proper security access");
            response.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
            return;
          }

          if (LOG.isDebugEnabled())
          {
             LOG.debug("SchedulerHandler:: Scheduler switch operation.");
          }
          // Works as a toggle: if the scheduler reports running on the cluster it is stopped,
          // otherwise it is started, and both calls record the acting user's name.
          if (CronManager.getInstance().isRunningOnCluster())
          {
             try
             {
                if (LOG.isDebugEnabled())
                {
                   LOG.debug("SchedulerHandler:: Scheduler is running, so we're stopping it.");
                }
                CronManager.stopScheduler(user.getName());
                request.setAttribute(POSTED_SCHEDULER_STATUS, "stop");
               request.setAttribute("saveSuccess", localizer.getMessage("STOPPED_SCHEDULER"));
             }
             catch (Exception e)
             {
                LOG.warn(e);
                // Uses the exception's localized message, or INTERNAL_ERROR when that message is
                // null or empty.
                request.setAttribute("error", ! StringUtil.isNullOrEmpty(e.getLocalizedMessage()) ? e.getLocalizedMessage() : localizer.getError("INTERNAL_ERROR"));
             }
          }
          else
          {
             // A failure while starting is logged and reported through the error attribute.
             try
             {
                if (LOG.isDebugEnabled())
                {
                   LOG.debug("SchedulerHandler:: Scheduler was not running, so we're starting it.");
                }
                CronManager.startScheduler(user.getName());
                // Uses the same attribute name as POSTED_SCHEDULER_STATUS, this time with the
                // value "start".
                request.setAttribute("schedulerStatus", "start");
               request.setAttribute("saveSuccess", localizer.getMessage("STARTED_SCHEDULER"));
             }
             catch (Exception e)
             {
                LOG.warn(e);
                request.setAttribute("error", ! StringUtil.isNullOrEmpty(e.getLocalizedMessage()) ? e.getLocalizedMessage() : localizer.getError("INTERNAL_ERROR"));
             }
          }
       }
       else if (! StringUtil.isNullOrEmpty(operation) && operation.equals(CLEAR_HISTORY))
       {
          if (!user.hasPermission(new UMEPermissionActionManager("Scheduler", "control")))
          {
            AuditLog.logMessage (request, "Attempted to access Scheduler Handler without proper security access");
            response.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
            return;
          }

          if (LOG.isDebugEnabled())
          {
             LOG.debug("SchedulerHandler:: clear history operation.");
          }
          // Note the lowercase jobid parameter, which differs from the jobID attribute set below.
          String jobNumber = IllumWebUtil.sapEncodeURL(request.getParameter("jobid"));
          if (LOG.isDebugEnabled())
          {
             LOG.debug("SchedulerHandler:: clear history for job " + jobNumber);
          }
          // An empty job number skips the clearing, but the jobID attribute is still set.
          if (! StringUtil.isNullOrEmpty(jobNumber))
          {
             // The encoded job number must parse as a decimal long to be used as the job id.
             long id = Long.parseLong(jobNumber);
             try
             {
                CronManager.clearHistory(id);
               request.setAttribute("saveSuccess", localizer.getMessage("CLEARED_JOB_HISTORY"));
             }
             catch (SQLException err)
             {
                LOG.warn(err);
                request.setAttribute("error", ! StringUtil.isNullOrEmpty(err.getLocalizedMessage()) ? err.getLocalizedMessage() : localizer.getError("INTERNAL_ERROR"));
             }
          }
          // Always set on this path, so the page can show which job was targeted.
          request.setAttribute(POSTED_JOB_ID, jobNumber);
       }
    }

}
