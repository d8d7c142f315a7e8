/*
 * Handles simulator administration posts. It checks the session user's Simulator permissions, then
 * adds, updates or deletes either a single tag or a tag group through SimulatorManager. process
 * picks the branch from the operation parameter (T for tags, G for groups) and from the action
 * parameter. It builds the object from request fields with processTagPost or processGroupPost, and
 * leaves the outcome in request attributes such as error, saveSuccess, savedTag or savedGroup. A
 * permission failure redirects to the error page with an audit message, and each successful change
 * writes an admin audit entry.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.simulator.TagGroup;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the localizer used for every message text from AbstractHandler; process is the per-request
 * entry point.
 */
public class SimulatorHandler extends AbstractHandler {
   private static Logger LOG = new Logger(SimulatorHandler.class);
   /**
    * Names of request parameters and attributes; the methods below read the same strings as
    * literals, so editing a value here does not change what they read.
    */
   public static final String CONFIG_NAME = "configName";
   public static final String TAG_NAME = "tagName";
   public static final String GROUP_NAME = "groupName";
   public static final String MIN_RANGE = "minRange";
   public static final String MAX_RANGE = "maxRange";
   public static final String TAG_TYPE = "tagType";
   public static final String WRITE_TAG = "writeTag";
   public static final String TAG_VALUE = "tagValue";
   public static final String TAG_SELECT = "tagSelect";
   public static final String GROUP_SELECT = "groupSelect";
   public static final String SAVED_TAG = "savedTag";
   public static final String GROUPED_TAGS = "groupedTags";
   public static final String TAG_OPERATION = "T";
   public static final String GROUP_OPERATION = "G";
   public static final String SAVED_GROUP = "savedGroup";
   public static final String ALLTAGS_GROUP = "AllTags";

   /**
    * No setup is needed because the handler keeps no state of its own between requests.
    */
   public void init(Object[] args) {
   }

