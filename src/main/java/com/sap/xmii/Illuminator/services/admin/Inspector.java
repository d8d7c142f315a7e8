/*
 * Answers introspection requests by listing the callable method names of a named UI component as a
 * one-column dataset. processRequest reads the name, method and queryType parameters and picks a
 * source. For the i5 chart, grid and command components and the UIElement controls, it fetches a
 * JSDoc XML document from a URL built from the request URL and collects the NAME attributes of
 * JSMETHOD children under selected JSCLASS nodes. For other registered names it loads the mapped
 * class by reflection and walks its interface and superclass hierarchy for JScriptable interfaces.
 * Results go into a sorted set that writeResponse turns into builder calls; reflective failures
 * instead add a fatal message and emit an empty query.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.applet.common.JScriptable;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.system.Logger;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inspects public methods on an applet.
 */
public class Inspector implements IRequestProcessor {
    
    private static final Logger LOG = new Logger(Inspector.class);
    
    /**
     * Maps each component name accepted in the name parameter to a fully qualified class name. Its
     * key set is the listing returned when no name is given. The i5 entries are here so they
     * appear in that listing: requests for those names are matched by the XML branches before the
     * reflective lookup, so their values never reach Class.forName.
     */
    private static final Map<String, String> classes = new HashMap<String, String>();
    /**
     * Maps a lowercase query type key to a query class. The reflective branch reads it only when
     * the requested method returns a DataQuery subtype. Its key set is also the answer to
     * getQueryObject without a queryType for every name not in the i5 chart and grid check.
     */
    private static final Map<String, String> queryTypes;
    /**
     * Only its key set is read, as the getQueryObject listing for i5Chart, i5SPCChart and i5Grid;
     * i5Command is not in that check and gets the queryTypes keys.
     */
    private static final Map<String, String> queryTypesForIChart;
    
    static {
        classes.put("iChart", "com.sap.xmii.applet.chart.ChartApplet");
        classes.put("iBrowser", "com.sap.xmii.applet.browser.BrowserApplet");
        classes.put("iTicker", "com.sap.xmii.applet.ticker.TickerApplet");
        classes.put("iSPCChart", "com.sap.xmii.applet.spcchart.SPCChartApplet");
        classes.put("iGrid", "com.sap.xmii.applet.grid.GridApplet");
        classes.put("iCommand", "com.sap.xmii.applet.command.CommandApplet");
        classes.put("iCalendar", "com.sap.xmii.applet.calendar.iCalendarApplet");
        classes.put("i5Chart", "i5Chart");
        classes.put("i5Grid", "i5Grid");
        classes.put("i5SPCChart", "i5SPCChart");
        classes.put("i5Command", "i5Command");
        classes.put("UIElementButtonM", "com.sap.xmii.ui.UIElementButtonM");
        classes.put("UIElementCheckBoxM", "com.sap.xmii.ui.UIElementCheckBoxM");
        classes.put("UIElementDropDownM", "com.sap.xmii.ui.UIElementDropDownM");
        classes.put("UIElementList", "com.sap.xmii.ui.UIElementList");
        classes.put("UIElementRadioButtonM", "com.sap.xmii.ui.UIElementRadioButtonM");
        classes.put("UIElementTextAreaM", "com.sap.xmii.ui.UIElementTextAreaM");
        classes.put("UIElementTextFieldM", "com.sap.xmii.ui.UIElementTextFieldM");
        classes.put("UIElementTextViewM", "com.sap.xmii.ui.UIElementTextViewM");
        
        queryTypes = new HashMap<String, String>();
        queryTypes.put("tag", "com.sap.xmii.applet.query.TagQuery");
        queryTypes.put("xacute", "com.sap.xmii.applet.query.XacuteQuery");
        queryTypes.put("template", "com.sap.xmii.applet.query.TemplateQuery");
        queryTypes.put("aggregate", "com.sap.xmii.applet.query.AggregateQuery");
        queryTypes.put("xml", "com.sap.xmii.applet.query.XMLQuery");
        queryTypes.put("sql", "com.sap.xmii.applet.query.SQLQuery");
        queryTypes.put("olap", "com.sap.xmii.applet.query.OLAPQuery");
        queryTypes.put("alarm", "com.sap.xmii.applet.query.AlarmQuery");
        queryTypes.put("pco", "com.sap.xmii.querytemplate.query.PCoQuery");
        queryTypes.put("mdo", "com.sap.xmii.applet.query.MDOQuery");
        queryTypes.put("catalog", "com.sap.xmii.applet.query.ETCQuery");
        queryTypes.put("kpi", "com.sap.xmii.applet.query.KPIQuery");
        
        queryTypesForIChart = new HashMap<String, String>();
        queryTypesForIChart.put("tag", "com.sap.xmii.querytemplate.query.TagQuery");
        queryTypesForIChart.put("xacute", "com.sap.xmii.querytemplate.query.XacuteQuery");
        queryTypesForIChart.put("aggregate", "com.sap.xmii.querytemplate.query.AggregateQuery");
        queryTypesForIChart.put("xml", "com.sap.xmii.querytemplate.query.XMLQuery");
        queryTypesForIChart.put("sql", "com.sap.xmii.querytemplate.query.SQLQuery");
        queryTypesForIChart.put("mdo", "com.sap.xmii.querytemplate.query.MDOQuery");
        queryTypesForIChart.put("kpi", "com.sap.xmii.querytemplate.query.KPIQuery");
        queryTypesForIChart.put("catalog", "com.sap.xmii.querytemplate.query.CatalogQuery");
        queryTypesForIChart.put("olap", "com.sap.xmii.querytemplate.query.OLAPQuery");
        queryTypesForIChart.put("alarm", "com.sap.xmii.querytemplate.query.AlarmQuery");
        queryTypesForIChart.put("pco", "com.sap.xmii.querytemplate.query.PCoQuery");
    }

