/*
 * Abstract base for a scheduled task in the schedule editor, holding the fields every task shares
 * and converting them to and from XML and scheduler jobs. toXml and fromXml handle the common
 * "entry" element and its name, description, credentialAlias and pattern children, then pass the
 * same element to the subclass's mapToXml or mapFromXml. getJob copies the fields into a new Job,
 * adds run-as credentials looked up by alias, and calls defineJob last. populateTask goes the
 * other way, turning run-as parameters back into a stored alias. Subclass-specific values live in
 * extraMap, which these steps share.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobState;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialInfo;
import com.sap.xmii.storage.credentials.CredentialStorageDAO;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * POJO to hold information about a custom task for schedule editor.
 */
public abstract class TaskInfo
{
	private static Logger LOG = new Logger(TaskInfo.class);

	/**
	 * Stays -1 until fromXml, populateTask or setRuntimeId sets it. It is written out as the
	 * entry's id attribute and as the job id.
	 */
	private long runtimeId = -1;
	private String name = null;
	private String description = null;
	private boolean enabled = false;
	/**
	 * Default pattern, used until setPattern or fromXml replaces it.
	 */
	private String pattern = "0 * * * * *";
	
	private String credentialAlias = "";
	private String associatedFile = "";

	/** Worker specific parameters */
	protected Map <String,Object> extraMap = new HashMap <String,Object> ();
	////***********************************************
	// GETTERS / SETTERS
	////***********************************************
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Stores the value without checking it. The pattern is only parsed, and may throw
	 * CronException, when toXml writes it.
	 */
	public void setPattern(String pattern) throws CronException
	{
		this.pattern = pattern;
	}

	public String getCredentialAlias()
	{
		return credentialAlias;
	}

	public void setCredentialAlias(String credentialAlias)
	{
		this.credentialAlias = credentialAlias;
	}

	public Map<String, Object> getExtraMap()
	{
		return extraMap;
	}

