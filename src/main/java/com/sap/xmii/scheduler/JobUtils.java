/*
 * Converts jobs to and from XML. Each job becomes an entry element holding name, an optional
 * description, pattern, a worker element with its class and nested params, credentialAlias and
 * fullPath. The list overload wraps entries in a versioned Jobs root, while the single-job
 * overload makes the entry itself the root. fromXML collects every entry anywhere via //entry, so
 * it reads both shapes. When an encryptor is supplied, the runAsPassword parameter is encrypted on
 * write and decrypted on read. getNodeID separately reads this node's id from a system property
 * and caches it.
 */
package com.sap.xmii.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Collection of utility methods for jobs
 */
public class JobUtils {

    /**
     * Generate XML document
     *
     * @param jobs       collection of jobs
     * @param encryptor  class for encrypting sensitive data
     * @return XML Document
     * @see #fromXML(Document xml,Encryptor encryptor)
     */
    public static Document toXML(List<Job> jobs, Encryptor encryptor) throws Exception {
       Document doc = XMLHandler.createDocument();
       Element rootElement = doc.createElement("Jobs");
       rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
       doc.appendChild(rootElement);
       // Every entry is created from the same doc, because DOM nodes can only be appended to the
       // document that created them.
       for (Job job : jobs) {
            rootElement.appendChild(toXML(doc, job, encryptor));
        }
        return doc;
    }

    /**
     * Generate XML document
     *
     * @param job        job
     * @param encryptor  class for encrypting sensitive data
     * @return XML document
     * @see #fromXML(Document xml,Encryptor encryptor)
     */
    public static Document toXML(Job job, Encryptor encryptor) throws Exception {
       Document doc = XMLHandler.createDocument();
       // With no Jobs wrapper, the entry element is the document root, and fromXML still finds it
       // through //entry.
       doc.appendChild(toXML(doc, job, encryptor));
       return doc;
    }

    /**
     * Returns an empty list when the document has no entry elements.
     */
    public static List<Job> fromXML(Document doc, Encryptor encryptor) throws Exception {

        List<Job> list = new ArrayList<Job>();

        XPathEvaluator eval = new XPathEvaluator(doc);

        // evaluate
        NodeList nodes = eval.selectList("//entry");

        for (int i = 0; i < nodes.getLength(); i++) {
    // entries
            Element entry = (Element) nodes.item(i);
            // extract the job
            Job job = JobUtils.fromXML(entry,encryptor);
            // place in the collection
            list.add(job);
        }

        return list;
    }

    public static Element toXML(Document doc, Job job, Encryptor encryptor) throws Exception {

         // root element - entry
         Element rootElement = doc.createElement("entry");
         // enabled and id are stored as attributes, and the reader parses them back with
         // Boolean.valueOf and Long.parseLong.
         rootElement.setAttribute("enabled", String.valueOf(job.isEnabled()));
         rootElement.setAttribute("id",String.valueOf(job.getId()));  // unique identifier of this instance
         
         // name
         Element element = doc.createElement("name");
         element.appendChild(doc.createTextNode(job.getName()));
         rootElement.appendChild(element);

         // Description is left out when null, whereas credentialAlias and fullPath below are
         // always written and are simply empty when null.
         if( job.getDescription() != null ) {
            // description
            element = doc.createElement("description");
            element.appendChild(doc.createTextNode(job.getDescription()));
            rootElement.appendChild(element);
         }

         // pattern
         element = doc.createElement("pattern");
         element.appendChild(doc.createTextNode(job.getPattern()));
         rootElement.appendChild(element);

         // worker definition
         Element workerElement = doc.createElement("worker");
         workerElement.setAttribute("class", job.getWorkerClassName());
         rootElement.appendChild(workerElement);

         Element credAliasElement = doc.createElement("credentialAlias");
         if (job.getCredentialAlias() != null) {
         credAliasElement.appendChild(doc.createTextNode(job.getCredentialAlias()));
         }
         rootElement.appendChild(credAliasElement);

         Element fullPathElement = doc.createElement("fullPath");
         if (job.getFullPath() != null) {
         fullPathElement.appendChild(doc.createTextNode(job.getFullPath()));
         }
         rootElement.appendChild(fullPathElement);

         // parameters
         Element paramsElement = doc.createElement("params");
         // params nests under worker rather than entry, and the reader looks for it under worker.
         workerElement.appendChild(paramsElement);

         // extract params
         Map<String, String> params = job.getParameters();

         // extract the parameters stored in the DB and add to document
          for ( Map.Entry<String,String> item : params.entrySet() ) {

            String propName  = item.getKey();
            String propValue = item.getValue();

              // encrypt the password before it is written to the XML
            if( encryptor != null && !StringUtil.isNullOrEmpty(propValue) && propName.equals("runAsPassword") )
                propValue = encryptor.encryptString(propValue);


            // create param,value pair
            element = doc.createElement("param");
            element.setAttribute("name", propName);
            element.setAttribute("value", propValue );
            paramsElement.appendChild(element);

        }

        // done
        return rootElement;

    }

