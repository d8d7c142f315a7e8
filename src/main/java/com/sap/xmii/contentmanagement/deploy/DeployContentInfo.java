package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.xmii.Illuminator.security.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the result of one deploy, update or undeploy from the bean to the cache and message
 * step.
 */
public class DeployContentInfo  implements Serializable {

	private static final long serialVersionUID = 1L;

	private ContentOperationInfo info = null;

	private ArrayList<String> projectList = null;

	/* Identifer name of the new custom tag */
	private String tagIdentifier = null;

	/* Name of the function as defined in the JS file for the custom tag */
	private String tagFunctionName = null;

	/* Name of the Assembly from Content Collection Metadata */
	private String assemblyName = null;

	private User user = null;
	
	private String errorMessage = null;

	/**
	 * The tag identifier, tag function name and error message stay null unless set after
	 * construction.
	 */
	public DeployContentInfo(ContentOperationInfo info,ArrayList<String> projectList, String assemblyNameParam, User user) {
		this.info = info;
		this.projectList = projectList;	
		this.assemblyName = assemblyNameParam;
		this.user = user;
	}


	public ContentOperationInfo getInfo() {
		return info;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<String> getProjectList() {
		return projectList;
	}

	public String getTagIdentifier() {
		return tagIdentifier;
	}


	public String getAssemblyName() {
		return assemblyName;
	}


	public String getTagFunctionName() {
		return tagFunctionName;
	}


	public void setTagIdentifier(String tagIdentifier) {
		this.tagIdentifier = tagIdentifier;
	}

	public void setTagFunctionName(String tagFunctionName) {
		this.tagFunctionName = tagFunctionName;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		// A non-empty value makes deploy and update throw a fatal warning after messages are sent;
		// remove ignores it.
		return errorMessage;
	}
	
	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

}
