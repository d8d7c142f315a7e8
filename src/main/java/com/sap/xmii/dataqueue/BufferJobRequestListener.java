package com.sap.xmii.dataqueue;

import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.engine.DataBufferPayload;
import com.sap.xmii.bls.engine.DataBufferResult;
import com.sap.xmii.dataqueue.dao.DataBufferDAO;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.data.QueryBufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.w3c.dom.Document;

/**
 * Runs the data buffer jobs that DataBufferManager submits to jmsQueues/XMIIBufferJobRequest.
 * The pending entries of the job's filter are replayed oldest first: a buffered action through
 * its DataBufferPayload, a buffered query through the Illuminator servlet with the BUFFER_ENTRY
 * attribute set. A replayed entry is removed from the buffer. The first entry that fails again
 * stops the run, so the remaining entries keep their order; it is marked ERROR and the filter's
 * retry counts are raised, which fails the entries that reach the job's maximum. The job then
 * waits for its next retry interval.
 */
public class BufferJobRequestListener implements MessageListener
{
	private static final Logger LOG = new Logger(BufferJobRequestListener.class);

	public void onMessage(Message message)
	{
		try
		{
			process((DataBufferJob) ((ObjectMessage) message).getObject());
		}
		catch (Throwable t)
		{
			LOG.error("Unable to process the data buffer job request " + message, t);
		}
	}

	private void process(DataBufferJob job) throws Exception
	{
		DataBufferManager manager = DataBufferManager.getInstance();
		manager.markJobAsProcessing(job);
		try
		{
			DataBufferEntry entry = manager.getEarliestBufferEntryForFilter(job.getFilter());
			while (entry != null)
			{
				String error = replay(entry);
				if (error != null)
				{
					long now = System.currentTimeMillis();
					entry.setStatus(DataBufferEntryStatus.ERROR);
					entry.setRetryDate(now);
					manager.updateEntry(entry);
					DataBufferDAO.updateFatalEntriesForFilter(job.getFilter(), now,
							new DataBufferHistoryEntry(entry.getID(), error, DataBufferEntryStatus.ERROR, now, DataBufferManager.SYSTEM));
					break;
				}
				manager.removeBufferEntries(new long[] { entry.getID() });
				entry = manager.getEarliestBufferEntryForFilter(job.getFilter());
			}
		}
		finally
		{
			manager.markJobAsWaiting(job);
		}
	}

	/**
	 * Replays one entry.
	 * @return null when it succeeded, otherwise the error text
	 */
	private String replay(DataBufferEntry entry)
	{
		BufferData data = entry.getData();
		try
		{
			if (data instanceof DataBufferPayload)
			{
				DataBufferPayload payload = (DataBufferPayload) data;
				DataBufferResult result = payload.execute();
				return result == DataBufferResult.SUCCEEDED ? null : result + ": " + payload.getLastError();
			}
			if (data instanceof QueryBufferData)
			{
				QueryBufferData query = (QueryBufferData) data;
				MockHttpServletRequest request = new MockHttpServletRequest(query.getUrl(), "UTF-8");
				request.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
				request.setAttribute("BUFFER_ENTRY", entry);
				Document doc = ServletRunner.runAsXmlQuery(request, "Illuminator", StringUtil.makeNVList(query.getParams(), "&", false));
				if (doc.getElementsByTagName("FatalError").getLength() > 0)
				{
					return doc.getElementsByTagName("FatalError").item(0).getTextContent();
				}
				return null;
			}
			return "Unknown buffer entry data " + data;
		}
		catch (Throwable t)
		{
			LOG.error("Unable to replay buffer entry " + entry, t);
			return t.getMessage() == null ? t.toString() : t.getMessage();
		}
	}
}
