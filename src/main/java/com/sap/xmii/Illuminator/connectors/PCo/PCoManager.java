/*
 * Serves as a single shared entry point for managing PCo agents, destinations, logs and versioned
 * notifications by forwarding each call, with its URL and credentials, to the PCoWebServiceClient
 * obtained for that URL. The agent and destination methods log failures and rethrow
 * AuthorizationException and PCoConfigurationException unchanged, and wrap any other exception in
 * a PCoConfigurationException keyed with the URL. Log retrieval wraps every failure with its
 * localized message instead. The state and notification methods let exceptions propagate without
 * logging. The only state held is the lazily created instance.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.exceptions.AuthorizationException;
import com.sap.xmii.Illuminator.connectors.PCo.webserviceclient.PCoConfigurationException;
import com.sap.xmii.Illuminator.connectors.PCo.webserviceclient.PCoWebServiceClient;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PCoManager {
	private static final Logger LOG = new Logger(PCoManager.class);

	/**
	 * Stays null until the first getInstance call; after that it always refers to the same object.
	 */
	private static PCoManager instance = null;

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance and overwrite the other.
	 */
	public static synchronized PCoManager getInstance() {
		if (instance == null) {
			instance = new PCoManager();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private PCoManager() {
	}

	/**
	 * Returns the client's list as it is. The empty list created below is replaced on success and
	 * is never returned when the call fails.
	 */
	public List<PCoAgentsInfo> getPCoAgents(String url, String username, String password)
			throws PCoConfigurationException, AuthorizationException {
		List<PCoAgentsInfo> agents = new ArrayList<PCoAgentsInfo>();
		try {
			agents = PCoWebServiceClient.getInstance(url).getAgentInstanceMetadata(url, username,
					password);
			return agents;
		} catch (AuthorizationException aEx) {
			LOG.error("Authorization Error in accessing PCo Management Service", aEx);
			throw aEx;
		} catch (PCoConfigurationException ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED", new Object[] { url });
		}

	}

	/**
	 * Uses the same logging and error mapping as getPCoAgents, and reports failures under the same
	 * message key.
	 */
	public void startPCoAgent(String agentName, String url, String username, String password)
			throws PCoConfigurationException, AuthorizationException {
		try {
			PCoWebServiceClient.getInstance(url).startAgentInstance(agentName,url, username, password);
			return;
		} catch (AuthorizationException aEx) {
			LOG.error("Authorization Error in accessing PCo Management Service", aEx);
			throw aEx;
		} catch (PCoConfigurationException ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED", new Object[] { url });
		}

	}

	/**
	 * Mirrors startPCoAgent, calling stopAgentInstance instead and using the same error mapping.
	 */
	public void stopPCoAgent(String agentName, String url, String username, String password)
			throws PCoConfigurationException, AuthorizationException {
		try {
			PCoWebServiceClient.getInstance(url).stopAgentInstance(agentName,url, username, password);
			return;
		} catch (AuthorizationException aEx) {
			LOG.error("Authorization Error in accessing PCo Management Service", aEx);
			throw aEx;
		} catch (PCoConfigurationException ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED", new Object[] { url });
		}

	}

	/**
	 * Has no catch, so any exception from the client reaches the caller unlogged and unwrapped.
	 */
	public String getPCoAgentState(String agentName, String wsdlUrl,String username, String password) throws Exception {
		return PCoWebServiceClient.getInstance(wsdlUrl).getAgentInstanceState(agentName,wsdlUrl, username,
				password);
	}

	/**
	 * startIndex and pageSize are forwarded unchanged for paging. Every exception, authorization
	 * errors included, is logged and rethrown as a PCoConfigurationException whose argument is the
	 * localized message rather than the URL.
	 */
	public PCoAgentLogCollection getPCoAgentLog(String instanceName, int eventType, Date startDate, Date endDate,
			String wsdlUrl, String username, String password, int startIndex, int pageSize) throws Exception {
		try {
			return PCoWebServiceClient.getInstance(wsdlUrl).getAgentInstanceLog(instanceName, eventType, startDate,
					endDate, wsdlUrl, username, password, startIndex, pageSize);
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agent Logs", ex);
			throw new PCoConfigurationException("GET_PCO_AGENT_LOGS_FAILED",
					new Object[] { ex.getLocalizedMessage() });
		}
	}

	public List<PCoMIIDestinationsInfo> getDestinations(String url, String[] serverNames, String port, String username,
			String password, String type) throws PCoConfigurationException, AuthorizationException {
		try {
			// The comparison ignores case, so "miidestination" also takes the MII branch. A null
			// type raises a NullPointerException inside the try; the generic catch turns it into a
			// PCoConfigurationException.
			if (type.equalsIgnoreCase("MIIDestination"))
				return PCoWebServiceClient.getInstance(url).getMIIDestinations(url,
						serverNames, port, username, password);
			else
				return PCoWebServiceClient.getInstance(url).getDestinations(url,
						serverNames, port, username, password, type);
		} catch (AuthorizationException aEx) {
			LOG.error("Authorization Error in accessing PCo Management Service", aEx);
			throw aEx;
		} catch (PCoConfigurationException ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED", new Object[] { url });
		}

	}

	/**
	 * The client expects the destination name after the credentials, so it is moved from third to
	 * last position when forwarded.
	 */
	public PCoWSDestinationInfo getDestinationDetails(String operation, String url, String DestName, String username,
			String password) throws PCoConfigurationException, AuthorizationException {
		try {
			return PCoWebServiceClient.getInstance(url).getDestinationDetails(operation, url, username, password,
					DestName);
		} catch (AuthorizationException aEx) {
			LOG.error("Authorization Error in accessing PCo Management Service", aEx);
			throw aEx;
		} catch (PCoConfigurationException ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw ex;
		} catch (Exception ex) {
			LOG.error("Error while getting PCo Agents", ex);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED", new Object[] { url });
		}
	}

	
	/**
	 * This method and the notification methods below have no catch blocks, so client exceptions
	 * reach the caller directly. The culture name is passed through, presumably to localize the
	 * response.
	 */
	public PCoVersionedNotificationResponse publishVersionedNotification(String wsdlUrl, String agentName, XmiiNotificConf xmiinoticonf,
			String username, String password, String languageCultureName) throws Exception {
		PCoVersionedNotificationResponse versionedNotificationResponse= PCoWebServiceClient.getInstance(wsdlUrl).publishVersionedNotification(wsdlUrl,agentName, xmiinoticonf, username, password, languageCultureName);
		return versionedNotificationResponse;
	}

	/**
	 * Each name in the array is sent in a single client call, and that call returns the list of
	 * responses.
	 */
	public List<PCoVersionedNotificationResponse> activateVersionedNotifications(String wsdlUrl, String agentName, String[] notificationNames,
			String username, String password, String languageCultureName) throws Exception {
		List<PCoVersionedNotificationResponse> versionedNotificationResponse= PCoWebServiceClient.getInstance(wsdlUrl).activateVersionedNotifications(wsdlUrl,agentName, notificationNames, username, password, languageCultureName);
		return versionedNotificationResponse;
	}
	
	public List<PCoVersionedNotificationResponse> pauseVersionedNotifications(String wsdlUrl, String agentName, String[] notificationNames,
			String username, String password, String languageCultureName) throws Exception{
		List<PCoVersionedNotificationResponse> versionedNotificationResponse= PCoWebServiceClient.getInstance(wsdlUrl).pauseVersionedNotifications(wsdlUrl,agentName, notificationNames, username, password,languageCultureName);
		return versionedNotificationResponse;
	}
	
	public List<PCoVersionedNotificationResponse> resumeVersionedNotifications(String wsdlUrl, String agentName, String[] notificationNames,
			String username, String password, String languageCultureName) throws Exception{
		List<PCoVersionedNotificationResponse> versionedNotificationResponse= PCoWebServiceClient.getInstance(wsdlUrl).resumeVersionedNotifications(wsdlUrl,agentName, notificationNames, username, password,languageCultureName);
		return versionedNotificationResponse;
	}
	
	/**
	 * Deletes a single notification by name. notificationSelectionStatus and expireCurrentVersion
	 * are forwarded unchanged to the client, which applies them.
	 */
	public PCoVersionedNotificationResponse deleteVersionedNotifications(String wsdlUrl, String agentName,
			String notificationName, String notificationSelectionStatus, boolean expireCurrentVersion,
			String username, String password, String languageCultureName) throws Exception {
		PCoVersionedNotificationResponse versionedNotificationResponse= PCoWebServiceClient.getInstance(wsdlUrl).deleteVersionedNotifications(wsdlUrl,agentName, notificationName, notificationSelectionStatus, expireCurrentVersion, username, password, languageCultureName);
		return versionedNotificationResponse;
	}
}
