package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIDataType;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The <code>KPIDefinition</code> represents a deeper definition of a KPI
 * artifact. This is in a way the abstraction of the KPI file.
 * 
 */
public class KPIDefinition extends MDODefinition {

	/**
	 * Only 0 and 1 have names in getModeAsString; -1 is set by the constructor for "not yet
	 * defined".
	 */
	private int mode;

	/**
	 * The KPI type (positive,negative,neutral)
	 */
	private KPIType kpiType;

	/**
	 * The data type of this KPI
	 */
	private KPIDataType dataType;

	/**
	 * The description for this KPI, more detailed than that offered by the
	 * metadata
	 */
	private String kpiDescription;

	/**
	 * The unit of measure for this KPI
	 */
	private String unitOfMeasue;

	/**
	 * Kept as text rather than a number; it defaults to an empty string.
	 */
	private String targetValue;
	
	/**
	 * The range values against which the computed value is to be checked
	 */

	private double fromValue_Red;
	/**
	 * These band limits are plain doubles that default to 0.0, except toValue_Green, which the
	 * constructor sets to +infinity. No ordering between the bands is enforced here.
	 */
	private double toValue_Red;
	private double fromValue_Yellow;
	private double toValue_Yellow;
	private double fromValue_Green;
	private double toValue_Green;
	private double fromValue_LowerRed;
	private double toValue_LowerRed;
	private double fromValue_LowerYellow;
	private double toValue_LowerYellow;
	
	/**
	 * The lifecycle states for this KPI
	 */
	private List<TaskInfo> lifeCycle;

	/**
	 * The Meta data for this KPI
	 */
	private ObjectMeta metaData;

	/**
	 * The roles allowed to read this KPI
	 */
	private String readerRoles;

	/**
	 * The roles allowed to write/update this KPI
	 */
	private String writerRoles;

	/**
	 * The collection of roles granted until now to read/write/delete on this
	 * KPI
	 */
	private String rolesAssigned;

	/**
	 * The Data Source for the KPI data used in computation
	 */
	private String dataProvider;

	/**
	 * Returned unchecked alongside dataProvider by getCurrentDataProviderInfo.
	 */
	private String dataProviderClass;

	/**
	 * This is for KPI Collections, otherwise empty
	 */
	private List<String> kpiList;

	/**
	 * The policy towards sending error messages in KPI execution.
	 */
	private PersistenceType persistenceMode;

	/**
	 * The policy towards logging verbiage
	 */
	private LogLevel logLevel;

	/**
	 * The setting to be used during execution time to enable use of the current
	 * time when desired for the window in which KPI is to be computed.
	 */
	private boolean currentDate;

	/**
	 * The setting to be used during execution time to complete the transaction
	 * objects variable naming
	 */
	private String trxOutputParameter = "*";
	
	/**
	 * The setting to be used to segregate the category of KPI
	 */
	private boolean transactionAttributeMode = false;

	/**
	 * The setting to be used during registration or update of KPI
	 */
	private String fullPath;

	/**
	 * The setting to be used for dropping the cache of the KPI
	 */
	private boolean dropAndRemapCache = false;

	/**
	 * The setting to be set upon successful deployment of the KPI for query
	 * templates to know of its deployment
	 */
	private boolean isDeployed = false;

	/**
	 * The querytemplate for this KPI
	 */
	private String queryTemplate;

	/**
	 * The querytemplate associated parameters
	 */
	private Map<String, PrimitiveVariantData> queryTemplateInputs;

	/**
	 * The displaytemplate for this KPI Report
	 */
	private String displayTemplate;

	/**
	 * The displaytemplate associated parameters
	 */
	private Map<String, PrimitiveVariantData> displayTemplateInputs;

	/**
	 * The setting to be set in the case that alerts are enabled.
	 */
	private boolean isAlertsEnabled;

	private KPIAggregation aggregation;

	private boolean isEquidistant;

	private boolean isQuarterAndMinutesGranularity;
	
	private boolean isQuarterGranularity;
	
	/**
	 * No default is set, so this is null until it is assigned.
	 */
	private String equidistantDataCollectionInterval;

	/**
	 * Defaults to an empty string; the alert objects themselves are kept in kpiAlertObjList.
	 */
	private String loadedAlertName;

	private List<KPIAlertObject> kpiAlertObjList;

