/*
 * Runs an MDO select for an OData GetData request and turns the result into OData entities. The
 * MDO, Attributes and DisplayNames URL options become query parameters. The MDOConnector query
 * then runs for the logged-in user, with a mock servlet request and response standing in for a
 * real HTTP call. The XML document it produces goes to IlluminatorODataResponseBuilder, together
 * with the five entity set builders given to the constructor and the $skip offset.
 */
package com.sap.xmii.mdo.odataservice;

import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.catalog.odataservice.Processor;
import com.sap.xmii.servlet.IlluminatorODataResponseBuilder;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.odata4j.core.OEntity;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;
import org.w3c.dom.Document;

/**
 * Processes the OData service requests for the GetData Mode
 */
public class GetDataProcessor extends Processor
{

	public GetDataProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column, EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message)
	{
		super(infoObject, entity, column, row, rowset, message);
	}

	@SuppressWarnings("unchecked")
	@Override
	public EntitiesResponse processRequest() throws Exception
	{
		// Get MDO Path and Attributes
		QueryInfo info = getUrlParameters();
		String mdoPath = info.customOptions.get("MDO");
		String mdoAttributes = info.customOptions.get("Attributes");
        String mdoAttrDisplayNames = info.customOptions.get("DisplayNames");
		// Missing options become empty strings, so the isNullOrEmpty checks below treat absent and
		// empty values alike. An absent MDO still reaches buildResponse as "".
		if(mdoPath == null) 
		{
			mdoPath = "";
		}
		if(mdoAttributes == null) 
		{
			mdoAttributes = "";
		}
        if(mdoAttrDisplayNames == null)
        {
            mdoAttrDisplayNames = "";
        }
		// Create dummy request to pass in parameters
		Map<String, String> paramMap = new HashMap<String, String>();

		// Set Params from URL
		if(!StringUtil.isNullOrEmpty(mdoPath))
		{
			paramMap.put("MDO", mdoPath);
		}
		// The URL Mode option (for example "GetData") only picks this processor, so the query
		// itself always runs with Mode Select.
		paramMap.put("Mode", "Select");
		if(!StringUtil.isNullOrEmpty(mdoAttributes))
		{
			paramMap.put("Attributes", mdoAttributes);
		}
        if(!StringUtil.isNullOrEmpty(mdoAttrDisplayNames))
        {
            paramMap.put("DisplayNames", mdoAttrDisplayNames);
        }
		paramMap.put("Content-Type", "text/xml");
		// Without $skip the offset stays null, which the response builder reads as 0.
		Integer offset = info.skip;
		// Run the query to get the MDO values 
        IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser(); // Filter MDO based on current loggedin user
        // Without a logged-in user the method throws here, before any query or session is built.
        if(iUsr == null)
        {
            throw new IllegalStateException("No logged in user");
        }
       
        User user = new UMEManager().convert(iUsr);
		InputParams params = new InputParams(paramMap);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		QueryData data = new QueryData(params, stream);
		// A mock request is needed to carry the session created below, which binds the query to
		// the converted user.
		MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");
		request.setHttpSession(SessionHandler.create(request, user, false));
		data.setRequest(request);
		MockHttpServletResponse response = new MockHttpServletResponse();
		data.setResponse(response);
		QueryEngine.run("MDOConnector", data, user);
		// The query leaves its results in the builder of data, not in a return value. This cast
		// requires that builder to be an XMLBuilder.
		Document document  = ((XMLBuilder) data.getBuilder()).getFinalDocument();

		IlluminatorODataResponseBuilder builder = new IlluminatorODataResponseBuilder(getEntityTypeSet(), getColumnEntityTypeSet(), getRowEntityTypeSet(), getRowsetEntityTypeSet(), getMessageEntityTypeSet());
		List<OEntity> rowsetsEntities = builder.buildResponse(document, "MDO", mdoPath, offset);

		// No inline count or skip token is returned; the odata4j response holds only the built
		// entities and the entity set.
		return Responses.entities(rowsetsEntities, getEntityTypeSet().build(), null, null);
		}
}
