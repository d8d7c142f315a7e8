package com.sap.xmii.xacute.scheduler;

import java.awt.AWTEvent;

/**
 * Event carrying the task that changed and an event id.
 */
public class TaskInfoEvent extends AWTEvent
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * AWT Event that denotes a change occuring in a particular task.
	 * @param source					Task change object
	 * @param id					Task event ID
	 */
	public TaskInfoEvent(Object source, int id)
	{
		super(source, id);
	}
	
}