	/**
	 * No default is set, so the timezone is null unless a caller supplies one.
	 */
	private TimeZone timezone; 

	/**
	 * Constructs a KPI definition. Establishes default states for many of
	 * the attributes.
	 */
	public KPIDefinition() {

		// -1: undefined mode
		mode = -1;
		unitOfMeasue = "";
		kpiDescription = "";
		kpiType = KPIType.POSITIVE;

		// An unbounded upper Green limit means any value above fromValue_Green falls in the Green
		// band unless the limit is configured.
		toValue_Green = Double.POSITIVE_INFINITY;
		dataType = KPIDataType.INTEGER;

		lifeCycle = new ArrayList<TaskInfo>();
		metaData = new ObjectMeta();

		readerRoles = "";
		writerRoles = "";
		rolesAssigned = "";
		dataProvider = "";
		dataProviderClass = "";
		// Defaults to true, so the current time is used for the computation window unless this is
		// turned off.
		currentDate = true;

		logLevel = LogLevel.ERROR;
		// The defaults log errors and persist on error.
		persistenceMode = PersistenceType.ON_ERROR_PERSIST;

		kpiList = new ArrayList<String>();
		queryTemplate = "";
		// TreeMap keeps template inputs sorted by name, so iteration order is stable. Null keys
		// are not allowed.
		queryTemplateInputs = new TreeMap<String, PrimitiveVariantData>();

		displayTemplate = "";
		displayTemplateInputs = new TreeMap<String, PrimitiveVariantData>();
		
		targetValue="";
		
		loadedAlertName = "";
		kpiAlertObjList = new ArrayList<KPIAlertObject>();
	}

	/**
	 * Returns a detailed string description of the KPI definition.
	 * 
	 * @return a detailed string description of the KPI definition.
	 */
	public String toString() {
		// Only the data provider, its class and the mode are printed, so this is not a full dump
		// of the definition.
		StringBuffer buf = new StringBuffer();
		buf.append("KPIDefinition");
		buf.append("[dataProvider=").append(dataProvider);
		buf.append(",dataProviderClass=").append(dataProviderClass);
		buf.append(",mode=").append(mode);

		buf.append("]");

		return buf.toString();
	}

	/**
	 * Returns the mode of this KPI.
	 * 
	 * @return the mode of this KPI.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Sets the mode of this KPI to the specified mode.
	 * 
	 * @param mode
	 *            new mode to be set for this KPI.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Returns the type of the KPI.
	 * 
	 * @return the type of the KPI.
	 */
	public KPIType getKpiType() {
		return kpiType;
	}

	/**
	 * Sets the type of the KPI to the specified value.
	 * 
	 * @param kpiType
	 *            value of the KPI type to be set.
	 */
	public void setKpiType(KPIType kpiType) {
		this.kpiType = kpiType;
	}

