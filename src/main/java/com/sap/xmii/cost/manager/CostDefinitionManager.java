/*
 * Keeps tariff definitions (cost definitions) and the category patterns linked to them in step,
 * through a manager layer over the DAOs. Writes run inside a JTAHandler transaction on one pooled
 * connection, which is always closed in a finally block. Reads load each definition and then
 * attach its tariff-category relations. toXML exports every definition as a
 * TariffRoot/TARIFF/CategoryPattern/CostDate/CostRule tree, and fromXML reads that same tree from
 * a zip entry back in one transaction. During import, a tariff or pattern whose upper-case name
 * already exists is overwritten rather than duplicated.
 */
package com.sap.xmii.cost.manager;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.cost.CostCat;
import com.sap.xmii.cost.CostDate;
import com.sap.xmii.cost.CostDefinition;
import com.sap.xmii.cost.CostRule;
import com.sap.xmii.cost.TariffCatRelation;
import com.sap.xmii.cost.dao.CostDefinitionDAO;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCLiveDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.exceptions.ExportException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CostDefinitionManager {

    /**
     * Shared by every method; all methods except toXML log the exception together with its stack
     * trace.
     */
    private static Logger LOG = new Logger(CostDefinitionManager.class, LogCategory.COST);

    /**
     * Inserts the definition and then one relation row per entry in its tcrList, all on the same
     * connection between begin and commit. Returns the new id, or the DAO's non-positive result
     * when nothing was inserted.
     */
    public static long createCostDef(CostDefinition costDefinition) throws SQLException,
          ServiceLocatorException {
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            conn = XMIIDataSource.getConnection();
            trans.begin();
            long cdfId = CostDefinitionDAO.createCostDefinition(conn, costDefinition);
            // Relations are written only when the insert produced an id; a null tcrList skips
            // them, and an empty one writes nothing.
            if (cdfId > 0 && null != costDefinition.getTcrList()) {
                for (TariffCatRelation tcr : costDefinition.getTcrList()) {
                    // Each relation is stamped with the freshly generated id before insert, so
                    // callers need not know the id in advance.
                    tcr.setTariffId(cdfId);
                    TariffCatRelationManager.createTariffCatRelation(conn, tcr);
                }
            }
            trans.commit();
            return cdfId;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            // Runs on success as well as failure, so the connection is returned even after commit.
            XMIIDataSource.close(conn);
        }
    }

    /**
     * Issues one relation lookup per definition after the bulk read, so n definitions cost n + 1
     * queries. An empty result is returned unchanged.
     */
    public static List<CostDefinition> getAllCostDefs() throws SQLException,
          ServiceLocatorException {
        List<CostDefinition> cdfList = CostDefinitionDAO.getAllCostDefs();
        for (CostDefinition cdf : cdfList) {
            List<TariffCatRelation> tcrList =
                  TariffCatRelationManager.getTariffCatRelationByTariffId(cdf.getId());
            cdf.setTcrList(tcrList);
        }
        return cdfList;
    }

    /**
     * Updates the definition row and, when it matched and a tcrList is present, replaces all of
     * its relations. Returns the DAO's row count, where 0 means no row matched and relations are
     * left alone.
     */
    public static long updateCostDef(CostDefinition cdf) throws SQLException, ServiceLocatorException {
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            conn = XMIIDataSource.getConnection();
            trans.begin();
            long count = CostDefinitionDAO.updateCostDef(conn, cdf);
            if (count > 0 && null != cdf.getTcrList()) {
                // Clean legacy TCR relation data
                TariffCatRelationManager.deleteTariffCatRelationByTariffId(conn, cdf.getId());
                for (TariffCatRelation tcr : cdf.getTcrList()) {
                    // Relations are inserted as given; unlike createCostDef this does not set
                    // their tariff id, so each entry must already carry it.
                    TariffCatRelationManager.createTariffCatRelation(conn, tcr);
                }
            }
            trans.commit();
            return count;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
    }

    /**
     * To check the existence of a CostDefinition name via NameUp
     */
    public static boolean checkCostDefExisted(String ruleNameUp, long id) throws SQLException {

        // Returns whether the DAO finds the given upper-case name; the import calls it with id 0.
        return CostDefinitionDAO.checkCostDefExisted(ruleNameUp, id);
    }

    /**
     * Refuses to delete a definition whose upper-case name is reported as in use by
     * checkCostDefUsedByPIC. Otherwise it deletes the row and its relations in one transaction and
     * returns the DAO's row count.
     */
    public static long deleteCostDefById(long cdfId) throws SQLException, ServiceLocatorException {
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            conn = XMIIDataSource.getConnection();
            trans.begin();
            // This lookup goes through the DAO's own read rather than the transaction's
            // connection; an unknown id gives null and skips the in-use check.
            CostDefinition cdf = getCostDefById(cdfId);
            if (cdf != null && checkCostDefUsedByPIC(cdf.getRuleNameUp())) {
                throw new IllegalArgumentException("Cannot delete tariff that was already bound to PIC!");
            }
            long count = CostDefinitionDAO.deleteCostDefById(conn, cdfId);
            // Relations are removed only when the definition row was actually deleted.
            if (count > 0) {
                TariffCatRelationManager.deleteTariffCatRelationByTariffId(conn, cdfId);
            }
            trans.commit();
            return count;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (RuntimeException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
    }

    /**
     * Returns null for an unknown id; otherwise the definition comes back with its relation list
     * already attached.
     */
    public static CostDefinition getCostDefById(long cdfId) throws SQLException,
          ServiceLocatorException {
        CostDefinition cdf = CostDefinitionDAO.getCostDefinitionById(cdfId);
        if (cdf != null) {
            List<TariffCatRelation> tcrList =
                  TariffCatRelationManager.getTariffCatRelationByTariffId(cdfId);
            cdf.setTcrList(tcrList);
        }
        return cdf;
    }

    /**
     * Delegates to ETCLiveDAO.checkPropertyUsed with the upper-case name and the fixed argument
     * 20L.
     */
    public static boolean checkCostDefUsedByPIC(String ruleNameUp) throws SQLException {
        return ETCLiveDAO.checkPropertyUsed(ruleNameUp, 20L);
    }

    /**
     * Export tariff configs to xml document.
     */
    public static Document toXML() throws ExportException {
        // Builds the whole export in memory from getAllCostDefs. For each relation it looks up the
        // linked cost category and that category's dates, so every relation triggers further
        // reads.
        Document document = null;
        try {
            List<CostDefinition> costDefs = getAllCostDefs();
            document = XMLUtil.createDocument();
            Element rootElement = document.createElement("TariffRoot");
            document.appendChild(rootElement);
            for (CostDefinition costDef : costDefs) {
                Element costDefElement = document.createElement("TARIFF");
                // Attribute names here must match what importTariffConfigsFromXML reads. The
                // element is written as TARIFF and read back case-insensitively as Tariff.
                costDefElement.setAttribute("Name", costDef.getRuleName());
                costDefElement.setAttribute("NameUp", costDef.getRuleNameUp());
                costDefElement.setAttribute("Description", costDef.getDescription());
                for (TariffCatRelation tcr : costDef.getTcrList()) {
                    // The relation's catInfoId is the cost category id, used both for the pattern
                    // attributes and for its dates.
                    CostCat costCat = CostCatManager.getCostCatById(tcr.getCatInfoId());
                    Element cpElement = document.createElement("CategoryPattern");
                    cpElement.setAttribute("CategoryName", String.valueOf(costCat.getCategoryName()));
                    cpElement.setAttribute("Name", costCat.getCatPattern());
                    cpElement.setAttribute("NameUp", costCat.getCatPatternUp());
                    cpElement.setAttribute("UoM", costCat.getUOM());
                    cpElement.setAttribute("EUoM", costCat.getEUOM());
                    List<CostDate> costDates = CostDateManager.getCostDateByCostCatId(tcr.getCatInfoId());
                    for (CostDate costDate : costDates) {
                        Element costDateElement = document.createElement("CostDate");
                        costDateElement.setAttribute("FromDate", costDate.getFromDate());
                        costDateElement.setAttribute("ToDate", costDate.getToDate());
                        for (CostRule costRule : costDate.getCostRuleList()) {
                            Element costRuleElement = document.createElement("CostRule");
                            costRuleElement.setAttribute("FromHour", String.valueOf(costRule.getFromHour()));
                            // The rule's toHour is exported under the name LastHour, which the
                            // import maps back to setToHour.
                            costRuleElement.setAttribute("LastHour", String.valueOf(costRule.getToHour()));
                            // BigDecimal.toString keeps the exact decimal text, for example 12.50
                            // stays "12.50".
                            costRuleElement.setAttribute("Price", costRule.getPrice().toString());
                            costDateElement.appendChild(costRuleElement);
                        }
                        cpElement.appendChild(costDateElement);
                    }
                    costDefElement.appendChild(cpElement);
                }
                rootElement.appendChild(costDefElement);
            }
            return document;
        } catch (SQLException e) {
            LOG.error(e.getMessage());
            throw new ExportException(e.getMessage());
        } catch (ParserConfigurationException e) {
            LOG.error(e.getMessage());
            throw new ExportException(e.getMessage());
        } catch (ServiceLocatorException e) {
            LOG.error(e.getMessage());
            throw new ExportException(e.getMessage());
        }
    }

    /**
     * Commit tariff configs data from xml document. If the tariff name exists, the existing tariff
     * and its cost patterns are overwritten. If the tariff name doesn't exist, new tariff configs
     * are created. Returns the list of error messages.
     */
    public static List<String> fromXML(ZipFile file, User user, String fileName) throws IOException,
          SQLException {
        // Returns an empty list both when the named entry is absent and when the import succeeds.
        // Callers tell failure only by a non-empty list or a thrown exception.
        List<String> errorlist = new ArrayList<String>();
        ZipEntry entry = file.getEntry(fileName);
        if (entry != null) {
            Document doc = XMLUtilities.getDocumentFromIS(file.getInputStream(entry));
            // The locale is used only to localize the generic error message; a user without one
            // gets the JVM default.
            Locale locale = user.getLocale();
            if (locale == null) {
                locale = Locale.getDefault();
            }
            Connection conn = null;
            JTAHandler trans = new JTAHandler();
            try {
                // Initiate data base connection and JTA transaction.
                conn = XMIIDataSource.getConnection();
                // The whole tree is imported between this begin and the commit, so the failures
                // caught below roll back as one unit.
                trans.begin();
                // Import tariff configs from xml document.
                importTariffConfigsFromXML(conn, doc, user);
                // Commit tariff configs import.
                trans.commit();
            } catch (ServiceLocatorException e) {
                trans.rollback();
                errorlist.add(new Localizer(locale).getError("XMSG_TARIFF_IMP_ERR"));
                LOG.error("Error while importing tariff configurations", e);
            } catch (SQLException e) {
                trans.rollback();
                errorlist.add(new Localizer(locale).getError("XMSG_TARIFF_IMP_ERR"));
                LOG.error("Error while importing tariff configurations", e);
            } catch (ETCValidationException e) {
                trans.rollback();
                errorlist.add(e.getLocalizedMessage());
                LOG.error("Error while importing tariff configurations. Relevant category not exist. "
                            + "Please create category(s) with same category name or import Plant Infomation Catelog " +
                            "together with tariff.", e);
            } catch (RuntimeException e) {
                trans.rollback();
                throw e;
            } finally {
                XMIIDataSource.close(conn);
            }
        }
        return errorlist;
    }

    /**
     * Walks the DOM tree with one nested loop per level: TariffRoot, then Tariff, CategoryPattern,
     * CostDate and CostRule. Element names are matched case-insensitively, and text or whitespace
     * nodes are skipped because their names never match. Every attribute read is required:
     * getNamedItem returns null for a missing one, and the chained getNodeValue then throws.
     */
    private static void importTariffConfigsFromXML(Connection conn, Document doc, User user)
          throws SQLException, ServiceLocatorException, ETCValidationException {
        NodeList rootNodes = doc.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            String rootNodeName = rootNode.getNodeName();
            if ("TariffRoot".equalsIgnoreCase(rootNodeName)) {
                NodeList tariffNodes = rootNode.getChildNodes();
                for (int j = 0; j < tariffNodes.getLength(); j++) {
                    Node tariffNode = tariffNodes.item(j);
                    String tariffNodeName = tariffNode.getNodeName();
                    if ("Tariff".equalsIgnoreCase(tariffNodeName)) {
                        String tariffName =
                              tariffNode.getAttributes().getNamedItem("Name")
                                    .getNodeValue();
                        String tariffNameUp =
                              tariffNode.getAttributes().getNamedItem("NameUp")
                                    .getNodeValue();
                        String tariffDesc =
                              tariffNode.getAttributes().getNamedItem("Description")
                                    .getNodeValue();
                        CostDefinition costDef = new CostDefinition();
                        long tariffId = 0L;
                        // Relations are added to this same list as patterns are imported, so the
                        // definition ends up holding every relation created below.
                        List<TariffCatRelation> tcrList = new ArrayList<TariffCatRelation>();
                        // An existing tariff is found by its upper-case name and updated in place.
                        // Because the list is still empty at that point, updateCostDef wipes its
                        // old relations before new ones are added.
                        if (checkCostDefExisted(tariffNameUp, 0L)) {
                            CostDefinition existCostDef =
                                  CostDefinitionDAO.getCostDefIdByNameUp(tariffNameUp);
                            long existCostDefId = existCostDef.getId();
                            existCostDef.setRuleName(tariffName);
                            existCostDef.setRuleNameUp(tariffNameUp);
                            existCostDef.setDescription(tariffDesc);
                            existCostDef.setTcrList(tcrList);
                            costDef = existCostDef;
                            tariffId = existCostDefId;
                            LOG.info(user.getName() + " importing and overwriting cost definition: " +
                                        existCostDef.getRuleName());
                            updateCostDef(existCostDef);
                        } else {
                            costDef = new CostDefinition();
                            costDef.setRuleName(tariffName);
                            costDef.setRuleNameUp(tariffNameUp);
                            costDef.setDescription(tariffDesc);
                            costDef.setTcrList(tcrList);
                            // New tariffs start with the empty list, so createCostDef writes no
                            // relations and only returns the id used below.
                            tariffId = createCostDef(costDef);
                        }
                        NodeList catPatterns = tariffNode.getChildNodes();
                        List<String> failedCategoryNames = new ArrayList<String>();
                        // Patterns whose category cannot be resolved are collected rather than
                        // thrown at once. This lets one error report every missing name for the
                        // tariff, while the patterns that do resolve are still written.
                        for (int k = 0; k < catPatterns.getLength(); k++) {
                            Node catPatternNode = catPatterns.item(k);
                            String catPatternNodeName = catPatternNode.getNodeName();
                            if ("CategoryPattern".equalsIgnoreCase(catPatternNodeName)) {
                                String categoryName = catPatternNode.getAttributes()
                                      .getNamedItem("CategoryName").getNodeValue();
                                String catPatternName = catPatternNode.getAttributes()
                                      .getNamedItem("Name").getNodeValue();
                                String catPatternNameUp =
                                      catPatternNode.getAttributes().getNamedItem("NameUp")
                                            .getNodeValue();
                                String catPatternUoM =
                                      catPatternNode.getAttributes().getNamedItem("UoM")
                                            .getNodeValue();
                                String catPatternEUoM =
                                      catPatternNode.getAttributes().getNamedItem("EUoM")
                                            .getNodeValue();

                                CostCat costCat = new CostCat();
                                Long categoryID = CategoryManager.getCategoryId(categoryName);
                                // A negative id from CategoryManager means the category name is
                                // unknown; that pattern is skipped and recorded.
                                if (categoryID < 0) {
                                    failedCategoryNames.add(categoryName);
                                } else {
                                    costCat.setCategoryId(categoryID);
                                    costCat.setCatPattern(catPatternName);
                                    costCat.setCatPatternUp(catPatternNameUp);
                                    costCat.setUOM(catPatternUoM);
                                    costCat.setEUOM(catPatternEUoM);
                                    List<CostDate> costDateList = new ArrayList<CostDate>();
                                    NodeList costDateNodes = catPatternNode.getChildNodes();
                                    for (int l = 0; l < costDateNodes.getLength(); l++) {
                                        Node costDateNode = costDateNodes.item(l);
                                        String costDateNodeName = costDateNode.getNodeName();
                                        if ("CostDate".equalsIgnoreCase(costDateNodeName)) {
                                            String costFromDate = costDateNode.getAttributes()
                                                    .getNamedItem("FromDate").getNodeValue();
                                            String costToDate = costDateNode.getAttributes()
                                                  .getNamedItem("ToDate").getNodeValue();
                                            CostDate costDate = new CostDate();
                                            costDate.setFromDate(costFromDate);
                                            costDate.setToDate(costToDate);
                                            List<CostRule> costRuleList = new ArrayList<CostRule>();
                                            NodeList costRuleNodes = costDateNode.getChildNodes();
                                            for (int m = 0; m < costRuleNodes.getLength(); m++) {
                                                Node costRuleNode = costRuleNodes.item(m);
                                                String costRuleNodeName = costRuleNode.getNodeName();
                                                if ("CostRule"
                                                      .equalsIgnoreCase(costRuleNodeName)) {
                                                    String costFromHour = costRuleNode.getAttributes()
                                                          .getNamedItem("FromHour").getNodeValue();
                                                    String costLastHour = costRuleNode.getAttributes()
                                                          .getNamedItem("LastHour").getNodeValue();
                                                    String costPrice = costRuleNode.getAttributes()
                                                          .getNamedItem("Price").getNodeValue();
                                                    CostRule costRule = new CostRule();
                                                    // Integer.valueOf throws NumberFormatException for
                                                    // text such as "7h", which reaches fromXML's runtime
                                                    // branch.
                                                    costRule.setFromHour(Integer.valueOf(costFromHour));
                                                    costRule.setToHour(Integer.valueOf(costLastHour));
                                                    // The price goes through double first, so "12.50"
                                                    // becomes BigDecimal 12.5 and loses its trailing
                                                    // zero.
                                                    costRule.setPrice(BigDecimal.valueOf(Double.valueOf(costPrice)));
                                                    costRuleList.add(costRule);
                                                }
                                            }
                                            costDate.setCostRuleList(costRuleList);
                                            costDateList.add(costDate);
                                        }
                                    }
                                    costCat.setCostDateList(costDateList);
                                    TariffCatRelation tcr = new TariffCatRelation();
                                    tcr.setTariffId(tariffId);
                                    // The current value of the cost-category id sequence is passed
                                    // as the id argument of the existence check.
                                    long currentCostCatSequence =
                                          SequenceDAO.getCurrentSequence(SequenceDAO.COSTCATID_SEQUENCE);
                                    // An existing pattern with the same upper-case name keeps its
                                    // id and is overwritten with the imported units and dates;
                                    // otherwise a new cost category is created.
                                    if (CostCatManager.checkCatPatternExisted(costCat.getCatPatternUp(),
                                          currentCostCatSequence)) {
                                        CostCat existCostCat =
                                              CostCatManager.getCostCatByNameUp(costCat.getCatPatternUp());
                                        costCat.setId(existCostCat.getId());
                                        LOG.info(user.getName() + " importing and overwriting cost pattern: " +
                                              existCostCat.getCatPattern());
                                        CostCatManager.updateCostCat(costCat);
                                        tcr.setCatInfoId(existCostCat.getId());
                                    } else {
                                        long catInfoId = CostCatManager.createCostCat(costCat);
                                        tcr.setCatInfoId(catInfoId);
                                    }
                                    // The relation is written on the import's connection and then
                                    // kept in tcrList, which the definition already references.
                                    TariffCatRelationManager.createTariffCatRelation(conn, tcr);
                                    tcrList.add(tcr);
                                }
                            }
                        }
                        // Thrown after all patterns of this tariff are processed. The message
                        // argument is the list's toString, for example "[Pump, Valve]", and later
                        // tariffs in the document are not reached.
                        if (failedCategoryNames.size() > 0) {
                            String[] args = {failedCategoryNames.toString()};
                            throw new ETCValidationException("XMSG_TARIFF_IMP_DEP_ERR", args, true);
                        }
                        // Sets the same list object again; its contents were already filled in
                        // place.
                        costDef.setTcrList(tcrList);
                    }
                }
            }
        }
    }
}
