package com.sap.xmii.xacute.valuemapping;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 * Scheduled work that removes expired projects from the value map cache
 * 
 */
public class ValueMapCacheCleaner extends Work 
{

	/**
	 * Entry point of the scheduled work; the other lifecycle methods do nothing.
	 */
	public static final long serialVersionUID = 0L;

	/* Non-Javadoc
	 * @see Work#init(java.util.HashMap)
	 */
	public void init(HashMap parameters) throws Exception
	{
	}
	
	/* Non-Javadoc
	 * @see Work#preExecute()
	 */
	public void preExecute() throws Exception
	{
	}
	
	/* Non-Javadoc
	 * @see Work#execute()
	 */
	public void execute() throws Exception
	{
		// An empty project name with removeAll false makes clearCache drop only expired projects,
		// keeping entries that are still valid.
		ValueMappingManager.getInstance().clearCache("", false);
	}
	
	/* Non-Javadoc
	 * @see Work#postExecute()
	 */
	public void postExecute() throws Exception
	{
	}
}
