/*
 * Runtime form of a KPI definition, adding a file id, full path, deployed flag, logged-in user and
 * guid to what KPIDefinition holds. The getCurrent methods resolve effective settings: for a
 * deployed definition they first read customization parameters, and they fall back to the
 * definition's own values when those are missing or cannot be read. createInstance fills a new
 * instance from an XML document and then lets KPIManager decide its deployed status.
 * cloneAttributes and restoreAttributes share a private snapshot list so that attribute changes
 * can be rolled back.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class RuntimeKPIDefinition extends KPIDefinition {
	private static Logger LOG = new Logger(RuntimeMDODefinition.class);
	
	private long fileId;	
	private String fullPath;
	private boolean isDeployed = false;
	private User loggedInUser = null;
	private String guid;
	
	public long getFileId()
	{
		return fileId;
	}
			
	public void setFileId(long fileId)
	{
		this.fileId = fileId;
	}
	@Override
	public void setDeployed(boolean b) {
		this.isDeployed = b;	
	}

	@Override
	public boolean isDeployed()
	{
		return isDeployed;
	}
	
	@Override
	public String getFullPath()
	{
		return fullPath;
	}
	
	@Override
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	/**
	 * Falls back to the definition's own lifecycle when the definition is not deployed, when the
	 * LifeCycle parameter is absent or null, when reading it throws (the error is logged, not
	 * rethrown) or when it yields no tasks.
	 */
	public List<TaskInfo> getCurrentLifeCycle()
	{
		List<TaskInfo> taskList = null;
		
		if (this.isDeployed()) {
			try {
				VariantData vLifeCycle = this.getCustomizationParameters().get("LifeCycle");
				
				if ( vLifeCycle != null && !vLifeCycle.isNull()) 
				{
					Document doc = vLifeCycle.xmlValue().getDocument();
					
					taskList = MDOUtilities.getTaskList(doc.getDocumentElement(), false); 
				} else {
					LOG.warn("No Customized LifeCycle Found For: " + this);
				}
				
			} catch (Exception ex) {
				LOG.error("Error Handling Customized LifeCycle For Deployed MDO: " + this,ex);
			}
		}
		if ( taskList == null || taskList.size() == 0 ) {
			taskList = getLifeCycle();
		}
		
		return taskList;
	}

	/**
	 * Returns {dataProvider, providerClass}. For a deployed definition, a non-empty DataProvider
	 * customization overrides the definition's own provider, and read errors are only logged.
	 */
	@Override
	public String [] getCurrentDataProviderInfo() throws KPIValidationException, SQLException
	{
		String dataProvider = null;
		String dsClass = null;
		if( this.isDeployed() )
		{
			try
			{
				
				VariantData vProvider = this.getCustomizationParameters() 
										.get( "DataProvider" ); 

				if ( vProvider != null && !vProvider.isNull() ) 
				{
					dataProvider  = vProvider.stringValue();
				}

				VariantData vProviderType = this.getCustomizationParameters() 
										.get( "DataProviderClass" ); 

				if ( vProviderType != null && !vProviderType.isNull() ) 
				{
					dsClass  = vProviderType.stringValue();
				}


			}
			catch(Exception ex)
			{
				LOG.error("Error Handling Customized Data Provider For Deployed MDO: " + this, ex);
			}

		}
		else
		{
			dataProvider = getDataProvider();
		}

		// Covers a deployed definition with no customized provider as well as a failed read.
		if( StringUtil.isNullOrEmpty(dataProvider) ) //no custom definition for dataProvider
		{
			dataProvider = getDataProvider();
			// A composite KPI with no provider gets an empty array instead of an exception, so
			// callers must check the length before indexing.
			if( StringUtil.isNullOrEmpty(dataProvider) && getMode()==KPIConstants.COMPOSITE_KPI_MODE )
			{
				return new String[0];
			}
		}

		if( !StringUtil.isNullOrEmpty(dataProvider) )
		{
			// The provider path must exist according to FileManager, otherwise validation fails
			// with that path as its argument.
			if ( !FileManager.exists(dataProvider) )
			{	
				throw new KPIValidationException("DATA_PROVIDER_NOT_FOUND", dataProvider );
			}
		}
		else
		{
			throw new KPIValidationException("NO_DATA_PROVIDER_DEFINED", dataProvider );
		}

		// The class in the result is always the definition's own DataProviderClass value.
		dsClass = getDataProviderClass();

		return new String [] {dataProvider, dsClass};
	}

	/**
	 * Returns {readerRoles, writerRoles} with no null elements. When only one role parameter is
	 * present, the other becomes "" rather than the definition's own value, e.g. ReaderRoles=Admin
	 * with no WriterRoles gives {"Admin", ""}.
	 */
	public String[] getCurrentSecurityRoles() 
	{
		String readerRoles = null;
		String writerRoles = null;
		boolean found =  false;
		if ( this.isDeployed() ) 
		{
			try {
				VariantData vReaders = this.getCustomizationParameters().get("ReaderRoles");
				VariantData vWriters = this.getCustomizationParameters().get("WriterRoles");
				
				if ( vReaders != null ) 
				{
					readerRoles = vReaders.stringValue();
				}
				
				if ( vWriters != null ) 
				{
					writerRoles = vWriters.stringValue();
				}
				// Set once both lookups finish without an exception, even if neither parameter
				// exists; the fallback below then depends on whether the values are null.
				found = true;
			} catch (Exception ex ) {
				LOG.error("Could Not Determine Customized Security Roles For " + this, ex);
			}
			
		}
		
		if ( !found || (readerRoles == null && writerRoles == null) ) {
			readerRoles = this.getReaderRoles();
			writerRoles = this.getWriterRoles();
		}
		if ( readerRoles == null ) {
			readerRoles = "";
		}
		
		if ( writerRoles == null ) {
			writerRoles = "";
		}
		
		return new String [] {readerRoles, writerRoles};
	}
	
	@Override
	public String toString() 
	{
		String str = super.toString();
		
		// The runtime fields come first, followed by the base class text.
		StringBuffer buf = new StringBuffer();
		
		buf.append("[ fileId=" + getFileId());
		buf.append(", fullPath=" + getFullPath());
		buf.append(", isDeployed=" + isDeployed());
		buf.append(", loggedInUser=" + getLoggedInUser());
		
		return buf.toString() + " " + str;
	}
	
	/**
	 * The full path is set before parsing, and deployed status is checked last, on the populated
	 * definition; any parse or status error propagates to the caller.
	 */
	public static RuntimeKPIDefinition createInstance( PathBasic path, String fullFilePath, Document xmlDefinition) throws Exception
	{
		RuntimeKPIDefinition definition = new RuntimeKPIDefinition();
		definition.setFullPath(fullFilePath);
		KPIUtilities.xmlToDefinition(xmlDefinition, definition);
		
		if(LOG.isDebugEnabled())
			LOG.debug("KPI Definition Save: " + fullFilePath + " Checking Deployed Status");
		
		KPIManager.checkDeployedStatus(path, definition);
		
		return definition;
	}
	

	public User getLoggedInUser() {
		return loggedInUser;
	}
	
	public void setLoggedInUser(User loggedInUser) {
		this.loggedInUser = loggedInUser;
	}
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public String getTimeFieldForDataSource(){
		MDOAttribute timestamp = this.getAttribute("TimeStamp");
		// A null source name, or "datenow" in any case with surrounding spaces ignored, yields "";
		// any other source name is returned untrimmed.
		return ( timestamp.getSourceName() != null && !timestamp.getSourceName().trim().equalsIgnoreCase("datenow") ? timestamp.getSourceName() : "");
	}
	
	/**
	 * Matching is exact and case-sensitive on the attribute name.
	 */
	public boolean hasAttribute(String dimensionName){
		for( MDOAttribute attribute : getAttributes()){
			if( attribute.getName().equals(dimensionName) ){
				return true;
			}
		}
		
		return false;
	
	}
	
	/**
	 * A flagged, non-empty user-defined name comes first, e.g. "SHIFT" gives "MIIG_SHIFT".
	 * Otherwise a positive file id gives "MDO" plus the id, e.g. 42 gives "MDO42", and with
	 * neither the result is null.
	 */
	public String getDatabaseTableName()
	{
		if (this.isHasUserDefinedTableName() && !StringUtil.isNullOrEmpty(this.getUserDefinedTableName()))
			return "MIIG_" + this.getUserDefinedTableName();

		if ( this.getFileId() > 0 )
			return "MDO" + this.getFileId();
		else 
			return null;
	}
	
	/**
	 * Snapshot written by cloneAttributes and read by restoreAttributes.
	 */
	private List<MDOAttribute> originalAttrs = new ArrayList<MDOAttribute>();
	
	public void cloneAttributes()
	{
		if (originalAttrs == null)
			originalAttrs = new ArrayList<MDOAttribute>();
		else 
			originalAttrs.clear();
		
		List<MDOAttribute> attrs = this.getAttributes();
		for (MDOAttribute attr: attrs)
		{
			// Clones are stored rather than the live attribute objects.
			originalAttrs.add(attr.clone());
		}
	}
	
	public void restoreAttributes()
	{
		// Cloning again keeps the snapshot itself from being handed out, so it can be restored any
		// number of times. Without a prior cloneAttributes call the snapshot is empty and the
		// definition ends up with no attributes.
		List<MDOAttribute> newAttrs = new ArrayList<MDOAttribute>();
		for (MDOAttribute attr: originalAttrs)
		{
			newAttrs.add(attr.clone());
		}
		
		this.setAttributes(newAttrs);
	}
	
}
