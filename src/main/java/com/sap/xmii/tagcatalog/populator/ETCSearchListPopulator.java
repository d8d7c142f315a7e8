/*
 * Queries a historian or PCo server through QueryEngine for tag groups, tags and tag metadata,
 * driven by a URLParameters object. Each public method follows the same sequence. It builds a
 * parameter map (Server, Content-Type "text/xml", Mode and call-specific keys), runs the query
 * into a byte buffer, and takes the XML document from the query's XMLBuilder or by parsing the
 * buffer. It then checks for a fatal error element and hands the document to a private populate
 * method. A connector type of "PCo" changes which parameters are sent. Every public method logs
 * any exception and rethrows it wrapped in an ETCValidationException.
 */
package com.sap.xmii.tagcatalog.populator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.search.URLParameters;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ETCSearchListPopulator {
    /**
     * This logger is the only static field and is shared by every call.
     */
    private static Logger LOG = new Logger(ETCSearchListPopulator.class);

    /**
     * Retrieves the tag groups of the server given in the URL parameters.
     *
     * @param url
     * @param user
     * @return
     * @throws ETCValidationException
     */
    public static Object[] getGroupsFromHistorian(URLParameters url, User user) throws ETCValidationException {
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        Object[] results = null;
        boolean returnNull = false;
        Collection col = new ArrayList();
        String serverName = url.getServerName();
        // The row cap is sent as a string parameter, so no more than 2000 groups are asked for.
        String MAX_ROWCOUNT = "2000";
        try {
            Server server = QueryEngine.getServer(serverName, user);
            ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
            Map<String, String> map = new HashMap<String, String>();
            map.put("Server", serverName);
            map.put("Content-Type", "text/xml");
            map.put("Mode", "GroupList");
            map.put("RowCount", MAX_ROWCOUNT);
            // Only PCo servers are asked to list groups recursively.
            if (server.getConnectorType().equals("PCo")) {
                map.put("ListGroupsRecursively", "true");
            }
            InputParams params = new InputParams(map);
            QueryData data = new QueryData(params, clientSend);
            QueryEngine.run(serverName, data, user);
            String content = clientSend.toString();
            // parse response
            Document doc = XMLHandler.createDocument(content);
            // process error
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError != null) {
                String errorText = XMLHandler.getNodeValue(eError);
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                // The error is logged here, then thrown. The catch block below logs it again and
                // wraps it in a second ETCValidationException.
                LOG.error(errorText);
                throw new ETCValidationException(errorText);
            }
            // ok no errors, proceed with processing
            NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
            int n = rows.getLength();
            for (int i = 0; i < n; i++) {
                Node row = rows.item(i);
                // WorkbenchUtils builds each item from the whole row node.
                DescribedItem item = WorkbenchUtils.getDescribedItem(row);
                col.add(item);
            }
            results = col.toArray(new Object[col.size()]);
        } catch (Exception e) {
            if (returnNull)
                results = null;
            else
                results = new Object[]{e.getMessage()};
            LOG.error("Exception while retrieving groups", e);
            throw new ETCValidationException(e);
        }
        return results;
    }

    /**
     * Loads the metadata list for the selected PCo tags.
     *
     * @param url
     * @param user
     * @return
     * @throws ETCValidationException
     */

    public static List<TagMetaData> fetchTagMetaDataList(URLParameters url, User user) throws ETCValidationException {
        List<TagMetaData> metaDataList = null;
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        String mode = url.getMode();
        String serverName = url.getServerName();
        try {
            // The result is not kept. Only an exception thrown by the lookup affects the flow,
            // since it skips the query.
            QueryEngine.getServer(serverName, user);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Server", serverName);
            map.put("Content-Type", "text/xml");
            map.put("Mode", mode);
            // The tag order follows the iteration order of the map's values.
            List<String> tagsList = new ArrayList<String>(url.getTagParameterMap().values());
            String tags = WorkbenchUtils.listToString(tagsList);
            map.put("SelectedTags", tags);
            InputParams params = new InputParams(map);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            QueryData data = new QueryData(params, outputStream);
            QueryEngine.run(serverName, data, user);
            Document doc = null;
            String content = null;
            // When the query built its answer with an XMLBuilder, that builder's final document is
            // used directly. Otherwise the buffered text is parsed.
            if (data.getBuilder() instanceof XMLBuilder) {
                XMLBuilder builder = (XMLBuilder) data.getBuilder();
                doc = builder.getFinalDocument();
            } else {
                content = outputStream.toString();
                doc = XMLHandler.createDocument(content);
            }
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError != null) {
                String errorText = XMLHandler.getNodeValue(eError);
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                throw new Exception(errorText);
            }
            metaDataList = populatePCoMetaData(doc);
            // An empty result counts as a failure. The exception thrown here is caught below and
            // wrapped again.
            if (metaDataList == null || metaDataList.size() == 0) {
                throw new ETCValidationException("XMSG_PCO_SERVER_METADATALIST_QUERY_FAILED");
            }
        } catch (Exception e) {
            LOG.error("Exception while retrieving PCo MetaDataList ", e);
            throw new ETCValidationException(e);
        }
        return metaDataList;
    }


    /**
     * Lists tags for the selected namespace (group), mask and tag parameters, in the query mode
     * given by the URL. An empty result is reported as an error with a message key.
     */
    public static Object[] getTagsFromHistorian(URLParameters url, User user) throws ETCValidationException {
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        // At most 2000 rows are requested.
        String MAX_ROWCOUNT = "2000";
        Object[] results = null;
        boolean returnNull = false;
        String mode = url.getMode();
        String namespace = url.getNamespace();
        String serverName = url.getServerName();
        String mask = url.getMask();
        boolean isGroupMasked = url.isGroupMasked();
        boolean maskEnabled = url.isMaskEnabled();
        Collection col = new ArrayList();
        try {
            Server server = QueryEngine.getServer(serverName, user);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Server", serverName);
            map.put("Content-Type", "text/xml");
            map.put("Mode", mode);
            map.put("RowCount", MAX_ROWCOUNT);
            // With a mask, PCo servers also get a NATIVE mask type and non-recursive listing.
            // Other servers get only the Mask key.
            if (maskEnabled) {
                if (server.getConnectorType().equals("PCo")) {
                    map.put("Mask", mask);
                    map.put("MaskType", "NATIVE");
                    map.put("ListTagsRecursively", "false");
                } else {
                    map.put("Mask", mask);
                }
            }
            // The namespace picks the group. PCo servers receive it as "SelectedItem", other
            // servers as "Group".
            if (namespace != null) {
                if (server.getConnectorType().equals("PCo")) {
                    map.put("SelectedItemType", "true");
                    map.put("SelectedItem", namespace);
                    map.put("ListTagsRecursively", "false");
                } else {
                    map.put("Group", namespace);
                }
            } else {
                // Across all three branches, every PCo query sets ListTagsRecursively to "false".
                if (server.getConnectorType().equals("PCo")) {
                    map.put("ListTagsRecursively", "false");
                }
            }
            StringBuffer selectedTags = new StringBuffer();
            // Each tag parameter is copied into the query map after the fixed keys, so one with
            // the same key replaces that fixed key. Each value is also appended with a trailing
            // comma: values "T1" and "T2" give "T1,T2,".
            if ((url.getTagParameterMap() != null) && (url.getTagParameterMap().size() > 0)) {
                Map<String, String> tagParamMap = url.getTagParameterMap();
                Iterator i = tagParamMap.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    String key = (String) entry.getKey();
                    if (key != null && !key.equals("returnnull")) {
                        String value = (String) entry.getValue();
                        if ((value == null) || (value.length() == 0)) {
                            value = tagParamMap.get(key);
                        }
                        map.put(key, value);
                        selectedTags.append(value + ",");
                    }
                }
            }
            // Only PCo servers get the joined list, with its trailing comma removed ("T1,T2,"
            // becomes "T1,T2"). Other servers see the tags only as separate parameters.
            if (server.getConnectorType().equals("PCo")) {
                if (selectedTags.length() > 0) {
                    map.put("SelectedTags", selectedTags.deleteCharAt(selectedTags.length() - 1).toString());
                }
            }
            InputParams params = new InputParams(map);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            HttpServletRequest req = (HttpServletRequest) url.getRequest();
            HttpServletResponse res = (HttpServletResponse) url.getResponse();
            QueryData data = new QueryData(params, outputStream);
            QueryEngine.run(serverName, data, user);

            Document doc = null;
            String content = null;
            if (data.getBuilder() instanceof XMLBuilder) {
                XMLBuilder builder = (XMLBuilder) data.getBuilder();
                doc = builder.getFinalDocument();
            } else {
                content = outputStream.toString();
                doc = XMLHandler.createDocument(content);
            }
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError != null) {
                String errorText = XMLHandler.getNodeValue(eError);
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                throw new Exception(errorText);
            }
            // The namespace, mask and mode are passed on so that populateTags can choose how to
            // read the rowsets.
            col = populateTags(doc, namespace, serverName, isGroupMasked, mask, mode);
            if (col != null && col.size() > 0) {
                results = col.toArray(new Object[col.size()]);
            } else {
                throw new ETCValidationException("XMSG_CANNOT_RETRIEVE_TAG_AND_GROUPS");
            }
        } catch (Exception e) {
            if (returnNull)
                results = null;
            else
                results = new Object[]{e.getMessage()};
            LOG.error("Exception while retrieving tags ", e);
            throw new ETCValidationException(e);
        }
        return results;
    }

    /**
     * Populates the PCo metadata list from the rows of the given document.
     *
     * @param doc
     * @return
     */
    private static List<TagMetaData> populatePCoMetaData(Document doc) {
        List<TagMetaData> metaDataList = new ArrayList<TagMetaData>();
        NodeList rowsList = IllumXmlUtilities.getRowsFromDocument(doc);
        Element row = null;
        TagMetaData metaData = null;
        if (rowsList != null) {
            for (int i = 0; i < rowsList.getLength(); i++) {
                row = (Element) rowsList.item(i);
                if (row != null) {
                    metaData = new TagMetaData();
                    metaData.setMetaDataName(XMLHandler.getChildElementValueByTagName(row, "Name"));
                    metaData.setMetaDataType(XMLHandler.getChildElementValueByTagName(row, "Type"));
                    metaData.setMetaDataValue(XMLHandler.getChildElementValueByTagName(row, "Value"));

                    metaDataList.add(metaData);
                }
            }
        }
        return metaDataList;
    }

    /**
     * Method to refresh MetaDataValues for the given Tag as per the MetaData Properties
     * Returns a List<TagMetaData>
     *
     * @param url
     * @param metaDataNames
     * @param user
     * @return
     * @throws ETCValidationException
     */
    public static List<TagMetaData> refreshMetaDataValues(URLParameters url, String metaDataNames, User user) throws ETCValidationException {
        List<TagMetaData> metaDataList = null;
        String CONNECT_ERR_PREFIX = "java.net.ConnectException: ";
        String mode = url.getMode();
        String serverName = url.getServerName();
        try {
            QueryEngine.getServer(serverName, user);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Server", serverName);
            map.put("Content-Type", "text/xml");
            map.put("Mode", mode);
            List<String> tagsList = new ArrayList<String>(url.getTagParameterMap().values());
            String tags = WorkbenchUtils.listToString(tagsList);
            map.put("SelectedTags", tags);
            map.put("SelectedMetadata", metaDataNames);
            InputParams params = new InputParams(map);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            QueryData data = new QueryData(params, outputStream);
            QueryEngine.run(serverName, data, user);
            Document doc = null;
            String content = null;
            if (data.getBuilder() instanceof XMLBuilder) {
                XMLBuilder builder = (XMLBuilder) data.getBuilder();
                doc = builder.getFinalDocument();
            } else {
                content = outputStream.toString();
                doc = XMLHandler.createDocument(content);
            }
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError != null) {
                String errorText = XMLHandler.getNodeValue(eError);
                if (errorText.startsWith(CONNECT_ERR_PREFIX))
                    errorText = errorText.substring(CONNECT_ERR_PREFIX.length(), errorText.length());
                throw new Exception(errorText);
            }
            // The same names string drives the parsing, so the result has one entry per requested
            // name.
            metaDataList = populateMetaDataValues(doc, metaDataNames);
            if (metaDataList == null || metaDataList.size() == 0) {
                throw new ETCValidationException("XMSG_PCO_SERVER_METADATALIST_QUERY_FAILED");
            }
        } catch (Exception e) {
            LOG.error("Exception while retrieving PCo MetaDataList ", e);
            throw new ETCValidationException(e);
        }
        return metaDataList;
    }

    /**
     * Method to populate the MetaData Values based on selected Properties
     *
     * @param doc
     * @param metaDataNames
     * @return
     */
    private static List<TagMetaData> populateMetaDataValues(Document doc, String metaDataNames) {
        List<TagMetaData> metaDataList = new ArrayList<TagMetaData>();
        TagMetaData metaData = null;
        Element rowset = null;
        Element row = null;
        NodeList rowsetList = IllumXmlUtilities.getRowsetsFromDocument(doc);
        // Any count other than two rowsets skips all parsing.
        if (rowsetList.getLength() == 2) {
            rowset = (Element) rowsetList.item(1);
            NodeList rows = IllumXmlUtilities.getRowsFromRowset(rowset);
            if (rows != null && rows.getLength() > 0) {
                row = (Element) rows.item(0);
                if (row != null) {
                    List<String> metaDataNamesList = WorkbenchUtils.stringToArrayList(metaDataNames, ",");
                    for (String metaDataName : metaDataNamesList) {
                        metaData = new TagMetaData();
                        metaData.setMetaDataName(metaDataName);
                        metaData.setMetaDataValue(XMLHandler.getChildElementValueByTagName(row, metaDataName));
                        metaDataList.add(metaData);
                    }
                }
            }
        }
        return metaDataList;
    }

    /**
     * Walks every rowset. The first child of each rowset is its column list. In TagList mode, each
     * later child row becomes a Tag named from its cells; rows with an empty name are dropped, and
     * the namespace is set with setNamespace. In any other mode, tags come from the column
     * definitions' "SourceColumn" and "Description" attributes, and the namespace is set with
     * setServerNameSpace. In both branches a missing namespace falls back to the server name.
     */
    private static List<Tag> populateTags(Document doc, String tagNameSpace, String serverName, boolean isGroupMasked, String mask, String mode) {
        NodeList rowset = null;
        NodeList columns = null;
        NodeList rows = null;
        NamedNodeMap columnAttribs = null;
        Tag tag = null;
        List<Tag> col = new ArrayList<Tag>();
        NodeList rowSetsList = IllumXmlUtilities.getRowsetsFromDocument(doc);
        int m, n = rowSetsList.getLength();
        for (int i = 0; i < n; i++) {
            Node rowsets = rowSetsList.item(i);
            if (rowsets != null) {
                rowset = rowsets.getChildNodes();
            }
            if (rowset != null) {
                if (rowset.item(0) != null) {
                    columns = rowset.item(0).getChildNodes();
                }
                // The mode is compared ignoring case, so "taglist" also takes this branch.
                if (mode.equalsIgnoreCase("TagList")) {
                    if (tagNameSpace == null) {
                        // Reassigning the parameter makes the fallback apply to every later rowset
                        // as well.
                        tagNameSpace = serverName;
                    }
                    m = rowset.getLength();
                    // The loop starts at 1 because child 0 is the column list, not a data row.
                    for (int j = 1; j < m; j++) {
                        Node row = rowset.item(j);
                        if (row != null) {
                            tag = new Tag();
                            // The return value is ignored. Whether to keep the row is decided from
                            // the tag's name.
                            getNameAndDesc(tag, row);
                            if (!StringUtil.isNullOrEmpty(tag.getName())) {
                                tag.setNamespace(tagNameSpace);
                                tag.setServername(serverName);
                                col.add(tag);
                            }
                        }
                    }
                } else if (columns != null) {
                    m = columns.getLength();
                    // The loop starts at 1, so the first column definition produces no tag.
                    // Columns [c0, c1, c2] yield tags from c1 and c2 only.
                    for (int j = 1; j < m; j++) {
                        if (rowset.item(1) != null) {
                            rows = rowset.item(1).getChildNodes();
                        } else {
                            rows = null;
                        }
                        columnAttribs = columns.item(j).getAttributes();
                        tag = new Tag();
                        // If a column lacks the "SourceColumn" or "Description" attribute,
                        // getNamedItem returns null and this line throws NullPointerException.
                        tag.setName(columnAttribs.getNamedItem("SourceColumn").getNodeValue());
                        tag.setDescription(columnAttribs.getNamedItem("Description").getNodeValue());
                        if (StringUtil.isNullOrEmpty(tagNameSpace)) {
                            tagNameSpace = serverName;
                        }
                        tag.setServerNameSpace(tagNameSpace);
                        tag.setServername(serverName);
                        col.add(tag);
                    }
                }
            }
        }
        return col;
    }

    /**
     * The first child of the row gives the name. The description comes from the next sibling, or
     * from the last child when there is none. A row with a single child therefore gets that
     * child's value as both name and description. A null or childless row returns null and leaves
     * the tag unchanged.
     */
    private static Tag getNameAndDesc(Tag tag, Node row) {
        if (row == null)
            return null;
        if (row.getChildNodes().getLength() == 0)
            return null;
        Node name = row.getFirstChild();
        String sName = XMLHandler.getNodeValue(name);
        tag.setName(sName);
        Node desc = name.getNextSibling();
        if (desc == null)
            desc = row.getLastChild();
        // The empty-string branch is reached only if getLastChild returns null.
        String sDescription = (desc != null) ? XMLHandler.getNodeValue(desc) : "";
        tag.setDescription((sDescription));
        return tag;
    }
}
