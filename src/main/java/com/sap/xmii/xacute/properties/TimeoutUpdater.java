/*
 * Refreshes a shared property's timing fields when the property is changed or used, then saves it
 * through the DAO carried by the event. Timeouts are held in minutes and converted to milliseconds
 * before they are added to the current time. Any exception is logged and not passed on, so
 * listener failures never reach the code that fires the event.
 */
package com.sap.xmii.xacute.properties;

import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.properties.dao.ISharedPropertiesDAO;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

import java.util.Calendar;

public class TimeoutUpdater implements PropertyListener
{
	private static final Logger LOG = new Logger(TimeoutUpdater.class);

	/**
	 * If the property does not exist, do nothing. Change the runtime modified time of the property.
	 */
	@Override
	public void propertyChanged(PropertyChangedEvent evt)
	{
		if(LOG.isDebugEnabled())
			LOG.debug("propertyChanged: " + evt);

		ISharedPropertiesDAO dao = evt.getDao();
		SharedPropertyInfo property = evt.getProperty();

		try
		{
			if(LOG.isDebugEnabled())
				LOG.debug("propertyChanged: " + property);

			// Checks existence first, so a change event for a property that no longer exists
			// writes nothing back.
			boolean exists = dao.exists(property.getProject(), property.getFullNamespace());
			if(!exists)
			{
				if(LOG.isDebugEnabled())
					LOG.debug(property.getFullNamespace() + " Property Does Not Exist, Do Nothing");

				return;
			}

			long currentTime = Calendar.getInstance().getTimeInMillis();
			// A timeout of zero or less means the property never expires. In that case only the
			// runtime-modified time is updated and saved.
			boolean canExpire = property.getTimeout() > 0;
			if(canExpire)
			{
				// An already expired property keeps its old expiration time, but its
				// runtime-modified time is still updated and saved.
				boolean expired = SharedPropertyUtilities.isExpired(property);
				// only a property that has not expired yet gets a new expiration time
				if(!expired)
				{
					// The long literals make the arithmetic run in long. For example, a 5-minute
					// timeout gives 300000 ms.
					long timeout = property.getTimeout() * 60l * 1000l;
					property.setExpirationTime(currentTime + timeout);
				}
			}
			property.setRuntimeModified(currentTime);

			dao.setProperty(property.getProject(), property.getFullNamespace(), property);
		}
		catch(Exception ex)
		{
			LOG.error("TimeoutUpdater", ex);
		}
	}

	@Override
	public void propertyUsed(PropertyUsedEvent evt)
	{
		if(LOG.isDebugEnabled())
			LOG.debug("propertyUsed: " + evt);

		ISharedPropertiesDAO dao = evt.getDao();
		SharedPropertyInfo property = evt.getProperty();

		try
		{
			if(LOG.isDebugEnabled())
				LOG.debug("propertyUsed: " + property);

			// Unlike propertyChanged, this performs no existence check and extends the expiration
			// even when the property has already expired. Properties without a timeout are not
			// saved at all.
			boolean canExpire = property.getTimeout() > 0;
			if(canExpire)
			{
				long currentTime = Calendar.getInstance().getTimeInMillis();
				boolean expired = SharedPropertyUtilities.isExpired(property);
				if(!expired && LOG.isDebugEnabled())
					LOG.debug("property was not expired and has a timeout greater than -1: " + property);

				// extend the expiration time from now
				long timeout = property.getTimeout() * 60l * 1000l;
				property.setExpirationTime(currentTime + timeout);
				dao.setProperty(property.getProject(), property.getFullNamespace(), property);
			}
		}
		catch(Exception ex)
		{
			LOG.error("TimeoutUpdater", ex);
		}
	}
}