   /**
    * Read permission is checked before any parameter is read; write is then required for ADD and
    * UPDATE and delete for DELETE, each checked inside its own branch. Apart from the unauthorized
    * redirect, nothing is written to the response; results go only into request attributes.
    */
   protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      User user = SessionHandler.getUser(request);
      if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "read"))) {
         AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
         response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
      } else {
         String action = request.getParameter("action");
         String operation = request.getParameter("operation");
         Tag tag = null;

         // A missing operation or action parameter, a missing tagName or a non-integer tagType
         // throws out of the code below, reaches the catch at the bottom and is reported as
         // INTERNAL_ERROR.
         try {
            // Operation is matched case-insensitively, so t and T both select tags, but the action
            // values below are case-sensitive: add is treated as an unknown action.
            if (operation.equalsIgnoreCase("T")) {
               if (action.equals("ADD")) {
                  if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "write"))) {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                     return;
                  }

                  // A null result means a range or the value failed its checks in processTagPost,
                  // which has already logged the reason.
                  tag = this.processTagPost(request);
                  if (tag == null) {
                     request.setAttribute("error", this.localizer.getError("TAG_SAVE_FAILED"));
                  } else {
                     if (LOG.isDebugEnabled()) {
                        LOG.debug("Adding new Simulator tag " + tag.getName() + ".");
                     }


                     TagCollection tags = null;


                     // This inner try keeps a lookup or insert failure on the add path from
                     // reaching the outer catch; it reports the same INTERNAL_ERROR key but logs
                     // only the exception text, without a stack trace.
                     try {
                        if (!StringUtil.isNullOrEmpty(tag.getInstanceName())) {
                           tags = SimulatorManager.selectTags(tag.getInstanceName(), false);
                        }


                        // Example: adding Pump1 twice to one instance stores it once, and the
                        // second post gets DUPLICATE_TAG_NAME; names are compared only against
                        // tags of the posted instance.
                        if (!StringUtil.contains(tags.getTagNames(), tag.getName())) {
                           SimulatorManager.insertTag(tag);
                           request.setAttribute("saveSuccess", this.localizer.getMessage("TAG_ADDED_SUCCESSFULLY"));
                           // savedTag is set only on a successful add; update and delete leave it
                           // unset.
                           request.setAttribute("savedTag", tag.getName());
                           AuditLog.admin(request, "Add tag", tag.getName(), "Simulator Tag");
                        } else {
                           request.setAttribute("error", this.localizer.getMessage("DUPLICATE_TAG_NAME"));
                        }
                     } catch (Exception err) {
                        LOG.error("an error occurred selecting tags for simulator instace " + tag.getInstanceName() + ":: " + err.toString());
                        request.setAttribute("error", this.localizer.getError("INTERNAL_ERROR", err.toString()));
                     }
                  }
               } else if (action.equals("UPDATE")) {
                  if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "write"))) {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                     return;
                  }

                  tag = this.processTagPost(request);
                  if (tag == null) {
                     request.setAttribute("error", this.localizer.getError("TAG_UPDATE_FAILED"));
                  } else {
                     if (LOG.isDebugEnabled()) {
                        LOG.debug("Updating Simulator tag " + tag.getName() + ".");
                     }

                     // Unlike ADD, no lookup of existing tag names happens before updateTag.
                     SimulatorManager.updateTag(tag);
                     request.setAttribute("saveSuccess", this.localizer.getMessage("TAG_UPDATED_SUCCESSFULLY"));
                     AuditLog.admin(request, "Update tag", tag.getName(), "Simulator Tag");
                  }
               } else if (action.equals("DELETE")) {
                  if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "delete"))) {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                     return;
                  }

                  // DELETE still parses the full tag form, so a delete post whose range or value
                  // fields fail validation ends with TAG_DELETE_FAILED and nothing is removed.
                  tag = this.processTagPost(request);
                  if (tag == null) {
                     request.setAttribute("error", this.localizer.getError("TAG_DELETE_FAILED"));
                  } else {
                     if (LOG.isDebugEnabled()) {
                        LOG.debug("Deleting Simulator tag " + tag.getName() + ".");
                     }

                     SimulatorManager.deleteTag(tag);
                     AuditLog.admin(request, "Delete tag", tag.getName(), "Simulator Tag");
                     request.setAttribute("saveSuccess", this.localizer.getMessage("TAG_DELETED_SUCCESSFULLY"));
                  }
               } else {
                  // changeaction returns without setting any attribute; any other unknown action
                  // is reported as INVALID_HANDLER_ACTION.
                  if (action.equals("changeaction")) {
                     return;
                  }

                  request.setAttribute("error", this.localizer.getError("INVALID_HANDLER_ACTION", action));
                  LOG.warn(this.localizer.getError("INVALID_HANDLER_ACTION", action));
               }
            } else {
               // Any operation other than T or G, in either case, is rejected here before a group
               // is built.
               if (!operation.equalsIgnoreCase("G")) {
                  request.setAttribute("error", this.localizer.getError("INVALID_HANDLER_OPERATION", operation));
                  LOG.warn(this.localizer.getError("INVALID_HANDLER_OPERATION", operation));
                  return;
               }

               TagGroup group = null;
               String simConfigName = request.getParameter("configName");
               // The group is built before the action's permission check, but building it only
               // reads the request; nothing is stored until the check below passes. A missing
               // groupName yields null, which each action reports under its own failure key.
               group = this.processGroupPost(request);
               if (action.equals("ADD")) {
                  if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "write"))) {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                     return;
                  }

                  if (group != null) {
                     // Duplicates are checked only against the group names of the posted
                     // configuration.
                     if (!SimulatorManager.selectGroupNames(simConfigName).contains(group.getName())) {
                        SimulatorManager.insertGroup(group, simConfigName);
                        AuditLog.admin(request, "Add group", group.getName(), "Simulator Group");
                        request.setAttribute("saveSuccess", this.localizer.getMessage("GROUP_ADDED_SUCCESSFULLY"));
                        request.setAttribute("savedGroup", group.getName());
                     } else {
                        request.setAttribute("error", this.localizer.getMessage("DUPLICATE_GROUP_NAME"));
                     }
                  } else {
                     request.setAttribute("error", this.localizer.getError("GROUP_ADD_FAILED"));
                  }
               } else if (action.equals("UPDATE")) {
                  if (!user.hasPermission(new UMEPermissionActionManager("Simulator", "write"))) {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                     return;
                  }

                  if (group != null) {
                     if (LOG.isDebugEnabled()) {
                        LOG.debug("Updating Simulator group " + group.getName() + ".");
                     }

                     SimulatorManager.updateGroup(group, simConfigName);
                     request.setAttribute("saveSuccess", this.localizer.getMessage("GROUP_UPDATED_SUCCESSFULLY"));
                     AuditLog.admin(request, "Update group", group.getName(), "Simulator Group");
                  } else {
                     request.setAttribute("error", this.localizer.getError("GROUP_UPDATE_FAILED"));
                  }
               } else if (action.equals("DELETE")) {
                  // Here the delete permission test wraps the work instead of returning early; a
                  // failing user gets the same audit message and redirect.
                  if (user.hasPermission(new UMEPermissionActionManager("Simulator", "delete"))) {
                     if (group != null) {
                        if (LOG.isDebugEnabled()) {
                           LOG.debug("Deleting Simulator group " + group.getName() + ".");
                        }

                        SimulatorManager.deleteGroup(group, simConfigName);
                        AuditLog.admin(request, "Delete group", group.getName(), "Simulator Group");
                        request.setAttribute("saveSuccess", this.localizer.getMessage("GROUP_DELETED_SUCCESSFULLY"));
                     } else {
                        request.setAttribute("error", this.localizer.getError("GROUP_DELETE_FAILED"));
                     }
                  } else {
                     AuditLog.logMessage(request, "Attempted to access ServerHandler without proper security access");
                     response.sendRedirect("../error.jsp?msg=" + this.localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
                  }
               } else {
                  if (action.equals("changeaction")) {
                     return;
                  }

                  request.setAttribute("error", this.localizer.getError("INVALID_HANDLER_ACTION", action));
                  LOG.warn(this.localizer.getError("INVALID_HANDLER_ACTION", action));
               }
            }
         } catch (Throwable err) {
            // Catching Throwable turns errors as well as exceptions into an INTERNAL_ERROR
            // attribute instead of letting them reach the servlet container.
            LOG.error("An error occurred trying to process tag " + request.getParameter("groupName"), err);
            request.setAttribute("error", this.localizer.getError("INTERNAL_ERROR", err.toString()));
         }

      }
   }

   /**
    * Builds a Tag from the posted form and validates it, returning null on a bad range or value so
    * the caller can report its own failure key. The min and max catches are broad, so a missing
    * minRange, which makes parseDouble throw NullPointerException, also returns null. A missing
    * tagName or a non-integer tagType is not caught here and propagates to process.
    */
   private Tag processTagPost(HttpServletRequest request) {
      String simConfigName = request.getParameter("configName");
      String tagName = request.getParameter("tagName").trim();
      String minRange = request.getParameter("minRange");
      String maxRange = request.getParameter("maxRange");
      String tagType = request.getParameter("tagType");
      String writeTag = request.getParameter("writeTag");
      String tagValue = request.getParameter("tagValue");
      Tag tag = new Tag(tagName);
      // The configName field becomes the tag's instance name, which ADD uses to find existing tags
      // for its duplicate check.
      tag.setInstanceName(simConfigName);


      int intTagType;

      try {
         tag.setMin(Double.parseDouble(minRange));
      } catch (Exception err) {
         LOG.error("Error parsing tag min range " + err);
         return null;
      }


      try {
         tag.setMax(Double.parseDouble(maxRange));
      } catch (Exception err) {
         LOG.error("Error parsing tag max range " + err);
         return null;
      }


      // Only 0 and 2 are kept. Any other integer, such as 5 or -1, falls back to ANALOG_TYPE, so
      // the switch below never reaches its default branch.
      intTagType = (new Integer(tagType)).intValue();
      tag.setType(Tag.ANALOG_TYPE);
      if (intTagType == Tag.DISCRETE_TYPE) {
         tag.setType(Tag.DISCRETE_TYPE);
      } else if (intTagType == Tag.STRING_TYPE) {
         tag.setType(Tag.STRING_TYPE);
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("write value for tag " + tag.getName() + " is " + writeTag);
      }

      // Only the text true, in any case, makes the tag writable; a field posted as on, or a
      // missing field, leaves it not writable.
      if (StringUtil.isNullOrEmpty(writeTag) || !writeTag.equalsIgnoreCase("true")) {
         tag.setWritable(false);
      } else {
         tag.setWritable(true);
      }


      // The stored value is checked by type. DISCRETE_TYPE takes only "0" or "1" and is kept as
      // the original string. ANALOG_TYPE must parse as a double and is stored as a number.
      // STRING_TYPE is stored as given, even when null.
      switch (tag.getType()) {
         case Tag.DISCRETE_TYPE:
            try {
               // Example: "1" passes and the string "1" is stored; "2" fails the range test and
               // "1.0" or a missing value fail parseInt, each returning null.
               int val = Integer.parseInt(tagValue);
               if (val != 0 && val != 1) {
                  LOG.error("Error parsing tag value. Discrete tag values should be 1 or 0.");
                  return null;
               }

               tag.setStoredValue(tagValue);
            } catch (NumberFormatException err) {
               LOG.error("Error parsing tag value. Discrete tag values should be 1 or 0. " + err);
               return null;
            }
            break;
         case Tag.ANALOG_TYPE:
            try {
               // Example: "3.5" is stored as the double 3.5. A missing value makes parseDouble
               // throw NullPointerException, which this catch does not handle, so it propagates to
               // process.
               double val = Double.parseDouble(tagValue);
               tag.setStoredValue(val);
            } catch (NumberFormatException err) {
               LOG.error("Error parsing tag value. Analog tag values should be numeric. " + err);
               return null;
            }
            break;
         case Tag.STRING_TYPE:
            tag.setStoredValue(tagValue);
            break;
         default:
            break;
      }

      return tag;
   }

   /**
    * Returns null when groupName is absent; otherwise builds a TagGroup named by the trimmed
    * groupName, whose members are made from the comma-separated groupedTags names.
    */
   private TagGroup processGroupPost(HttpServletRequest request) {
      if (request.getParameter("groupName") == null) {
         return null;
      } else {
         String groupName = request.getParameter("groupName").trim();
         // Example: groupedTags "A,B" gives two member tags named A and B, each holding only its
         // name and none of the range, type or value fields that processTagPost sets.
         List tags = StringUtil.makeList(request.getParameter("groupedTags"), ",", 1000);
         if (LOG.isDebugEnabled()) {
            LOG.debug("Process Group Post identified " + tags.size() + " tags selected for group.");
         }

         TagGroup group = new TagGroup(groupName, "");


         for(int x = 0; x < tags.size(); ++x) {
            group.addTag(new Tag(tags.get(x).toString()));
         }

         return group;
      }
   }
}
