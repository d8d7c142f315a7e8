/*
 * Static facade over the production event DAO classes, with no state except a shared logger. Most
 * public methods make one DAO call, return its result unchanged, and on SQLException log the
 * method name and rethrow the same exception. toXML exports templates and their column definitions
 * to a DOM document. fromXML reads that same layout back from a ZIP entry inside one JTA
 * transaction, giving each new template and column an ID taken from sequence counters and skipping
 * names that already exist. Template locking is keyed on the unique name of the user logged in
 * through UMFactory.
 */
package com.sap.xmii.pe.manager;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.pe.core.ProductEventEngine;
import com.sap.xmii.pe.dao.PEDataMappingDAO;
import com.sap.xmii.pe.dao.PEInfoSearchDAO;
import com.sap.xmii.pe.dao.PEInfoStoreDAO;
import com.sap.xmii.pe.dao.PETemplateSearchDAO;
import com.sap.xmii.pe.dao.PETemplateStoreDAO;
import com.sap.xmii.pe.objects.MappingField;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.pe.objects.PETemplateInfo;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ExportException;
import com.sap.xmii.tagcatalog.objects.PropertySet;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductionEventManager
{
	/**
	 * One logger in the PE category, shared by every static method; it is the only field, so calls
	 * never depend on each other's state.
	 */
	private static Logger LOG = new Logger(ProductionEventManager.class, LogCategory.PE);
	/**
	 * The catch block in this and the following delegates only adds a log entry; callers still
	 * receive the original SQLException object, so error handling upstream is unaffected.
	 */
	public static List<PETemplateInfo> getAllPETemplates() throws SQLException
	{
		try {
			return PETemplateSearchDAO.getAllPETemplate();
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllPETemplates", e);
			throw e;
		}
	}

	/**
	 * Returns the mapping fields as PropertySet objects straight from the template search DAO.
	 */
	public static List<PropertySet> getAllAvaiableMappingField() throws SQLException
	{
		try {
			return PETemplateSearchDAO.getAllAvaiableMappingFiled();
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllAvaiableMappingField", e);
			throw e;
		}
	}
	
	/**
	 * Passes the column list and template id to the store DAO as one call; the int returned is
	 * whatever count the DAO reports.
	 */
	public static int deleteAndInsertTemplate(List<PEColDefinition> peCols, long templateId) throws SQLException
	{
		try {
			return PETemplateStoreDAO.deleteAndInsertTemplate(peCols, templateId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE deleteAndInsertTemplate", e);
			throw e;
		}
	}

	/**
	 * Every column in the list goes to the DAO in a single call; the returned int is passed on
	 * untouched.
	 */
	public static int updateMappingField(List<PEColDefinition> peCols) throws SQLException 
	{
		try {
			return PETemplateStoreDAO.updateMappingField(peCols);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE updateMappingField", e);
			throw e;
		}
	}
	
	public static List<PEInfoDetail> getAllPEInfo() throws SQLException
	{
		try {
			return PEInfoSearchDAO.getAllPEInfoDetails();
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllPEInfo", e);
			throw e;
		}
	}
	
	/**
	 * Column definitions are looked up by template id here, while getMapColsByPEId below looks up
	 * mapped columns by PE info id; toXML relies on this method for its per-template column lists.
	 */
	public static List<PEColDefinition> getColsByTempId(Long tempId) throws SQLException
	{
		try {
			return PETemplateSearchDAO.getPEColDefByTempID(tempId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getColsByTempId", e);
			throw e;
		}
	}
	public static List<PEColDefinition> getMapColsByPEId(Long peId) throws SQLException
	{
		try {
			return PEInfoSearchDAO.getPEColumnMapByPEInfoId(peId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getMapColsByPEId", e);
			throw e;
		}
	}
	
	/**
	 * The new PE info id produced by the DAO is returned to the caller.
	 */
	public static long createPEConfigInfo(PEInfoDetail peInfoDetail) throws SQLException
	{
		try {
			long peInfoId = PEInfoStoreDAO.createPEInfoDetail(peInfoDetail);
			return peInfoId;
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE createPEConfigInfo", e);
			throw e;
		}
	}

	public static int deletePEConfigInfo(PEInfoDetail peInfoDetail) throws SQLException 
	{
		try {
			return PEInfoStoreDAO.deletePEDefDetailById(peInfoDetail);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE deletePEConfigInfo", e);
			throw e;
		}
	}

	/**
	 * Returns the long that the store DAO yields on creating the template; fromXML calls this once
	 * for each parsed template inside its transaction.
	 */
	public static long createPETemplate(PETemplateInfo template) throws SQLException
	{
		try {
			return PETemplateStoreDAO.createPETemplate(template);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE createPETemplate", e);
			throw e;
		}
	}

	public static long createPEColDefs(PETemplateInfo peTemplateInfo) throws SQLException
	{
		try {
			return PETemplateStoreDAO.createPEColDefs(peTemplateInfo);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE createPEColDef", e);
			throw e;
		}
	}

	/**
	 * The table name is only forwarded; the DAO decides which data server names match it.
	 */
	public static List<String> getAllPEDataServer(String verifyTableName) throws SQLException
	{
		try {
			return PEDataMappingDAO.getDataServerNames(verifyTableName);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllPEDataServer", e);
			throw e;
		}
	}

	/**
	 * Unlike getAllPEDataServer, this returns full Server objects rather than names and takes no
	 * filter.
	 */
	public static List<Server> getAllAvaiableDataServer() throws SQLException
	{
		try {
			return PEDataMappingDAO.getDataServerList();
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllAvaiableDataServer", e);
			throw e;
		}
	}

	public static List<String> getAllTablesByServerName(String serverName) throws SQLException
	{
		try {
			return PEDataMappingDAO.getAllTablesByServerName(serverName);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllTablesByServerName", e);
			throw e;
		}
	}
	
	/**
	 * Both the server and the table name are needed to resolve target columns; they are forwarded
	 * as given.
	 */
	public static List<String> getAllTargetColsByTableName(String serverName, String tableName) throws SQLException
	{
		try {
			return PEDataMappingDAO.getAllTargetColsByTableName(serverName, tableName);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getAllTargetColsByTableName", e);
			throw e;
		}
	}
	
	/**
	 * Updates select the row by id here and by name in updatePEConfigInfoByName; both return the
	 * DAO's int result.
	 */
	public static int updatePEConfigInfoById(PEInfoDetail peInfoDetail) throws SQLException
	{
		try {
			return PEInfoStoreDAO.updatePEInfoDetailById(peInfoDetail);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE updatePEConfigInfoById", e);
			throw e;
		}
	}
	
	public static int updatePEConfigInfoByName(PEInfoDetail peInfoDetail) throws SQLException
	{
		try {
			return PEInfoStoreDAO.updatePEInfoDetailByName(peInfoDetail);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE updatePEConfigInfoByName", e);
			throw e;
		}
	}

	/**
	 * Calls the same DAO lookup as getPEInfoDetailByName but with the flag false, while
	 * getPEInfoDetailByName passes true; getPEInfoDetailByPEInfoId lets the caller choose the
	 * flag.
	 */
	public static PEInfoDetail getPEInfoByName(String peName) throws SQLException
	{
		try {
			return PEInfoSearchDAO.getPEInfoDetailByName(peName, false);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPEInfoByName", e);
			throw e;
		}
	}

	/**
	 * Both property lookups take and return a MappingField; this one searches by alias, the next
	 * one by property name.
	 */
	public static MappingField getPropertyByAliasName(MappingField mf) throws SQLException 
	{
		try {
			return PETemplateSearchDAO.getPropertyByAliasName(mf);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPropertyByAliasName", e);
			throw e;
		}
	}

	public static MappingField getPropertyNameAliasByPropertyName(MappingField mf) throws SQLException
	{
		try {
			return PETemplateSearchDAO.getPropertyNameAliasByPropertyName(mf);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPropertyNameAliasByPropertyName", e);
			throw e;
		}
	}

	public static PEInfoDetail getPEInfoDetailByName(String peName) throws SQLException
	{
		try {
			return PEInfoSearchDAO.getPEInfoDetailByName(peName, true);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPEInfoDetailByName", e);
			throw e;
		}
	}

	/**
	 * getDetail is passed straight through as the DAO flag; getPETableData calls the DAO directly
	 * with true.
	 */
	public static PEInfoDetail getPEInfoDetailByPEInfoId(long peInfoId, boolean getDetail) throws SQLException
	{
		try {
			return PEInfoSearchDAO.getPEInfoDetailByPEInfoId(peInfoId, getDetail);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPEInfoDetailByPEInfoId", e);
			throw e;
		}
	}

	/**
	 * Template rows and their column definitions are removed by two separate methods; this class
	 * does not wrap them in a shared transaction, so a caller that needs both must call both.
	 */
	public static long deleteTemplateByTempltId(long templateId) throws SQLException
	{
		try {
			return PETemplateStoreDAO.deleteTemplateByTempltId(templateId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE deleteTemplateByTempltId", e);
			throw e;
		}
	}

	public static long deletePEColDefsByTmpltId(long templateId) throws SQLException
	{
		try {
			return PETemplateStoreDAO.deletePEColDefsByTmpltId(templateId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE deletePEColDefsByTmpltId", e);
			throw e;
		}
	}

	public static List<PETemplateInfo> getPETemplatesByType(String templateType) throws SQLException
	{
		try {
			return PETemplateSearchDAO.getPETemplatesByType(templateType);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPETemplatesByType", e);
			throw e;
		}
	}

	/**
	 * True or false comes straight from the DAO; nothing here blocks a delete when the template is
	 * in use.
	 */
	public static boolean checkIsTemplateUsed(long templateId) throws SQLException
	{
		try {
			return PEInfoSearchDAO.checkIsTemplateUsed(templateId);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE checkIsTemplateUsed", e);
			throw e;
		}
	}

	public static boolean checkIsPEDataExisted(PEInfoDetail peInfo) throws SQLException 
	{
		try {
			return PEInfoSearchDAO.checkIsPEDataExisted(peInfo);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE checkIsPEDataExisted", e);
			throw e;
		}
	}

	public static boolean checkIsPESchedulerExisted(PEInfoDetail peInfo) throws SQLException
	{
		try {
			return PEInfoSearchDAO.checkIsPESchedulerExisted(peInfo);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE checkIsPESchedulerExisted", e);
			throw e;
		}
	}
	
	public static int updatePEServerConfig(PEInfoDetail peInfoDetail) throws SQLException
	{
		try {
			return PEInfoStoreDAO.updatePEServerConfig(peInfoDetail);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE updatePEServerConfig", e);
			throw e;
		}
	}

	/**
	 * Uses the same lookup as getPETemplateByName, with flag false; a null result means the name
	 * is unused, and any non-null template gives true.
	 */
	public static boolean checkPETemplateExisted(String templateName) throws SQLException
	{
		try {
			PETemplateInfo peTemplate = PETemplateSearchDAO.getPETemplateByName(templateName, false);
			if(peTemplate == null) 
				return false;
			return true;
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE checkPETemplateExisted", e);
			throw e;
		}
	}
	
	public static PETemplateInfo getPETemplateByName(String templateName) throws SQLException {
	    try {
            return PETemplateSearchDAO.getPETemplateByName(templateName, false);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in PE getPETemplateByName", e);
            throw e;
        }
	}

	/**
	 * Requires a logged-in user: the lock owner is that user's unique name, fetched from UMFactory
	 * on each call.
	 */
	public static int lockedCurrentPETemplate(long templateId) throws SQLException
	{
		try {
			return PETemplateStoreDAO.lockedCurrentPETemplate(templateId, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE lockedCurrentPETemplate", e);
			throw e;
		}
	}

	/**
	 * Unlocking reuses the lock DAO method with a null owner instead of a user name.
	 */
	public static int unlockedCurrentPETemplate(long templateId) throws SQLException
	{
		try {
			return PETemplateStoreDAO.lockedCurrentPETemplate(templateId, null);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE unlockedCurrentPETemplate", e);
			throw e;
		}
	}

	/**
	 * Releases by owner rather than by template id, calling a different DAO method with the
	 * current user's unique name.
	 */
	public static int unlockedCurrentPETemplateByUser() throws SQLException
	{
		try {
			return PETemplateStoreDAO.unlockedCurrentPETemplate(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE unlockedCurrentPETemplateByUser", e);
			throw e;
		}
	}

	public static PETemplateInfo getPETemplateById(long templateId) throws SQLException
	{
		try {
			PETemplateInfo peTemplateInfo = PETemplateSearchDAO.getPETemplateById(templateId);
			return peTemplateInfo;
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPETemplateById", e);
			throw e;
		}
	}
	
	/**
	 * Builds a ProductionEvent root with one EventTemplate element per exported template and one
	 * EventColumn child per column definition. The attribute names written here are the ones
	 * parseEventTemplateInfoXML reads back. Parser setup errors and SQL errors become
	 * ExportException carrying only the message text.
	 */
	public static Document toXML(List<PETemplateInfo> peTemplts) throws ExportException
	{
	    Document peDocument = null;
	    try 
	    {
	        peDocument = XMLUtil.createDocument();
	        Element rootElement = peDocument.createElement("ProductionEvent");
	        peDocument.appendChild(rootElement);
	        // A null list is treated as empty, which yields a document holding only the root
	        // element.
	        for (PETemplateInfo templtsInfo : peTemplts == null ? new ArrayList<PETemplateInfo>() : peTemplts) {
	            // Only templates whose id is at least ThirdPartyTemplateIDMargin are exported; an
	            // id one below the margin is skipped, while an id equal to it is written.
	            if (templtsInfo.getId() >= ProductEventEngine.ThirdPartyTemplateIDMargin) {
	                Element peTempltsElement = peDocument.createElement("EventTemplate");
	                peTempltsElement.setAttribute("Name", templtsInfo.getName());
	                peTempltsElement.setAttribute("Description", templtsInfo.getDescription());
	                peTempltsElement.setAttribute("TmpltType", templtsInfo.getTemplateType());
	                rootElement.appendChild(peTempltsElement);
	                // One database query per exported template; an SQLException here is logged
	                // once by getColsByTempId and again in the catch below before being wrapped.
	                List<PEColDefinition> peColDefinitions = getColsByTempId(templtsInfo.getId());
	                for (PEColDefinition peCol : peColDefinitions) {
	                    Element peColElement = peDocument.createElement("EventColumn");
	                    peColElement.setAttribute("ColumnName", peCol.getColumnName());
	                    peColElement.setAttribute("Description", peCol.getDescription());
	                    peColElement.setAttribute("TargetTable", peCol.getTargetTable());
	                    peColElement.setAttribute("TargetColumn", peCol.getTargetCol());
	                    peColElement.setAttribute("JoinCondition", peCol.getJoinCondition());
	                    // The numeric data type is written as its decimal string, which the import
	                    // turns back into an int with Integer.parseInt.
	                    peColElement.setAttribute("DataType", String.valueOf(peCol.getDataType()));
	                    peColElement.setAttribute("AnalysisRelevant", peCol.getAnalysisRelevant());
	                    peColElement.setAttribute("IsWeight", peCol.getIsWeight());
	                    peTempltsElement.appendChild(peColElement);
	                }
	            } 
	        }
	        return peDocument;
	    } catch (ParserConfigurationException e) {
	        LOG.error(e.getMessage());
	        throw new ExportException(e.getMessage());
	    } catch (SQLException e) {
	        LOG.error(e.getMessage());
	        throw new ExportException(e.getMessage());
	    }
	}

	/**
	 * Imports templates from the ZIP entry ProductionEvent.xml. If the entry is absent, it returns
	 * an empty list without touching the database. Failures in reading the entry or the user's
	 * locale reach the caller. Any failure after the transaction begins rolls back every template,
	 * adds one localized error and is not rethrown, so the list holds no message on success and
	 * one message on failure.
	 */
	public static List<String> fromXML(ZipFile file,
            User loggedinuser) throws Exception
	{
        List<String> errorlist = new ArrayList<String>();
        ZipEntry peEntry = file.getEntry("ProductionEvent.xml");
        if (peEntry != null) {
            Document doc = XMLUtilities.getDocumentFromIS(file.getInputStream(peEntry));
            // The user's locale picks the language of the error text; the JVM default is used when
            // the user has none.
            Locale locale = loggedinuser.getLocale();
            if (locale == null) {
                locale = Locale.getDefault();
            }
            JTAHandler trans = new JTAHandler();
            try {
                // Parsing runs inside the transaction as well, so its duplicate checks and
                // sequence reads share the transaction with the inserts that follow.
                trans.begin();
                List<PETemplateInfo> eventTemplateInfos = parseEventTemplateInfoXML(doc, loggedinuser);
                for (PETemplateInfo template : eventTemplateInfos) {
                    // IDs were already set on each template during parsing, so creation here uses
                    // those values.
                    createPETemplate(template);
                }
                trans.commit();
            } catch (ServiceLocatorException e) {
                trans.rollback();
                errorlist.add(new Localizer(locale).getError("XMSG_PE_IMP_ERR"));
                LOG.error("Error while importing production event", e);
            } catch (SQLException e) {
                trans.rollback();
                errorlist.add(new Localizer(locale).getError("XMSG_PE_IMP_ERR"));
                LOG.error("Error while importing production event", e);
            } catch (Exception e) {
                trans.rollback();
                errorlist.add(new Localizer(locale).getError("XMSG_PE_IMP_ERR"));
                LOG.error("Error while importing production event", e);
            }
        }
        return errorlist;
    }
	
	/**
	 * Reads the current template and column definition sequence values once, then assigns IDs by
	 * pre-incrementing local copies. Only these local counters change in this method. With a
	 * template sequence of 1000 and a column sequence of 500, the first template gets 1001 and its
	 * first two columns get 501 and 502.
	 */
	private static List<PETemplateInfo> parseEventTemplateInfoXML(Document doc, User user) throws SQLException
	{
	    List<PETemplateInfo> retTemplateInfo = new ArrayList<PETemplateInfo>();
	    long peTemplateId = SequenceDAO.getCurrentSequence(SequenceDAO.PETEMPLATEID_SEQUENCE);
	    long peColDefinId = SequenceDAO.getCurrentSequence(SequenceDAO.PECOLDEFID_SEQUENCE);
	    // Only a top-level node named ProductionEvent, matched without regard to case, is
	    // examined; other document children are ignored.
	    NodeList childNodes = doc.getChildNodes();
	    for(int i = 0; i < childNodes.getLength(); i++)
	    {
	        Node rootNode = childNodes.item(i);
	        String rootNodeName = rootNode.getNodeName();
	        if("ProductionEvent".equalsIgnoreCase(rootNodeName))
	        {
	            NodeList rootNodes = rootNode.getChildNodes();
	            for(int j = 0; j < rootNodes.getLength();j++)
	            {
	                Node tmpltNode = rootNodes.item(j);
	                String tmpltNodeName = tmpltNode.getNodeName();
	                if (tmpltNode.getNodeType() != Node.ELEMENT_NODE) {
	                    continue;
	                }
	                // Every child element of the root is read for a Name attribute before its node
	                // name is checked; text and comment nodes are skipped above. A missing Name
	                // attribute fails with a NullPointerException.
	                String tmpltName = tmpltNode.getAttributes().getNamedItem("Name").getNodeValue();
	                // A template whose name already exists is skipped with a warning and causes no
	                // import error.
	                boolean isDuplicatePETmplts = checkDuplicateTmpltNames(tmpltName);
	                if(isDuplicatePETmplts){
	                    LOG.warn("Production Event importing - template name: " + tmpltName + " has existed");
	                    continue;
	                }
	                // Because the counter grows only when a template is accepted, a counter at or
	                // below the margin skips every template in the file. Above it, each ID
	                // assigned is at least margin plus two, which keeps imported templates within
	                // the range toXML exports.
	                if(peTemplateId <= ProductEventEngine.ThirdPartyTemplateIDMargin){
	                    LOG.warn("Production Event importing - PE template ID is unavailable");
	                    continue;
	                }
	                // The element name is tested only after the Name and duplicate checks, so
	                // another element carrying a Name attribute is checked but produces nothing.
	                if("EventTemplate".equalsIgnoreCase(tmpltNodeName))
	                {
	                    PETemplateInfo tmpltInfo = new PETemplateInfo();
	                    NamedNodeMap tmpltAttrs = tmpltNode.getAttributes();
	                    List<PEColDefinition> colDefs = new ArrayList<PEColDefinition>();
	                    // The counter is incremented before use, and the new value is also the
	                    // template id passed to the column duplicate check below.
	                    tmpltInfo.setId(++peTemplateId);
	                    tmpltInfo.setName(tmpltAttrs.getNamedItem("Name").getNodeValue());
	                    // Description and TmpltType must be present; a missing one throws
	                    // NullPointerException, which fromXML turns into a rollback.
	                    tmpltInfo.setDescription(tmpltAttrs.getNamedItem("Description").getNodeValue());
	                    tmpltInfo.setTemplateType(tmpltAttrs.getNamedItem("TmpltType").getNodeValue());
	                    NodeList colNodes = tmpltNode.getChildNodes();
	                    for(int k = 0; k < colNodes.getLength(); k++)
	                    {
	                        // A fresh definition is created for every child node and dropped if
	                        // any check below skips it.
	                        PEColDefinition colDef = new PEColDefinition();
                            Node colNode = colNodes.item(k);
                            String colNodeName = colNode.getNodeName();
                            if (colNode.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            // As with templates, every child element must carry a ColumnName
                            // attribute before its name is tested; text and comment nodes
                            // are skipped above.
                            String colName = colNode.getAttributes().getNamedItem("ColumnName").getNodeValue();
                            // Duplicates are checked against the ID just assigned to this new
                            // template, not against an existing template with the same name.
                            boolean isDuplicatePECols = checkDuplicatePECols(colName, (peTemplateId));
                            if(isDuplicatePECols){
                                LOG.warn("Production Event importing PE columns name: " + colName + " has existed");
                                continue;
                            }
                            // As with templates, the counter only rises when a column is accepted,
                            // so a starting value below 200 skips every column of every template.
                            if(peColDefinId < 200) {
                                LOG.warn("Production Event importing - PE columns definition ID is unavailable");
                                continue;
                            }
	                        if("EventColumn".equalsIgnoreCase(colNodeName))
	                        {
	                            NamedNodeMap colAttrs = colNode.getAttributes();
	                            // Pre-increment again: column IDs run on from the sequence value
	                            // across all templates in the file, not per template.
	                            colDef.setId(++peColDefinId);
	                            colDef.setColumnName(colAttrs.getNamedItem("ColumnName").getNodeValue());
	                            colDef.setDescription(colAttrs.getNamedItem("Description").getNodeValue());
	                            colDef.setTargetTable(colAttrs.getNamedItem("TargetTable").getNodeValue());
	                            colDef.setTargetCol(colAttrs.getNamedItem("TargetColumn").getNodeValue());
	                            colDef.setJoinCondition(colAttrs.getNamedItem("JoinCondition").getNodeValue());
	                            colDef.setIsWeight(colAttrs.getNamedItem("IsWeight").getNodeValue());
	                            // DataType must parse as an int; any other text throws here and
	                            // aborts the whole import.
	                            colDef.setDataType(Integer.parseInt(colAttrs.getNamedItem("DataType").getNodeValue()));
	                            colDef.setAnalysisRelevant(colAttrs.getNamedItem("AnalysisRelevant").getNodeValue());
	                            colDefs.add(colDef);
	                        }
	                    }
	                    // A template with no accepted columns is still returned, but setPeColDef
	                    // is not called for it.
	                    if(!colDefs.isEmpty()){
	                        tmpltInfo.setPeColDef(colDefs);
	                    }
	                    retTemplateInfo.add(tmpltInfo);
	                }
	            }
	        }
	    }
	    return retTemplateInfo;
	}

	/**
	 * Wraps the DAO column existence check so its SQLException is logged with an import-specific
	 * message before it propagates into fromXML's rollback.
	 */
	private static boolean checkDuplicatePECols(String colNodeName, long templateId) throws SQLException
	{
	    boolean isExisted = false;
	    try {
            isExisted = PEInfoSearchDAO.checkIsPEColExisted(colNodeName, templateId);
        } catch (SQLException e) {
            LOG.error("Error while checking duplicate PE columns definition", e);
            throw e;
        }
        return isExisted;
	}
	
	/**
	 * Name-only existence check for templates, logged and rethrown like checkDuplicatePECols.
	 */
	private static boolean checkDuplicateTmpltNames(String tmpltName) throws SQLException
	{
	    boolean isExisted = false;
	    try {
            isExisted = PEInfoSearchDAO.checkIsPETmpltExisted(tmpltName);
        } catch (SQLException e) {
            LOG.error("Error while checking duplicate PE templates", e);
            throw e;
        }
	    return isExisted;
	}

	/**
	 * Two steps: first load the PE info with the detail flag true, then pass that object to the
	 * DAO with the time range to fetch rows, each row a map of strings to strings.
	 */
	public static List<Map<String, String>> getPETableData(long peInfoId, Timestamp startTime, Timestamp endTime) throws SQLException
	{
		List<Map<String, String>> result = null;
		try {
			PEInfoDetail peInfoDetail = PEInfoSearchDAO.getPEInfoDetailByPEInfoId(peInfoId, true);
			result = PEInfoSearchDAO.getPETableData(peInfoDetail, startTime, endTime);
		} catch (SQLException e) {
			LOG.error("SQLException occurred in PE getPETableData", e);
			throw e;
		}
		return result;
	}

    /**
     * The target table names for the template come straight from the PE info search DAO.
     */
    public static List<String> getTargetTableByTemplateId(long templateId) throws SQLException
    {
        List<String> targetTableList = null;
        try {
            targetTableList = PEInfoSearchDAO.getTargetTableByTemplateId(templateId);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in PE getTargetTableByTemplateId", e);
            throw e;
        }
        return targetTableList;
    }

    /**
     * The given table name is used as the lookup key, and the timezone ID string the DAO finds is
     * returned as is.
     */
    public static String getPETimezoneByName(String peTableName) throws SQLException
    {
        String timeZoneID = null;
        try {
            timeZoneID = PEInfoSearchDAO.getPETimezoneByName(peTableName);
        } catch (SQLException e) {
            LOG.error("Error while getting timezone of production event", e);
            throw e;
        }
        return timeZoneID;
    }
}
