/*
 * Builds PCo STORE statements from comma-separated tag names, values, optional timestamps and an
 * optional quality, and sends them to the data server through PCoQuery. Each tag is sent as its
 * own statement, or, for a mass store, all tags go in one combined statement sent after the loop.
 * doQuery receives this processor, and processResponse adds the result texts it is given to
 * successMsg, using the shared selectedTag and isMassQuery fields to decide on a tag prefix.
 * Per-tag exceptions go into the same list, and at the end every collected message is written to
 * the message store and an empty result is opened and closed.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TagStoreQueryProcessor is invoked to process Tag write queries.
 * The values and timestamp information of the tags, whose names are provided in the input, are written into the PCo Data Server.
 */
public class TagStoreQueryProcessor extends Processor{
	
	/**
	 * Holds both server result texts from processResponse and exception texts caught in
	 * processRequest; all of them are written to the message store at the end of processRequest.
	 */
	private List<String> successMsg = new ArrayList<String>();
	/**
	 * Tag currently being written; processResponse reads it to prefix single-tag messages, so it
	 * is assigned before each doQuery call.
	 */
	private String selectedTag = "";
	
	/**
	 * Indicates if Write Tag query is for writing one Tag or multiple Tags.
	 */
	private boolean isMassQuery = false;

	public TagStoreQueryProcessor(PCoConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) {
		if (getConnector().getParameters().isWritable()){
		String sSelectedTags = data.getParameters().getParameter("SelectedTags");
		String sSelectedTagsValue = data.getParameters().getParameter("SelectedTagsValue");
		String sSelectedTagsTime = data.getParameters().getParameter("SelectedTagsTime");
		String tagValueEncoded = data.getParameters().getParameter("TagValueEncoded");
		
		boolean isHistoryWrite = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("HistoryWrite"),false);
		boolean isMassStore = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("MassStore"),false);
		boolean isMassHistoryStore = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("MassHistoryStore"),false);
		
		/* Validity Support : Start*/
		String sSelectedTagsQualitty  = data.getParameters().getParameter("TagQuality");
		/* Validity Support : End*/	
		
		if (!StringUtil.isNullOrEmpty(sSelectedTags))
		{
			// Lists are matched by position: the i-th value and time belong to the i-th tag, so
			// tags "A,B" with values "1,2" write 1 to A and 2 to B.
			String[] selTags = sSelectedTags.split(",");
			String[] selTagsValue = null;
			boolean noValidTagValues = false;
			
			if(! StringUtil.isNullOrEmpty(sSelectedTagsValue)){
				selTagsValue = sSelectedTagsValue.split(",");
			}
			else{
				// With no values at all the request is not aborted here; instead every tag fails
				// with INVALID_TAG_VALUE inside the loop.
				noValidTagValues = true;
			}
			
			/* Timestamp Support : Start*/
			String[] selTagsTime = null;
			if (isHistoryWrite) {
				// Only a null time list aborts the whole request; a list shorter than the tag list
				// fails per tag when the index is out of range at the date conversion.
				if(sSelectedTagsTime == null)
				{
					throw new LHException("INVALID_TAG_TIME_VALUE",new Object[]{sSelectedTags});
				}
				
				selTagsTime = sSelectedTagsTime.split(",");
			}
			/* Timestamp Support : End*/
			
			StringBuffer massWriteQuery = null;
			// Either mass flag switches to one combined statement; isMassQuery is a field so
			// processResponse knows not to prefix messages with a tag.
			if(isMassStore || isMassHistoryStore){
				isMassQuery = true;
				massWriteQuery = new StringBuffer("STORE ");
			}
			for (int i = 0; i < selTags.length; i++)
			{
				try{
					// Thrown inside the per-tag try, so the failure is recorded in successMsg and
					// the loop goes on with the next tag.
					if(noValidTagValues){
						LOG.error("Not a valid value for Tag: "+ selTags[i]);
						throw new LHException("INVALID_TAG_VALUE",new Object[]{selTags[i]});
					}
					Document doc = PCoXmlUtilities.createBasicDocument();
					Element eTag = PCoXmlUtilities.addTagRow(doc);
				
					StringBuffer sbQuery = new StringBuffer();
					// In mass mode sbQuery holds only the "'tag' = 'value'" fragment, and the
					// STORE keyword comes once from massWriteQuery.
					if(!isMassQuery){
						 sbQuery = new StringBuffer("STORE ");
					}
					selectedTag = selTags[i];
					// Tag names, values and quality all pass through sapEncodeHTML before being
					// placed between single quotes.
					String escapedTag = IllumWebUtil.sapEncodeHTML(selTags[i]);
					
					sbQuery.append("\'");
					sbQuery.append(escapedTag);					
					sbQuery.append("\' = \'");
					
					try {
						// A null value list, an empty value, or fewer values than tags
						// (ArrayIndexOutOfBoundsException is an IndexOutOfBoundsException) all end
						// in INVALID_TAG_VALUE.
						if(StringUtil.isNullOrEmpty(selTagsValue[i])){
							throw(new IndexOutOfBoundsException());
						}
						// Boolean.parseBoolean treats null or anything other than "true", in any
						// letter case, as false, so values are then used as given.
						if(Boolean.parseBoolean(tagValueEncoded)){
							sbQuery.append(IllumWebUtil.sapEncodeHTML(LHUtilFunctions.base64Decode(selTagsValue[i]))); // selTagsValue has been Base64 encoded for transfer
						}
						else
						{
							sbQuery.append(IllumWebUtil.sapEncodeHTML(selTagsValue[i]));
						}
					} catch (IndexOutOfBoundsException iobEx) {
						LOG.error("Not a valid value for Tag: "+ selTags[i]);
						throw new LHException("INVALID_TAG_VALUE",new Object[]{selTags[i]});
					}
					sbQuery.append("\'");
					
					
					/* Timestamp Support : Start*/
					if (isHistoryWrite) {
						try{
							// Converts the supplied time from the connector's configured date
							// format to the ISO-style pattern with zone offset; an empty result or
							// any exception becomes INVALID_TAG_TIME_VALUE.
							String tagTime = LHUtilFunctions.dateFormat(selTagsTime[i], getConnector().getParameters().getDateFormat(), "yyyy-MM-dd'T'HH:mm:ssZZZ");
							if(StringUtil.isNullOrEmpty(tagTime)){
								LOG.error("Not a valid time field value for Tag: "+ selTags[i]);
								throw new LHException("INVALID_TAG_TIME_VALUE",new Object[]{selTags[i]});
							}
							sbQuery.append(" AT \'");
							sbQuery.append(tagTime);
							sbQuery.append("\'");
						}
						catch(Exception ex){
							LOG.error("Not a valid time field value for Tag: "+ selTags[i]);
							throw new LHException("INVALID_TAG_TIME_VALUE",new Object[]{selTags[i]});
						}
					}
					/* Timestamp Support : End*/
					
					/* Validity Support : Start*/
					if (!StringUtil.isNullOrEmpty(sSelectedTagsQualitty))
					{
							// The single TagQuality value is appended to every tag's entry.
							sbQuery.append(" INCLUDE Quality = \'");
							sbQuery.append(IllumWebUtil.sapEncodeHTML(sSelectedTagsQualitty));
							sbQuery.append("\'");
					}
					/* Validity Support : End*/		
					if(isMassQuery){
						// Commas go between entries only; one is added before an entry when an
						// earlier entry is already present.
						if(massWriteQuery.length() > "STORE ".length())
						{
							massWriteQuery.append(",");
						}
						massWriteQuery.append(sbQuery);
					}
					else{
						// Single-tag mode sends each statement at once, inside the try, so a
						// failed send is recorded like a validation failure.
						sbQuery.append(";");
						PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());
			
						PCoQuery query = new PCoQuery(getConnector());
						query.doQuery(data, doc, this);
					}
				}
				catch (Exception ex){
				// Catching here keeps one tag's failure from stopping the remaining tags.
				successMsg.add(selectedTag + ": " + ex.getLocalizedMessage());
				}
			
			}
			try{
				// In mass mode a tag that failed validation is simply left out of the combined
				// statement while the others are still sent.
				if(isMassQuery && massWriteQuery != null){
					Document doc = PCoXmlUtilities.createBasicDocument();
					Element eTag = PCoXmlUtilities.addTagRow(doc);
					// For tags A and B with values 1 and 2 this yields "STORE 'A' = '1','B' =
					// '2';".
					massWriteQuery.append(";");
					PCoXmlUtilities.addCDataSection(doc, eTag, massWriteQuery.toString());
					PCoQuery query = new PCoQuery(getConnector());
					query.doQuery(data, doc, this);
				}
			}
			catch(Exception ex){
				successMsg.add(ex.getLocalizedMessage());
			}
			// When no message was collected, no builder calls are made.
			if(successMsg.size() > 0){
				for(String msg : successMsg)
				{
					data.getMessageStore().addMessage(msg);
				}
				data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
			}
		}
		else
		{
			// Reached when SelectedTags is null or empty.
			ErrorHandler.handleError(this, "NO_TAGS_SELECTED",
					this.getConnector().getParameters().getErrorMessage());
		}
		}
		else {
			throw new LHException("PCO_DATA_SERVER_WRITE_DISABLED");
		}
    }	
	
	
	@Override
	public void processResponse(QueryData data, ResultModel results) {
		// Success and write-success texts go into the same list as failure texts, and only FAILED
		// texts are also logged; any other status is ignored.
		if (results.getStatus().equals(
				FinalStatus.SUCCESS) || results.getStatus().equals(
						FinalStatus.WRITESUCCESS))
		{
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++)
			{
				if(!isMassQuery){
					successMsg.add(selectedTag + ": " + results.getUserMessages().get(i).getText());
				}
				else{
					successMsg.add(results.getUserMessages().get(i).getText());
				}
			}
		}
		else if (results.getStatus().equals(
				FinalStatus.FAILED))
		{
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++)
			{
				LOG.error("Error while executing PCo Tag Store Query: "+ results.getUserMessages().get(i).getText());
				if(!isMassQuery){
					successMsg.add(selectedTag + ": " + results.getUserMessages().get(i).getText());
				}
				else{
					successMsg.add(results.getUserMessages().get(i).getText());
				}
		
			}
		}
   }
}
