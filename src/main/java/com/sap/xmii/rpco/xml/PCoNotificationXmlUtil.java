/*
 * Moves notification configurations between XML and the PCoNotificationManager store, using JAXB
 * over NotificationList in both directions. Export resolves either the ids picked in a JSON array
 * or the result of a search, then marshals the list to a stream or a DOM Document. Import takes an
 * uploaded file or a Document and validates it against a schema generated at runtime from the same
 * JAXB class. It then creates or overwrites each entry, matched by name and PCo server. Every
 * method that reads or writes configurations builds its own manager for the given User.
 */
package com.sap.xmii.rpco.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.handlers.PCoNotificationService;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.remotepcoejb.entities.NotificationList;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.remotepcoejb.search.SearchNotifCriteria;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PCoNotificationXmlUtil {
	
    /**
     * Log entries from this utility are filed under the PCoNotificationService class in the
     * SERVICE category.
     */
    private static final Logger LOG = new Logger(PCoNotificationService.class, LogCategory.SERVICE);

	/**
	 * Writes the XSD derived from NotificationList's JAXB mappings to the caller's stream, which
	 * is flushed but left open for the caller to close.
	 */
	public void generateSchema(final OutputStream outputStream) throws JAXBException, IOException {
        final JAXBContext context = JAXBContext.newInstance(NotificationList.class);
        context.generateSchema(new NotificSchemaOutputResolver(outputStream));
        outputStream.flush();
	}

    public void exportNotifications(QueryData data, String notificationsInput) throws Exception {
        final User user = SessionHandler.getUser(data.getRequest());
    	exportNotifications(data.getOutputStream(), notificationsInput, user );
    	// Labels the written body as XML and asks the client to save it as an attachment named
    	// notification.xml.
    	data.getResponse().setContentType("application/xml");
    	data.getResponse().setHeader("Content-disposition", "attachment;filename=\"notification.xml\"");    	
    }	
    
    /**
     * Expects a JSON array of objects carrying a numeric "Id", e.g. [{"Id":5},{"Id":9}] looks up
     * configurations 5 and 9. Elements that are not objects, and ids the manager returns null for,
     * are skipped. Input that is not an array marshals an empty NotificationList.
     */
    public void exportNotifications(OutputStream stream, String notificationsInput, User user) throws Exception {
        final PCoNotificationManager pcoNotificationManager = new PCoNotificationManager(user);
        
        final JsonParser parser = new JsonParser();
        final JsonElement jsonContent = parser.parse(notificationsInput);
        final NotificationList notificationList = new NotificationList();
        
        if(jsonContent != null && jsonContent.isJsonArray()) {
            final JsonArray notificationsArray = jsonContent.getAsJsonArray();
            for(int i = 0; i < notificationsArray.size(); i++) {
                final JsonElement obj = notificationsArray.get(i);
                
                if(obj != null && obj.isJsonObject()) {
                    final JsonObject notificObj = (JsonObject)obj;
                    Long notiConfId = notificObj.get("Id").getAsLong();
                    XmiiNotificConf notification = pcoNotificationManager.getNotificationConfigurationById(notiConfId);
                    
                    if(notification != null) {
                        notificationList.addNotification(notification);
                    }
                }
            }
        }
    	final JAXBContext jc = JAXBContext.newInstance( NotificationList.class );
       	Marshaller m = jc.createMarshaller();
       	// Formatted output makes the exported file readable; it has no effect on import, which
       	// parses either form.
       	m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
       	m.marshal( notificationList, stream );
    }

    /**
     * Runs the manager's search with a default-constructed SearchNotifCriteria and marshals every
     * configuration that search returns into a new DOM Document instead of a stream.
     */
    public Document exportAllNotifications(User user) throws Exception {
    	Document doc = XMLHandler.createDocument(); 
        final PCoNotificationManager pcoNotificationManager = new PCoNotificationManager(user);
        SearchNotifCriteria searchCriteria = new SearchNotifCriteria();
        final List<XmiiNotificConf> notifications = pcoNotificationManager.searchNotifications(searchCriteria);

        final NotificationList notificationList = new NotificationList();
        notificationList.setNotifications(notifications);

    	final JAXBContext jc = JAXBContext.newInstance( NotificationList.class );
       	Marshaller m = jc.createMarshaller();
       	m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
       	m.marshal( notificationList, doc );    
       	return doc;
    }    

    public void importNotifications(QueryData data) throws Exception {
    	
        final HttpServletRequest  req = data.getRequest();
        
        final DefaultFileItemFactory defaultFileItemFactory = new DefaultFileItemFactory();
        final FileUpload fileUpload = new FileUpload(defaultFileItemFactory);
        // Parses the multipart request; the upload must be its first part, and any further parts
        // are ignored.
        final List files = fileUpload.parseRequest(req);
    	
        byte [] content = ((DefaultFileItem)files.get(0)).get();
        JAXBContext jc = JAXBContext.newInstance( NotificationList.class );
        Schema schema = getSchemaObject();
        Unmarshaller um = jc.createUnmarshaller();
        // With a schema set, unmarshalling throws on any document that does not match the XSD
        // built from NotificationList, so nothing is imported from a malformed file.
        um.setSchema(schema);
        
        InputStream contentStream = new ByteArrayInputStream(content);
        // uploaded content must not declare a DOCTYPE (blocks external entities)
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Namespace awareness lets JAXB match elements by their qualified names while reading SAX
        // events.
        parserFactory.setNamespaceAware(true);
        parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        // Wrapping the configured reader in a SAXSource makes the unmarshaller parse through it,
        // so the DOCTYPE restriction applies to this content.
        NotificationList notifications = (NotificationList) um.unmarshal(new SAXSource(reader, new InputSource(contentStream)));
        final User user = SessionHandler.getUser(data.getRequest());
    	importNotifications(notifications, user);
	}

	/**
	 * Runs the same schema validation on an already-parsed Document and then shares the import
	 * loop below.
	 */
	public void importNotifications(Document doc, User user) throws Exception {
        JAXBContext jc = JAXBContext.newInstance( NotificationList.class );
        Schema schema = getSchemaObject();
        Unmarshaller um = jc.createUnmarshaller();
        um.setSchema(schema);
        
        NotificationList notifications = (NotificationList) um.unmarshal(doc);
        importNotifications(notifications, user);
	}
	
	/**
	 * Entries are handled one at a time in file order. An ETCValidationException on one entry
	 * stops the loop, and entries already saved stay saved.
	 */
	private void importNotifications(NotificationList notifications, User user) throws Exception {
    	List<XmiiNotificConf> notificationList = notifications.getNotifications();
        final PCoNotificationManager pcoNotificationManager = new PCoNotificationManager(user);
        for (XmiiNotificConf notification : notificationList) {
            // find the notification
            XmiiNotificConf existingNotification = pcoNotificationManager.getLatestNotification(notification.getName(), notification.getPcodataserver());
            // Only ETCValidationException is logged here, with the message in the user's locale,
            // before it is rethrown. Other exceptions pass through unlogged.
            try {
                if(existingNotification != null) {
                	LOG.warn("Overwriting notification - " + existingNotification.getName() + "for PCo server - "+ existingNotification.getPcodataserver());
                    // Copies the stored version value onto the imported entity so the update is
                    // applied over the existing record's id and version.
                    notification.setJpaVersion(existingNotification.getJpaVersion());
                    pcoNotificationManager.updateNotificationConfiguration(existingNotification.getId(),notification);                	
                } else {
                	LOG.warn("Creating new notification - " + notification.getName() + "for PCo server - "+ notification.getPcodataserver());
                    // No stored configuration has this name and server, so the entry is created as
                    // new.
                    pcoNotificationManager.createNotificationConfiguration(notification, "false");                	
                }
            } catch (ETCValidationException exp) {
                LOG.error("Import of notification : " + notification.getName() + " for PCo Server : " + notification.getPcodataserver() + " failed - " + exp.getLocalizedMessage(user.getLocale()), exp);
                LOG.error("Caught Exception  : ", exp);
                throw exp;
            }
        }
	}
	
	/**
	 * Sends the generated schema to one fixed stream, whatever namespace or suggested file name
	 * JAXB passes in.
	 */
	class NotificSchemaOutputResolver extends SchemaOutputResolver {

		 private final OutputStream outputStream;

		 public NotificSchemaOutputResolver(final OutputStream outputStream) {
		  this.outputStream = outputStream;
		 }

		 @Override
		 public Result createOutput(final String ns, final String file) throws IOException {
		  final StreamResult result = new StreamResult(outputStream);
		  // JAXB requires every Result returned from a SchemaOutputResolver to carry a system id,
		  // so a placeholder is set.
		  result.setSystemId("no-id");
		  return result;
		 }

	}
	
	/**
	 * Regenerates the schema from the JAXB context on every call, so validation always follows
	 * NotificationList's current mappings. The schema is captured in memory as DOM trees rather
	 * than written out.
	 */
	private Schema getSchemaObject() throws JAXBException, IOException, SAXException{
        JAXBContext context = JAXBContext.newInstance(NotificationList.class);
        final List<DOMResult> results = new ArrayList<DOMResult>();
        context.generateSchema(new SchemaOutputResolver() {
            @Override
            public Result createOutput( String ns, String file ) throws IOException {
                DOMResult result = new DOMResult();
                result.setSystemId("schema.xsd");
                results.add(result);
                return result;
            }
        });
        
        // Uses only the first generated schema document, so validation assumes the mappings
        // produce a single schema.
        DOMResult domResult = results.get(0);
        Document doc = (Document)domResult.getNode();
 
        // The source is given the same system id that was set on the DOMResult.
        Source source = new DOMSource(doc, "schema.xsd");
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);                  
        Schema schema = factory.newSchema(source);
        return schema;
	}
}