	public void setExtraMap(Map<String, Object> extraMap)
	{
		this.extraMap = extraMap;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[ ").append(getWorkerClassName()).append(" ");
		buf.append("name=").append( this.name );
		buf.append(",enabled=").append( this.enabled );
		buf.append(",credentialAlias=").append( this.credentialAlias );
		buf.append(",extraMap=").append( this.extraMap );
		buf.append("]");
		return buf.toString();
	}
	
	/**
	 * An empty description, alias or pattern still yields an empty child element, so the entry
	 * always has all four children for fromXml to read.
	 */
	public Element toXml( Document doc )
		throws CronException
	{
		Element elem = doc.createElement("entry");
		elem.setAttribute("enabled", String.valueOf(this.isEnabled()));
		elem.setAttribute("id", String.valueOf(this.getRuntimeId() ));

		Element eName = doc.createElement("name");
		XMLHandler.setNodeValue( eName, this.getName() );
		elem.appendChild(eName);

		String desc = this.getDescription();
		Element eDesc = doc.createElement("description");
		if (!StringUtil.isNullOrEmpty(desc)) 
		{
			XMLHandler.setNodeValue(eDesc, desc);
		}
		elem.appendChild(eDesc);

		Element eCredAlias = doc.createElement("credentialAlias");
		String credAlias = this.getCredentialAlias();
		if (!StringUtil.isNullOrEmpty(credAlias)) 
		{
			XMLHandler.setNodeValue(eCredAlias, credAlias);
		}
		elem.appendChild(eCredAlias);
		
		Element ePattern = doc.createElement("pattern");
		String pattern = this.getPattern();
		if (!StringUtil.isNullOrEmpty(pattern)) 
		{
			// validates the pattern, throws CronException if invalid
			new CronTime(pattern);
			XMLHandler.setNodeValue(ePattern, pattern);
		}
		elem.appendChild(ePattern);

		// Subclass elements are appended after the common children.
		mapToXml(doc,elem);
		return elem;
	}
	
	public void fromXml( Element taskElement, boolean local )
		throws CronException
	{
		// A missing enabled attribute reads as false: getAttribute gives an empty string, and
		// Boolean.valueOf treats any text other than true, ignoring case, as false.
		this.setEnabled(Boolean.valueOf(taskElement.getAttribute("enabled")).booleanValue());
		// The id attribute must hold a decimal long; otherwise Long.valueOf throws
		// NumberFormatException out of this method.
		this.setRuntimeId(Long.valueOf(taskElement.getAttribute("id")).longValue());
		
		this.setName( XMLHandler.getChildElementValueByTagName(taskElement, "name") );
		this.setDescription( XMLHandler.getChildElementValueByTagName(taskElement, "description") );
		this.setCredentialAlias( XMLHandler.getChildElementValueByTagName(taskElement, "credentialAlias") );
		this.setPattern( XMLHandler.getChildElementValueByTagName(taskElement, "pattern") );
		
		// A fresh map is created before mapFromXml, so values from an earlier load of this object
		// do not survive.
		this.extraMap = new HashMap <String,Object> ();
		mapFromXml( taskElement, local );
	}

	public Job getJob(long fileId, String filePath, User user )
		throws Exception
	{
		Job job = new Job();
		job.setId( getRuntimeId() );
		job.setFileId(fileId);
		job.setFullPath(filePath);
		job.setName( this.getName() );
		job.setDescription( this.getDescription() );
		job.setEnabled( this.isEnabled() );
		job.setPattern( this.getPattern() );
		job.setState( JobState.SCHEDULED );
		
		String credentialAlias = getCredentialAlias();
		job.setCredentialAlias(credentialAlias);

		try
		{
			// Run-as parameters are only added when a user is given and the alias is non-empty. A
			// lookup that finds nothing or throws leaves them out; any exception is only logged at
			// debug level, and the job is still returned.
			if( user!=null && !StringUtil.isNullOrEmpty(credentialAlias) )
			{
				Credential credential = CredentialStoreManager.lookup( credentialAlias, CredentialType.BLS, user);
				if( credential!=null )
				{
					job.getParameters().put("runAsUsername", credential.getUsername() );
					job.getParameters().put("runAsPassword", credential.getPassword() );
				}
			}
		} catch( Exception ex )
		{
			LOG.debug("Could not define security parameters", ex);
		}
		// Called after all base fields and parameters are set, so the subclass can read or
		// overwrite them.
		defineJob( job, fileId );
		return job;
	}


    public void populateTask( Job job, User user )
    	throws Exception
    {
        this.setName( job.getName() );
        this.setDescription( job.getDescription() );
        this.setEnabled( job.isEnabled() );
        this.setRuntimeId( job.getId() );
        this.setPattern( job.getPattern() );
        Map <String,String> jobParams = job.getParameters();
        
		try
		{
			// remove both returns the run-as values and takes their entries out of the map
			// getParameters returned. With no username, the alias becomes an empty string.
			String username = jobParams.remove("runAsUsername");
			String password = jobParams.remove("runAsPassword");
			String credentialAlias = getCredentialAlias( username, password, true, user );
			this.setCredentialAlias( credentialAlias );
		} catch( Exception ex)
		{
			// Failures are only logged; the name, pattern and other fields set above keep their
			// new values.
			LOG.error(ex);
		}
		
    }
    
	/**
	 * Finds or stores a credential alias for the given username and password.
	 */
	private static String getCredentialAlias( String username, String password, boolean useCounter, User user )
		throws Exception
	{
		String aliasName = "";
		String baseAliasName = "SCHEDULEDJOB_";
		
		Map<String, Credential> credAliasMap = getCredentialMap();
		// Returns an empty alias, storing nothing, when username is null or empty.
		if (!StringUtil.isNullOrEmpty(username))
		{
			if( password!=null && password.length()>0 )
			{
				// A non-empty password is Base64-decoded before the credential is built.
				password = Base64Util.decodeString(password);
			}
			Credential credential = new Credential(username, password);
			if( useCounter )
			{
				boolean found = false;
				int counter = 1;
				// Probes SCHEDULEDJOB_1, SCHEDULEDJOB_2 and so on. The first free name gets the
				// credential stored under it, while a taken name whose credential equals this one
				// is reused. For example, if _1 holds another login and _2 the same one, the
				// result is SCHEDULEDJOB_2 and nothing is stored.
				while( !found )
				{
					aliasName = baseAliasName + (counter++);
					Credential c = credAliasMap.get(aliasName);
					if( c==null )
					{
						CredentialStoreManager.store(aliasName, CredentialType.BLS, credential, user, null, false);
						credAliasMap.put(aliasName, credential);
						found = true;
					} else
					{
						found = c.equals(credential);
					}
				}
			} else
			{
				// Without the counter, one fixed name is used, and a credential already stored
				// under it is kept even if it differs.
				aliasName = baseAliasName;
				Credential c = credAliasMap.get(aliasName);
				if( c==null )
				{
					CredentialStoreManager.store(aliasName, CredentialType.BLS, credential, user, null, false);
					credAliasMap.put(aliasName, credential);
				}
			}
		}
		return aliasName;
	}

	/**
	 * Reads every BLS credential in storage into a name-to-credential map, so each alias search
	 * sees the store as it is at the moment of the call.
	 */
	private static Map<String, Credential> getCredentialMap()
		throws Exception
	{
		Map <String, Credential> credAliasMap = new HashMap <String,Credential> ();
		List <CredentialInfo> list = CredentialStorageDAO.list(CredentialType.BLS);
		for( CredentialInfo info : list )
		{
			credAliasMap.put( info.getName(), CredentialStoreManager.extract(info) );
		}
		return credAliasMap;
	}
	
	public long getRuntimeId()
	{
		return runtimeId;
	}

	public void setRuntimeId(long runtimeId)
	{
		this.runtimeId = runtimeId;
	}

	public static String getWorkerClassName()
	{
		return null;
	}
	
	/**
	 * Populates XML elements specific to this Task information
	 * @param document
	 * @param rootElement
	 */
	protected abstract void mapToXml( Document document, Element rootElement );
	
	/**
	 * Populates Task information based upon XML.
	 * @param taskElement
	 * @param local					<code>true</code> if retrieved from local file system, <code>false</code> if the task was acquired via the scheduling server
	 */
	protected abstract void mapFromXml( Element taskElement, boolean local );

	/**
	 * Instantiates the Job, using the parameters from the standard <code>TaskInfo</code>, AND those defined by the implementation
	 * @param job
	 * @param fileId
	 * @throws Exception
	 */
	public abstract void defineJob( Job job, long fileId )
		throws Exception;

	public String getAssociatedFile() {
		return associatedFile;
	}

	public void setAssociatedFile(String associatedFile) {
		this.associatedFile = associatedFile;
	}

	
}
