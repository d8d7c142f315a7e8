/*
 * Exposes alert handling as static BLS actions that raise, delete, list, inspect, re-status and
 * forward alerts. Each action takes the running IActionInstance plus annotated inputs, converts
 * those inputs into the types AlertManager and AlertUtilities accept, makes one or more manager
 * calls, and reports back through its boolean return and named results set on the action, chiefly
 * LastErrorMessage. The methods share no state; getSeverity is a private helper used only by
 * raiseAlert. Most failures become a LastErrorMessage with a false return, but deleteAlert,
 * setAlertStatus and the definition lookup in raiseAlert throw SQLException instead.
 */
package com.sap.xmii.bls.executables.actions.alert;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URLValidator;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.core.AlertValidationException;
import com.sap.xmii.alerts.core.AlertWatchListObject;
import com.sap.xmii.alerts.gui.DeleteAlertDialog;
import com.sap.xmii.alerts.gui.ForwardAlertDialog;
import com.sap.xmii.alerts.gui.GetAlertDetailsDialog;
import com.sap.xmii.alerts.gui.GetAlertsDialog;
import com.sap.xmii.alerts.gui.RaiseAlertDialog;
import com.sap.xmii.alerts.gui.SetAlertStatusDialog;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class AlertActions {

	/**
	 * Loads the design-time definition for the path, merges the action's follow-up actions and
	 * container properties into that object, checks every follow-up URL, applies the requested
	 * severity, then raises the alert through AlertManager. It returns true only when the manager
	 * hands back a positive alert id; validation failures end in a false return with
	 * LastErrorMessage set.
	 */
	@Action(
			  name = "RaiseAlert",
			  icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
			@ConfigurationDialog(dialogClass = RaiseAlertDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
			 )
			@Outputs(names = {"LastErrorMessage", "OutputXML"}, types = {VariantDataTypes.STRING, VariantDataTypes.XML})
			public static boolean raiseAlert(IActionInstance action,
			  @Input(name = "ShortText") List<PrimitiveVariantData> shortText,
			  @Input(name = "LongText") List<PrimitiveVariantData> longText,
			  @Input(name = "FollowupActions") Map<String, PrimitiveVariantData> followUpActions,
			  @Input(name = "ContainerProperties") Map<String, PrimitiveVariantData> containerProperties,
			  @Input(name = "AlertPath") String alertPath,
			  @Input(name = "RaiseAlways") Boolean raiseAlways,
			  @Input(name = "Severity") String severity
			  ) throws SQLException, InvalidVariableException, DataConversionException, AlertValidationException
			{
			  Document document = null;
			  boolean success = false;
			  String sourceObject = null;
			  // Zero is kept unless the manager returns an id, so any non-positive value counts as
			  // a failed raise.
			  long alertId = 0L;
			  AlertDefinition def = null;
			  String lastErrorMessage = null;
			  // A one-element array serves as an out-parameter, letting getSeverity return the
			  // short severity and also report an unrecognised name; it starts TRUE, so a null or
			  // known name leaves it true.
			  Boolean []isSeverityValid={Boolean.TRUE};
			try{
			  // With a null or empty path this whole block is skipped, and def is still null when
			  // it reaches AlertManager.raiseAlert.
			  if (!StringUtil.isNullOrEmpty(alertPath))
			  {
			    /*********************************************/
			    // Retrieving Alert DEFINITION for given path
			    /*********************************************/
			    try{
			    	def = AlertUtilities.getDesignTimeAlert(alertPath);
			    // Any failure of the lookup is reported as a missing definition
			    }catch(Exception e)
			    {
			    	action.setActionResult("LastErrorMessage", "Alert definition not found");
			        // This SQLException is not caught by the handler below, so it leaves the
			        // method instead of producing a false return; the message is set on the action
			        // before throwing.
			        throw new java.sql.SQLException("Alert definition not found");
			    }
			    if (def==null)
			    {
			      action.setActionResult("LastErrorMessage", "Alert definition not found");
			      // Unlike the lookup failure above, this exception is caught by the outer
			      // AlertValidationException handler, so a missing definition ends in a false
			      // return.
			      throw new AlertValidationException("Alert definition not found");
			    }

			    /************************************************************************/
			    // Validation of & merging follow up actions from BLS & Alert definition
			    /************************************************************************/

			    if (followUpActions != null && followUpActions.size()>0)
			    {
			      // putAll lets an input key replace the definition's entry, e.g. definition
			      // {A=u1} and input {A=u2, B=u3} give {A=u2, B=u3}; the merge changes the object
			      // returned by the lookup and runs before the URL check, so input URLs are
			      // validated as well.
			      def.getFollowUpActions().putAll(AlertUtilities.convertMap(followUpActions));
			      
			    }
			    // Every follow-up URL is checked, including those that came from the definition;
			    // the first invalid one stops the raise.
			    for(String url : def.getFollowUpActions().values())
			      {
			        if (!URLValidator.validateURL(url))
			          {
			            action.setActionResult("LastErrorMessage", url + ": is not a valid URL");
			            throw new AlertValidationException(url + ": is not a valid URL");
			          }
			      }

			    /********************************************************************************/
			    // Merging container properties of BLS action with those coming from definition
			    /********************************************************************************/
			    if (containerProperties != null && containerProperties.size()>0)
			    {
			      // Same override rule as the follow-up actions, but these values are not
			      // validated.
			      def.getContainerProperties().putAll(AlertUtilities.convertMap(containerProperties));
			    }

			    /***************************************/
			    // Validating the Alert Path if provided
			    /***************************************/
			    if (alertPath == null)
			      {
			          throw new AlertValidationException("Alert path cannot be empty");
			      }
			      /****************************************/
			      // Validating the Alert Severity if provided
			      /****************************************/
			      def.setSeverity(getSeverity(severity, def, isSeverityValid));
			      // An unknown severity does not stop the raise; the definition's severity is kept
			      // and the message is set, so a true return can still carry a LastErrorMessage.
			      if(!isSeverityValid[0])
			      {
			        action.setActionResult("LastErrorMessage", "Invalid severity: Using severity from Alert definition");
			      }
			  }

			  // Calling raise Alert
			  sourceObject  = action.getTransactionName();
			   List<Short> statusList = new ArrayList<Short>();
			   statusList.add(AlertStatus.NEW.getNumericalValue());
			   statusList.add(AlertStatus.IN_PROCESS.getNumericalValue());
			   
			  // Null text lists are replaced by empty lists, so the manager always receives lists;
			  // the transaction name is recorded as the source object and the running user is
			  // passed along.
			  alertId=AlertManager.raiseAlert(def,shortText==null?new ArrayList<PrimitiveVariantData>() :shortText, longText==null?new ArrayList<PrimitiveVariantData>() :longText, raiseAlways, sourceObject, alertPath,action.getUser());
			  if(alertId>0)
			    success=true;
			  else
			  {
			    lastErrorMessage = "Error occured while raising the alert";
			    action.setActionResult("LastErrorMessage", lastErrorMessage);
			  }
			}

			catch(AlertValidationException e)
			{
			  // Only validation failures land here; for example, an invalid follow-up URL ends
			  // with its "is not a valid URL" message and a false return.
			  action.setActionResult("LastErrorMessage", e.getMessage());
			}
			  return success;
			}
			
			/**
			 * Deletes alerts under a path, optionally bounded by start and end dates and filtered
			 * by the given status and severity lists. A non-empty path whose deletion completes
			 * returns true even when nothing matched; an empty path returns false with a message;
			 * any exception is rethrown as SQLException.
			 */
			@Action(
			  name = "DeleteAlert",
			  icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
			@Outputs(names = "LastErrorMessage", types =VariantDataTypes.STRING )
			@ConfigurationDialog(dialogClass = DeleteAlertDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
			  )
			public static boolean deleteAlert(IActionInstance action,
			  @Input(name = "AlertPath") String alertPath,
			  @Input(name = "StartDate") Calendar startDate,
			  @Input(name = "EndDate") Calendar endDate,
			  @Input(name = "Status") List<PrimitiveVariantData> status,
			  @Input(name = "Severity") List<PrimitiveVariantData> severity
			  ) throws SQLException, InvalidVariableException, DataConversionException
			{
			  boolean success = false;
			  int deletedAlerts = 0;
			  Timestamp startDateTS = null;
			  Timestamp endDateTS = null;

			  try
			    {
			      if (!StringUtil.isNullOrEmpty(alertPath))
			      {
			        // A missing bound stays null, and the manager receives that null in place of a
			        // Timestamp.
			        if(startDate != null)
			        {
			          startDateTS = new Timestamp(startDate.getTimeInMillis());
			        }
			        if(endDate != null)
			        {
			          endDateTS = new Timestamp(endDate.getTimeInMillis());
			        }
			        // The path passed here is read again from the action variable "AlertPath"
			        // rather than taken from the alertPath parameter; the status and severity
			        // lists are passed through unconverted.
			        deletedAlerts = AlertManager.deleteAlert(action.getActionVariable("AlertPath").stringValue(), startDateTS, endDateTS,
			                                                 status, severity);
			        if (deletedAlerts>0)  
			        { 
			          success = true;
			        }
			        else
			        {
			          // Zero deletions still counts as success; the caller can tell the difference
			          // only from LastErrorMessage.
			          success = true;
			          action.setActionResult("LastErrorMessage", "No alerts found matching criteria");
			        }
			      }
			      else
			      {
			        action.setActionResult("LastErrorMessage", "AlertPath  cannot be empty");
			      }
			    }
			  catch (Exception e)
			  {
			    action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
			    // With the two-argument SQLException constructor the original message becomes the
			    // SQLState, and the reason is the fixed text.
			    throw new SQLException("Error occured while deleting the alert", e.getMessage());
			  }
			  return success;
			}

			// Unknown severity names fall back to the definition's severity and clear the validity flag
			private static final short getSeverity(String value,AlertDefinition def, Boolean []isSeverityValid)
			 {
			   // Null means no override, so the definition's severity is kept and the validity
			   // flag stays true.
			   if (value == null)
			       return (def.getSeverity());
			   // Names match without regard to case, so "high" resolves to the numerical value of
			   // AlertSeverity.HIGH.
			   if (value.equalsIgnoreCase(AlertSeverity.LOW.getName()))
			       return AlertSeverity.LOW.getNumericalValue();
			   if (value.equalsIgnoreCase(AlertSeverity.MEDIUM.getName()))
			       return AlertSeverity.MEDIUM.getNumericalValue();
			   if (value.equalsIgnoreCase(AlertSeverity.HIGH.getName()))
			       return AlertSeverity.HIGH.getNumericalValue();

			   // Reached only for a non-null name that matched none of the three severities.
			   isSeverityValid[0]=Boolean.FALSE;
			   return (def.getSeverity());
			 }
			/**
			 * Returns the ids of alerts under a path that the manager finds for the current user,
			 * optionally filtered by status names. Every exception is turned into LastErrorMessage
			 * with a false return, so nothing reaches the caller despite the throws clause.
			 */
			@Action(
					  name = "GetAlert",
					  icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
					@Outputs(names = {"LastErrorMessage", "AlertIds"}, types = {VariantDataTypes.STRING, VariantDataTypes.LIST})
					@ConfigurationDialog(dialogClass = GetAlertsDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
					  )
					public static boolean getAlert(IActionInstance action,
											  @Input(name = "AlertPath") String alertPath,
											  @Input(name = "Status") List<PrimitiveVariantData> status
											) throws SQLException, InvalidVariableException, DataConversionException
											{
											  boolean success = false;
											  List<Long> listOfAlertIds = null;
											  List<AlertStatus> numericStatus = new ArrayList<AlertStatus>();

											  try
											    {
											      if (!StringUtil.isEmpty(alertPath))
											      {
											        if(null!=status && status.size()>0)
											        {
											          for (PrimitiveVariantData currStatus : status)
											          {
											            // Each status string is mapped through
											            // AlertStatus.getEnumValue; anything that call
											            // throws is reported by the catch blocks below.
											            numericStatus.add(AlertStatus.getEnumValue(currStatus.stringValue()));
											          }
											        }
											        else
											        {
											          // With no statuses given, the manager receives null
											          // rather than an empty list.
											          numericStatus = null;
											        }
											        listOfAlertIds = AlertManager.getAlertIdsForUser(action.getUser(), alertPath, numericStatus);
											        if(listOfAlertIds != null && listOfAlertIds.size()>0)
											        {
											          success = true;
											          // AlertIds is set only when at least one id was
											          // found, and the list is wrapped in VariantData to
											          // match the LIST output type.
											          action.setActionResult("AlertIds", new VariantData(listOfAlertIds));
											        }
											        else
											        {
											          // An empty result is still a success, signalled only
											          // through the message.
											          success = true;
											          action.setActionResult("LastErrorMessage", "No alerts found matching criteria");
											        }
											      }
											      else
											      {
											        action.setActionResult("LastErrorMessage", "AlertPath cannot be empty");
											      }
											    }
											  catch(SQLException e)
											  {
											    action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
											  }
											  catch (InvalidVariableException ive)
											  {
											    action.setActionResult("LastErrorMessage", ive.getLocalizedMessage());
											  }
											  catch(DataConversionException dce)
											  {
											    action.setActionResult("LastErrorMessage", "Invalid input type, " + dce.getMessage());
											  }
											  catch(Exception e)
											  {
											    action.setActionResult("LastErrorMessage", "Error occured while getting the alerts, " + e.getLocalizedMessage());  
											  }
											  return success;
											}
			

			/**
			 * Looks up one alert by its numeric id and returns its watch-list details as XML in
			 * AlertXML.
			 */
			@Action(name = "GetAlertDetails", icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
			@Outputs(names = { "LastErrorMessage", "AlertXML" }, types = { VariantDataTypes.STRING, VariantDataTypes.XML })
			@ConfigurationDialog(dialogClass = GetAlertDetailsDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
			public static boolean getAlertDetails(IActionInstance action, @Input(name = "AlertId") String alertId)
					throws SQLException, InvalidVariableException, DataConversionException {
				boolean success = false;
				Document document = null;

				try {
					if (!StringUtil.isEmpty(alertId)) {
						// A non-numeric id such as "12a" makes Long.parseLong throw
						// NumberFormatException, which only the generic catch handles, so the
						// message gets the "getting alert details" prefix.
						AlertWatchListObject alertDetail = AlertManager.getAlertDetails(Long.parseLong(alertId));
						if (alertDetail != null) {
							// The detail object is rendered to a DOM document and wrapped in
							// XMLDataType to fit the XML output.
							document = AlertUtilities.getAlertWatchListInstanceXML(alertDetail);
							success = true;
							XMLDataType respDoc = new XMLDataType(document);
							action.setActionResult("AlertXML", respDoc);
						} else {
							// An unknown id still returns true, with the message explaining that
							// no alert was found.
							success = true;
							action.setActionResult("LastErrorMessage", "No alerts found for given alert id");
						}
					} else {
						action.setActionResult("LastErrorMessage", "AlertId cannot be empty");
					}
				} catch (SQLException e) {
					action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
				} catch (InvalidVariableException ive) {
					action.setActionResult("LastErrorMessage", ive.getLocalizedMessage());
				} catch (DataConversionException dce) {
					action.setActionResult("LastErrorMessage", "Invalid input type, " + dce.getMessage());
				} catch (Exception e) {
					action.setActionResult("LastErrorMessage",
							"Error occured while getting alert details, " + e.getLocalizedMessage());
				}
				return success;
			}
			

			/**
			 * Sets the given status on a list of alert ids and returns, in AlertsMap, each
			 * requested id paired with the manager's text or "Alert Id Not Found".
			 */
			@Action(
					  name = "SetAlertStatus",
					  icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
					@Outputs(names = {"LastErrorMessage", "AlertsMap"}, types = {VariantDataTypes.STRING, VariantDataTypes.MAP})
					@ConfigurationDialog(dialogClass = SetAlertStatusDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
					  )
					public static boolean setAlertStatus(IActionInstance action,
					  @Input(name = "AlertId") List<PrimitiveVariantData> alertIdsFromDialog,
					  @Input(name = "Status") String status
					  ) throws SQLException, InvalidVariableException, DataConversionException{
					  boolean success = false;
					  List<Long> alertIdsList = new ArrayList<Long>();
					  try{
					      // A null id list throws NullPointerException here, which the generic
					      // catch reports.
					      if(alertIdsFromDialog.size() > 0 )
					      {
					         // Ids are converted only when a status is given; with an empty status
					         // the id list stays empty, yet the manager is still called.
					         if(!StringUtil.isNullOrEmpty(status))
					         {
					            for(int j=0; j<alertIdsFromDialog.size(); j++)
					            {
					                 // Each element is copied into a new PrimitiveVariantData and
					                 // read as a long; a failed conversion is reported by
					                 // whichever catch matches its type.
					                 alertIdsList.add(new PrimitiveVariantData(alertIdsFromDialog.get(j)).longValue());              
					            }
					         }
					      // The manager returns a map from alert id to status text, and the acting
					      // user's name is passed along.
					      Map<Long, String> changedStatusMap = AlertManager.checkAndSetStatusOfAlert(alertIdsList,AlertStatus.getEnumValue(status),action.getUser().getName());
					       
					      // Filling in missing ids means every requested id appears in the output,
					      // e.g. ids [5, 9] with result {5=...} become {5=..., 9="Alert Id Not
					      // Found"}.
					      for(long alertId : alertIdsList)
					      {
					        if(!changedStatusMap.containsKey(alertId))
					        {
					          changedStatusMap.put(alertId, "Alert Id Not Found");
					        }
					      }
					      // The map is non-empty whenever at least one id was converted, so the
					      // else branch is reached only when no ids were converted.
					      if(changedStatusMap != null && changedStatusMap.size()>0)
					        {
					          success = true;
					          action.setActionResult("AlertsMap", new VariantData(changedStatusMap));
					        }
					      else
					        {
					          success = true;
					          action.setActionResult("LastErrorMessage", "No alerts found matching criteria");
					        }
					      }
					 else
					    {
					      action.setActionResult("LastErrorMessage", "AlertIds cannot be empty");
					    }
					  }
					  catch(NumberFormatException nfe)
					  {
					    action.setActionResult("LastErrorMessage", "Input of field Alert ID is not a numeric value");
					    // NumberFormatException is the only failure here that is rethrown; the
					    // other handlers just set the message and return false.
					    throw new SQLException("Input of field Alert ID was not a numeric value");
					  }
					  catch(SQLException e)
					  {
					    action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
					  }
					  catch(InvalidVariableException ive)
					  {
					     action.setActionResult("LastErrorMessage", ive.getLocalizedMessage());
					  }
					  catch(DataConversionException dce)
					  {
					    action.setActionResult("LastErrorMessage", "Invalid input type, "+dce);
					  }
					  catch(Exception e)
					  {
					    action.setActionResult("LastErrorMessage", "Error occured while setting the alert status, " + e.getLocalizedMessage());
					  }
					  return success;
					}
			
			/**
			 * Forwards each listed alert to the given roles, one manager call per alert, and
			 * reports through LastErrorMessage when nothing was forwarded.
			 */
			@Action(
					  name = "ForwardAlert",
					  icon = "/com/sap/xmii/xacute/actions/resources/icons/Alert.png")
					@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
					@ConfigurationDialog(dialogClass = ForwardAlertDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN
					)

					public static boolean forwardAlert(IActionInstance action,
					  @Input(name = "AlertId")     List<PrimitiveVariantData> alertIdsFromDialog,
					  @Input(name = "Roles") List<PrimitiveVariantData> rolesListFromDialog
					  ) throws SQLException, InvalidVariableException, DataConversionException {
					  boolean success = false;
					  List<Long> alertIdsList = new ArrayList<Long>();
					  List<String> rolesList = new ArrayList<String>();
					   try
					    {
					      if(alertIdsFromDialog.size()>0)
					      {
					        for(int j=0; j<alertIdsFromDialog.size(); j++)
					        {
					          alertIdsList.add(new PrimitiveVariantData(alertIdsFromDialog.get(j)).longValue());              
					        }
					          // Role entries are read as strings; a null roles list throws inside
					          // the try and is reported by the generic catch.
					          for(PrimitiveVariantData role : rolesListFromDialog)
					          {
					            rolesList.add(role.stringValue());
					          }
					           // One timestamp is taken before the loop, so every alert forwarded
					           // in this call gets the same time.
					           long timeNow = System.currentTimeMillis();
					           Timestamp TSNow = new Timestamp(timeNow);
					           String roles = null;
					          for(long currentAlert : alertIdsList)
					          {
					            // roles is overwritten on each pass, so the check below sees only
					            // the string returned for the last alert in the list.
					            roles = AlertManager.forwardAlertToRoles(rolesList, currentAlert, action.getUser().getName(), TSNow);
					          }
					        // Either branch returns true; only a null or empty string for the last
					        // alert adds the "No alerts found to be forwarded" message.
					        if(roles != null && roles.length()>0)
					          {
					            success = true;
					          }
					        else
					          {
					            success = true;
					            action.setActionResult("LastErrorMessage", "No alerts found to be forwarded");
					          }
					      }
					      else
					      {
					        // An empty id list skips forwarding entirely and returns false.
					        action.setActionResult("LastErrorMessage", "AlertIds cannot be empty");
					      }
					    }
					  catch(SQLException e)
					  {
					    action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
					  }
					  catch(InvalidVariableException ive)
					  {
					    action.setActionResult("LastErrorMessage", ive.getLocalizedMessage());
					  }
					  catch(DataConversionException dce)
					  {
					      action.setActionResult("LastErrorMessage", "Invalid input type, " + dce);
					  }
					  catch(Exception e)
					  {
					    action.setActionResult("LastErrorMessage", "Error occured while forwarding the alerts, " + e.getLocalizedMessage());
					  }
					  return success;
					} 
}