	/**
	 * Returns the data type of the KPI.
	 * 
	 * @return the data type of the KPI.
	 */
	public KPIDataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the data type of KPI to the specified value.
	 * 
	 * @param dataType
	 *            data type of the KPI to be set.
	 */
	public void setDataType(KPIDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Returns the string contained in KPI description.
	 * 
	 * @return the string contained in KPI description.
	 */
	public String getKpiDescription() {
		return kpiDescription;
	}

	/**
	 * Sets the specified string in KPI description.
	 * 
	 * @param kpiDescription
	 *            string value to be set in KPI description.
	 */
	public void setKpiDescription(String kpiDescription) {
		this.kpiDescription = kpiDescription;
	}

	/**
	 * Returns the KPI life cycle object.
	 * 
	 * @return the KPI life cycle object.
	 */
	public List<TaskInfo> getLifeCycle() {
		return lifeCycle;
	}

	/**
	 * Sets the specified value of the KPI life cycle.
	 * 
	 * @param lifeCycle
	 *            the KPI life cycle object to be set.
	 */
	public void setLifeCycle(List<TaskInfo> lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	/**
	 * Returnes the string containing the KPI reader roles.
	 * 
	 * @return the string containing the KPI reader roles.
	 */
	public String getReaderRoles() {
		return readerRoles;
	}

	/**
	 * Sets the specified string of reader roles.
	 * 
	 * @param readerRoles
	 *            string of reader roles.
	 */
	public void setReaderRoles(String readerRoles) {
		this.readerRoles = readerRoles;
	}

	/**
	 * Returns the string containing the KPI writer roles.
	 * 
	 * @return the string containing the KPI writer roles.
	 */
	public String getWriterRoles() {
		return writerRoles;
	}

	/**
	 * Sets the specified string of writer roles.
	 * 
	 * @param writerRoles
	 *            string of writer roles.
	 */
	public void setWriterRoles(String writerRoles) {
		this.writerRoles = writerRoles;
	}

	/**
	 * Returns the Full depot path of the object from which the KPI data is
	 * collected.
	 * 
	 * @return the Full depot path of the object from which the KPI data is
	 *         collected.
	 */
	public String getDataProvider() {
		return dataProvider;
	}

	/**
	 * Sets the the Full depot path of the object from which the KPI data is
	 * collected.
	 * 
	 * @param dataProvider
	 *            the Full depot path of the object from which the KPI data is
	 *            collected.
	 */
	public void setDataProvider(String dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Returns the data provider class.
	 * 
	 * @return the data provider class.
	 */
	public String getDataProviderClass() {
		return dataProviderClass;
	}

	/**
	 * Sets the specified the data provider class.
	 * 
	 * @param dataProviderClass
	 *            the data provider class.
	 */
	public void setDataProviderClass(String dataProviderClass) {
		this.dataProviderClass = dataProviderClass;
	}

	/**
	 * Returns the KPI persistence type object.
	 * 
	 * @return the KPI persistence type object.
	 */
	public PersistenceType getPersistenceMode() {
		return persistenceMode;
	}

	/**
	 * Sets the specified KPI persistence type.
	 * 
	 * @param persistenceMode
	 *            value of the KPI persistence type to set.
	 */
	public void setPersistenceMode(PersistenceType persistenceMode) {
		this.persistenceMode = persistenceMode;
	}

	/**
	 * Returns the log level status of the KPI.
	 * 
	 * @return the log level status of the KPI.
	 */
	public LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Sets the specified KPI log level status.
	 * 
	 * @param logLevel
	 *            the KPI log level status.
	 */
	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Returns the transaction output parameter.
	 * 
	 * @return the transaction output parameter.
	 */
	public String getTransactionOutputParameter() {
		return trxOutputParameter;
	}

	/**
	 * Sets the specified value of the transaction output parameter.
	 * 
	 * @param trxOutputParameter
	 *            string containing the value of the transaction output
	 *            parameter.
	 */
	public void setTransactionOutputParameter(String trxOutputParameter) {
		this.trxOutputParameter = trxOutputParameter;
	}

	/**
	 * Returns a boolean value indicating whether the KPI should be segregated
	 * based on transactional attribute or not.
	 */
	public boolean isTransactionAttributeMode() {
		return transactionAttributeMode;
	}

	/**
	 * Marks the KPI to be segregated on the basis of transactional attributes
	 * if set to <code>true</code>.
	 *
	 * @param transactionAttributeMode set KPI segregation.
	 */
	public void setTransactionAttributeMode(boolean transactionAttributeMode) {
		this.transactionAttributeMode = transactionAttributeMode;
	}

	/**
	 * Returns the unit of measure of the KPI.
	 * 
	 * @return the unit of measure of the KPI.
	 */
	public String getUnitOfMeasue() {
		return unitOfMeasue;
	}

	/**
	 * Sets the specified unit of measure for the KPI.
	 * 
	 * @param unitOfMeasue
	 *            the unit of measure for the KPI.
	 */
	public void setUnitOfMeasue(String unitOfMeasue) {
		this.unitOfMeasue = unitOfMeasue;
	}

	/**
	 * Returns the meta data for the KPI.
	 * 
	 * @return the meta data for the KPI.
	 */
	public ObjectMeta getMetaData() {
		return metaData;
	}

	/**
	 * Sets the specified value of the meta data for the KPI.
	 * 
	 * @param metaData
	 *            value of the meta data for the KPI to set.
	 */
	public void setMetaData(ObjectMeta metaData) {
		this.metaData = metaData;
	}

	/**
	 * Returns the string array of the current data provider information for the
	 * KPI.
	 * 
	 * @return the string array of the current data provider information for the
	 *         KPI.
	 */
	public String[] getCurrentDataProviderInfo() throws KPIValidationException,
	SQLException {
		String dataProvider = null;
		String dsClass = null;

		dataProvider = getDataProvider();
		// This re-reads the same getter, so the retry always yields the same value. Any null or
		// empty provider still ends in NO_DATA_PROVIDER_DEFINED.
		if (StringUtil.isNullOrEmpty(dataProvider))
			dataProvider = getDataProvider();

		if (!StringUtil.isNullOrEmpty(dataProvider)) {
			// The provider path must exist in the file manager. Otherwise DATA_PROVIDER_NOT_FOUND
			// is thrown with that path.
			if (!FileManager.exists(dataProvider)) {
				throw new KPIValidationException("DATA_PROVIDER_NOT_FOUND",
						dataProvider);
			} else {
				dsClass = getDataProviderClass();
			}
		} else {
			// The exception carries the null or empty provider value as its argument.
			throw new KPIValidationException("NO_DATA_PROVIDER_DEFINED",
					dataProvider);
		}

		// The result is always two elements: the path, and the class, which may be empty.
		return (new String[] { dataProvider, dsClass });
	}

	/**
	 * Returns the full-path of the KPI.
	 * 
	 * @return the full-path of the KPI.
	 */
	public String getFullPath() {
		return fullPath;
	}

	/**
	 * Sets the specified full-path of the KPI.
	 * 
	 * @param fullPath
	 *            the full-path of the KPI.
	 */
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	/**
	 * Returns the KPI list for the KPI.
	 * 
	 * @return the KPI list for the KPI.
	 */
	public List<String> getKpiList() {
		return kpiList;
	}

	/**
	 * Sets the specified KPI list for the KPI.
	 * 
	 * @param kpiList
	 *            the KPI list for the KPI.
	 */
	public void setKpiList(List<String> kpiList) {
		this.kpiList = kpiList;
	}

	/**
	 * Returns a boolean value indicating whether the KPI should be deleted from
	 * the cache and re-mapped or not.
	 * 
	 * @return a boolean value indicating whether the KPI should be deleted from
	 *         the cache and re-mapped or not.
	 */
	public boolean isDropAndRemapCache() {
		return dropAndRemapCache;
	}

	/**
	 * Sets the value indicating whether the KPI should be deleted from the
	 * cache and re-mapped or not.
	 * 
	 * @param dropAndRemapCache
	 *            value indicating whether the KPI should be deleted from the
	 *            cache and re-mapped or not.
	 */
	public void setDropAndRemapCache(boolean dropAndRemapCache) {
		this.dropAndRemapCache = dropAndRemapCache;
	}

	/**
	 * Returns the string containing the query template of the KPI.
	 * 
	 * @return the string containing the query template of the KPI.
	 */
	public String getQueryTemplate() {
		return queryTemplate;
	}

	/**
	 * Sets the specified value of the query template string.
	 * 
	 * @param queryTemplate
	 *            the query template string.
	 */
	public void setQueryTemplate(String queryTemplate) {
		this.queryTemplate = queryTemplate;
	}

	/**
	 * Returns the map of query template inputs used for the definition.
	 * 
	 * @return the map of query template inputs used for the definition.
	 */
	public Map<String, PrimitiveVariantData> getQueryTemplateInputs() {
		return queryTemplateInputs;
	}

	/**
	 * Sets the specified value of the map of query template input.
	 * 
	 * @param queryTemplateInputs
	 *            the map of query template input.
	 */
	public void setQueryTemplateInputs(
			Map<String, PrimitiveVariantData> queryTemplateInputs) {
		this.queryTemplateInputs = queryTemplateInputs;
	}

	/**
	 * Returns the display template of the KPI.
	 * 
	 * @return the display template of the KPI.
	 */
	public String getDisplayTemplate() {
		return displayTemplate;
	}

	/**
	 * Sets the display template of the KPI to the specified value.
	 * 
	 * @param displayTemplate
	 *            the display template of the KPI to set.
	 */
	public void setDisplayTemplate(String displayTemplate) {
		this.displayTemplate = displayTemplate;
	}

	/**
	 * Returns the map of display template inputs used for the definition.
	 * 
	 * @return the map of display template inputs used for the definition.
	 */
	public Map<String, PrimitiveVariantData> getDisplayTemplateInputs() {
		return displayTemplateInputs;
	}

	/**
	 * Sets the specified value of the map of display template input.
	 * 
	 * @param displayTemplateInputs
	 *            the map of display template input.
	 */
	public void setDisplayTemplateInputs(
			Map<String, PrimitiveVariantData> displayTemplateInputs) {
		this.displayTemplateInputs = displayTemplateInputs;
	}

	/**
	 * Returns a boolean status indicating whether this KPI object has been
	 * deployed.
	 * 
	 * @return a boolean status indicating whether this KPI object has been
	 *         deployed.
	 */
	public boolean isDeployed() {
		return isDeployed;
	}

	/**
	 * Sets the status of the deployment of this KPI object.
	 * 
	 * @param isDeployed
	 *            status of the deployment of this KPI object.
	 */
	public void setDeployed(boolean isDeployed) {
		this.isDeployed = isDeployed;
	}

	/**
	 * Returns the roles assigned for this KPI object.
	 * 
	 * @return the roles assigned for this KPI object.
	 */
	public String getRolesAssigned() {
		return rolesAssigned;
	}

	/**
	 * Sets the roles of this KPI object.
	 * 
	 * @param rolesAssigned
	 *            roles of this KPI object to set.
	 */
	public void setRolesAssigned(String rolesAssigned) {
		this.rolesAssigned = rolesAssigned;
	}

	/**
	 * Returns the lower value of the alert level RED.
	 * 
	 * @return the lower value of the alert level RED.
	 */
	public double getFromValue_Red() {
		return fromValue_Red;
	}

	/**
	 * Sets the lower value of the alert level RED to the given value.
	 * 
	 * @param fromValue_Red
	 *            the lower value of the alert level RED to set.
	 */
	public void setFromValue_Red(double fromValue_Red) {
		this.fromValue_Red = fromValue_Red;
	}

	/**
	 * Returns the upper value of the alert level RED.
	 * 
	 * @return the upper value of the alert level RED.
	 */
	public double getToValue_Red() {
		return toValue_Red;
	}

	/**
	 * Sets the upper value of the alert level RED to the given value.
	 * 
	 * @param toValue_Red
	 *            the upper value of the alert level RED.
	 */
	public void setToValue_Red(double toValue_Red) {
		this.toValue_Red = toValue_Red;
	}

	/**
	 * Returns the lower value of the alert level Yellow.
	 * 
	 * @return the lower value of the alert level Yellow.
	 */
	public double getFromValue_Yellow() {
		return fromValue_Yellow;
	}

	/**
	 * Sets the lower value of the alert level Yellow to the given value.
	 * 
	 * @param fromValue_Yellow
	 *            the lower value of the alert level Yellow to set.
	 */
	public void setFromValue_Yellow(double fromValue_Yellow) {
		this.fromValue_Yellow = fromValue_Yellow;
	}

	/**
	 * Returns the upper value of the alert level Yellow.
	 * 
	 * @return the upper value of the alert level Yellow.
	 */
	public double getToValue_Yellow() {
		return toValue_Yellow;
	}

	/**
	 * Sets the upper value of the alert level Yellow to the given value.
	 * 
	 * @param toValue_Yellow
	 *            the upper value of the alert level Yellow to set.
	 */
	public void setToValue_Yellow(double toValue_Yellow) {
		this.toValue_Yellow = toValue_Yellow;
	}

	/**
	 * Returns the lower value of the alert level Green.
	 * 
	 * @return the lower value of the alert level Green.
	 */
	public double getFromValue_Green() {
		return fromValue_Green;
	}

	/**
	 * Sets the lower value of the alert level Green to the given value.
	 * 
	 * @param fromValue_Green
	 *            the lower value of the alert level Green to set.
	 */
	public void setFromValue_Green(double fromValue_Green) {
		this.fromValue_Green = fromValue_Green;
	}

	/**
	 * Returns the upper value of the alert level Green.
	 * 
	 * @return the upper value of the alert level Green.
	 */
	public double getToValue_Green() {
		return toValue_Green;
	}

	/**
	 * Sets the upper value of the alert level Green to the given value.
	 * 
	 * @param toValue_Green
	 *            the upper value of the alert level Green to set.
	 */
	public void setToValue_Green(double toValue_Green) {
		this.toValue_Green = toValue_Green;
	}

	/**
	 * Returns the lower value (should be negative) of the alert level Red.
	 * 
	 * @return the lower value (should be negative) of the alert level Red.
	 */
	public double getFromValue_LowerRed() {
		return fromValue_LowerRed;
	}

	/**
	 * Sets the lower value (should be negative) of the alert level Red to the
	 * given value.
	 * 
	 * @param fromValue_LowerRed
	 *            the lower value (should be negative) of the alert level Red to
	 *            set.
	 */
	public void setFromValue_LowerRed(double fromValue_LowerRed) {
		this.fromValue_LowerRed = fromValue_LowerRed;
	}

	/**
	 * Returns the upper value (should be negative) of alert level Red.
	 * 
	 * @return the upper value (should be negative) of alert level Red.
	 */
	public double getToValue_LowerRed() {
		return toValue_LowerRed;
	}

	/**
	 * Sets the upper value (should be negative) of alert level Red to the
	 * given value.
	 * 
	 * @param toValue_LowerRed
	 *            the upper value (should be negative) of alert level Red to set.
	 */
	public void setToValue_LowerRed(double toValue_LowerRed) {
		this.toValue_LowerRed = toValue_LowerRed;
	}

	/**
	 * Returns the lower value (negative) of the alert level Yellow.
	 * 
	 * @return the lower value (negative) of the alert level Yellow.
	 */
	public double getFromValue_LowerYellow() {
		return fromValue_LowerYellow;
	}

	/**
	 * Sets the lower value (negative) of the alert level Yellow to the
	 * given value.
	 * 
	 * @param fromValue_LowerYellow
	 *            the lower value (negative) of the alert level Yellow to set.
	 */
	public void setFromValue_LowerYellow(double fromValue_LowerYellow) {
		this.fromValue_LowerYellow = fromValue_LowerYellow;
	}

	/**
	 * Returns the upper value (negative) of the alert level Yellow.
	 * 
	 * @return the upper value (negative) of the alert level Yellow.
	 */
	public double getToValue_LowerYellow() {
		return toValue_LowerYellow;
	}

	/**
	 * Sets the upper value (negative) of the alert level Yellow to the
	 * given value.
	 * 
	 * @param toValue_LowerYellow
	 *            the upper value (negative) of the alert level Yellow to set.
	 */
	public void setToValue_LowerYellow(double toValue_LowerYellow) {
		this.toValue_LowerYellow = toValue_LowerYellow;
	}
	public KPIAggregation getAggregation() {
		return aggregation;
	}

	public void setAggregation(KPIAggregation aggregation) {
		this.aggregation = aggregation;
	}

	public boolean isCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(boolean currentDate) {
		this.currentDate = currentDate;
	}
	
	/**
	 * Returns a boolean status indicating, whether this KPI is alert enabled.
	 * @return a boolean status indicating, whether this KPI is alert enabled
	 */
	public boolean isAlertsEnabled() {
		return isAlertsEnabled;
	}

	/**
	 * Sets the alert enabled status of this KPI.
	 * @param isAlertsEnabled true if the KPI is alert enabled
	 */
	public void setAlertsEnabled(boolean isAlertsEnabled) {
		this.isAlertsEnabled = isAlertsEnabled;
	}

	/**
	 * Returns the boolean status indicating, whether this KPI is equidistant.
	 * @return the boolean status indicating, whether this KPI is equidistant
	 */
	public boolean isEquidistant() {
		return isEquidistant;
	}

	/**
	 * Sets the equidistant status of this KPI.
	 * @param isEquidistant true if the KPI is equidistant
	 */
	public void setEquidistant(boolean isEquidistant) {
		this.isEquidistant = isEquidistant;
	}

	/**
	 * Returns the String expression for the used KPI data interval
	 * in the case the KPI is equidistant.
	 * @return the String expression for the used KPI data interval
	 */
	public String getEquidistantDataCollectionInterval() {
		return equidistantDataCollectionInterval;
	}

	/**
	 * Sets the String expression for the used KPI data interval in the case
	 * the KPI is equidistant.
	 * @param equidistantDataCollectionInterval the String expression for the used KPI data interval
	 */
	public void setEquidistantDataCollectionInterval(
			String equidistantDataCollectionInterval) {
		this.equidistantDataCollectionInterval = equidistantDataCollectionInterval;
	}
	
	/**
	 * Retrieves the loaded alert name of the KPI item.
	 * @return the retrieved alert name.
	 */
	public String getLoadedAlertName() {
		return loadedAlertName;
	}

	/**
	 * Sets the loaded alert name of the KPI item.
	 * @param loadedAlertName specifies the alert name that has to be set.
	 */
	public void setLoadedAlertName(String loadedAlertName) {
		this.loadedAlertName = loadedAlertName;
	}

	
	/**
	 * Returns a list of <code>KPIAlertObject</code> objects.
	 * @return a list of <code>KPIAlertObject</code> objects.
	 */
	public List<KPIAlertObject> getKpiAlertObjList() {
		return kpiAlertObjList;
	}

	/**
	 * Sets the list of <code>KPIAlertObject</code> objects to instance attribute.
	 * @param kpiAlertObjList list of <code>KPIAlertObject</code> objects to set.
	 */
	public void setKpiAlertObjList(List<KPIAlertObject> kpiAlertObjList) {
		this.kpiAlertObjList = kpiAlertObjList;
	}

	/**
	 * Returns the target value which the KPI value is to reach.
	 * @return a targetValue of KPI.
	 */
	public String getTargetValue() {
		return targetValue;
	}

	/**
	 * Sets the targetValue of KPI.
	 * @param targetValue the target value of the KPI.
	 */
	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}

	/**
	 * Returns a boolean status if this KPI contains a 15/30 minutes interval based timestamp.
	 * @return a boolean status if this KPI contains a 15/30 minutes interval based timestamp.
	 */
	public boolean isQuarterAndMinutesGranularity() {
		return isQuarterAndMinutesGranularity;
	}

	/**
	 * Sets the boolean status if this KPI contains a 15/30 minutes interval based timestamp
	 * @param isQuarterAndMinutesGranularity true if the KPI contains a 15/30 minutes interval based timestamp
	 */
	public void setQuarterAndMinutesGranularity(
			boolean isQuarterAndMinutesGranularity) {
		this.isQuarterAndMinutesGranularity = isQuarterAndMinutesGranularity;
	}

	/**
	 * Returns a boolean status if this KPI contains a 15 minutes quaterly interval based timestamp.
	 * @return a boolean status if this KPI contains a 15 minutes quaterly interval based timestamp.
	 */
	public boolean isQuarterGranularity() {
		return isQuarterGranularity;
	}

	/** Sets the boolean status if this KPI contains a 15 minutes quaterly interval based timestamp.
	 * @param isQuarterGranularity true if the KPI contains a 15 minutes quaterly interval based timestamp.
	 */
	public void setQuarterGranularity(boolean isQuarterGranularity) {
		this.isQuarterGranularity = isQuarterGranularity;
	}
	
	/**
	 * Returns the timezone to be used while executing the KPI
	 * @return the timezone to be used while executing the KPI
	 */
	public TimeZone getTimezone() {
		return timezone;
	}

	/**
	 * Set the timezone to be applied while executing the KPI
	 * @param timezone
	 */
	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}
	
	/**
	 * Returns true if the passed name matches with one of the default dimensions.
	 * @param columnName a name of dimension or parameter
	 * @return true if the passed name matches with one of the default dimensions, otherwise false
	 */
	public boolean isDefaultDimension(String columnName) {
		// The match ignores case, so "timestamp" and "VALUE" also count. A null columnName throws
		// NullPointerException.
		if(columnName.equalsIgnoreCase("TimeStamp") || columnName.equalsIgnoreCase("Value")) return true;
		return false;
	}
	
	/**
	 * Returns full path without the file extension.
	 * @return full path without the file extension
	 */
	public String getFullPathWithoutExt() {
		// fullPath has no default, so this throws NullPointerException when the path was never
		// set.
		String fullpath = getFullPath();
		// Cuts at the last dot anywhere in the path, not just in the file name. For example,
		// "a/b.kpi" becomes "a/b", but "dir.v1/kpi" becomes "dir".
		if(fullpath.contains(".")) fullpath = fullpath.substring(0,fullpath.lastIndexOf('.'));
		return fullpath;
	}
	
	/**
	 * Returns the KPI Mode as String
	 * @return the KPI Mode as String
	 */
	public String getModeAsString() {
		String modeText = "Undefined";
		// Any mode other than 0 or 1, including the constructor default -1, maps to "Undefined".
		switch (mode) {
		case KPIConstants.BASE_KPI_MODE:
			modeText = "Base";
			break;
		case KPIConstants.COMPOSITE_KPI_MODE:
			modeText = "Composite";
			break;
		default:
			break;
		}
		return modeText;
	}
}
