/*
 * Manages notification configurations for one user. It keeps the configurations through a
 * PCoNotification EJB and drives their remote lifecycle (publish, activate, pause, resume, delete)
 * through PCoManager. Before a configuration is stored, populateSubscriptionItems runs every
 * validation and rebuilds the subscription items and property sets from the bracketed references
 * in its expressions. Before a remote call, the setPCoExpr* methods turn those references into PCo
 * form. A state object from StateFactory, chosen from the stored status, decides which operations
 * are allowed and how the status changes. Database writes sit between JTAHandler begin and commit,
 * and updateNotificationInDB saves the result of each successful remote call before the search
 * index is refreshed.
 */
package com.sap.xmii.rpco.manager;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.xmii.Illuminator.connectors.PCo.NotificationResponseMessage;
import com.sap.xmii.Illuminator.connectors.PCo.PCoMIIDestinationsInfo;
import com.sap.xmii.Illuminator.connectors.PCo.PCoManager;
import com.sap.xmii.Illuminator.connectors.PCo.PCoVersionedNotificationResponse;
import com.sap.xmii.Illuminator.connectors.PCo.PCoWSDestinationInfo;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.bls.exceptions.TransactionNameMissingException;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.indexing.IndexingUtils;
import com.sap.xmii.remotepcoejb.PCoNotification;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiCommvar;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDestinfo;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDtrx;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiLclizatn;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutcntxt;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutexpr;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiPropset;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiSubItem;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.remotepcoejb.search.SearchNotifCriteria;
import com.sap.xmii.remotepcoejb.search.XmiiNotificationHeader;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationSelectionStatusEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.PCoNotificationRequestWrapper;
import com.sap.xmii.rpco.TriggerTypesEnum;
import com.sap.xmii.rpco.exceptions.RemotePCoValidationException;
import com.sap.xmii.rpco.states.INotificationState;
import com.sap.xmii.rpco.states.StateFactory;
import com.sap.xmii.rpco.xml.PCoNotificationXmlUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.util.TransactionParamType;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.transaction.TransactionUtilities;
import com.sap.xmii.xacute.transaction.ValidationStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each instance is tied to the User passed to its constructor and to the EJB reference looked up
 * there. Permission checks, created-by and modified-by names, localized messages and the language
 * culture name sent to PCo all come from that user.
 */
public class PCoNotificationManager {
   
    /**
     * Shared by every instance. The static updateIndexing logs through it, and ValidateTag hands
     * it to TransactionExecuter when it runs a tag transaction.
     */
    private static Logger LOG = new Logger(PCoNotificationManager.class);
    
    /**
     * Set once by the constructor's JNDI lookup. If that lookup fails the field stays null, and
     * every method that delegates to the EJB depends on it.
     */
    private PCoNotification notificationService;
    
    /**
     * Package-private, so code in the same package can read it directly. The methods here reach it
     * through getUser or the field itself.
     */
    User user;
    
    public User getUser() {
       return user;
    }
    
    /**
     * The lookup runs before the user is assigned. If the lookup throws, the exception is only
     * logged and the user field is left unset, yet the constructor still returns normally.
     */
    public PCoNotificationManager(User user) {
        try {
            getNotificationConfigurationServices();
            this.user = user;
        } catch(Exception e) {
            LOG.error("Unable to get EJB(PCoNotification) instance", e);
        }
    }
    
    /**
     * Each call creates a new InitialContext and resolves the bean under one fixed global JNDI
     * name.
     */
    private void getNotificationConfigurationServices() throws Exception {
        InitialContext initialContext = new InitialContext();
        String serviceName = "ejb:/sap.com/xapps~xmii~ear/PCoNotificationBean/com.sap.xmii.remotepcoejb.PCoNotification";
        notificationService = (PCoNotification)initialContext.lookup(serviceName);
    }
    
    /**
     * Steps: clear child ids for a copy, rebuild and validate subscription items, stamp creation
     * data, force DRAFT status, number the version, normalise the name, check destinations, then
     * persist and index. Any validation failure throws before the transaction begins, so nothing
     * is written. The version continues the highest existing version for the same name and data
     * server; for example, if the latest is 3, the new record gets 4.
     */
    public XmiiNotificConf createNotificationConfiguration(XmiiNotificConf xmiiNotificConf,
            String copy) throws Exception {
        checkPermission("write");
        JTAHandler trans = new JTAHandler();
        Timestamp now = new Timestamp(new Date().getTime());
        Set<String> uniqueNamespaces = new HashSet<String>();
        Set<String> uniqueProperties = new HashSet<String>();
        // Only the string "true", in any letter case, counts as a copy. With null or any other
        // value the child ids are kept as they arrive.
        if(copy != null && copy.equalsIgnoreCase("true")) {
            resetChildrenIds(xmiiNotificConf);
        }
        // Must run before the entity is persisted. It empties and rebuilds the sub-item and
        // property-set lists and calls performValidations, so bad expressions stop creation here.
        populateSubscriptionItems(xmiiNotificConf, uniqueNamespaces, uniqueProperties);
        xmiiNotificConf.setCreated(now);
        xmiiNotificConf.setCreatedby(getUser().getName());
        xmiiNotificConf.setModified(now);
        // Status is always reset to DRAFT, whatever the incoming object carried.
        xmiiNotificConf.setStatus(NotificationStatusEnum.DRAFT.getStatusName());
        
        // getLatestNotification starts and commits its own JTAHandler before this method's
        // transaction is begun.
        XmiiNotificConf existingNotification = getLatestNotification(xmiiNotificConf.getName(),
                xmiiNotificConf.getPcodataserver());
        // No earlier record for this name and data server means the series starts at version 1.
        if(existingNotification == null) {
            xmiiNotificConf.setVersion(1);
        } else {
            xmiiNotificConf.setVersion(existingNotification.getVersion() + 1);
        }
        // Upper-casing with Locale.ENGLISH gives the same result on any default locale. Under a
        // Turkish default, for example, "i" would otherwise become a dotted capital I.
        String nameUp = xmiiNotificConf.getName().toUpperCase(Locale.ENGLISH);
        xmiiNotificConf.setNameup(nameUp);
        //Destination description cannot be null
        validateDestinationDesc(xmiiNotificConf);
        // Start transaction..
        trans.begin();
        // Delegate to EJB..
        XmiiNotificConf entity = notificationService.createNotificationConfiguration(xmiiNotificConf);
        // Commit transaction..
        trans.commit();
        // Runs after the commit. updateIndexing catches and logs its own failures, so an indexing
        // error never undoes or hides the created entity.
        updateIndexing(entity);
        return entity;
    }
    
    /**
     * Gives every destination with a null or empty description the placeholder "---", and rejects
     * destination names containing special characters. A null destination list is accepted as is.
     * All destinations are visited before anything is thrown, so the placeholders are set on every
     * entry even when one name is rejected. Only a single message key is reported, however many
     * names fail.
     */
    private void validateDestinationDesc(XmiiNotificConf xmiiNotificConf) throws Exception {
        List<XmiiNotiDtrx> xmiiNotiDtrxList = xmiiNotificConf.getXmiiNotiDtrxs();
        if(xmiiNotiDtrxList == null) {
            return;
        }
        boolean isValidate = false;
        String valdtnMessage = "";
        Iterator iterator = xmiiNotiDtrxList.iterator();
        while(iterator.hasNext()) {
            XmiiNotiDtrx xmiiNotiDtrx = (XmiiNotiDtrx)iterator.next();
            String destDesc = xmiiNotiDtrx.getDestdesc();
            // An empty description is compared case-insensitively with "", which matches only the
            // empty string.
            if(destDesc == null || destDesc.equalsIgnoreCase("")) {
                xmiiNotiDtrx.setDestdesc("---");
            }
            // Destination names must not contain special characters
            String destName = xmiiNotiDtrx.getDestname();
            // Any one of the characters ~ ! @ # $ % ^ & * ( ) , ; . = < > + anywhere in the name
            // marks it invalid. "Dest.1" is rejected; "Dest_1", "Dest-1" and "Dest/1" pass.
            if (destName.matches(".*[\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\,\\;\\.\\=\\<\\>\\+].*")){
                isValidate = true;
                valdtnMessage = "RPCO_DEST_NAME_SPLCHAR_VALIDTN";
            }
        }
        // Thrown only after the loop, once every destination has been checked.
        if (isValidate)
            throw new RemotePCoValidationException(valdtnMessage);
    }
   
    /**
     * Looks up a tag group by namespace and returns the first hit. An empty or null result throws
     * XMSG_INVALID_GROUP, and validatePICObject checks for that exact key to decide whether a path
     * is unknown.
     */
    private static TagGroup ValidateGroup(String namespace) throws ETCValidationException, SQLException {
        
        GroupSearchFilter groupFilter = new GroupSearchFilter();
        
        groupFilter.setNamespace(namespace);
        
        ArrayList<TagGroup> groupList = ETCLiveManager.searchTagGroups(groupFilter);
       
        if (groupList == null || groupList.size() == 0)
        {   
            throw new ETCValidationException("XMSG_INVALID_GROUP", new Object[] { namespace });
        }
        
        // When several groups match, only the first is used.
        return groupList.get(0);
    }
    