    /**
     * Dispatches in a fixed order: getQueryObject without queryType first, then the name-specific
     * XML branches, then reflection, and finally the no-name listing. Each branch that answers
     * calls writeResponse once. Some combinations match no inner case and write nothing, for
     * example a UIElement name with a method, or an i5 getQueryObject call without a queryType
     * that gets past the first check.
     */
    @Override
    public void processRequest(QueryData data) {
        InputParams inputs;
        String name;
        String method;
        String queryType;
        // Any of the three parameters may be null; every later check is written against that.
        inputs = data.getParameters();
        name = inputs.getParameter("name");
        method = inputs.getParameter("method");
        queryType = inputs.getParameter("queryType");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Parameters [name=" + name + ",method=" + method + ",queryType=" + queryType);
        }
        IDataConsumer builder = data.getBuilder();
        // Natural-order TreeSet, so the response rows come out sorted and a method name reached
        // twice (for example through an interface inherited along two paths) is listed once.
        Set<String> methodSignatures = new  TreeSet<String>(); 
        // This check uses case-sensitive equals and does not look at name, so it also answers when
        // name is null. A method spelled "getqueryobject" skips it and reaches the
        // case-insensitive checks in the name branches.
        if (method != null && method.equals("getQueryObject") && queryType == null) {
            if ("i5Chart".equalsIgnoreCase(name) || "i5SPCChart".equalsIgnoreCase(name) || "i5Grid".equalsIgnoreCase(name)) {
                writeResponse(data, queryTypesForIChart.keySet());
            } else {
                writeResponse(data, queryTypes.keySet());
            }
            
        } else if (name != null) {
            // Both chart names share this branch; they differ only in the document file name and
            // in the JSCLASS names selected.
            if (name.equalsIgnoreCase("i5Chart") || name.equalsIgnoreCase("i5SPCChart")) {
                
                Document doc = null;
                Node i5ChartNode = null;
                // The document URL is the request URL with every occurrence of "Illuminator"
                // removed, so a URL whose path ends in /Illuminator keeps its trailing slash, and
                // the Classes path is then appended to it.
                String sURL = data.getRequest().getRequestURL().toString();
                if (sURL.contains("Illuminator")){
                    sURL = sURL.replace("Illuminator", "");
			    }
                // The Java literal "\\" is one backslash character, so the appended path segment
                // is Classes followed by a single backslash and the file name.
                if (name.equalsIgnoreCase("i5SPCChart")){
                    sURL = sURL + "Classes\\i5SPCChartJSDoc.xml";
                }else{
                    sURL = sURL + "Classes\\i5ChartJSDoc.xml";
                }
                try {
                    // Forwards the caller's cookies with the document request. On any exception
                    // here the error is only logged and processing continues with whatever doc and
                    // i5ChartNode held at that point.
                    doc = XMLHandler.getDocument(sURL, 0, null, null, data.getRequest().getCookies(), null, true);
                    if (name.equalsIgnoreCase("i5SPCChart")){
                        // Selects the top-level JSCLASS whose NAME equals the component name; the
                        // object-specific classes below are looked up as JSCLASS children of this
                        // node.
                        i5ChartNode = XMLHandler.selectSingleNode(doc, "JSCLASS[@NAME='i5SPCChart']");
                    }
                    else{
                        i5ChartNode = XMLHandler.selectSingleNode(doc, "JSCLASS[@NAME='i5Chart']");
                    }
                } catch (Exception ex) {
                    LOG.error("Unable to process request", ex);
                }
                // With no method, the component's own JSMETHOD names are listed.
                if (method == null) {

                    try {
                        NodeList jsClassList = doc.getElementsByTagName("JSCLASS");
                        Node[] jsClassNodes = new Node[jsClassList.getLength()];
                        // The relative path selects only direct JSMETHOD children, so methods of
                        // nested JSCLASS elements such as Query are not included here.
                        NodeList i5ChartsMethodNodes = XMLHandler.selectNodes(i5ChartNode, "JSMETHOD");
                        
                       
                        for (int i = 0; i < i5ChartsMethodNodes.getLength(); i++) {
                            Node md = i5ChartsMethodNodes.item(i);
                            // Every JSMETHOD needs a NAME attribute. Without one, getNamedItem
                            // returns null and the resulting exception is handled by the catch
                            // below.
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    } catch (Exception e) {
                        LOG.error("Unable to process request", e);
                        // Failure response: the fatal message is stored, then QueryBegin and
                        // QueryComplete are called with no dataset in between, so the reply has
                        // the message and no rows.
                        data.getMessageStore().addFatalMessage(e.toString());
                        builder.QueryBegin();
                        builder.QueryComplete();
                    }
                } else if (method != null) {
                    // The method branches have no catch of their own, so an exception from the
                    // XPath calls or attribute reads propagates out of processRequest.
                    if (method.equalsIgnoreCase("getQueryObject")) {
                        if (queryType != null) {
                            // The Query class sits as a JSCLASS child of the component class. Its
                            // common methods are collected first, then extractMethodInfoForQuery
                            // adds the type-specific ones into the same set.
                            Node queryNode = XMLHandler.selectSingleNode(i5ChartNode, "JSCLASS[@NAME='Query']");
                            NodeList queryMethodNodes = XMLHandler.selectNodes(queryNode, "JSMETHOD");
                            
                            for (int i = 0; i < queryMethodNodes.getLength(); i++) {
                                Node md = queryMethodNodes.item(i);
                                methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                            }
                            
                            // A queryType with no matching nested class, such as "olap", leaves
                            // the set holding only the shared Query methods.
                            extractMethodInfoForQuery(queryType, queryNode, methodSignatures);
                            writeResponse(data, methodSignatures);
                            
                        }
                    } else if (method.equalsIgnoreCase("getChartObject")) {
                        // i5SPCChart reads its i5SPCChartComponent class and i5Chart reads
                        // ChartComponent; both list direct JSMETHOD names as above.
                        Node chartObjNode;
                        if (name.equalsIgnoreCase("i5SPCChart")){
                            chartObjNode = XMLHandler.selectSingleNode(i5ChartNode, "JSCLASS[@NAME='i5SPCChartComponent']");
                        }else{
                            chartObjNode = XMLHandler.selectSingleNode(i5ChartNode, "JSCLASS[@NAME='ChartComponent']");
                        }
                        NodeList chartObjMethodNodes = XMLHandler.selectNodes(chartObjNode, "JSMETHOD");
                        
                        for (int i = 0; i < chartObjMethodNodes.getLength(); i++) {
                            Node md = chartObjMethodNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    } else if (method.equalsIgnoreCase("getUtilityObject")) {
                        // Utility methods come from the MIIi5Util JSCLASS under the component
                        // node, for either chart name.
                        Node utilityNode = XMLHandler.selectSingleNode(i5ChartNode, "JSCLASS[@NAME='MIIi5Util']");
                        NodeList utilityMethodNodes = XMLHandler.selectNodes(utilityNode, "JSMETHOD");
                        
                        for (int i = 0; i < utilityMethodNodes.getLength(); i++) {
                            Node md = utilityMethodNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    }
                }
            }
            else if  (name.equalsIgnoreCase("i5Grid")) {
                
                // Same pattern as the chart branch with a single document and JSCLASS name;
                // getGridObject reads the BaseComponent class.
                Document doc = null;
                Node i5GridNode = null;
                String sURL = data.getRequest().getRequestURL().toString();
                if (sURL.contains("Illuminator")){
                    sURL = sURL.replace("Illuminator", "");
			    }
                sURL = sURL + "Classes\\i5GridJSDoc.xml";
                try {
                    doc = XMLHandler.getDocument(sURL, 0, null, null, data.getRequest().getCookies(), null, true);
                    i5GridNode = XMLHandler.selectSingleNode(doc, "JSCLASS[@NAME='i5Grid']");
                } catch (Exception ex) {
                    LOG.error("Unable to process request", ex);
                }
                if (method == null) {
                    
                    try {

                        NodeList jsClassList = doc.getElementsByTagName("JSCLASS");
                        Node[] jsClassNodes = new Node[jsClassList.getLength()];
                        
                        NodeList i5ChartMethodNodes = XMLHandler.selectNodes(i5GridNode, "JSMETHOD");
                        
                       
                        for (int i = 0; i < i5ChartMethodNodes.getLength(); i++) {
                            Node md = i5ChartMethodNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    } catch (Exception e) {
                        LOG.error("Unable to process request", e);
                        data.getMessageStore().addFatalMessage(e.toString());
                        builder.QueryBegin();
                        builder.QueryComplete();
                    }
                } else if (method != null) {
                    if (method.equalsIgnoreCase("getQueryObject")) {
                        if (queryType != null) {
                            Node queryNode = XMLHandler.selectSingleNode(i5GridNode, "JSCLASS[@NAME='Query']");
                            NodeList queryMethodNodes = XMLHandler.selectNodes(queryNode, "JSMETHOD");
                            
                            for (int i = 0; i < queryMethodNodes.getLength(); i++) {
                                Node md = queryMethodNodes.item(i);
                                methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                            }
                            
                            extractMethodInfoForQuery(queryType, queryNode, methodSignatures);
                            writeResponse(data, methodSignatures);
                            
                        }
                    } else if (method.equalsIgnoreCase("getGridObject")) {
                        // The grid object's methods come from the BaseComponent JSCLASS nested
                        // under i5Grid.
                        Node chartObjNode = XMLHandler.selectSingleNode(i5GridNode, "JSCLASS[@NAME='BaseComponent']");

                        NodeList chartObjMethodNodes = XMLHandler.selectNodes(chartObjNode, "JSMETHOD");
                        
                        for (int i = 0; i < chartObjMethodNodes.getLength(); i++) {
                            Node md = chartObjMethodNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    }
                }
            }
            else if  (name.equalsIgnoreCase("i5Command")) {
                
                // Same pattern for the command component, reading the i5CommandJSDoc document.
                Document doc = null;
                Node i5CommandNode = null;
                String sURL = data.getRequest().getRequestURL().toString();
                if (sURL.contains("Illuminator")){
                    sURL = sURL.replace("Illuminator", "");
			    }
                sURL = sURL + "Classes\\i5CommandJSDoc.xml";
                try {
                    doc = XMLHandler.getDocument(sURL, 0, null, null, data.getRequest().getCookies(), null, true);
                    i5CommandNode = XMLHandler.selectSingleNode(doc, "JSCLASS[@NAME='i5Command']");
                } catch (Exception ex) {
                    LOG.error("Unable to process request", ex);
                }
                if (method == null) {
                    
                    try {

                        NodeList jsClassList = doc.getElementsByTagName("JSCLASS");
                        Node[] jsClassNodes = new Node[jsClassList.getLength()];
                        
                        NodeList i5CommandNodes = XMLHandler.selectNodes(i5CommandNode, "JSMETHOD");
                        
                       
                        for (int i = 0; i < i5CommandNodes.getLength(); i++) {
                            Node md = i5CommandNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    } catch (Exception e) {
                        LOG.error("Unable to process request", e);
                        data.getMessageStore().addFatalMessage(e.toString());
                        builder.QueryBegin();
                        builder.QueryComplete();
                    }
                } else
                {
                    if (method.equalsIgnoreCase("getQueryObject")) {
                        if (queryType != null) {
                            Node queryNode = XMLHandler.selectSingleNode(i5CommandNode, "JSCLASS[@NAME='Query']");
                            NodeList queryMethodNodes = XMLHandler.selectNodes(queryNode, "JSMETHOD");
                            
                            for (int i = 0; i < queryMethodNodes.getLength(); i++) {
                                Node md = queryMethodNodes.item(i);
                                methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                            }
                            
                            extractMethodInfoForQuery(queryType, queryNode, methodSignatures);
                            writeResponse(data, methodSignatures);
                            
                        }
                    }
                    // A separate if rather than else-if; since method cannot equal both names
                    // case-insensitively, at most one of the two blocks writes a response.
                    if (method.equalsIgnoreCase("getCommandObject")) {
                        Node chartObjNode = XMLHandler.selectSingleNode(i5CommandNode, "JSCLASS[@NAME='i5CommandComponent']");

                        NodeList chartObjMethodNodes = XMLHandler.selectNodes(chartObjNode, "JSMETHOD");
                        
                        for (int i = 0; i < chartObjMethodNodes.getLength(); i++) {
                            Node md = chartObjMethodNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    }
                }
            }
            else if  (name.contains("UIElement") && classes.containsKey(name)) {
                
                // Reached only when name contains "UIElement" and is an exact, case-sensitive key
                // of classes, so the file name and XPath built from it are always one of the
                // listed UIElement names. For example UIElementList reads
                // Classes\UIElementListJSDoc.xml and selects JSCLASS[@NAME='UIElementList']. Only
                // the no-method case is answered.
                Document doc = null;
                Node uiElementListNode = null;
                String sURL = data.getRequest().getRequestURL().toString();
                if (sURL.contains("Illuminator")){
                    sURL = sURL.replace("Illuminator", "");
			    }
                sURL = sURL + "Classes\\" + name + "JSDoc.xml";
                try {
                    doc = XMLHandler.getDocument(sURL, 0, null, null, data.getRequest().getCookies(), null, true);
                    uiElementListNode = XMLHandler.selectSingleNode(doc, "JSCLASS[@NAME='" + name + "']");
                } catch (Exception ex) {
                    LOG.error("Unable to process request", ex);
                }
                if (method == null) {
                    
                    try {
                        
                        NodeList jsClassList = doc.getElementsByTagName("JSCLASS");
                        Node[] jsClassNodes = new Node[jsClassList.getLength()];
                        
                        NodeList uiElementListNodes = XMLHandler.selectNodes(uiElementListNode, "JSMETHOD");
                        
                       
                        for (int i = 0; i < uiElementListNodes.getLength(); i++) {
                            Node md = uiElementListNodes.item(i);
                            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
                        }
                        writeResponse(data, methodSignatures);
                    } catch (Exception e) {
                        LOG.error("Unable to process request", e);
                        data.getMessageStore().addFatalMessage(e.toString());
                        builder.QueryBegin();
                        builder.QueryComplete();
                    }
                }
            }
            else {
                try {
                    // This lookup is case-sensitive, unlike the i5 checks: "igrid" is not found
                    // and becomes the fatal "not found" message through the catch below.
                    String className = classes.get(name);
                    if (className == null) {
                        throw new IllegalArgumentException("Class: " + name + " not found");
                    }
                    
                    Class<?> clazz = Class.forName(className);
                    boolean found = false;
                    if (method != null) {
                        try {
                            // getMethods includes inherited public methods. The first one with the
                            // requested name wins, so overloads are not told apart, and clazz
                            // becomes its return type. The listing then describes the object that
                            // method returns, not the component.
                            Method[] methods = clazz.getMethods();
                            for (Method m : methods) {
                                if (m.getName().equals(method)) {
                                    clazz = m.getReturnType();
                                    found = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            // Any reflection failure is rethrown as an IntrospectionException,
                            // which the outer catch turns into a fatal message.
                            throw new IntrospectionException("Error retrieving method");
                        }
                        if (!found) {
                            throw new IllegalArgumentException("Method: " + method + " is invalid");
                        }
                        // queryType is applied only when the returned type is a DataQuery subtype;
                        // otherwise it is ignored. Lowercasing with Locale.ENGLISH makes "SQL" map
                        // to "sql" whatever the default locale is.
                        if (queryType != null) {
                            if (DataQuery.class.isAssignableFrom(clazz)) {
                                className = queryTypes.get(queryType.toLowerCase(Locale.ENGLISH));
                                if (className == null) {
                                    throw new IllegalArgumentException("QueryType: " + queryType + " is invalid");
                                }
                                clazz = Class.forName(className);
                            }
                        }
                        
                        inspectClass(clazz, methodSignatures);
                    } else {
                        // With no method, the component class itself is inspected.
                        inspectClass(clazz, methodSignatures);
                    }
                    
                    writeResponse(data, methodSignatures);
                } catch (Throwable t) {
                    LOG.error("Unable to process request", t);
                    
                    data.getMessageStore().addFatalMessage(t.toString());
                    
                    builder.QueryBegin();
                    builder.QueryComplete();
                }
            }
        } else {
            // Case-insensitive ordering keeps the names together by letter. "i5Chart" sorts before
            // "iBrowser" because '5' precedes 'b', and every "i…" name sorts before the
            // "UIElement…" names because 'i' precedes 'u'. Natural order would put the uppercase
            // names first.
            Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            set.addAll(classes.keySet());
            writeResponse(data, set);
        }
    }
    
    /**
     * Maps queryType case-insensitively to the name of a JSCLASS nested under the Query node; for
     * example "tag" selects TAGQuery and "catalog" selects CatalogQuery. Types without a case
     * here, such as "olap" or "template", add nothing.
     */
    private void extractMethodInfoForQuery(String queryType, Node queryNode, Set<String> methodSignatures) {
        
        if (queryType.equalsIgnoreCase("tag")) {
            Node tagQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='TAGQuery']");
            getMethodNodesFromClassNode(tagQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("sql")) {
            Node sqlQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='SQLQuery']");
            getMethodNodesFromClassNode(sqlQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("aggregate")) {
            Node aggregateQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='AggregateQuery']");
            getMethodNodesFromClassNode(aggregateQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("xml")) {
            Node xmlQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='XMLQuery']");
            getMethodNodesFromClassNode(xmlQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("kpi")) {
            Node kpiQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='KPIQuery']");
            getMethodNodesFromClassNode(kpiQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("catalog")) {
            Node catalogQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='CatalogQuery']");
            getMethodNodesFromClassNode(catalogQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("mdo")) {
            Node mdoQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='MDOQuery']");
            getMethodNodesFromClassNode(mdoQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("alarm")) {
            Node mdoQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='AlarmQuery']");
            getMethodNodesFromClassNode(mdoQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("xacute")) {
            Node xacuteQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='XacuteQuery']");
            getMethodNodesFromClassNode(xacuteQueryNode, methodSignatures);
        } else if (queryType.equalsIgnoreCase("pco")) {
            Node pcoQueryNode = XMLHandler.selectSingleNode(queryNode, "JSCLASS[@NAME='PCoQuery']");
            getMethodNodesFromClassNode(pcoQueryNode, methodSignatures);
        }
        
    }
    
    /**
     * Adds the NAME of each direct JSMETHOD child of classNode to the set, the same loop the
     * branches above write inline.
     */
    private void getMethodNodesFromClassNode(Node classNode, Set<String> methodSignatures) {
        NodeList methodNodes = XMLHandler.selectNodes(classNode, "JSMETHOD");
        for (int i = 0; i < methodNodes.getLength(); i++) {
            Node md = methodNodes.item(i);
            methodSignatures.add(md.getAttributes().getNamedItem("NAME").getNodeValue());
        }
    }
    
    /**
     * Emits the set as one dataset with a single CHAR column named Method. The call order
     * QueryBegin, DatasetStart, ProcessMetaData, one DataBegin/PrintString/DataEnd per entry,
     * DatasetEnd, QueryComplete is the sequence the builder receives. An empty set still yields
     * the metadata with zero rows. Rows follow the set's iteration order.
     */
    private void writeResponse(QueryData data, Set<String> methodSignatures) {
        IDataConsumer builder = data.getBuilder();
        // build the meta data
        MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Method" }, new int[] { Types.CHAR });
        
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(metaData);
        for (String s : methodSignatures) {
            builder.DataBegin();
            builder.PrintString(s);
            builder.DataEnd();
        }
        
        builder.DatasetEnd();
        builder.QueryComplete();
        
    }
    
    /**
     * Lists only the methods declared directly on cls, not inherited ones, formatted as name plus
     * simple parameter type names. For example foo(int, java.lang.String[]) becomes "foo(int,
     * String[])", so overloads give separate entries.
     */
    private void buildMethodList(Class<?> cls, Set<String> methList) {
        StringBuffer buf;
        Method[] methods = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            buf = new StringBuffer();
            buf.append(methods[i].getName()).append("(");
            buf.append(buildMethodParameters(methods[i].getParameterTypes(), false));
            buf.append(")");
            
            methList.add(buf.toString());
        }
    }
    
    /**
     * Recursively visits every interface and superclass reachable from cls. Methods are collected
     * only from interfaces assignable to JScriptable, which includes JScriptable itself when it is
     * reached. Interfaces reached along several paths are visited again and deduplicated by the
     * set. The recursion ends because interfaces and Object have no superclass.
     */
    private void inspectClass(Class<?> cls, Set<String> methList) {
        
        if (cls == null)
            return;
        
        // For a primitive or void return type the array is empty and the superclass is null, so
        // nothing is collected and an empty dataset is written.
        Class<?>[] ints = cls.getInterfaces();
        for (Class<?> i : ints) {
            // collect the methods of scriptable interfaces, then recurse into
            // the interface and the superclass
            if (JScriptable.class.isAssignableFrom(i)) {
                buildMethodList(i, methList);
            }
            inspectClass(i, methList);
        }
        
        if (cls.getSuperclass() != null) {
            inspectClass(cls.getSuperclass(), methList);
        }
    }
    
    /**
     * Joins the common type names with ", ", and an empty array yields "". With appendName true,
     * [int, String] would give "int param1, String param2"; this class calls it only with false.
     */
    private String buildMethodParameters(Class<?>[] paramTypes, boolean appendName) {
        StringBuffer buf = new StringBuffer();
        if (paramTypes.length > 0) {
            for (int x = 0; x < paramTypes.length; x++) {
                if (appendName) {
                    buf.append(getCommonName(paramTypes[x].getName())).append(" param").append(x + 1);
                } else {
                    buf.append(getCommonName(paramTypes[x].getName()));
                }
                if (x < (paramTypes.length - 1))
                    buf.append(", ");
            }
        }
        return buf.toString();
    }
    
    /**
     * Takes the Class.getName() form of a type. Non-array names lose their package, so
     * "java.lang.String" becomes "String" and a nested "a.b.Outer$Inner" becomes "Outer$Inner".
     * Primitive names such as "int" have no dot and are returned unchanged.
     */
    private String getCommonName(String paramName) {
        if (paramName.charAt(0) == '[') {
            // Only the element code right after the first '[' is examined. "[I" gives "int[]", but
            // a two-dimensional "[[I" has '[' here and falls to the default case.
            char arrayType = paramName.charAt(1);
            String commonName;
            switch (arrayType) {
            case 'L':
                // For "[Ljava.lang.String;" the first 'L' is at index 1, so the substring up to
                // ';' is "java.lang.String", the package is stripped and "[]" is appended, giving
                // "String[]".
                commonName = paramName.substring(paramName.indexOf("L") + 1, paramName.indexOf(";"));
                commonName = commonName.substring(commonName.lastIndexOf(".") + 1);
                commonName += "[]";
                break;
            case 'Z':
                commonName = "boolean[]";
                break;
            case 'B':
                commonName = "byte[]";
                break;
            case 'C':
                commonName = "char[]";
                break;
            case 'S':
                commonName = "short[]";
                break;
            case 'I':
                commonName = "int[]";
                break;
            case 'F':
                commonName = "float[]";
                break;
            case 'D':
                commonName = "double[]";
                break;
            case 'J':
                commonName = "long[]";
                break;
            case 'V':
                commonName = "void[]";
                break;
            default:
                // Any unrecognised element code returns the raw name prefixed with "BOGUS:", so
                // for "[[I" the parameter appears as "BOGUS:[[I" in the signature.
                commonName = "BOGUS:" + paramName;
            }
            
            return commonName;
        }
        int indx = paramName.lastIndexOf(".");
        if (indx == -1) {
            return paramName;
        }
        return paramName.substring(indx + 1);
    }
}
