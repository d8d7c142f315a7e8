package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IGroupSearchFilter;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUser;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.util.XacuteBrowserUtil;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.dao.ETCChangeListDAO;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.TagKpiDimDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ETCManager {

    private static Logger LOG = new Logger( ETCManager.class );
    /**
     * Check if the tag kpi dimension mapping existed in the CE Performance Indicator Catalog
     *
     * @param key - dimension variable key
     * @param kpi - CE Perf Indicator KPI name
     * @return true or false
     */
    public static boolean isImportedTagKpiDimensionExisited( String key, String kpi ) throws KPIMonitorRuntimeException {
        try {
            Map<String, String> dimensionMap = KPIMonitorManager.getDimensionsMapFromDefinition(kpi);
            if ( dimensionMap.containsKey( key ) ) {
                return true;
            } else {
                return false;
            }
        } catch ( KPIMonitorRuntimeException e ) {
            LOG.error( "SQLException occurred in checking KPI dimension exists", e );
            throw e;
        }
    }

    /**
     * Validation: check if the tag kpi existed in the CE Performance Indicator Catalog
     *
     * @param changeList ids of the change lists to check
     * @return namespaces of the tags whose KPI does not exist
     */
    public static List<String> isKpiInTagExisted(List<Long> changeList) throws SQLException {

        List<String> resultList = new ArrayList<String>();
        try {
            for (int i = 0; i < changeList.size(); i++) {
                List<Tag> tagList = ETCDAO.getTagDetails((long)changeList.get(i), null);

                for (Tag tag : tagList) {
                    String kpiPath = tag.getKpiPath();
                    if (!StringUtil.isNullOrEmpty(kpiPath)) {
                        // Besides reporting, this removes the KPI path from every tag whose KPI is
                        // missing, so the check changes stored data.
                        if (ETCManager.isTagKpiExisted(kpiPath) == false) {
                            resultList.add(tag.getNamespace());

                            //remove the invalid KPI path from the tag
                            ETCDAO.removeKpiInTag(tag.getNamespace());
                        }
                    }
                }
            }

            return resultList;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: check if the tag kpi dimension existed in the CE Performance Indicator Catalog
     *
     * @param changeList ids of the change lists to check
     * @return namespaces of the tags with invalid dimensions, by change list name
     */
    public static Map<String, List<String>> isDimensionValidate(List<Long> changeList) throws SQLException {
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        boolean result = true;
        try {
            for (int i = 0; i < changeList.size(); i++) {
                List<Tag> tagList = ETCDAO.getTagDetails(((long)changeList.get(i)), null);

                ChangeList changeListObj = ETCChangeListDAO.getChangeList((long)changeList.get(i));
                List<String> resultList = new ArrayList<String>();
                for (Tag tag : tagList) {
                    result = true;
                    String kpiPath = tag.getKpiPath();
                    try {
                        List<ETCKpiDimension> dimList = tag.getKpiDimensions();
                        Set<String> keys = KPIMonitorManager.getDimensionsLinkedHashMapFromDefinition(kpiPath).keySet();

                        // A tag is valid only when its dimension names equal the KPI definition's
                        // keys exactly: same count and every name present. Duplicate names with
                        // the same count can still pass.
                        if (dimList.size() != keys.size()) {
                            result = false;
                        } else {
                            for (ETCKpiDimension dim : dimList) {
                                if (!keys.contains(dim.getName())) {
                                    result = false;
                                }
                            }
                        }
                    } catch (KPIMonitorRuntimeException e) {
                        e.printStackTrace();
                    }

                    if (result == false) {
                        resultList.add(tag.getNamespace());
                        // The same list is put again under the change list name for each invalid
                        // tag; change lists sharing a name overwrite each other.
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }
            }
            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: collect the existing tag KPIs that have no unit of measure
     *
     * @param changeList ids of the change lists to check
     * @return paths of the KPIs without unit of measure
     */
    public static List<String> isKpiUOMEmpty(List<Long> changeList) throws SQLException {
        List<Tag> tagList;
        List<String> resultList = new ArrayList<String>();
        try {
            List<String> kpisWithUOM = KPIMonitorManager.getKpisWithUOM();
            for (int i = 0; i < changeList.size(); i++) {
                tagList = ETCDAO.getTagDetails(((long)changeList.get(i)), null);
                for (Tag tag : tagList) {

                    String kpiPath = tag.getKpiPath();
                    // Each KPI path is listed at most once, and tags marked Delete are ignored.
                    if (!StringUtil.isNullOrEmpty(kpiPath) && ETCManager.isTagKpiExisted(kpiPath) && !kpisWithUOM.contains(kpiPath) && !resultList.contains(kpiPath) && !"Delete".equalsIgnoreCase( tag.getTagOperation() )) {
                        resultList.add(kpiPath);
                    }
                }
            }
        } catch (KPIMonitorRuntimeException e) {
            LOG.error("KPIMonitorRuntimeException occurred in submitChange", e);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
        return resultList;
    }

    /**
     * Check if namespace is unique.
     *
     * @param namespace Namespace to check.
     * @throws SQLException If there is any SQL error.
     */
    public static boolean isDuplicateNamespace( String namespace ) throws SQLException {
        try {
            // A null or empty namespace is never reported as a duplicate; others are trimmed
            // before lookup.
            if (StringUtil.isNullOrEmpty(namespace)) {
                return false;
            } else {
                namespace = namespace.trim();
                return ETCDAO.isDuplicateNamespace(namespace);
            }
        } catch (SQLException e) {
            LOG.error( "Exception occurred while checking for namespace existence", e );
            throw e;
        }
    }

    /**
    * Entry point into triggering translations migration
    * */
    public static void migrateTranslations() throws SQLException{
        ETCDAO.migrateTranslations();
    }

    /**
     * Validate Virtual Meter expression and Virtual Meter Time Zone
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    public static void validateVirtualMeter(Tag newTag) throws ETCValidationException, SQLException{

        // Only mapping type 3 with a KPI path is checked as a virtual meter; every other tag
        // passes without checks.
        if(newTag.getMappingType() == 3 && !(StringUtil.isNullOrEmpty(newTag.getKpiPath()))){
            //validate expression
            String expr = newTag.getVirtualExpression();
            if ( StringUtil.isNullOrEmpty( expr)){
                throw new ETCValidationException("XMSG_EMPTY_EXPR");
            }else{
                validateVirtualExpression(expr);
            }
            //Validate Time Zone
            validateTZandInterval(newTag);

            validateMinutesSupport(newTag);
        }

    }

    /**
     * Validate that the source meters support the minute granularity the virtual meter needs
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    private static void validateMinutesSupport(Tag newTag)throws ETCValidationException, SQLException{

        String kpiPath = newTag.getKpiPath();
        String expr = newTag.getVirtualExpression();
        com.sap.xmii.Illuminator.security.User user = ETCManager.getAdministrationUser();
        DBFile virtualFile;
        try {
            virtualFile = FileManager.select( kpiPath );

            RuntimeKPIDefinition virtualKpi =  KPIManager.loadDefinition( virtualFile, user);
            int virtualInterval = 0;
            if(!StringUtil.isNullOrEmpty(virtualKpi.getEquidistantDataCollectionInterval())) {
                virtualInterval = Integer.parseInt(virtualKpi.getEquidistantDataCollectionInterval());
            }
            boolean isVirtualSuppMin = false;
            // Mode 0 takes minute support from the virtual KPI definition; mode 1 returns at once,
            // so every later source check is skipped for it.
            if(virtualKpi.getMode()==0){
                isVirtualSuppMin = virtualKpi.isQuarterAndMinutesGranularity();
            }else if(virtualKpi.getMode()==1){
                return;
            }

            // Each single-quoted run in the expression is taken as a source tag namespace; the
            // quotes are stripped before lookup.
            Pattern pattern = Pattern.compile("'(.*?)'");
            Matcher matchers = pattern.matcher(expr);
            String nameSpace = null;
            while(matchers.find()){
                nameSpace = matchers.group().replace("'","");

                Tag sourceTag = ETCDAO.getTagDetails(nameSpace);
                if(StringUtil.isNullOrEmpty(sourceTag.getKpiPath())){
                    throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");
                }else {

                    DBFile sourceFile;
                    sourceFile = FileManager.select(sourceTag.getKpiPath());
                    RuntimeKPIDefinition sourceKpi = KPIManager.loadDefinition(sourceFile, user);
                    boolean isSourceSuppMin = false;
                    if(sourceKpi.getMode()==0){
                        isSourceSuppMin = sourceKpi.isQuarterAndMinutesGranularity();
                        // A mode 0 source needs both itself and the virtual KPI to support
                        // minutes, unless the virtual interval is exactly 60, which passes
                        // regardless.
                        if(!isSourceSuppMin || !isVirtualSuppMin){
                            if(virtualInterval!=60){
                                throw new ETCValidationException("XMSG_NO_MINS_GRANULARITY", new Object[]{sourceKpi.getFullPathWithoutExt(), virtualKpi.getFullPathWithoutExt()});
                            }
                        }
                    }else if(sourceKpi.getMode()==1){
                        // A mode 1 source is only accepted when the virtual interval is exactly
                        // 60.
                        if(virtualInterval!=60){
                            throw new ETCValidationException("XMSG_NO_MINS_GRANULARITY", new Object[]{sourceKpi.getFullPathWithoutExt(), virtualKpi.getFullPathWithoutExt()});
                        }
                    }

                }

            }


        } catch (KPIMonitorRuntimeException e) {
            LOG.error("Unable to create the KPI definition object for tag " + newTag.getNamespace(), e);
            throw new ETCValidationException(e);
        }catch (SQLException t){
            LOG.error("SQLException occurred in getTagDetails", t);
            throw t;
        }catch (Exception e){
            LOG.error("Error occurred ", e);
            throw new ETCValidationException(e);
        }
    }

    /**
     * Validate the source meter time zone, interval and unit of measure
     * @param newTag
     * @throws ETCValidationException
     * @throws SQLException
     */
    private static void validateTZandInterval(Tag newTag) throws ETCValidationException, SQLException {

        String kpiPath = newTag.getKpiPath();
        String expr = newTag.getVirtualExpression();
        com.sap.xmii.Illuminator.security.User user = ETCManager.getAdministrationUser();
        DBFile virtualFile;
        try {
            virtualFile = FileManager.select( kpiPath );

            RuntimeKPIDefinition virtualKpi =  KPIManager.loadDefinition( virtualFile, user);
            // Without a KPI time zone the server default is used, so a source and the virtual KPI
            // that both lack one compare equal.
            String virtualTimeZone =  TimeZone.getDefault().getDisplayName();
            int virtualInterval = 0;
            if(virtualKpi.getTimezone()!=null) {
                virtualTimeZone = virtualKpi.getTimezone().getDisplayName();
            }
            if(!StringUtil.isNullOrEmpty(virtualKpi.getEquidistantDataCollectionInterval())) {
                virtualInterval = Integer.parseInt(virtualKpi.getEquidistantDataCollectionInterval());
            }

            Pattern pattern = Pattern.compile("'(.*?)'");
            Matcher matchers = pattern.matcher(expr);
            String nameSpace = null;
            while(matchers.find()){
                nameSpace = matchers.group().replace("'","");

                Tag sourceTag = ETCDAO.getTagDetails(nameSpace);
                if(StringUtil.isNullOrEmpty(sourceTag.getKpiPath())){
                    throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");
                }else {
                    DBFile sourceFile;
                    sourceFile = FileManager.select(sourceTag.getKpiPath());
                    RuntimeKPIDefinition sourceKpi = KPIManager.loadDefinition(sourceFile, user);
                    String sourceTimeZone = TimeZone.getDefault().getDisplayName();
                    int sourceInterval = 0;
                    if(sourceKpi.getTimezone()!=null) {
                        sourceTimeZone = sourceKpi.getTimezone().getDisplayName();
                    }
                    // Time zones are compared by display name, so every source must share the
                    // virtual KPI's zone name.
                    if(!sourceTimeZone.equals(virtualTimeZone)){
                        throw new ETCValidationException("XMSG_INVALID_VIIRTUAL_METER_TZ");

                    }
                    if(!StringUtil.isNullOrEmpty(sourceKpi.getEquidistantDataCollectionInterval())) {
                        sourceInterval = Integer.parseInt(sourceKpi.getEquidistantDataCollectionInterval());
                        if(sourceKpi.getMode()!=1) {
                            // The virtual interval must be a whole multiple of each non-mode-1
                            // source interval: 60 over 15 passes, 60 over 25 fails. A virtual
                            // interval of 0 skips the check. A source interval of 0 would make the
                            // remainder throw ArithmeticException, which the generic catch turns
                            // into a validation error.
                            if (virtualInterval != 0 && virtualInterval % sourceInterval != 0) {
                                throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");

                            }
                        }
                    }else{
                        // A source without an interval is only allowed in mode 1.
                        if(sourceKpi.getMode()!=1) {
                            throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");
                        }
                    }

                    String sourceUoM = sourceKpi.getUnitOfMeasue();
                    String virtualUoM = virtualKpi.getUnitOfMeasue();
                    // Called for its exception only: an unconvertible unit pair throws
                    // KPIRuntimeException, reported below as XMSG_INVALID_UOM. The returned
                    // multiple is not used.
                    PICAnalysisUtil.getUomConversionMultiple( sourceUoM, virtualUoM, kpiPath);
                }
            }

            // nameSpace stays null only when the expression quotes no tag; then a mode 0 virtual
            // KPI needs its own interval.
            if(StringUtil.isNullOrEmpty(nameSpace) && virtualInterval == 0 && virtualKpi.getMode() == 0){
                throw new ETCValidationException("XMSG_INVALID_KPI_INTERVAL");
            }

        } catch (KPIMonitorRuntimeException e) {
            LOG.error("Unable to create the KPI definition object for tag " + newTag.getNamespace(), e);
            throw new ETCValidationException(e);
        }catch (SQLException t){
            LOG.error("SQLException occurred in getTagDetails", t);
            throw t;
        } catch (KPIRuntimeException e) {
            LOG.error("Error occurred in getMultiple", e);
            throw new ETCValidationException("XMSG_INVALID_UOM");
        } catch (Exception e) {
            LOG.error("Error occurred in getMultiple", e);
            throw new ETCValidationException(e);
        }
    }

    /**
     * validate virtual Expression
     * @param expr
     */
    public static void validateVirtualExpression(String expr) throws ETCValidationException {

        // Rejects these punctuation characters anywhere in the expression, inside quotes included,
        // before any parsing is attempted.
        String regEx = "[`~!@#$%^&=|{}:;,\\[\\]<>?~]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(expr);
        if(matcher.find()){
            throw new ETCValidationException("XMSG_INVALID_EXPR");

        }

        /* Single quotation marks must come in pairs
         */
        Pattern p = Pattern.compile("('[^']*'|[^'])*");
        Matcher m = p.matcher(expr);
        if(!m.matches()){
            throw new ETCValidationException("XMSG_INVALID_EXPR");
        }else {

            String transExpr = null;
            try {
                transExpr = TagKpiDimDAO.transExpressionWithId(expr);
                p = Pattern.compile("'(.*?)'");
                // Every quoted tag reference, already mapped by transExpressionWithId, becomes the
                // literal (99) so the parser sees numbers only; e.g. 'A/B' + 2 turns into (99) +
                // 2.
                m = p.matcher(transExpr);
                transExpr = m.replaceAll("(99)");
                // Quotes left after the replacement can only be unpaired ones, since pairs were
                // consumed above; they are stripped before parsing.
                transExpr = transExpr.trim().replaceAll("'","");
                ExpressionLoader.load(transExpr, ExpressionLoader.getCurrentParser(), 1, true, null );
            } catch (SQLException e1) {
                throw new ETCValidationException("XMSG_INVALID_TAG_IN_EXPR");

            } catch (ExpressionException e) {
                throw new ETCValidationException("XMSG_INVALID_EXPR");

            }

            //Validate the result of tranExpr
            regEx = "[a-zA-Z\u4e00-\u9fa5]";
            pattern = Pattern.compile(regEx);
            matcher = pattern.matcher(transExpr);
            if(matcher.find()){
                throw new ETCValidationException("XMSG_INVALID_EXPR");
            }
        }

    }

    /**
     * Get all the groups of the user store
     * @return the groups
     * @throws UMException
     */
    public static List<IGroup> getAdminGroups() throws UMException {

        List<IGroup> userGroupList = new ArrayList<IGroup>();
        IGroupFactory factory = UMFactory.getGroupFactory();
        IGroupSearchFilter filter = UMFactory.getGroupFactory().getGroupSearchFilter();
        // The wildcard unique name asks the user store for every group, so the result is not
        // limited to administrators.
        filter.setUniqueName("*", 1, false);

        ISearchResult result = factory.searchGroups(filter);
        while(result.hasNext()){
            String uniqId = (String)result.next();
            IGroup group = factory.getGroup(uniqId);
            userGroupList.add(group);
        }
        return userGroupList;

    }

    /**
     * Validation: check if the tag transaction existed in the database
     *
     * @param changeListId id of the change list to check
     * @return namespaces of the tags whose transaction does not exist, by change list name
     */
    public static Map<String, List<String>> isTransactionInTagExisted(long changeListId) throws SQLException {

        List<String> resultList = new ArrayList<String>();
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            List<Tag> tagList = ETCDAO.getTagDetails((long)changeListId, null);
            for (Tag tag : tagList) {
                String trxPath = tag.getTransactionPath();
                if (!StringUtil.isNullOrEmpty(trxPath)) {

                    // The stored transaction path has no extension, so .trx is appended before the
                    // existence check.
                    if (ETCManager.isTagTrxExisted(trxPath.concat(".trx")) == false) {
                        resultList.add(tag.getNamespace());
                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }

            }

            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }
    }

    /**
     * Validation: check if the tag transaction file exists
     *
     * @param kpiPath path of the transaction file
     * @return true if the file exists
     */
    public static boolean isTagTrxExisted(String kpiPath) throws SQLException {
        try {
            return FileManager.exists(kpiPath);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in checking Transaction in Tag exists", e);
            throw e;
        }
    }

    /**
     *
     *check one transaction job contains only 1 output parameter or not
     *
     * **/

    public static Map<String, List<String>> transactionParamContainOneOutputParam( long changeListId ) throws SQLException {
        List<String> resultList = new ArrayList<String>();
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            List<Tag> tagList = ETCDAO.getTagDetails((long)changeListId, null);

            for (Tag tag : tagList) {
                int count =  0;
                String transactionPath = tag.getTransactionPath();
                List<VirtualTagTransactionParameter>  paramList = tag.getVirtualTagTransactionParameters();
                if (!StringUtil.isNullOrEmpty(transactionPath)) {
                    if(paramList!=null && paramList.size()>0) {

                        for (VirtualTagTransactionParameter param : paramList) {

                            // Counts parameters whose type is Output and whose value equals
                            // Output, ignoring case; a second one lists the tag and stops its
                            // loop.
                            if (param.getParamType().equalsIgnoreCase("Output") &&
                                    !StringUtil.isNullOrEmpty(param.getParamValue())) {

                                if (param.getParamValue().equalsIgnoreCase("Output")) {
                                    count++;
                                    if (count > 1) {
                                        resultList.add(tag.getNamespace());
                                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                                        resultMap.put(changeListObj.getName(), resultList);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A tag with a transaction path but no Output-valued output parameter, an
                    // empty or null list included, is also listed.
                    if(count == 0 ){

                        resultList.add(tag.getNamespace());
                        com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
                        resultMap.put(changeListObj.getName(), resultList);
                    }
                }
            }
            return resultMap;
        }catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }

    }
    /**
     * Validation: check if the tag Transaction contains correct parameters that exist in transaction definition or
     * use reserved keyword - persisttype/logLevel.
     *
     * @param changeListId id of the change list to check
     * @return namespaces of the tags with invalid parameters, by change list name
     */

    public static Map<String, List<String>> isTagTransactioParameterValid( long changeListId ) throws SQLException {
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        // A logged-in user is required to read transaction metadata; without one this throws
        // before any tag is read.
        IUser iuser = UMFactory.getLogonAuthenticator().getLoggedInUser();
        if (iuser == null ){
            throw new IllegalStateException("No logged in user");
        }
        com.sap.xmii.Illuminator.security.User user = new UMEManager().convert(iuser);
        boolean result = true;
        try {
            List<Tag> tagList = ETCDAO.getTagDetails((long)changeListId, null);
            com.sap.xmii.tagcatalog.objects.ChangeList changeListObj = ETCChangeListDAO.getChangeList(changeListId);
            List<String> resultList = new ArrayList<String>();
            if(tagList != null ) {
            for (Tag tag : tagList) {
                String trxPath = tag.getTransactionPath();
                result = true;

                    try {
                        if (!StringUtil.isNullOrEmpty(trxPath)) {

                            List<VirtualTagTransactionParameter> paramList = tag.getVirtualTagTransactionParameters();
                            if(paramList!=null && paramList.size()>0){
                                Map<String, ?> inputDefs =
                                        XacuteBrowserUtil.getTransactionInputsMetaData( trxPath, user, new LocalServiceConnection(null) );
                                Set<String> inputkeys = inputDefs.keySet();

                                Map<String, ?> outputDefs =
                                        XacuteBrowserUtil.getTransactionOutputsMetaData( trxPath, user, new LocalServiceConnection(null) );
                                Set<String> outputkeys = outputDefs.keySet();

                                for(VirtualTagTransactionParameter param: paramList) {

                                    // persistType and logLevel are reserved names allowed without
                                    // matching any transaction input or output.
                                    if (!param.getParamName().equalsIgnoreCase("persistType") && !param.getParamName().equalsIgnoreCase("logLevel")) {
                                        if (inputkeys.contains(param.getParamName()) || outputkeys.contains(param.getParamName())) {
                                            continue;
                                        } else {
                                            result = false;
                                            break;
                                        }
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == false) {

                        resultList.add(tag.getNamespace());
                        resultMap.put(changeListObj.getName(), resultList);
                    }

                }
            }

            return resultMap;
        } catch (SQLException e) {
            LOG.error("SQLException occurred in submitChange", e);
            throw e;
        }

    }


}
