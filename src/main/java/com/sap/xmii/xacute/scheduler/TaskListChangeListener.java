package com.sap.xmii.xacute.scheduler;

/**
 * Attaches to a task list and listens for changes.
 */
public interface TaskListChangeListener
{

	/**
	 * Invoked when a task is changed (selected, added, modified)
	 * @param evt					Task Event - contains the data on the item(s) changed
	 */
	public void taskChanged(TaskInfoEvent evt);
	
}