    /**
     * Returns the first catalog tag found for the namespace. A tag with no server name must have a
     * transaction path, and that transaction is run to inspect its output. A tag with a server
     * name must belong to currentDataServer and be active. No match throws XMSG_INVALID_TAG, the
     * key validatePICObject uses to fall back to a group lookup.
     */
    private static Tag ValidateTag(String namespace, String currentDataServer)
    throws ETCValidationException, SQLException {
        TagSearchFilter tagSerachFilter = new TagSearchFilter();
        tagSerachFilter.setNamespace(namespace);

        ArrayList<Tag> tagsList = ETCLiveManager.searchTags(tagSerachFilter);
        // Only the first search result is examined, even if several tags match.
        if(tagsList != null && tagsList.size() > 0) {
            Tag searchedtag = tagsList.get(0);
            // No server name means the tag is not bound to a data server. It passes only if it can
            // be served by its transaction.
            if(StringUtil.isNullOrEmpty(searchedtag.getServername()) == true) {
                // Without a server and without a transaction path the tag cannot be resolved, so
                // it is reported as unmapped.
                if(StringUtil.isNullOrEmpty(searchedtag.getTransactionPath()) == true) {
                    throw new ETCValidationException("XMSG_TAG_UNMAPPED", new Object[] {
                            namespace
                    });
                } else {
                    // Validate Tag
                    Boolean isMultipleCols=false;
                       // The tag's transaction is executed here, during validation, so saving or
                       // converting an expression can run business logic. The output is then
                       // checked for its column count.
                       try {
                            //Execution Code
                            Map<String, String> parameters = new HashMap<String, String>();
                            int k = 0;
                            String outPutParam = null;

                            List<VirtualTagTransactionParameter> virtualTagTransactionParameters = searchedtag.getVirtualTagTransactionParameters();
                            // Takes the first parameter whose type equals OUTPUT, ignoring case.
                            // If there is none, outPutParam stays null, and null is both sent as
                            // the value and used as the lookup key for the result.
                            for(k = 0; k< virtualTagTransactionParameters.size(); k++) {
                                if(TransactionParamType.OUTPUT.getName().equalsIgnoreCase(
                                        virtualTagTransactionParameters.get(k).getParamType()) == true) {
                                    outPutParam = virtualTagTransactionParameters.get(k).getParamName();
                                    break;
                                }
                            }

                            // The transaction receives the output parameter's name under the key
                            // that is the OUTPUT type's own name.
                            parameters.put(TransactionParamType.OUTPUT.getName(), outPutParam);

                            // The result map is read back below under the output parameter's name.
                            Map<String, String> executeTagTransaction =
                                    TransactionExecuter.executeFromMap(searchedtag.getTransactionPath(),
                                            parameters, LOG, null,null, null, null, null);

                            String outString = executeTagTransaction.get(outPutParam);     
                           // An empty or missing output is not parsed at all, so isMultipleCols
                           // stays false and the tag is accepted.
                           if (StringUtil.isNullOrEmpty(outString) == false) {
                          
                           DocumentBuilderFactory dbf = FactoryManager.getDocumentBuilderFactory();
                        dbf.setIgnoringElementContentWhitespace(true);
                        Document doc = null;
                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            // convertString first joins the lines and trims each one, so
                            // indentation between elements is gone before parsing.
                            doc = db.parse(new InputSource(new StringReader(convertString(outString))));
                            doc.getDocumentElement().normalize();

                            // Counts Column elements anywhere in the document. Three or more
                            // reject the tag: an output with three Column elements fails, one with
                            // two passes.
                            NodeList coloumns = doc.getElementsByTagName("Column");
                            if (coloumns.getLength() > 2 ){
                                isMultipleCols=true;

                            }

                        } catch (Exception excp) {
                            // A parse failure is printed and otherwise ignored. isMultipleCols
                            // keeps its value, so the tag is accepted.
                            excp.printStackTrace();
                        }   
                           }
                        } catch (TransactionNameMissingException e) {
                            // A TransactionNameMissingException is printed and the check moves on
                            // with isMultipleCols false. Any other exception from the execution
                            // propagates.
                            e.printStackTrace();
                        }
                       // Rejection for too many columns reuses the XMSG_TAG_UNMAPPED key, so
                       // callers cannot tell it apart from a missing transaction path.
                       if(isMultipleCols==true) {
                        throw new ETCValidationException("XMSG_TAG_UNMAPPED", new Object[] {
                            namespace
                    });}
                }

            } else {
                // A null currentDataServer skips this check; getPICExpressionToEvaluate relies on
                // that by passing null. The comparison ignores case, so "S1" matches "s1".
                if(currentDataServer != null
                        && currentDataServer.equalsIgnoreCase(searchedtag.getServername()) == false) {
                    // Severname mismatch
                    throw new ETCValidationException("XMSG_INVALID_TAG_DATASERVER", new Object[] {
                            namespace, currentDataServer
                    });
                }
                // Checked after the server match, so a tag that is both on another server and
                // inactive is reported as a server mismatch.
                if(searchedtag.isInactive() == true) {
                    throw new ETCValidationException("XMSG_INACTIVE_TAG", new Object[] {
                        namespace
                    });
                }

            }
            // Reached both for transaction-backed tags that passed and for server-bound tags that
            // are active and on the right server.
            return searchedtag;
        } else {
            // No Tag is found for this PATH, throw Exception
            throw new ETCValidationException("XMSG_INVALID_TAG", new Object[] {
                namespace
            });
        }

    }
   
    // Joins the lines of the given XML string, trimming each line
   public static String convertString(String stringXml) throws Exception {
       // For example "<a>\n  <b/>\n</a>" becomes "<a><b/></a>". Leading and trailing blanks of
       // text that spans lines are dropped too, and line breaks themselves are removed, not
       // replaced with spaces.
       BufferedReader br = new BufferedReader(new StringReader(stringXml));
       StringBuilder sb = new StringBuilder();
       String line ;
       if (br != null) {
           while ((line = br.readLine()) != null) {
               sb.append(line.trim());
           }

           br.close();
       }

      return sb.toString();
   }
    /**
     * Resolves a path whose object type was not given, trying a tag first and then a group. Only
     * XMSG_INVALID_TAG leads to the group lookup. Other tag errors, such as server mismatch,
     * inactive or unmapped, are rethrown unchanged. If the group is also missing the error becomes
     * XMSG_INVALID_PATH. If the group lookup fails with any other key, the original tag exception
     * is rethrown.
     */
    private static Object validatePICObject(String namespace, String currentDataServer)
            throws ETCValidationException, SQLException {
        try {
            return ValidateTag(namespace, currentDataServer);
        } catch(ETCValidationException e) {
            if(e.getErrorKey().equals("XMSG_INVALID_TAG")) {
                try {
                    return ValidateGroup(namespace);
                } catch(ETCValidationException e1) {
                    if(e1.getErrorKey().equals("XMSG_INVALID_GROUP")) {
                        throw new ETCValidationException("XMSG_INVALID_PATH", new Object[] {
                                namespace
                        });
                    }
                }
            }
            // Reached for any non-INVALID_TAG error, and also when the group lookup failed with a
            // key other than XMSG_INVALID_GROUP.
            throw e;
        }
    }
    
    /**
     * Runs the checks in a fixed order and stops at the first failure: trigger, localizations,
     * output expressions with their contexts, destination response variables, then communication
     * variables. For notifications of type "PCO" (any letter case), catalog lookups and expression
     * conversion are skipped in every step except the localization check.
     */
    private void performValidations(XmiiNotificConf xmiiNotificConf)
            throws Exception {
        // Computed once and passed to each check, so all of them agree on whether the expressions
        // are converted.
        boolean isManagedByPCo = xmiiNotificConf.getNotificationtype().equalsIgnoreCase("PCO");
        validateTriggerExpr(xmiiNotificConf, isManagedByPCo);
        validateLocalizations(xmiiNotificConf.getXmiiNotiLclizatns());
        validateOutputExprsAndContexts(xmiiNotificConf.getXmiiNotiOutexprs(),
                xmiiNotificConf.getPcodataserver(), isManagedByPCo);
        validateResponseVariables(xmiiNotificConf.getXmiiNotiDtrxs(),
                xmiiNotificConf.getPcodataserver(), isManagedByPCo);
        validatePCVariables(xmiiNotificConf.getXmiiNotiCommvars(),
                xmiiNotificConf.getPcodataserver(), isManagedByPCo);
    }
    
    /**
     * An empty trigger is not checked. For non-PCo notifications, bracketed references are first
     * converted by getPCoExpression and every space is removed, including spaces inside quoted
     * text. For example "[A/B] > 50", whose tag has server namespace S1 and alias T1, becomes
     * "S1/T1>50". The result must then pass TransactionUtilities.validateExpr.
     */
    private void validateTriggerExpr(XmiiNotificConf xmiiNotificConf, boolean isManagedByPCo)
            throws Exception {
        ValidationStatus validationResult;
        if(StringUtil.isNullOrEmpty(xmiiNotificConf.getTriggerexp()) == false) {
            String convertedPCoExpr = xmiiNotificConf.getTriggerexp();
            if(!isManagedByPCo) {
                convertedPCoExpr = getPCoExpression(xmiiNotificConf.getPcodataserver(),
                        convertedPCoExpr);
                // The null guard matters because getPCoExpression returns its input unchanged when
                // that input is empty.
                if(convertedPCoExpr != null && convertedPCoExpr.toString().indexOf(" ") > -1) {
                    convertedPCoExpr = convertedPCoExpr.replace(" ", "");
                }

            }
            // Validate Trigger Expr
            validationResult = TransactionUtilities.validateExpr(convertedPCoExpr, user);
            // Only status 1 is accepted; any other status fails with a generic trigger message
            // that does not carry the expression.
            if(validationResult.getStatus() != 1) {
                throw new ETCValidationException("XMSG_INVALID_TRIGGER_EXPRESSION");
            }
        }
    }
    
    /**
     * Each entry must have a non-empty locale that equals the language code of an installed locale
     * (ignoring case) and a non-empty text. No later entry may repeat its locale. A null or empty
     * list passes.
     */
    private void validateLocalizations(List<XmiiNotiLclizatn> lclizatns)
    throws ETCValidationException {
        if(lclizatns != null && lclizatns.size() > 0) {
            // Only the language part of each installed locale is compared, so an entry "de"
            // matches an installed de_CH.
            Locale[] locales = LocalizationManager.getLocales();
            boolean isValidLocale;
            for(int i = 0; i < lclizatns.size(); i++) {                
                //Empty Locale Check
                isValidLocale = false;
                if(StringUtil.isNullOrEmpty(lclizatns.get(i).getLocale())) {
                    throw new ETCValidationException("XMSG_LOCALE_NAME_EMPTY");
                } 
                //Valid Locale/Languages Check
                for(int k=0 ; k < locales.length ;k++ ) {
                    if(lclizatns.get(i).getLocale().equalsIgnoreCase(locales[k].getLanguage())) {
                        isValidLocale  = true;
                        break;                      
                    }
                }
                if( !isValidLocale) {
                    throw new ETCValidationException("XMSG_INVALID_LOCALE_NAME");
                }
                //Empty Locale Desc Check
                if(StringUtil.isNullOrEmpty(lclizatns.get(i).getLclzvalue())) {
                    throw new ETCValidationException("XMSG_INVALID_LOCALE_DESC");
                }
                //Duplicate Languages Check
                for(int j = i+1 ; j < lclizatns.size() ; j++) {
                    if(lclizatns.get(i).getLocale().equals(lclizatns.get(j).getLocale())) {
                        throw new ETCValidationException("XMSG_DUPLICATE_LOCALE", new Object[] {
                               lclizatns.get(i).getLocale()
                        });
                    }
                }
            }
        } 
    }
    
    /**
     * Output expression names are required and must be unique for every notification type,
     * compared case-sensitively. For non-PCo notifications each non-empty expression is also
     * converted and validated, and its contexts are checked. PCo notifications skip the context
     * checks entirely.
     */
    private void validateOutputExprsAndContexts(List<XmiiNotiOutexpr> outexprs,
            String dataServerName, boolean isManagedByPCo) throws Exception {
        ValidationStatus validationResult = null;
        String convertedPCoExpr = null;
        if(outexprs != null && outexprs.size() > 0) {
            for(int i = 0; i < outexprs.size(); i++) {

                // A null or empty name fails before the duplicate scan, so the scan never calls
                // equals on a null name.
                if(StringUtil.isNullOrEmpty(outexprs.get(i).getEname()) == true) {
                    throw new ETCValidationException("XMSG_INVALID_OUTPUT_EXPR_NAME");
                }
                // Compare with other Expr Names
                for(int j = i + 1; j < outexprs.size(); j++) {
                    if(outexprs.get(i).getEname().equals(outexprs.get(j).getEname())) {
                        throw new ETCValidationException("XMSG_DUPLICATE_OUTEXPR_NAME",
                                new Object[] {
                                    outexprs.get(i).getEname()
                        });
                    }
                }
                // validate Expression if not empty
                if(!isManagedByPCo) {


                    // Empty expressions are allowed here; only non-empty ones must convert and
                    // validate.
                    if(StringUtil.isNullOrEmpty(outexprs.get(i).getExpression()) == false) {
                        convertedPCoExpr = getPCoExpression(dataServerName,
                                outexprs.get(i).getExpression());
                        
                        // As with the trigger, every space is removed before validation.
                        if(convertedPCoExpr != null && convertedPCoExpr.toString().indexOf(" ") > -1) {
                            convertedPCoExpr = convertedPCoExpr.replace(" ", "");
                        }

                        validationResult = TransactionUtilities.validateExpr(convertedPCoExpr, user);

                        // The error names the offending output expression so the user can find it.
                        if(validationResult.getStatus() != 1) {
                            throw new ETCValidationException("XMSG_INVALID_EXPR_FOR_OUTEXPR",
                                    new Object[] {
                                        outexprs.get(i).getEname()
                            });
                        }

                    }
                    // Validate the Child Contexts
                    validateOutputContexts(outexprs.get(i).getXmiiNotiOutcntxts(), dataServerName,
                            outexprs.get(i).getEname());
                }
            }
        }
    
    }
    
    /**
     * Runs only for non-PCo notifications. Each destination info with object type 2 and a
     * non-empty parameter value must name a valid tag on the notification's data server. Infos of
     * other object types are not checked.
     */
    private void validateResponseVariables(List<XmiiNotiDtrx> dests,
            String dataServerName, boolean isManagedByPCo) throws Exception {
        if(!isManagedByPCo && dests != null && dests.size() > 0) {
            for(XmiiNotiDtrx dest : dests) {
                List<XmiiNotiDestinfo> destInfos = dest.getXmiiNotiDestinfos();
                if(destInfos != null && destInfos.size() > 0) {
                    for(XmiiNotiDestinfo destInfo : destInfos) {
                        String picValue = destInfo.getParamvalue();
                        if(destInfo.getObjecttype() == 2 && !StringUtil.isNullOrEmpty(picValue)) {
                            ValidateTag(picValue, dataServerName);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs only for non-PCo notifications. Every communication variable with a non-empty value
     * must name a valid tag on the data server, whatever its parameter name.
     */
    private void validatePCVariables(List<XmiiNotiCommvar> pcVars,
            String dataServerName, boolean isManagedByPCo) throws Exception {
        if(!isManagedByPCo && pcVars != null && pcVars.size() > 0) {
            for(XmiiNotiCommvar pcVar : pcVars) {
                String picValue = pcVar.getParamvalue();
                if(!StringUtil.isNullOrEmpty(picValue)) {
                    ValidateTag(picValue, dataServerName);
                }
            }
        }
    }
    
    /**
     * The data type is checked only for a context that has a value. Any data-type failure,
     * mismatch included, is reported as XMSG_INVALID_CNTXT_DATATYPE.
     */
    private void validateOutputContexts(List<XmiiNotiOutcntxt> outputContxets, String dataServerName,
                String outExprName) throws Exception {
        ValidationStatus validationResult = null;
        String convertedPCoExpr = null;
        boolean isDataTypeMatching = false;
        // Context names are required and must be unique within one output expression; both errors
        // name the parent expression. A non-empty value is converted like an output expression,
        // validated, and then its converted text is checked against the context's data type.
        // Contexts with an empty value skip both the expression and the data-type checks.
        if(outputContxets != null && outputContxets.size() > 0) {
            for(int i = 0; i < outputContxets.size(); i++) {
                // Validate the Context Name for Empty
                if(StringUtil.isNullOrEmpty(outputContxets.get(i).getCntxtname()) == true) {
                    throw new ETCValidationException("XMSG_INVALID_OUTCNTXT_NAME",
                            new Object[] {
                                outExprName
                    });
                }

                // Compare with other Context Names
                for(int j = i + 1; j < outputContxets.size(); j++) {
                    if(outputContxets.get(i).getCntxtname().equals(outputContxets.get(j).getCntxtname())) {
                        throw new ETCValidationException(
                                "XMSG_DUPLICATE_OUTCNTXT_NAME",
                                new Object[] {
                                    outputContxets.get(i).getCntxtname(), outExprName
                        });
                    }
                }

                // validate Context Value if not empty
                if(StringUtil.isNullOrEmpty(outputContxets.get(i).getCntxtvalue()) == false) {
                    // The data-type check below sees the converted text. A property reference such
                    // as "[Tag:A->Limits/Max]" with value 10 becomes "10" and passes as Integer. A
                    // plain tag reference becomes "server/alias" and fails any data type except
                    // String.
                    convertedPCoExpr = getPCoExpression(dataServerName, outputContxets.get(i)
                            .getCntxtvalue());
                    if(convertedPCoExpr != null
                            && convertedPCoExpr.toString().indexOf(" ") > -1) {
                        convertedPCoExpr = convertedPCoExpr.replace(" ", "");
                    }
                    // Every space has already been removed, so a context value like "1 0" is
                    // validated and type-checked as "10".
                    validationResult = TransactionUtilities.validateExpr(convertedPCoExpr, user);
                    if(validationResult.getStatus() != 1) {
                        throw new ETCValidationException("XMSG_INVALID_CNTXT_VALUE",
                                new Object[] {
                                    outputContxets.get(i).getCntxtname(), outExprName
                        });
                    }

                // validate Data Type
                try {
                    // Runs only inside the non-empty-value branch, where convertedPCoExpr has just
                    // been set from this context's own value.
                    isDataTypeMatching = validatePropertyDataType(convertedPCoExpr.toString(),
                            outputContxets.get(i).getDatatype());
                    if(isDataTypeMatching == false) {
                        throw new ETCValidationException("XMSG_CNTXT_VALUE_DATATYPE_MISMATCH",
                                new Object[] {
                                        outputContxets.get(i).getCntxtname(), outExprName
                        });
                    }
                } catch(ETCValidationException e) {
                    throw new ETCValidationException("XMSG_INVALID_CNTXT_DATATYPE",
                            new Object[] {
                                    outputContxets.get(i).getCntxtname(), outExprName
                    });
                }
                }

            }
        }
    }

    /**
     * Tells whether the text fits the named data type; the type name is matched ignoring case.
     * Empty text fails every type except String. A name outside Boolean, Double, DateTime, Integer
     * and String throws instead of returning false.
     */
    private boolean validatePropertyDataType(String convertedPCoExpr, String dataType)
            throws ETCValidationException {
        if("Boolean".equalsIgnoreCase(dataType)) {
            if(StringUtil.isNullOrEmpty(convertedPCoExpr) == false) {
                // "TRUE", "False" and "true" pass; "1" and "yes" do not.
                if("true".equals(convertedPCoExpr.toLowerCase(Locale.ENGLISH))
                        || "false".equals(convertedPCoExpr.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
            return false;
        } else if("Double".equalsIgnoreCase(dataType)) {
            if(StringUtil.isNullOrEmpty(convertedPCoExpr) == false) {
                try {
                    // Anything Double.parseDouble accepts passes, for example "1e3" or "-0.5", but
                    // "1,5" fails.
                    Double.parseDouble(convertedPCoExpr);
                    return true;
                } catch(Exception e) {
                    return false;
                }
            }
            return false;
        } else if("DateTime".equalsIgnoreCase(dataType)) {
            if(StringUtil.isNullOrEmpty(convertedPCoExpr) == false) {
                try {
                    // The value must match the pattern yyyy-MM-dd'T'HH:mm:ss. The format object is
                    // created inside the call, so no SimpleDateFormat instance is shared between
                    // threads.
                    DateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    xmlDateFormat.parse(convertedPCoExpr);
                    return true;
                } catch(Exception e) {
                    return false;
                }
            }
            return false;
        } else if("Integer".equalsIgnoreCase(dataType)) {
            if(StringUtil.isNullOrEmpty(convertedPCoExpr) == false) {
                try {
                    // Must fit in an int: "2147483647" passes, while "2147483648" and "12.0" fail.
                    Integer.parseInt(convertedPCoExpr);
                    return true;
                } catch(Exception e) {
                    return false;
                }
            }
            return false;
        } else if("String".equalsIgnoreCase(dataType)) {
            // String accepts any text, including empty text.
            return true;
        }
        // Invalid Data Type
        throw new ETCValidationException("");
    }
    
    // Parse and add subscriber Items..
    private void populateSubscriptionItems(XmiiNotificConf xmiiNotificConf,
            Set<String> uniqueNamespaces, Set<String> uniqueProperties) throws Exception {
        // Rebuilds the sub-item and property-set lists of the entity in place, using the two sets
        // passed in to avoid duplicates across the whole configuration. The old sub items are kept
        // aside first so that tags already subscribed keep their aliases. Parsing covers every
        // output expression and its contexts, then the trigger, then communication variables named
        // "Trigger". Callers pass fresh sets on each call.
        XmiiNotiOutexpr outExpr = null;
        XmiiNotiOutcntxt outCntxt = null;
        List<XmiiNotiSubItem> existingSubItems = null;
        if(xmiiNotificConf.getXmiiNotiSubItems() != null
                && xmiiNotificConf.getXmiiNotiSubItems().size() > 0) {
            // clear Existing Subscription Items..
            existingSubItems = new ArrayList<XmiiNotiSubItem>();
            // The snapshot must be taken before clear(), because the alias lookup in
            // parseAndAddSubItems and addSubItems reads from it after the live list is emptied.
            existingSubItems.addAll(xmiiNotificConf.getXmiiNotiSubItems());
            // as all the sub items would be inserted again (session)
            xmiiNotificConf.getXmiiNotiSubItems().clear();
        } else {
            // A null or empty list is replaced with a new empty list, so later add calls always
            // have a list to append to.
            xmiiNotificConf.setXmiiNotiSubItems(new ArrayList<XmiiNotiSubItem>());
        }

        if(xmiiNotificConf.getXmiiNotiPropsets() != null
                && xmiiNotificConf.getXmiiNotiPropsets().size() > 0) {
            // clear Existing xmiiNotiPropsets..
            xmiiNotificConf.getXmiiNotiPropsets().clear();
        } else {
            xmiiNotificConf.setXmiiNotiPropsets(new ArrayList<XmiiNotiPropset>());
        }
        // Validate All The Output Expressions, Context Values, Trigger Expression..
        performValidations(xmiiNotificConf);

        if(xmiiNotificConf.getXmiiNotiOutexprs() != null
                && xmiiNotificConf.getXmiiNotiOutexprs().size() > 0) {
            // Collect the subscription items of output expressions and context values
            for(int i = 0; i < xmiiNotificConf.getXmiiNotiOutexprs().size(); i++) {
                outExpr = xmiiNotificConf.getXmiiNotiOutexprs().get(i);
                if(outExpr.getExpression() != null) {
                    outExpr.setExpression(outExpr.getExpression());
                }
                // Output expressions pass a null context, so property references in them are not
                // checked against any data type.
                parseAndAddSubItems(outExpr.getExpression(), uniqueNamespaces, uniqueProperties,
                        xmiiNotificConf, existingSubItems, null);
                if(outExpr.getXmiiNotiOutcntxts() != null
                        && outExpr.getXmiiNotiOutcntxts().size() > 0) {
                    for(int j = 0; j < outExpr.getXmiiNotiOutcntxts().size(); j++) {
                        outCntxt = outExpr.getXmiiNotiOutcntxts().get(j);
                        if(outCntxt.getCntxtvalue() != null) {
                            outCntxt.setCntxtvalue(outCntxt.getCntxtvalue());
                        }
                        // Contexts pass themselves, so a property reference must have the same
                        // type name as the context's data type.
                        parseAndAddSubItems(outCntxt.getCntxtvalue(), uniqueNamespaces,
                                uniqueProperties, xmiiNotificConf, existingSubItems, outCntxt);
                    }
                }
            }
        }
        // The trigger is parsed after the output expressions, so a tag used in both gets a single
        // sub item, created when the expressions were parsed.
        if(xmiiNotificConf.getTriggerexp() != null && xmiiNotificConf.getTriggerexp().length() > 0) {
            if(xmiiNotificConf.getTriggerexp() != null) {
                xmiiNotificConf.setTriggerexp(xmiiNotificConf.getTriggerexp());
            }
            parseAndAddSubItems(xmiiNotificConf.getTriggerexp(), uniqueNamespaces, uniqueProperties,
                    xmiiNotificConf, existingSubItems, null);
        }
        if(xmiiNotificConf.getXmiiNotiCommvars() != null
                && xmiiNotificConf.getXmiiNotiCommvars().size() > 0) {
            List<XmiiNotiCommvar> commVars = xmiiNotificConf.getXmiiNotiCommvars();
            for(XmiiNotiCommvar commVar : commVars) {
                // Only variables named "Trigger" (any letter case) contribute. Their value is
                // wrapped in brackets to be read as one reference: "Area/Temp" becomes
                // "[Area/Temp]". Other communication variables add no sub items.
                if(commVar.getParamname().equalsIgnoreCase("Trigger")) {
                    if(!StringUtil.isNullOrEmpty(commVar.getParamvalue())) {
                        parseAndAddSubItems("[" + commVar.getParamvalue() + "]" , uniqueNamespaces, uniqueProperties,
                                xmiiNotificConf, existingSubItems, null);
                    }
                }
            }
        }

    }

    /**
     * Used for PCo notifications, where no catalog lookup is done. Each bracketed token, trimmed,
     * becomes a sub item whose PIC and PCo namespaces are both the token text. The alias is taken
     * from a previous sub item with the same namespace (ignoring case), or is otherwise a new
     * unique identifier.
     */
    private void addSubItems(XmiiNotificConf conf, List<XmiiNotiSubItem> existingSubItems,
        String pcoExpr, Set<String> uniqueNamespaces) {
        if (pcoExpr != null) {
            String tag = null;
            // Non-greedy, so "[a] + [b]" yields two tokens, "[a]" and "[b]", while "[a[b]]" yields
            // the single token "[a[b]".
            Pattern namespacePattern = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = namespacePattern.matcher(pcoExpr);
            while (matcher.find()) {
                tag = matcher.group();
                // Strips the brackets and surrounding blanks: "[ Line1/Temp ]" becomes
                // "Line1/Temp".
                tag = tag.substring(1, tag.length() - 1).trim();
                String generatedTagAlias = null;
                if(existingSubItems != null && existingSubItems.size() > 0) {
                    for(XmiiNotiSubItem notiSubItem : existingSubItems) {
                        if(notiSubItem.getPictagnamespace().equalsIgnoreCase(tag)) {
                            generatedTagAlias = notiSubItem.getTagalias();
                            break;
                        }
                    }
                }
                if(generatedTagAlias == null) {
                    generatedTagAlias = UniqueIdentifier.makeUniqueIdentifier();
                }
                // The set is case-sensitive and spans the whole populate call, so the same token
                // in several expressions yields one item, but "a" and "A" yield two.
                if (uniqueNamespaces.add(tag)) {
                    XmiiNotiSubItem subItem = new XmiiNotiSubItem();
                    subItem.setPictagnamespace(tag);
                    subItem.setPcotagnamespace(tag);
                    subItem.setTagalias(generatedTagAlias);
                    subItem.setIsdirty("F");
                    conf.getXmiiNotiSubItems().add(subItem);
                }
            }
        }
    }
    
    /**
     * For PCo notifications this delegates to addSubItems. Otherwise each bracketed token is
     * either a property reference "Type:namespace->propset/name", which is validated and recorded
     * as a property set, or a plain tag namespace, which is validated and recorded as a sub item.
     * Both checks run against the notification's data server.
     */
    private void parseAndAddSubItems(String inputExpression, Set<String> uniqueNamespaces, Set<String> uniqueProperties, XmiiNotificConf xmiiNotificConf,
                                                                    List<XmiiNotiSubItem> existingSubItems, XmiiNotiOutcntxt currentContextObj)
                                 throws ETCValidationException, SQLException, ServiceLocatorException, IOException, ClassNotFoundException
    {
        /*
         * this parse the input expression, check for tag object and property object and creates entry in sub item
         */
        boolean isManagedByPCo = xmiiNotificConf.getNotificationtype().equalsIgnoreCase("PCO");
        if (isManagedByPCo) {
            addSubItems(xmiiNotificConf, existingSubItems, inputExpression,
                            uniqueNamespaces);
        } else {
            String token = null;
            String exprssionToConvert = null;
            String generatedTagAlias = null;
            String objectType = null;
            String propSetname = null;
            String propName = null;
            String objectPath = null;
            String objectNamespace = null;
            String propertyPath = null;
            Object searchedObject = null;
            Tag searchedtag = null;
            CatalogObjectProperty propertyObj = null;
            Pattern namespacePattern = null;
            Matcher matcher = null;
            if(inputExpression != null) {
                namespacePattern = Pattern.compile("\\[(.*?)\\]");
                matcher = namespacePattern.matcher(inputExpression);
                while(matcher.find()) {
                    token = matcher.group();
                    // Remove the [ ]
                    exprssionToConvert = token.substring(1, token.length() - 1).trim();
                    // For example "Tag:Plant/Line1->Limits/Max" gives type "Tag", namespace
                    // "Plant/Line1", property set "Limits" and name "Max". "Plant/Line1->Max"
                    // gives type "Unknown", no property set and name "Max".
                    if(exprssionToConvert.contains("->")) {
                        try {
                            // A token like "A->" splits to a single element because trailing empty
                            // strings are dropped. Reading index 1 then throws and is reported as
                            // XMSG_INVALID_PROPERTY.
                            String[] propertyFragmentsArray = exprssionToConvert.split("->");
                            objectPath = propertyFragmentsArray[0];
                            // The colon must come after the first character to count, so a leading
                            // colon leaves the type "Unknown".
                            if(exprssionToConvert.indexOf(":") > 0) {
                                objectType = exprssionToConvert.substring(0, exprssionToConvert.indexOf(":"));
                                objectNamespace = objectPath.substring(objectPath.indexOf(":") + 1);
                            } else {
                                objectType = "Unknown";
                                objectNamespace = objectPath;
                            }
                            propertyPath = propertyFragmentsArray[1];
                        } catch(Exception e) {
                            throw new ETCValidationException("XMSG_INVALID_PROPERTY", new Object[] {
                                    exprssionToConvert
                            });
                        }
                        // Search tag or group with object path namespace
                        // call Object Depending on Object Type.
                        if(objectType.equals("Tag")) {
                            // Type names are matched case-sensitively here. "tag:" or any other
                            // prefix falls through to validatePICObject, which tries a tag and
                            // then a group.
                            searchedObject = ValidateTag(objectNamespace, xmiiNotificConf.getPcodataserver());
                        } else if(objectType.equals("Group")) {
                            searchedObject = ValidateGroup(objectNamespace);
                        } else {
                            searchedObject = validatePICObject(objectNamespace,
                                    xmiiNotificConf.getPcodataserver());
                        }
                        if(searchedObject != null) {
                            // The property path is split at its first slash only: "Limits/Max/X"
                            // gives set "Limits" and name "Max/X".
                            if(propertyPath.contains("/")) {
                                propSetname = propertyPath.substring(0, propertyPath.indexOf("/"));
                                propName = propertyPath.substring(propertyPath.indexOf("/") + 1);
                            } else {
                                propSetname = null;
                                propName = propertyPath;
                            }
                            if(objectType.equals("Tag")) {
                                propertyObj = ETCLiveManager.getPropertyForTag(objectNamespace,
                                        propName, propSetname);
                            } else if(objectType.equals("Group")) {
                                propertyObj = ETCLiveManager.getPropertyForGroup(
                                        objectNamespace, propName, propSetname);
                            } else {
                                // For an untyped path, the lookup follows what validatePICObject
                                // actually found.
                                if(searchedObject instanceof Tag) {
                                    propertyObj = ETCLiveManager.getPropertyForTag(
                                            objectNamespace, propName, propSetname);
                                } else {
                                    propertyObj = ETCLiveManager.getPropertyForGroup(
                                            objectNamespace, propName, propSetname);
                                }
                            }

                            // A reference to a property the object does not have fails with the
                            // full reference text in the message.
                            if(propertyObj == null) {
                                throw new ETCValidationException("XMSG_INVALID_PROPERTY",
                                        new Object[] {
                                            exprssionToConvert
                                });
                            }

                            // Check whether proprty has any value or not
                            if(StringUtil.isNullOrEmpty(String.valueOf(propertyObj.getValue())) == true) {
                                throw new ETCValidationException("XMSG_INVALID_PROPERTY_VALUE",
                                        new Object[] {
                                            exprssionToConvert
                                });
                            }
                            // Within an output context the property type must match the context data type
                            if(currentContextObj != null) {
                                // Compares the property type's name with the context data type,
                                // ignoring case, so a Double property cannot feed an Integer
                                // context.
                                if(propertyObj.getType().getName().equalsIgnoreCase(
                                        currentContextObj.getDatatype()) == false) {
                                    throw new ETCValidationException(
                                            "XMSG_PROPERTY_DATATYPE_MISMATCH", new Object[] {
                                                exprssionToConvert
                                    });
                                }
                            }

                            // Deduplicated by the reference text, so one property written two
                            // ways, for example with and without a "Tag:" prefix, produces two
                            // property-set entries.
                            if(uniqueProperties.add(exprssionToConvert)) {
                                XmiiNotiPropset propset = new XmiiNotiPropset();
                                propset.setPicnamespace(objectNamespace);
                                propset.setPropname(propertyObj.getName());
                                propset.setPropsetname(propertyObj.getPropSetName());
                                propset.setIsdirty("F");
                                xmiiNotificConf.getXmiiNotiPropsets().add(propset);
                            }
                        }
                    } else {
                        // A token without "->" must be a valid tag on the notification's data
                        // server; validation errors propagate.
                        searchedtag = ValidateTag(exprssionToConvert,
                                xmiiNotificConf.getPcodataserver());
                        if(searchedtag != null) {
                            generatedTagAlias = null;
                            // Reuses the alias of an earlier sub item for the same catalog
                            // namespace, so re-saving a configuration keeps its aliases.
                            if(existingSubItems != null && existingSubItems.size() > 0) {
                                for(XmiiNotiSubItem notiSubItem : existingSubItems) {
                                    if(notiSubItem.getPictagnamespace().equalsIgnoreCase(
                                            searchedtag.getNamespace())) {
                                        generatedTagAlias = notiSubItem.getTagalias();
                                        break;
                                    }
                                }
                            }
                            if(generatedTagAlias == null) {
                                // A new alias is the tag name, an underscore and its id: tag
                                // "Temp" with id 42 gives "Temp_42".
                                generatedTagAlias = searchedtag.getName() + "_" + searchedtag.getId();
                            }
                            // Aliases longer than 100 characters, whether reused or newly built,
                            // are replaced by "Tag" plus the id, for example "Tag42".
                            if(generatedTagAlias.length() > 100) // DB Length contraint
                            {
                                generatedTagAlias = "Tag" + searchedtag.getId();
                            }
                            // Keyed by the catalog namespace rather than the token text, so two
                            // spellings that resolve to the same tag share one sub item.
                            if(uniqueNamespaces.add(searchedtag.getNamespace())) {
                                XmiiNotiSubItem subItem = new XmiiNotiSubItem();
                                subItem.setPictagnamespace(searchedtag.getNamespace());
                                subItem.setTagalias(generatedTagAlias);
                                subItem.setIsdirty("F");
                                xmiiNotificConf.getXmiiNotiSubItems().add(subItem);
                            }
                        }
                    }

                }
            }
        }
    }
    
    /**
     * Replaces each bracketed reference in the expression. A property reference becomes the
     * property's value. A plain tag becomes "serverNameSpace/tagAlias" when returnPCoExpression is
     * true, or else the tag's catalog namespace. Each reference is validated first and any failure
     * propagates. A null dataServerName skips the tag server check.
     */
    private String evalutePCoExprValue(String dataServerName, String inputExpression,
        Boolean returnPCoExpression) throws ETCValidationException, SQLException,
        ServiceLocatorException, IOException, ClassNotFoundException {
        String token = null;
        String exprssionToConvert = null;
        String objectType = null;
        String propSetname = null;
        String propName = null;
        String objectPath = null;
        String objectNamespace = null;
        String propertyPath = null;
        Object searchedObject = null;
        Tag searchedtag = null;
        CatalogObjectProperty propertyObj = null;
        // check for tag object and property object.
        Pattern namespacePattern = Pattern.compile("\\[(.*?)\\]");
        // The matcher keeps scanning the original string while inputExpression is reassigned
        // below. String.replace swaps every copy of a token at once, so a repeated token is fully
        // handled the first time it is seen.
        Matcher matcher = namespacePattern.matcher(inputExpression);
        while(matcher.find()) {
            token = matcher.group();
            // Remove the [ ]
            exprssionToConvert = token.substring(1, token.length() - 1).trim();
            if(exprssionToConvert.contains("->")) {
                try {
                    String[] propertyFragmentsArray = exprssionToConvert.split("->");
                    objectPath = propertyFragmentsArray[0];
                    if(exprssionToConvert.indexOf(":") > 0) {
                        objectType = exprssionToConvert.substring(0, exprssionToConvert.indexOf(":"));
                        objectNamespace = objectPath.substring(objectPath.indexOf(":") + 1);
                    } else {
                        objectType = "Unknown";
                        objectNamespace = objectPath;
                    }
                    propertyPath = propertyFragmentsArray[1];
                } catch(Exception e) {
                    throw new ETCValidationException("XMSG_INVALID_PROPERTY", new Object[] {
                            exprssionToConvert
                    });
                }
                // Object types are matched case-sensitively, as in parseAndAddSubItems.
                if(objectType.equals("Tag")) {
                    searchedObject = ValidateTag(objectNamespace, dataServerName);
                } else if(objectType.equals("Group")) {
                    searchedObject = ValidateGroup(objectNamespace);
                } else {
                    searchedObject = validatePICObject(objectNamespace, dataServerName);
                }
                if(searchedObject != null) {
                    if(propertyPath.contains("/")) {
                        propSetname = propertyPath.substring(0, propertyPath.indexOf("/"));
                        propName = propertyPath.substring(propertyPath.indexOf("/") + 1);

                    } else {
                        propSetname = null;
                        propName = propertyPath;
                    }
                    if(objectType.equals("Tag")) {
                        propertyObj = ETCLiveManager.getPropertyForTag(objectNamespace, propName,
                                propSetname);
                        // Throws when the property is missing or its value is empty, so the
                        // replacement below always has a value.
                        handleInvalidProperty(propertyObj, exprssionToConvert);
                        // For example "[Tag:A->Limits/Max] * 2", where Max is 10, becomes "10 *
                        // 2".
                        inputExpression = inputExpression.replace(token,
                                String.valueOf(propertyObj.getValue()));
                    } else if(objectType.equals("Group")) {
                        propertyObj = ETCLiveManager.getPropertyForGroup(objectNamespace,
                                propName, propSetname);
                        handleInvalidProperty(propertyObj, exprssionToConvert);
                        inputExpression = inputExpression.replace(token,
                                String.valueOf(propertyObj.getValue()));
                    } else {
                        if(searchedObject instanceof Tag) {
                            propertyObj = ETCLiveManager.getPropertyForTag(objectNamespace,
                                    propName, propSetname);
                            handleInvalidProperty(propertyObj, exprssionToConvert);
                            inputExpression = inputExpression.replace(token,
                                    String.valueOf(propertyObj.getValue()));
                        } else {
                            propertyObj = ETCLiveManager.getPropertyForGroup(objectNamespace,
                                    propName, propSetname);
                            handleInvalidProperty(propertyObj, exprssionToConvert);
                            inputExpression = inputExpression.replace(token,
                                    String.valueOf(propertyObj.getValue()));
                        }
                    }

                }
            } else {
                // A plain reference must be a valid tag; with a null server name only existence,
                // mapping and the transaction check apply.
                searchedtag = ValidateTag(exprssionToConvert, dataServerName);
                if(returnPCoExpression) {
                    // With server namespace S1 and alias T1 the token becomes "S1/T1".
                    String evaluatedExpr = "" + searchedtag.getServerNameSpace() + "/" + searchedtag.getTagAlias() + "";
                    inputExpression = inputExpression.replace(token, evaluatedExpr);
                } else {
                    // Used by getPICExpressionToEvaluate, which wants the catalog namespace
                    // instead of the PCo form.
                    inputExpression = inputExpression.replace(token, searchedtag.getNamespace());
                }
                
            }

        }
        return inputExpression;
    }

    /**
     * Holds the same two checks that parseAndAddSubItems and getExprAlias write out inline, for
     * use by evalutePCoExprValue.
     */
    private void handleInvalidProperty(CatalogObjectProperty property, String exprssionToConvert)
            throws ETCValidationException {
        if(property == null) {
            throw new ETCValidationException("XMSG_INVALID_PROPERTY", new Object[] {
                exprssionToConvert
            });
        }

        if(StringUtil.isNullOrEmpty(String.valueOf(property.getValue()))) {
            throw new ETCValidationException("XMSG_INVALID_PROPERTY_VALUE", new Object[] {
                exprssionToConvert
            });
        }
    }
    
    /**
     * Fills the PCo-side fields: pcoexpvalue for each output expression, pcocntxtvalue for each
     * context, and pcotriggerexpvalue. PCo notifications copy the values unchanged. Other
     * notifications convert each non-empty value with evalutePCoExprValue; empty values are copied
     * as they are. Unlike the validation steps, spaces are kept here.
     */
    private void setPCoExprsOnTriggerOutExprAndContext(XmiiNotificConf xmiiNotificConf,
            boolean isManagedByPCo) throws ETCValidationException, SQLException,
            ServiceLocatorException, IOException, ClassNotFoundException {
        XmiiNotiOutexpr outExpr = null;
        XmiiNotiOutcntxt outCntxt = null;
        String pcoExprValue = null;
        if(xmiiNotificConf.getXmiiNotiOutexprs() != null
                && xmiiNotificConf.getXmiiNotiOutexprs().size() > 0) {
            // Generate the PCo Expressions for output expressions , Context Values and Trigger
            for(int i = 0; i < xmiiNotificConf.getXmiiNotiOutexprs().size(); i++) {
                outExpr = xmiiNotificConf.getXmiiNotiOutexprs().get(i);
                pcoExprValue = outExpr.getExpression();
                if(!isManagedByPCo) {
                    if(StringUtil.isNullOrEmpty(outExpr.getExpression()) == false) {
                        pcoExprValue = evalutePCoExprValue(xmiiNotificConf.getPcodataserver(),
                                outExpr.getExpression(), true);
                    }
                }
                // Set even when the expression is empty, so an empty expression clears any earlier
                // PCo value.
                outExpr.setPcoexpvalue(pcoExprValue);
                if(outExpr.getXmiiNotiOutcntxts() != null
                        && outExpr.getXmiiNotiOutcntxts().size() > 0) {
                    for(int j = 0; j < outExpr.getXmiiNotiOutcntxts().size(); j++) {
                        outCntxt = outExpr.getXmiiNotiOutcntxts().get(j);
                        pcoExprValue = outCntxt.getCntxtvalue();
                        if(!isManagedByPCo) {
                            if(StringUtil.isNullOrEmpty(outCntxt.getCntxtvalue()) == false) {
                                pcoExprValue = evalutePCoExprValue(xmiiNotificConf.getPcodataserver(),
                                        outCntxt.getCntxtvalue(), true);
                            }
                        }
                        outCntxt.setPcocntxtvalue(pcoExprValue);
                    }
                }
            }
        }
        // An empty trigger leaves pcotriggerexpvalue untouched, so it keeps whatever value it held
        // before.
        if(xmiiNotificConf.getTriggerexp() != null && xmiiNotificConf.getTriggerexp().length() > 0) {
            if(!isManagedByPCo) {
                pcoExprValue = evalutePCoExprValue(xmiiNotificConf.getPcodataserver(),
                        xmiiNotificConf.getTriggerexp(), true);
            } else {
                pcoExprValue = xmiiNotificConf.getTriggerexp();
            }
            xmiiNotificConf.setPcotriggerexpvalue(pcoExprValue);
        }
    }
    
    /**
     * Every read below follows the same pattern: check read permission, then call the EJB between
     * JTAHandler begin and commit.
     */
    public List<XmiiNotificConf> getAllNotificationConfigurations() throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        List<XmiiNotificConf> notifications = notificationService.getAllNotificationConfigurations();

        // Commit transaction..
        trans.commit();
        return notifications;
    }
    
    public XmiiNotificConf getNotificationConfigurationById(long notiConfId) throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // Delegate to EJB..
        XmiiNotificConf entity = notificationService.getNotificationConfigurationById(notiConfId);

        // Commit transaction..
        trans.commit();
        return entity;
    }
    
    /**
     * Also called from inside createNotificationConfiguration and updateNotificationConfiguration,
     * where it checks read permission in addition to their write permission.
     */
    public XmiiNotificConf getLatestNotification(String notiConfName, String pCoDataServer)
            throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // delegate to EJB
        XmiiNotificConf notification = notificationService.getLatestNotification(notiConfName,
                pCoDataServer);

        // Commit transaction..
        trans.commit();
        return notification;
    }
    
    public List<XmiiNotificConf> getNotificationConfigurationsByName(String notiConfName,
            String dataServerName) throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // Delegate to EJB..
        List<XmiiNotificConf> notifications = notificationService.getNotificationConfigurationsByName(
                notiConfName, dataServerName);

        // Commit transaction..
        trans.commit();
        return notifications;
    }
    
    /**
     * Unlike the other reads, the EJB is called without a JTAHandler around it.
     */
    public boolean checkForDuplicates(String notiConfNameUp, String dataServerName) throws Exception {
        checkPermission("read");

        // delegate to EJB
        return notificationService.checkForDuplicates(notiConfNameUp, dataServerName);
    }
    
    public List<XmiiNotificConf> getNotificationConfigurationsByStatus(String status) throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // Delegate to EJB..
        List<XmiiNotificConf> notifications = notificationService.getNotificationConfigurationsByStatus(status);

        // Commit transaction..
        trans.commit();
        return notifications;
    }
    
    public List<XmiiNotificationHeader> getNotificationConfigurationsByDataServer(String dataServerName, String notificationtype) throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // Delegate to EJB..
        List<XmiiNotificationHeader> notifications = notificationService.getNotificationConfigurationsByDataServer(dataServerName, notificationtype);

        // Commit transaction..
        trans.commit();
        return notifications;
    }
    
    public List<XmiiNotificConf> getNotificationConfigurationsByNameAndDataServer(String notiConfName, String dataServerName) throws Exception {
        checkPermission("read");
        // Start transaction..
        JTAHandler trans = new JTAHandler();
        trans.begin();

        // Delegate to EJB..
        List<XmiiNotificConf> notifications = notificationService.getNotificationsByNameAndDataServer(notiConfName, dataServerName);

        // Commit transaction..
        trans.commit();
        return notifications;
    }

    /**
     * Requires an existing latest version for the incoming name and data server. The state object
     * built from that version's stored status decides through updateOnEdit whether to update the
     * stored row or create a new version. The new-version path clears child ids and goes through
     * createNotificationConfiguration, which reassigns status DRAFT and version latest + 1. The
     * update path writes over the latest version's row.
     */
    public XmiiNotificConf updateNotificationConfiguration(long notiConfId,
                                                           XmiiNotificConf xmiiNotificConf) throws Exception {
        // Let's first check the availability of the existing notification..
        checkPermission("write");
        // The lookup uses the incoming object's name and data server, so renaming in an edit looks
        // for a different series.
        XmiiNotificConf existingNotification = getLatestNotification(xmiiNotificConf.getName(),
                xmiiNotificConf.getPcodataserver());
        boolean isCreate;
        if(existingNotification == null) {
            // You cannot update an object which does not exist
            throw new ETCValidationException("OBJECT_NOT_FOUND");
        }
        xmiiNotificConf.setNameup(xmiiNotificConf.getName().toUpperCase(Locale.ENGLISH));

        // Keep the version same as what was returned just now..
        xmiiNotificConf.setVersion(existingNotification.getVersion());

        // Tell the edit state if you want to update the record in the database or
        // create a new version..
        String status = existingNotification.getStatus();
        // The state comes from the stored status, not from the status on the incoming object.
        INotificationState stateObj = StateFactory.createStateObject(status, this);
        isCreate = stateObj.updateOnEdit(xmiiNotificConf);

        // Validate destinations.
        validateDestinationDesc(xmiiNotificConf);

        // update or create a notification based on the state..
        XmiiNotificConf updatedEntity;
        // This path checks write permission again and runs validateDestinationDesc a second time
        // inside createNotificationConfiguration.
        if(isCreate) {
            resetChildrenIds(xmiiNotificConf);
            updatedEntity = createNotificationConfiguration(xmiiNotificConf,"false");
        } else {
            // Use the session Bean to update the existing version..
            updatedEntity = updateNotificationInDB(existingNotification.getId(), xmiiNotificConf);
        }

        return updatedEntity;
    }

    /**
     * Sets the id of every child to 0, including the contexts nested in output expressions and the
     * infos nested in destinations, so they are persisted as new rows. The parent's own id is left
     * alone. It runs for copies, for new versions and on every updateNotificationInDB, which
     * deletes the old children first.
     */
    private void resetChildrenIds(XmiiNotificConf xmiiNotificConf) {
        if(xmiiNotificConf.getXmiiNotiLclizatns() != null
                && xmiiNotificConf.getXmiiNotiLclizatns().size() > 0) {
            for(XmiiNotiLclizatn xmiiNotiLclizatn : xmiiNotificConf.getXmiiNotiLclizatns()) {
                xmiiNotiLclizatn.setId(0L);
            }
        }
        if(xmiiNotificConf.getXmiiNotiCommvars() != null
                && xmiiNotificConf.getXmiiNotiCommvars().size() > 0) {
            for(XmiiNotiCommvar xmiiNotiCommvar : xmiiNotificConf.getXmiiNotiCommvars()) {
                xmiiNotiCommvar.setId(0L);
            }
        }
        if(xmiiNotificConf.getXmiiNotiPropsets() != null
                && xmiiNotificConf.getXmiiNotiPropsets().size() > 0) {
            for(XmiiNotiPropset xmiiNotiPropset : xmiiNotificConf.getXmiiNotiPropsets()) {
                xmiiNotiPropset.setId(0L);
            }
        }
        if(xmiiNotificConf.getXmiiNotiSubItems() != null
                && xmiiNotificConf.getXmiiNotiSubItems().size() > 0) {
            for(XmiiNotiSubItem xmiiNotiSubItem : xmiiNotificConf.getXmiiNotiSubItems()) {
                xmiiNotiSubItem.setId(0L);
            }

        }
        if(xmiiNotificConf.getXmiiNotiOutexprs() != null
                && xmiiNotificConf.getXmiiNotiOutexprs().size() > 0) {
            for(XmiiNotiOutexpr xmiiNotiOutexpr : xmiiNotificConf.getXmiiNotiOutexprs()) {
                xmiiNotiOutexpr.setId(0L);
                if(xmiiNotiOutexpr.getXmiiNotiOutcntxts() != null
                        && xmiiNotiOutexpr.getXmiiNotiOutcntxts().size() > 0) {
                    for(XmiiNotiOutcntxt xmiiNotiOutcntxt : xmiiNotiOutexpr.getXmiiNotiOutcntxts()) {
                        xmiiNotiOutcntxt.setId(0L);
                    }
                }
            }
        }
        if(xmiiNotificConf.getXmiiNotiDtrxs() != null
                && xmiiNotificConf.getXmiiNotiDtrxs().size() > 0) {
            for(XmiiNotiDtrx xmiiNotiDtrx : xmiiNotificConf.getXmiiNotiDtrxs()) {
                xmiiNotiDtrx.setId(0L);
                if(xmiiNotiDtrx.getXmiiNotiDestinfos() != null
                        && xmiiNotiDtrx.getXmiiNotiDestinfos().size() > 0) {
                    for(XmiiNotiDestinfo destInfo : xmiiNotiDtrx.getXmiiNotiDestinfos()) {
                        destInfo.setId(0L);
                    }
                }
            }
        }
    }


    /**
     * Deletes the given record. With selection status 0 it also deletes every record with the same
     * name and data server, the given one included again. All deletes share one JTAHandler
     * transaction. Any exception inside the try returns false instead of propagating.
     */
    private boolean deleteNotificationConfiguration(XmiiNotificConf conf,
                                                    short notificationSelectionStatus) {
        // Outside the try, so a missing permission throws UserSecurityException rather than
        // producing false.
        checkPermission("delete");
        try {
            JTAHandler trans = new JTAHandler();
            trans.begin();
            // Ask the session bean to delete the record..
            notificationService.deleteNotificationConfiguration(conf.getId());

            String notificationName = conf.getName();
            String dataServer = conf.getPcodataserver();
            
            // Selection status 0 deletes all versions
            if (notificationSelectionStatus == 0) {
                List<XmiiNotificConf> confs = getNotificationConfigurationsByNameAndDataServer(notificationName, dataServer);
                for(XmiiNotificConf notification : confs) {
                    long confId = notification.getId();
                    notificationService.deleteNotificationConfiguration(confId);                    
                }
            }

            trans.commit();
            return true;
        } catch(Exception exp) {
            return false;
        }
    }

    /**
     * Chooses the selection sent to PCo: ALL for selection status 0. For any other value it is
     * DRAFT when the status is PUBLISHED_TO_PCO or MODIFIED, CURRENT when the status is CURRENT or
     * CURRENT_PAUSED, and ALL otherwise. Then it either deletes only locally, or deletes remotely
     * first and locally only after remote success. For example, DRAFT version 3 with selection 0
     * goes to PCo with ALL, while DRAFT version 1 is removed locally without contacting PCo.
     */
    public PCoVersionedNotificationResponse deleteVersionedNotifications(long notiConfId,
                                                                         short notificationSelectionStatus,
                                                                         boolean expireCurrentVersion) throws Exception {
    	
    	checkPermission("delete");
        
          try 
          {
              //Load the notification and its data server.
              XmiiNotificConf conf = notificationService.getNotificationConfigurationById(notiConfId);
              String versionedNotificationName = conf.getName();
              String status = conf.getStatus();
              String dataServerName = conf.getPcodataserver();
                
              String sNotificationSelectionStatus = NotificationSelectionStatusEnum.ALL.getTypeName();
            
              //Now decide the notification selection status protocol
              if (notificationSelectionStatus != 0)         
              {
                  if (status.equalsIgnoreCase(NotificationStatusEnum.PUBLISHED_TO_PCO.getStatusName()) ||
                      status.equalsIgnoreCase(NotificationStatusEnum.MODIFIED.getStatusName()))
                      sNotificationSelectionStatus = NotificationSelectionStatusEnum.DRAFT.getTypeName();
                  else if (status.equalsIgnoreCase(NotificationStatusEnum.CURRENT.getStatusName()) ||
                           status.equalsIgnoreCase(NotificationStatusEnum.CURRENT_PAUSED.getStatusName()))
                      sNotificationSelectionStatus = NotificationSelectionStatusEnum.CURRENT.getTypeName();
              }
          
              PCoVersionedNotificationResponse response = null;
              
              int version = conf.getVersion();
              // Local-only cases: a first-version draft, an outdated record with selection 1, or
              // any draft with selection 1.
              if ((status.equalsIgnoreCase(NotificationStatusEnum.DRAFT.getStatusName()) && version == 1) ||
                      (status.equalsIgnoreCase(NotificationStatusEnum.OUTDATED.getStatusName()) && notificationSelectionStatus == 1)||
                      (status.equalsIgnoreCase(NotificationStatusEnum.DRAFT.getStatusName()) && notificationSelectionStatus == 1))
              {
                  boolean deletionStatus = deleteNotificationConfiguration(conf, notificationSelectionStatus);
                  response = new PCoVersionedNotificationResponse();
                  if (deletionStatus)
                  {
                      response.setSuccess(true);
                  }
                  else
                  {
                      response.setSuccess(false);
                      List<String> errMessages = new ArrayList<String>();
                      errMessages.add("Could not delete notification");
                      response.setMessages(errMessages);                    
                  }
              }
              else if ((status.equalsIgnoreCase(NotificationStatusEnum.DRAFT.getStatusName()) && notificationSelectionStatus == 0) ||
                       !status.equalsIgnoreCase(NotificationStatusEnum.DRAFT.getStatusName())) 
              {
      
                  // Every non-draft status comes here, as does a draft of version 2 or more with
                  // selection 0.
                  response = deleteVersionedNotification(dataServerName, versionedNotificationName, sNotificationSelectionStatus, expireCurrentVersion);
                   
                  //The call was success. Now delete the concerned records from DB.
                  if (response != null && response.isSuccess())
                  {
                      // The result of the local delete is not examined; the response still reports
                      // the remote outcome.
                      deleteNotificationConfiguration(conf, notificationSelectionStatus);
                  }
              }          
              //Bind the notification object to the response so that the GUI can update itself
              response.setNotificationObject(conf);
              return response;
          } 
          catch (Exception exp) 
          {
              throw exp;
          }
    }
    
    /**
     * Reads the PCo management URL, user and password from the named data server's configuration,
     * and asks for destinations of type SimulationDestination without a server-name filter.
     */
    public List<PCoMIIDestinationsInfo> getSimulationDestinations(String dataServerName, String port)
            throws Exception {
        try {
            Server selectedServer = ServerManager.get(dataServerName);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            return PCoManager.getInstance().getDestinations(url, null, port, username, password, "SimulationDestination");

        } catch(Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Same lookup as getSimulationDestinations, but the caller names the destination type.
     */
    public List<PCoMIIDestinationsInfo> getDestinations(String dataServerName, String port, String type)
    throws Exception {
        try {
            Server selectedServer = ServerManager.get(dataServerName);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            return PCoManager.getInstance().getDestinations(url, null, port, username, password, type);
        } catch(Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Matches MII destinations against the given server name and the lower-cased canonical name of
     * the local host. When the given name contains a dot, the part before the first dot is matched
     * too, so "alpha.beta" also matches "alpha".
     */
    public List<PCoMIIDestinationsInfo> getMIIDestinations(String miiServerName, String dataServerName, String port)
    throws Exception {
        try {
            Server selectedServer = ServerManager.get(dataServerName);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            
            String[] serverNames;
            InetAddress systemDetails = InetAddress.getLocalHost();
            String serverCanonicalName = systemDetails.getCanonicalHostName().toLowerCase(Locale.ENGLISH);

            // If miiServerName has a domain part, also match the name without it
            if(miiServerName.indexOf(".") > -1) {
                String miiServerNameWithoutDomain = miiServerName.substring(0, miiServerName.indexOf("."));
                serverNames = new String[] {miiServerName, serverCanonicalName, miiServerNameWithoutDomain};
                return PCoManager.getInstance().getDestinations(url, serverNames, port, username, password, "MIIDestination");
            }

            serverNames = new String[] {miiServerName, serverCanonicalName};
            return PCoManager.getInstance().getDestinations(url, serverNames, port, username, password, "MIIDestination");
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Publishes through PCoManager. On success the state object applies its publish transition and
     * the record is saved through updateNotificationInDB. That save re-runs the validations and
     * rewrites all children, so it can still throw after PCo has accepted the notification. The
     * response carries the saved entity on success, or the unchanged input otherwise.
     */
    private PCoVersionedNotificationResponse publishNotificationOnPCo(String url, String agentName,
            XmiiNotificConf xmiiNotificConf, String username, String password, String languageCultureName, INotificationState obj)
            throws Exception {
        PCoVersionedNotificationResponse response = PCoManager.getInstance().publishVersionedNotification(url,
                agentName, xmiiNotificConf, username, password, languageCultureName);
        if(response.isSuccess()) {
            obj.updateOnPublish(xmiiNotificConf);
            xmiiNotificConf = updateNotificationInDB(xmiiNotificConf.getId(), xmiiNotificConf);
        }
              //Bind the notification object to the response so that the GUI can update itself
        response.setNotificationObject(xmiiNotificConf);
        return response;
    }

    /*
     * Replaces every space-separated token of input that equals replaceThis with replaceWith.
     */
    private String replaceInvalidPCoNS(String input, String replaceThis, String replaceWith) {
        // Splits on single spaces and rejoins with single spaces, so inner runs of spaces survive
        // as empty tokens while trailing spaces are lost. Only whole tokens are replaced:
        // replacing "S1/T1" with "T1" turns "S1/T1 > 5" into "T1 > 5" but leaves "S1/T1>5"
        // unchanged.
        String[] tokens = input.split(" ");
        StringBuilder sbStr = new StringBuilder();

        for(int i = 0; i < tokens.length; i++) {
            // Reflect the white space
            if(i > 0) {
                sbStr.append(" ");
            }
            if(tokens[i].equals(replaceThis)) {
                sbStr.append(replaceWith);
            } else {
                sbStr.append(tokens[i]);
            }
        }
        return sbStr.toString();
    }

    /*
     * namespace is an invalid namespace of the form server/tag. Every occurrence of it in the PCo values
     * of the notification is replaced by the part after the slash.
     */
    private void findAndReplaceInvalidNamespace(String namespace, XmiiNotificConf xmiiNotificConf) {
        // For "S1/T1" the replacement is "T1". The only caller passes names with exactly one
        // slash.
        String replaceWith = (namespace.split("/"))[1];
        // Rewrites the trigger, output expressions, contexts, sub items, destination infos and
        // communication variables. Only the in-memory entity changes; nothing is saved here.
        if(!StringUtil.isNullOrEmpty(xmiiNotificConf.getPcotriggerexpvalue())) {
            xmiiNotificConf.setPcotriggerexpvalue(replaceInvalidPCoNS(
                    xmiiNotificConf.getPcotriggerexpvalue(), namespace, replaceWith));
        }
        if(xmiiNotificConf.getXmiiNotiOutexprs() != null
                && xmiiNotificConf.getXmiiNotiOutexprs().size() > 0) {
            for(XmiiNotiOutexpr notiOutexpr : xmiiNotificConf.getXmiiNotiOutexprs()) {
                notiOutexpr.setPcoexpvalue(replaceInvalidPCoNS(notiOutexpr.getPcoexpvalue(),
                        namespace, replaceWith));
                for(XmiiNotiOutcntxt outcntxt : notiOutexpr.getXmiiNotiOutcntxts()) {
                    outcntxt.setPcocntxtvalue(replaceInvalidPCoNS(outcntxt.getPcocntxtvalue(),
                            namespace, replaceWith));
                }
            }
        }
        if(xmiiNotificConf.getXmiiNotiSubItems() != null
                && xmiiNotificConf.getXmiiNotiSubItems().size() > 0) {
            for(XmiiNotiSubItem subItem : xmiiNotificConf.getXmiiNotiSubItems()) {
                subItem.setPcotagnamespace(replaceInvalidPCoNS(subItem.getPcotagnamespace(),
                        namespace, replaceWith));
            }
        }
        if(xmiiNotificConf.getXmiiNotiDtrxs() != null
                && xmiiNotificConf.getXmiiNotiDtrxs().size() > 0) {
            for(XmiiNotiDtrx dest : xmiiNotificConf.getXmiiNotiDtrxs()) {
                for(XmiiNotiDestinfo destInfo : dest.getXmiiNotiDestinfos()) {
                    if(!StringUtil.isNullOrEmpty(destInfo.getPcovalue())) {
                        destInfo.setPcovalue(replaceInvalidPCoNS(destInfo.getPcovalue(), namespace,
                                replaceWith));
                    }
                }
            }
        }
        if(xmiiNotificConf.getXmiiNotiCommvars() != null
                && xmiiNotificConf.getXmiiNotiCommvars().size() > 0) {
            for(XmiiNotiCommvar commvar : xmiiNotificConf.getXmiiNotiCommvars()) {
                if(!StringUtil.isNullOrEmpty(commvar.getPcovalue())) {
                    commvar.setPcovalue(replaceInvalidPCoNS(commvar.getPcovalue(), namespace,
                            replaceWith));
                }
            }
        }
    }

    /**
     * Reads the same three connection properties from the data server and passes the operation and
     * destination name through to PCoManager.
     */
    public PCoWSDestinationInfo getDestinationDetails(String operation, String DestName, String dataServerName) throws Exception {
        try {
            Server selectedServer = ServerManager.get(dataServerName);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            return PCoManager.getInstance().getDestinationDetails(operation, url, DestName,username ,password );

        } catch(Exception e) {
            throw e;
        }

    }
    
    /**
     * Loads the record and asks its state whether publishing is allowed, then runs
     * checkForPublish. If that passes, every PCo-side value is regenerated and the notification is
     * sent. On failure with either of the error codes tested below, namespaces PCo reported as
     * invalid are rewritten and the publish is tried once more. On success, PCo's messages are
     * returned as warnings.
     */
    public PCoVersionedNotificationResponse publishVersionedNotification(long confId) 
    throws Exception {             
        checkPermission("publish");
        try {
          XmiiNotificConf xmiiNotificConf = notificationService.getNotificationConfigurationById(confId);
          String status = xmiiNotificConf.getStatus();
          INotificationState obj = StateFactory.createStateObject(status, this);
          boolean publishAllowed =
                  obj.isOperationAllowed(NotificationOperationsEnum.PUBLISH_TO_PCO.getOperationName());
          PCoVersionedNotificationResponse response;
          // A disallowed operation produces an error response without contacting PCo.
          if (publishAllowed) {
             String server = xmiiNotificConf.getPcodataserver();
             Server selectedServer = ServerManager.get(server);
             String url = selectedServer.getProperty("PCoMgmtServiceURL");
             String username = selectedServer.getProperty("PCoMgmtServiceUser");
             String password = selectedServer.getProperty("PCoMgmtServicePassword");
             String agentName= selectedServer.getProperty("AgentName");
             // Collects every missing-field message rather than stopping at the first, so the user
             // sees all problems at once.
             ValidationForPublishResponse valPublish = checkForPublish(agentName, xmiiNotificConf);
             boolean bPublish = valPublish.isSuccess();
             if(bPublish) {   
                 // Expressions of a PCo notification are not converted.
                 boolean isManagedByPCo = xmiiNotificConf.getNotificationtype().equalsIgnoreCase("PCO");
                 // All PCo-side values must be filled before the publish call. checkForPublish has
                 // already required destinations and subscription items, so those lists are
                 // non-empty in the calls that follow.
                 setPCoExprsOnTriggerOutExprAndContext(xmiiNotificConf, isManagedByPCo);
                 setPCoExprOnSubItems(server, xmiiNotificConf.getXmiiNotiSubItems(), isManagedByPCo);
                 setPCoExprOnDestResponseVariables(server, xmiiNotificConf.getXmiiNotiDtrxs(), isManagedByPCo);
                 setPCoExprOnCommunicationVariables(server, xmiiNotificConf.getXmiiNotiCommvars(), isManagedByPCo);
                 // Language plus optional country, for example "de-DE", so PCo can localize its
                 // messages.
                 String languageCultureName = getLocaleForUser();
                 response = publishNotificationOnPCo(url, agentName, xmiiNotificConf, username,
                                                         password, languageCultureName, obj);
                 if(!response.isSuccess()) {
                     boolean invalidNamespaceFound = false;
                     if(response.getResponseMessageObject() != null
                             && response.getResponseMessageObject().size() > 0) {
                         for(NotificationResponseMessage message : response.getResponseMessageObject()) {
                             // Only error codes 2305 and 2375 lead to the namespace rewrite and
                             // retry; any other failure code is returned without retrying.
                             if(message.getErrorCode() == 2305 || message.getErrorCode() == 2375) {
                                 invalidNamespaceFound = true;
                                 break;
                             }
                         }
                        
                         if(invalidNamespaceFound) {
                             // Only invalid tags of the form "dataServer/name" with exactly two
                             // parts, where the first part equals this notification's data server,
                             // are rewritten. "S1/T1" on server S1 is rewritten; "S2/T1" and
                             // "S1/a/b" are not.
                             for(String invalidTag : response.getInvalidTagsList()) {
                                 if(invalidTag.indexOf("/") > -1) {
                                     String[] namespaceArray = invalidTag.split("/");
                                     if(namespaceArray.length == 2
                                             && xmiiNotificConf.getPcodataserver().equals(
                                                     namespaceArray[0])) {
                                         findAndReplaceInvalidNamespace(invalidTag, xmiiNotificConf);
                                     }
                                 }
                             }
                             // Exactly one retry; its response is returned whether it succeeds or
                             // not. The rewritten values are saved only if this retry succeeds.
                             response =
                                publishNotificationOnPCo(url, agentName, xmiiNotificConf, username,
                                password, languageCultureName, obj);
                         }
                         // A failure that carries messages returns here, retried or not. A failure
                         // without messages reaches the final return with the first response.
                         return response;
                     }
                 } else {
                     // On success, every PCo message is copied into the response's message list as
                     // a warning, replacing whatever list it held.
                     if(response.getResponseMessageObject() != null
                             && response.getResponseMessageObject().size() > 0) {
                         List<String> warningMessages = null;
                         for(NotificationResponseMessage message : response.getResponseMessageObject()) {
                             if(warningMessages == null) {
                                 warningMessages = new ArrayList<String>();
                             }
                             warningMessages.add(message.getMessage());
                         }
                         response.setMessages(warningMessages);
                     }
                 }
             } else {
                 // checkForPublish failed: a failure response is built locally from its messages
                 // and nothing is sent to PCo.
                 response = new PCoVersionedNotificationResponse();
                 response.setNotificationObject(xmiiNotificConf);
                 response.setVersionedNotificationName(xmiiNotificConf.getName());
                 response.setSuccess(false);
                 List<String> errMessages = valPublish.getMessages();
                 response.setMessages(errMessages);
             }
          } else {
            response = operationNotAllowedErrorResponse(xmiiNotificConf, NotificationOperationsEnum.PUBLISH_TO_PCO.getOperationName());
          }  
          return response;    
        } catch (Exception e) {
             throw e;
        }
    }
    
    /**
     * Loads every id and keys it by notification name; only names whose state allows activation
     * are sent to PCo. Each PCo response is matched back to its record by name. On success the
     * state applies its activate transition, PCo-side values are regenerated and the record is
     * saved. Records whose operation was not allowed get error responses appended. An empty id
     * array returns null.
     */
    public List<PCoVersionedNotificationResponse> activateVersionedNotifications(String server, long[] ids) throws Exception {
        checkPermission("activate");
        try {
            Server selectedServer = ServerManager.get(server);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            String agentName= selectedServer.getProperty("AgentName");

            List<PCoVersionedNotificationResponse> response = null;
            // Keyed by name, so two ids that share a name leave only the last one loaded.
            Map<String, PCoNotificationRequestWrapper> notificationsMap = createMapVersionedNotifications(ids, NotificationOperationsEnum.ACTIVATE.getOperationName());
            String[] versionedNotificationNames = createArrVersionedNotifications(notificationsMap);
            if(versionedNotificationNames.length>0) {
                String languageCultureName = getLocaleForUser();
                response =
                        PCoManager.getInstance().activateVersionedNotifications(url, agentName,
                                versionedNotificationNames, username, password, languageCultureName);
                //Update the notification records in DB.
                for(PCoVersionedNotificationResponse resp : response) {
                    String notificationName = resp.getVersionedNotificationName();
                    if(notificationName != null && !notificationName.isEmpty()) {
                        XmiiNotificConf conf = notificationsMap.get(notificationName).getNotificationObject();
                        if (resp.isSuccess()) {
                            String status = conf.getStatus();
                            INotificationState obj = StateFactory.createStateObject(status, this);
                            obj.updateOnActivate(conf);
                            // The same regeneration as in publishVersionedNotification, so the
                            // saved record reflects the current catalog state.
                            boolean isManagedByPCo = conf.getNotificationtype().equalsIgnoreCase("PCO");
                            setPCoExprsOnTriggerOutExprAndContext(conf, isManagedByPCo);
                            setPCoExprOnSubItems(server, conf.getXmiiNotiSubItems(), isManagedByPCo);
                            setPCoExprOnDestResponseVariables(server, conf.getXmiiNotiDtrxs(), isManagedByPCo);
                            setPCoExprOnCommunicationVariables(server, conf.getXmiiNotiCommvars(), isManagedByPCo);
                            conf = updateNotificationInDB(conf.getId(), conf);
                        }
                        //Bind the notification object to the response so that the GUI can update itself
                        resp.setNotificationObject(conf);
                    }
                }            
            }
            // More entries than names sent means at least one record was refused by its state.
            if (notificationsMap.size()>versionedNotificationNames.length) {
                if (response==null) {
                    response = new ArrayList<PCoVersionedNotificationResponse>();
                }
                response.addAll(buildErrorResponse(notificationsMap));
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Needs the activate permission here, and the publish permission inside
     * publishVersionedNotification. Activation runs only after a successful publish. Publishing
     * uses the record's own data server, while activation uses the server argument.
     */
    public List<PCoVersionedNotificationResponse> publishAndActivateVersionedNotifications(String server, long confId)
            throws Exception {
        checkPermission("activate");    
        List<PCoVersionedNotificationResponse> response = new ArrayList<PCoVersionedNotificationResponse>();
        PCoVersionedNotificationResponse publishResponse = publishVersionedNotification(confId);
        if(publishResponse.isSuccess()) {
            long[] ids = new long[] {confId};
            response = activateVersionedNotifications(server, ids);
        } else {
            response.add(publishResponse);
        }
        return response;
    }
    
    /**
     * Works like activateVersionedNotifications, with the pause transition, but saves without
     * regenerating PCo-side values.
     */
    public List<PCoVersionedNotificationResponse> pauseVersionedNotifications(String server, long[] ids) 
    throws Exception { 
        checkPermission("pause");
        try {
            Server selectedServer = ServerManager.get(server);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            String agentName= selectedServer.getProperty("AgentName");
  
            List<PCoVersionedNotificationResponse> response = null;
            Map<String, PCoNotificationRequestWrapper> notificationsMap = createMapVersionedNotifications(ids, NotificationOperationsEnum.PAUSE.getOperationName());
            String[] versionedNotificationNames = createArrVersionedNotifications(notificationsMap);
            if(versionedNotificationNames.length>0) {
                String languageCultureName = getLocaleForUser();
                response =
                        PCoManager.getInstance().pauseVersionedNotifications(url, agentName,
                                versionedNotificationNames, username, password, languageCultureName);
                //Update the records within the database.
                for (PCoVersionedNotificationResponse resp : response) {
                    String notificationName = resp.getVersionedNotificationName();
                    if(notificationName != null && !notificationName.isEmpty()) {
                        XmiiNotificConf conf = notificationsMap.get(notificationName).getNotificationObject();
                        if(resp.isSuccess()) {
                            String status = conf.getStatus();
                            INotificationState obj = StateFactory.createStateObject(status, this);
                            obj.updateOnPause(conf);
                            conf = updateNotificationInDB(conf.getId(), conf);
                        }
                        resp.setNotificationObject(conf);
                    }
                }           
            }
            if (notificationsMap.size()>versionedNotificationNames.length) {
                if (response==null) {
                    response = new ArrayList<PCoVersionedNotificationResponse>();
                }
                response.addAll(buildErrorResponse(notificationsMap));
            }
            return response;
        } catch(Exception e) {
            throw e;
        }                                     
    }

    /**
     * Needs the same "pause" permission as pausing. Apart from the resume transition it works
     * exactly like pauseVersionedNotifications.
     */
    public List<PCoVersionedNotificationResponse> resumeVersionedNotifications(String server, long[] ids)
            throws Exception {
        checkPermission("pause");    
        try {
            Server selectedServer = ServerManager.get(server);
            String url = selectedServer.getProperty("PCoMgmtServiceURL");
            String username = selectedServer.getProperty("PCoMgmtServiceUser");
            String password = selectedServer.getProperty("PCoMgmtServicePassword");
            String agentName= selectedServer.getProperty("AgentName");
                        
            List<PCoVersionedNotificationResponse> response = null;
            Map<String, PCoNotificationRequestWrapper> notificationsMap = createMapVersionedNotifications(ids, NotificationOperationsEnum.RESUME.getOperationName());
            String[] versionedNotificationNames = createArrVersionedNotifications(notificationsMap);
            if(versionedNotificationNames.length>0) {
                String languageCultureName = getLocaleForUser();
                response =
                PCoManager.getInstance().resumeVersionedNotifications(url, agentName,
                        versionedNotificationNames, username, password, languageCultureName);
                //Upate the records within the database.
                for(PCoVersionedNotificationResponse resp : response) {
                    String notificationName = resp.getVersionedNotificationName();
                    if(notificationName != null && !notificationName.isEmpty()) {
                        XmiiNotificConf conf = notificationsMap.get(notificationName).getNotificationObject();
                        if(resp.isSuccess()) {
                            String status = conf.getStatus();
                            INotificationState obj = StateFactory.createStateObject(status, this);
                            obj.updateOnResume(conf);
                            conf = updateNotificationInDB(conf.getId(), conf);
                        }
                        //Bind the notification object to the response so that the GUI can update itself
                        resp.setNotificationObject(conf);
                    }
                }
            }
            if (notificationsMap.size()>versionedNotificationNames.length) {
               if (response==null) {
                   response = new ArrayList<PCoVersionedNotificationResponse>();
               }
               response.addAll(buildErrorResponse(notificationsMap));                
            }
            return response;
          } catch(Exception e) {
              throw e;
          }                            
    }

      public List<XmiiNotificConf> searchNotifications(SearchNotifCriteria searchCriteria) throws Exception {
          checkPermission("read");
          // Start transaction..
          JTAHandler trans = new JTAHandler();
          trans.begin();

          // Delegate to EJB..
          List<XmiiNotificConf> notifications = notificationService.searchNotifications(searchCriteria);

          // Commit transaction..
          trans.commit();
          return notifications;
      }

      /**
       * Same pattern as searchNotifications, but returns header objects.
       */
      public List<XmiiNotificationHeader> browseNotifications(SearchNotifCriteria searchCriteria) throws Exception {
          checkPermission("read");

          JTAHandler trans = new JTAHandler();
          trans.begin();

          // Delegate to EJB..
          List<XmiiNotificationHeader> notifications = notificationService.browseNotifications(searchCriteria);

          // Commit transaction..
          trans.commit();
          return notifications;
      }

      /**
       * Null or empty input is returned unchanged. Otherwise references become PCo form, checked
       * against serverName.
       */
      public String getPCoExpression(String serverName, String miiExpression) throws Exception {
          if(StringUtil.isNullOrEmpty(miiExpression) == false) {
              return evalutePCoExprValue(serverName, miiExpression, true);
          }
          return miiExpression;
      }
      
      /**
       * Passes a null server, so tags are not checked against a data server, and tag references
       * become catalog namespaces rather than PCo aliases.
       */
      public String getPICExpressionToEvaluate(String miiExpression) throws Exception {
          if(StringUtil.isNullOrEmpty(miiExpression) == false) {
              return evalutePCoExprValue(null, miiExpression, false);
          }
          return miiExpression;	  
      }
      
      /**
       * For non-PCo notifications each sub item's namespace is wrapped in brackets and converted,
       * so "A/B" becomes "S1/T1" for a tag with server namespace S1 and alias T1. For PCo
       * notifications the PIC namespace is copied as is.
       */
      private void setPCoExprOnSubItems(String serverName, List<XmiiNotiSubItem> subItems, boolean isManageByPCo) 
      throws Exception {
          Map<String, Tag> tagsList = new HashMap<String, Tag>();
          for(XmiiNotiSubItem sub : subItems) {
              String pcoExpr = sub.getPictagnamespace();
              if(!isManageByPCo) {
                  String picExpr = "[" + pcoExpr + "]";
                  pcoExpr = getPCoExpression(serverName, picExpr);
              }
              sub.setPcotagnamespace(pcoExpr);
          }
          
      }
      
      /**
       * Only infos with object type 2 are touched; their PCo value is converted for non-PCo
       * notifications and copied otherwise.
       */
      private void setPCoExprOnDestResponseVariables(String serverName, List<XmiiNotiDtrx> dests,
              boolean isManagedByPCo) throws Exception {
          for(XmiiNotiDtrx dest : dests) {
              List<XmiiNotiDestinfo> destInfos = dest.getXmiiNotiDestinfos();
              if(destInfos != null && destInfos.size() > 0) {
                  for(XmiiNotiDestinfo info : destInfos) {
                      if(info.getObjecttype() == 2) {
                          String paramValue = info.getParamvalue();
                          if(!isManagedByPCo && !StringUtil.isNullOrEmpty(paramValue)) {
                              String picExpr = "[" + paramValue + "]";
                              paramValue = getPCoExpression(serverName, picExpr);
                          }
                          info.setPcovalue(paramValue);
                      }
                  }
              }
          }
      }

      /**
       * Every communication variable receives a PCo value: converted for non-PCo notifications
       * when non-empty, or else copied.
       */
      private void setPCoExprOnCommunicationVariables(String serverName, List<XmiiNotiCommvar> commVars,
            boolean isManagedByPCo) throws Exception {
          if(commVars != null && commVars.size() > 0) {
              for(XmiiNotiCommvar commVar : commVars) {
                  String paramValue = commVar.getParamvalue();
                  if(!isManagedByPCo && !StringUtil.isNullOrEmpty(paramValue)) {
                      String picExpr = "[" + paramValue + "]";
                      paramValue = getPCoExpression(serverName, picExpr);
                  }
                  commVar.setPcovalue(paramValue);
              }
          }
      }
      
	// Replaces tag references with their aliases and property references with their values
      public static String getExprAlias(String inputExpr,List<XmiiNotiSubItem> subItems,String dataserver) throws Exception {
          String token = null;
          String exprssionToConvert = null;
          String generatedTagAlias = null;
          String propSetname = null;
          String propName = null;
          String objectPath = null;
          String objectNamespace = null;
          String propertyPath = null;
          String objectType = null;
          Object searchedObject = null;
          CatalogObjectProperty propertyObj = null;
          Pattern namespacePattern = null;
          Matcher matcher = null;                 

          // Type names are matched ignoring case here, unlike parseAndAddSubItems. Property
          // references become their value, with String-typed values in double quotes. Plain tags
          // become their single-quoted alias from subItems. For example "[A/B] >
          // [Tag:A/B->Lim/Max]", with alias T1 and a Double Max of 5, becomes "'T1' > 5".
          namespacePattern = Pattern.compile("\\[(.*?)\\]");
          matcher = namespacePattern.matcher(inputExpr);

          while (matcher.find()) 
          {
              token = matcher.group();
              //Remove the [ ]  
              exprssionToConvert = token.substring(1, token.length()-1).trim(); 

              if (exprssionToConvert.contains("->") )
              {
                  try
                  {
                      String[] propertyFragmentsArray = exprssionToConvert.split("->");
                      objectPath = propertyFragmentsArray[0];                                
                      if (exprssionToConvert.indexOf(":") > 0)
                      {
                          objectType  = exprssionToConvert.substring(0, exprssionToConvert.indexOf(":"));
                          objectNamespace  = objectPath.substring(objectPath.indexOf(":")+1);
                      } else {
                          objectType = "Unknown";
                          objectNamespace = objectPath;
                      }
                      propertyPath = propertyFragmentsArray[1];                                
                  }
                  catch (Exception e)  
                  {                    
                      throw new ETCValidationException("XMSG_INVALID_PROPERTY", new Object[] { exprssionToConvert });
                  }

                  //Search tag or group with object path namespace
                  //call Object Depending on Object Type.
                  if (objectType.equalsIgnoreCase("Tag"))
                  {                        
                      searchedObject = ValidateTag(objectNamespace, dataserver);
                  } else if (objectType.equalsIgnoreCase("Group")) {
                      searchedObject = ValidateGroup(objectNamespace);
                  } else {      
                      searchedObject = validatePICObject(objectNamespace, dataserver);                             
                  }                         
                  
                  if (searchedObject != null) {
                      if (propertyPath.contains("/")) {
                          propSetname  = propertyPath.substring(0, propertyPath.indexOf("/"));
                          propName  = propertyPath.substring(propertyPath.indexOf("/")+1);
                      } else {
                          propSetname = null;
                          propName = propertyPath;
                      }
                      if (objectType.equalsIgnoreCase("Tag")){
                          propertyObj =  ETCLiveManager.getPropertyForTag(objectNamespace, propName, propSetname);
                      } else if (objectType.equalsIgnoreCase("Group")) {
                          propertyObj =  ETCLiveManager.getPropertyForGroup(objectNamespace, propName, propSetname);
                      } else {
                          if (searchedObject instanceof Tag) {
                              propertyObj =  ETCLiveManager.getPropertyForTag(objectNamespace, propName, propSetname);
                          } else {
                              propertyObj =  ETCLiveManager.getPropertyForGroup(objectNamespace, propName, propSetname);
                          }      
                      }
                      
                      //Check for property Not-null
                      if (propertyObj == null) {
                          throw new ETCValidationException("XMSG_INVALID_PROPERTY", new Object[] { exprssionToConvert });
                      }
                      
                      //Check whether proprty has any value or not
                      if (StringUtil.isNullOrEmpty(String.valueOf(propertyObj.getValue())) == true) {
                          throw new ETCValidationException("XMSG_INVALID_PROPERTY_VALUE", new Object[] { exprssionToConvert });
                      }
                      String val = String.valueOf(propertyObj.getValue());
                      // Only properties whose type name is "String" (any letter case) are quoted:
                      // a value abc becomes "abc", quotes included.
                      if(propertyObj.getType().getName().equalsIgnoreCase("String")){
                      val="\""+val+"\"";   
                      }
                      inputExpr=inputExpr.replace(token, val);
                  }
              } else {
                  //Search a Tag with expression 
                 
                  generatedTagAlias = getAliasFromSubItems(exprssionToConvert, subItems);
                  
                  // The alias is looked up in the given sub items only, with no catalog validation
                  // for plain tags.
                  inputExpr=inputExpr.replace(token, generatedTagAlias);   
              }
          }            
          return inputExpr;                      
      }
      
      /**
       * Returns the first sub item whose PIC namespace matches, ignoring case, with its alias in
       * single quotes, or null when none matches.
       */
      private static String getAliasFromSubItems(String expr, List<XmiiNotiSubItem> subItems) {
    	  for(XmiiNotiSubItem sub: subItems) {
    		  if(expr.equalsIgnoreCase(sub.getPictagnamespace()))
    			  return "'"+sub.getTagalias()+"'";
    	  }
    	  return null;
      }
      
      /**
       * Saves an existing record. The modified stamp and user are set, child ids cleared, and sub
       * items and property sets rebuilt, which re-runs every validation. Then, in one transaction,
       * the old children are deleted and the entity is written with new ones, and the index is
       * refreshed. Every successful publish, activate, pause or resume ends here.
       */
      public XmiiNotificConf updateNotificationInDB(long id, XmiiNotificConf xmiinoticonf) throws Exception {
          final Timestamp now = new Timestamp(new Date().getTime());
          xmiinoticonf.setModified(now);
          xmiinoticonf.setModifiedby(getUser().getName());
          // Needed because deleteChildren removes the old child rows, so each child must be
          // inserted again as new.
          resetChildrenIds(xmiinoticonf);
          Set<String> uniqueNamespaces = new HashSet<String>();
          Set<String> uniqueProperties = new HashSet<String>();
          populateSubscriptionItems(xmiinoticonf, uniqueNamespaces, uniqueProperties);
          JTAHandler trans = new JTAHandler();
          trans.begin();
          // Must come before the update; the update then writes the rebuilt children as fresh
          // rows.
          notificationService.deleteChildren(id);
          // Delegate to EJB..
          XmiiNotificConf updatedEntity = notificationService.updateNotificationConfiguration(id, xmiinoticonf);

          // Commit transaction..
          trans.commit();
          updateIndexing(updatedEntity);
          return updatedEntity;
      }
      
      /**
       * Gathers messages in the user's locale for every missing piece: an agent name, a trigger
       * expression unless the trigger type is "Always", at least one output expression, at least
       * one destination (with its own checks) and at least one subscription item. success becomes
       * false if any message was recorded.
       */
      private ValidationForPublishResponse checkForPublish(String agentName, XmiiNotificConf xmiinoticonf) {
          boolean success = true;
          List<String> messages = new ArrayList<String>();
          ValidationForPublishResponse response = new ValidationForPublishResponse(success, messages);
          Locale locale = user.getLocale();
          //Check for mandatory Agent
          if (agentName == null || agentName.length() <= 0)
              response.setMessage(Localizer.getMessageForLocale(locale,"XMSG_AGENTNAME_MANDATORY"));
          short shTriggerType = xmiinoticonf.getTriggerexptype();
          // The stored short code is mapped to its type name through TriggerTypesEnum.
          String triggerType = TriggerTypesEnum.getType(shTriggerType).getTypeName();
          //Check for trigger expression
          if (!triggerType.equalsIgnoreCase("Always")) {
              String triggerExpr = xmiinoticonf.getTriggerexp();
              if (StringUtil.isNullOrEmpty(triggerExpr) == true)
                  response.setMessage(Localizer.getMessageForLocale(locale,"XMSG_TRIGGEREXPR_MANDATORY"));
          }
          //Check for at least one output expression
          List<XmiiNotiOutexpr> outExprs = xmiinoticonf.getXmiiNotiOutexprs();
          if (outExprs == null || outExprs.size() <= 0)
              response.setMessage(Localizer.getMessageForLocale(locale,"XMSG_OUTEXPR_MANDATORY"));
          //Check for at least one destination
          List<XmiiNotiDtrx> dests = xmiinoticonf.getXmiiNotiDtrxs();
          if (dests == null || dests.size() <= 0)
              response.setMessage(Localizer.getMessageForLocale(locale,"XMSG_DEST_MANDATORY"));
          else {
              List<String> valDestMessages = validateDestinations(dests);
              if (valDestMessages.size() > 0)
                  response.setMessages(valDestMessages);
          }
          //Check for at least one subscription item
          List<XmiiNotiSubItem> subItems = xmiinoticonf.getXmiiNotiSubItems();
          // Sub items come from bracketed references found when the record was last saved, so a
          // configuration whose expressions reference no tags fails here.
          if(subItems == null || subItems.size() <= 0) {              
              response.setMessage(Localizer.getMessageForLocale(locale,"XMSG_SUBSCRITEMS_MANDATORY"));
          }
          
          if (response.getMessages().size() > 0)
              response.setSuccess(false);
          
          return response;
      }
      
      /**
       * Only destinations of type MIIDestination (any letter case) are checked, and each needs a
       * transaction name and an input parameter name. Two such destinations missing both give four
       * messages.
       */
      private List<String> validateDestinations(List<XmiiNotiDtrx> dests) {
          Locale locale = user.getLocale();
          List<String> messages = new ArrayList<String>();
          for(XmiiNotiDtrx dest : dests) {
              if(dest.getDesttype().equalsIgnoreCase("MIIDestination")) {
                  if(StringUtil.isNullOrEmpty(dest.getDtrxname())) {
                      messages.add(Localizer.getMessageForLocale(locale,"XMSG_TRANSACTIONNAME_MANDATORY"));
                  }
                  if(StringUtil.isNullOrEmpty(dest.getDtrxinputparamname())) {
                      messages.add(Localizer.getMessageForLocale(locale,"XMSG_TRANSACTIONINPUTPARAM_MANDATORY"));
                  }
              } 
          }
          return messages;
      }
      
      /**
       * Returns the names of allowed entries in the map's iteration order, which HashMap does not
       * define. With three entries of which two are allowed, the result has length 2.
       */
      private String[] createArrVersionedNotifications(Map<String, PCoNotificationRequestWrapper> map)
      throws Exception {
          int n = map.size();
          String[] arr = new String[n];
          PCoNotificationRequestWrapper notificationObj;
          int index = 0;
          for (Map.Entry<String, PCoNotificationRequestWrapper> entry : map.entrySet()) {
              notificationObj = entry.getValue();
              if (notificationObj.isOperationAllowed()) {
                  arr[index] = entry.getKey();
                  index++;
              }         
          }
          // Only the names whose operation is allowed
          return Arrays.copyOf(arr, index);
      }
      
      /*
       * This method is used to build an error response for all notifications whose requested operation is not allowed.
       * This method will be called when creating a PCoVersionedNotificationResponse for a list of versioned notifications.
       */
      private List<PCoVersionedNotificationResponse> buildErrorResponse(Map<String, PCoNotificationRequestWrapper> map) {
          // One error response per entry whose operation was refused, in map iteration order.
          List<PCoVersionedNotificationResponse> response = new ArrayList<PCoVersionedNotificationResponse>();
          PCoVersionedNotificationResponse errresponse;
          PCoNotificationRequestWrapper mapEntry;
          XmiiNotificConf conf;
          String operationName;
          for (Map.Entry<String, PCoNotificationRequestWrapper> entry : map.entrySet()) {
              mapEntry = entry.getValue();
              if (!mapEntry.isOperationAllowed()) {
                  conf = mapEntry.getNotificationObject();
                  operationName = mapEntry.getOperationName();
                  errresponse = operationNotAllowedErrorResponse(conf, operationName);
                  response.add(errresponse);
              }
          }
          return response;
      }
     
      /*
       * This function is used to return an error response for a notification whose requested operation is not allowed.
       */
      private PCoVersionedNotificationResponse operationNotAllowedErrorResponse(XmiiNotificConf conf, String operationName) {
          // Marks the response failed and carries one plain-text message, not a localized one,
          // naming the operation.
          PCoVersionedNotificationResponse errresponse = new PCoVersionedNotificationResponse();
          errresponse.setVersionedNotificationName(conf.getName());
          errresponse.setNotificationObject(conf);
          errresponse.setSuccess(false);
          List<String> errMessages = new ArrayList<String>();
          String msg = "Operation: "+operationName+" not allowed";
          errMessages.add(msg);
          errresponse.setMessages(errMessages);
          
          return errresponse;
      }
      
      /**
       * Each record is read directly from the EJB, and its state is built from the stored status.
       * A later id with the same name replaces the earlier entry.
       */
      private Map<String, PCoNotificationRequestWrapper> createMapVersionedNotifications(long[] ids, String operation) throws Exception {
          Map<String, PCoNotificationRequestWrapper> reqNotifications = new HashMap<String, PCoNotificationRequestWrapper>();
          for (long id: ids) {
              XmiiNotificConf conf = notificationService.getNotificationConfigurationById(id);
              String status = conf.getStatus();
              INotificationState obj = StateFactory.createStateObject(status, this);
              boolean isAllowed  = obj.isOperationAllowed(operation);
              PCoNotificationRequestWrapper req = new PCoNotificationRequestWrapper(conf, isAllowed, operation);
              reqNotifications.put(conf.getName(), req);    
          }
          return reqNotifications;
      }
      
      public List<XmiiNotificConf> getNotificationsForUser(String user, int numberOfNotifications) throws Exception{
          checkPermission("read");
          // Start transaction..
          JTAHandler trans = new JTAHandler();
          trans.begin();

          List<XmiiNotificConf> notifications = notificationService.getLatestNotificationsForUser(user, numberOfNotifications);

          // Commit transaction..
          trans.commit();
          return notifications;
      }
      
      public List<XmiiNotificConf> getNotifications(String name, int version) throws Exception{
          checkPermission("read");
          // Start transaction..
          JTAHandler trans = new JTAHandler();
          trans.begin();

          List<XmiiNotificConf> notifications = notificationService.getNotifications(name, version);

          // Commit transaction..
          trans.commit();
          return notifications;
      }
      
      /**
       * Permissions are actions under "RemotePCo": read, write, delete, publish, activate, pause
       * and transport. The UserSecurityException is unchecked, since this method declares no
       * throws clause.
       */
      private void checkPermission(String permission) {
          User user = getUser();
          if(!(user.hasPermission(new UMEPermissionActionManager("RemotePCo", permission)))) {
              throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE",user.getName());
          } 
      }
      
      /**
       * Reads the same four server properties as the lifecycle methods and sends the delete with
       * the user's language culture name. It checks no permission itself;
       * deleteVersionedNotifications has already checked "delete".
       */
      private PCoVersionedNotificationResponse deleteVersionedNotification(String server, String versionedNotificationName,
              String notificationSelectionStatus, boolean expireCurrentVersion) throws Exception {
          Server selectedServer = ServerManager.get(server);
              String url = selectedServer.getProperty("PCoMgmtServiceURL");
              String username = selectedServer.getProperty("PCoMgmtServiceUser");
              String password = selectedServer.getProperty("PCoMgmtServicePassword");
              String agentName= selectedServer.getProperty("AgentName");
              String languageCultureName = getLocaleForUser();
              PCoVersionedNotificationResponse response = 
        		  PCoManager.getInstance().deleteVersionedNotifications(url, agentName, versionedNotificationName, notificationSelectionStatus, expireCurrentVersion, username, password, languageCultureName);
              return response;
      }

        /**
         * The import and export methods check the "transport" permission and hand the work to a
         * new PCoNotificationXmlUtil.
         */
        public void exportNotifications(QueryData data, String notificationsInput)
            throws Exception {
            checkPermission("transport");
            PCoNotificationXmlUtil pCoNotificationXmlUtil = new PCoNotificationXmlUtil();
            pCoNotificationXmlUtil.exportNotifications(data, notificationsInput);
        }

        public Document exportAllNotifications() throws Exception {
            checkPermission("transport");
            return new PCoNotificationXmlUtil().exportAllNotifications(getUser());
        }

        /**
         * This variant does not pass the user, while the Document variant below does.
         */
        public void importNotifications(QueryData data) throws Exception {
            checkPermission("transport");
            PCoNotificationXmlUtil pCoNotificationXmlUtil = new PCoNotificationXmlUtil();
            pCoNotificationXmlUtil.importNotifications(data);
        }

        public void importNotifications(Document document) throws Exception {
            checkPermission("transport");

            PCoNotificationXmlUtil pCoNotificationXmlUtil = new PCoNotificationXmlUtil();
            pCoNotificationXmlUtil.importNotifications(document, user);
        }
        
      /**
       * A locale with a country gives "language-country", for example de_DE gives "de-DE"; a
       * language-only locale such as "fr" gives "fr".
       */
      private String getLocaleForUser() {
          User miiuser = getUser();
          Locale locale = miiuser.getLocale();
          String country = locale.getCountry();
          String languageCultureName = locale.getLanguage();
          if (country != null && country.isEmpty() == false)
              languageCultureName = languageCultureName + "-" + country;
          return languageCultureName;
      }
    /**
     * Static, so the XML utilities can call it without a manager. Indexing errors are logged, not
     * rethrown, and the elapsed milliseconds are logged only when info logging is enabled.
     */
    public static void updateIndexing(XmiiNotificConf notifObject) {
        long time = System.currentTimeMillis();
        try {
            IndexingUtils.indexNotification(notifObject);
            if (LOG.isInfoEnabled()) {
                LOG.info("updateIndexingById call took " + (System.currentTimeMillis() - time));
            }
        } catch (Exception ex) {
            LOG.error("Could not update indexing", ex);
        }
    }
}