    private static Job fromXML(Element entryElement, Encryptor encryptor) throws Exception {

        Job job = new Job();
        // A missing or empty id leaves the Job's own default id, and a non-numeric id throws
        // NumberFormatException.
        String id = entryElement.getAttribute("id");
        if (!StringUtil.isNullOrEmpty(id)){
        job.setId(Long.parseLong(id));
        }
        
        job.setName(XMLUtil.extractChildText(entryElement, "name"));
        job.setPattern(XMLUtil.extractChildText(entryElement, "pattern"));
        job.setDescription(XMLUtil.extractChildText(entryElement, "description"));
        // Any value other than a case-insensitive "true" gives false, including a missing
        // attribute, which getAttribute returns as an empty string.
        job.setEnabled(Boolean.valueOf(entryElement.getAttribute("enabled")).booleanValue());

        // parameters
        Element workerElement = XMLUtil.getChildElement(entryElement, "worker");

        // worker
        job.setWorkerClassName(workerElement.getAttribute("class"));
        job.setCredentialAlias(XMLUtil.extractChildText(entryElement, "credentialAlias"));
        job.setFullPath(XMLUtil.extractChildText(entryElement, "fullPath"));

         Map<String, String> params = new HashMap<String, String>();
         Element paramsElement = XMLUtil.getChildElement(workerElement, "params");
         if (paramsElement != null) {
         // getElementsByTagName matches param elements at any depth below params, not only its
         // direct children.
         NodeList elements = paramsElement.getElementsByTagName("param");

         for (int i = 0; i < elements.getLength(); i++) {
             Element element = (Element) elements.item(i);
             String name = element.getAttribute("name");
             String value = element.getAttribute("value");
             // Empty values become null, so after a round trip an empty parameter becomes a null
             // map value, and decryption is skipped for it.
             if (StringUtil.isNullOrEmpty(value))
                 value = null;
             // if we have an encryptor - then expect that the password is encoded and needs decryption.
             if (encryptor != null && value != null && name.equals("runAsPassword") )
                    value = encryptor.decryptString(value);
             // If a param name repeats, the last value wins because HashMap.put overwrites.
             params.put(name, value);
         }
         }
         job.setParameters(params);

         return job;

    }
     /**
      * The value 1 serves both as the default node id and as the marker meaning no id has been
      * cached yet.
      */
     private static int cachedNodeId = 1;

    /**
     * Retrieves the current node ID.
     * @return       Node ID of the current node
     * @see java.lang.Integer
     */
    public static int getNodeID()
    {
        int nodeId = 1;
        // While the cache holds 1, each call re-reads the property. If SAP.GUID.UniqueNodeID is
        // unset, is "1" or fails to parse, the result is 1 and the lookup repeats on the next
        // call. A value such as "7" is cached and returned on every later call.
        if( cachedNodeId == 1 )
        {
            try
            {
                String s = System.getProperty("SAP.GUID.UniqueNodeID");
                if( s != null )
                    cachedNodeId = Integer.valueOf(s).intValue();
            }
            catch( Exception ex )
            {
                cachedNodeId = 1;
            }
            nodeId = cachedNodeId;
        }
        else
        {
            nodeId = cachedNodeId;
        }
        return nodeId;
    }
}
