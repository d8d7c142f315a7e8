/*
 * Static facade over QualityPortalDAO for chart point comments and suppressed points, plus
 * converters between those records and Rowsets XML documents. Most lookup and change methods
 * reject null or empty required strings with LHException, build a QPCommentsData or
 * QPSuppressedPointData from the arguments, call the matching DAO method, and log then rethrow any
 * SQLException. The two save methods instead ask the DAO whether the record exists and then choose
 * update, insert or nothing. The XML writers emit one rowset whose time columns are millisecond
 * counts, and the readers rebuild record lists from Row elements, filling defaults where values
 * are absent.
 */
package com.sap.xmii.Illuminator.qualityPortal;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.sqlj.QualityPortalDAO;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QualityPortalManager
{
	/**
	 * One logger for the whole class; the wrapping methods log here and then rethrow the same
	 * SQLException, so callers still see the original failure.
	 */
	private final static Logger LOG = new Logger(QualityPortalManager.class);
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private QualityPortalManager()
	{}

	/**
	 * Both arguments must be non-empty; the result is whatever key list the DAO returns for that
	 * chart name and type.
	 */
	public static List<String> getCommentPointKeys(String chartName, String chartType) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		try 
		{
			return QualityPortalDAO.getCommentKeys(chartName, chartType);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch chart comments. ", daoe);
			throw daoe;
		}
	}

	//used to get comments belonging to a point
	public static List<QPCommentsData> getPointComments(String elementKey, String chartName, String chartType)throws SQLException
	{
		// All three identifiers are required, because the DAO lookup is keyed on the point
		// together with its chart.
		if(StringUtil.isNullOrEmpty(elementKey) || StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		try 
		{
			return QualityPortalDAO.getPointComments(elementKey, chartName, chartType);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch point comments. ", daoe);
			throw daoe;
		}	
	}
	
	/**
	 * Unfiltered overload with no arguments to check, so only the SQLException log-and-rethrow
	 * path applies.
	 */
	public static List<QPCommentsData> getChartComments() throws SQLException
	{
		try 
		{
			return QualityPortalDAO.getChartComments();
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch chart comments. ", daoe);
			throw daoe;
		}
	}

	/**
	 * Upsert: an existing record is updated and a new one inserted. The user's name fills
	 * ModifiedBy only when the record carries none, so an explicit modifier is kept. There is no
	 * argument check and no logging here; DAO exceptions pass straight up.
	 */
	public static void save(QPCommentsData data, User user) throws SQLException 
	{	
		if(QualityPortalDAO.exists(data)) 
		{
			if(StringUtil.isNullOrEmpty(data.getModifiedBy()))
				data.setModifiedBy(user.getName());
			QualityPortalDAO.updatePointComment(data);
		}
		else		
			QualityPortalDAO.insertPointComment(data);
	}
	
	public static void insertPointComment(String elementKey, String chartName, String chartType, String comments, String username) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(elementKey) || StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		
		// The creation time is passed as null, so this method supplies no Created value and the
		// username becomes the creator.
		QPCommentsData objComments = new QPCommentsData(chartName, chartType, username, null);
		objComments.setElementKey(elementKey);
		objComments.setComments(comments);
		
		try 
		{
			QualityPortalDAO.insertPointComment(objComments);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to insert point comments. ", daoe);
			throw daoe;
		}
	}
	
	/**
	 * Unlike the other point methods, elementKey is not checked and is passed on as given, so it
	 * may be null or empty.
	 */
	public static void deletePointComment(String elementKey, String chartName, String chartType, String createdBy, String strCreated) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType) || StringUtil.isNullOrEmpty(createdBy) 
				|| StringUtil.isNullOrEmpty(strCreated))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		
		// strCreated must be a decimal millisecond count, for example "1500" gives a Timestamp 1.5
		// seconds after the epoch. Anything else makes Long.parseLong throw NumberFormatException
		// before the DAO is reached.
		QPCommentsData objComments = new QPCommentsData(chartName, chartType, createdBy, new Timestamp(Long.parseLong(strCreated)));
		objComments.setElementKey(elementKey);
		
		try 
		{
			QualityPortalDAO.deletePointComment(objComments);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to delete point comments. ", daoe);
			throw daoe;
		}
	}
	
	public static void updatePointComment(String elementKey, String chartName, String chartType, String createdBy, 
			String created, String comments, String modifiedBy) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(elementKey) || StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType) || StringUtil.isNullOrEmpty(createdBy) || StringUtil.isNullOrEmpty(created))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		
		// The record is identified by chart, type, creator and creation time, with created parsed
		// as milliseconds like in deletePointComment. Comments and modifiedBy are not validated
		// and may be null.
		QPCommentsData objComments = new QPCommentsData(chartName, chartType, createdBy, new Timestamp(Long.parseLong(created)));
		objComments.setElementKey(elementKey);
		objComments.setComments(comments);
		objComments.setModifiedBy(modifiedBy);
		
		try 
		{
			QualityPortalDAO.updatePointComment(objComments);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to update point comments. ", daoe);
			throw daoe;
		}
	}
	
	public static List<QPCommentsData> getChartComments(String chartName, String chartType) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		try 
		{
			return QualityPortalDAO.getChartComments(chartName, chartType);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch point comments. ", daoe);
			throw daoe;
		}
	}
	
	/**
	 * Returns plain strings for one chart, whereas the no-argument overload below returns full
	 * QPSuppressedPointData records for all charts.
	 */
	public static List<String> getSuppressedPoints(String chartName) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(chartName))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		try 
		{
			return QualityPortalDAO.getSuppressedPoints(chartName);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch chart comments. ", daoe);
			throw daoe;
		}
	}

	public static List<QPSuppressedPointData> getSuppressedPoints() throws SQLException
	{
		try 
		{
			return QualityPortalDAO.getSuppressedPoints();
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to fetch chart comments. ", daoe);
			throw daoe;
		}
	}
	
	/**
	 * Inserts only when the DAO reports no matching record. An existing suppressed point is left
	 * untouched, so saving a duplicate does nothing.
	 */
	public static void save(QPSuppressedPointData data) throws SQLException
	{
		if(!QualityPortalDAO.exists(data))
			QualityPortalDAO.insertSuppressedPoints(data);
	}
	
	public static void deleteSuppressedPoints(String elementKey, String chartName) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(elementKey) || StringUtil.isNullOrEmpty(chartName))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		
		QPSuppressedPointData objSupp = new QPSuppressedPointData(chartName, elementKey);
		
		try 
		{
			QualityPortalDAO.deleteSuppressedPoints(objSupp);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to delete suppressed points. ", daoe);
			throw daoe;
		}
	}
	
	/**
	 * createdBy is not validated and is stored as given, even if null.
	 */
	public static void insertSuppressedPoints(String elementKey, String chartName, String createdBy) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(elementKey) || StringUtil.isNullOrEmpty(chartName))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		
		QPSuppressedPointData objSupp = new QPSuppressedPointData(chartName, elementKey);
		objSupp.setCreatedBy(createdBy);
		
		try 
		{
			QualityPortalDAO.insertSuppressedPoints(objSupp);
		}
		catch (SQLException daoe)
		{
			LOG.error("Unable to insert suppressed points. ", daoe);
			throw daoe;
		}
	}
	
	/**
	 * Only the chart name is passed to the DAO; the log text describes the operation as removing
	 * every entry for that chart.
	 */
	public final static void delete(String chartName) throws SQLException
	{
		if(StringUtil.isNullOrEmpty(chartName))
			throw new LHException("INVALID_PARAMETERS_ERROR");
		try
		{
			QualityPortalDAO.delete(chartName);
		}
		catch (SQLException daoe) 
		{
			LOG.error("Unable to delete all entries for " + chartName, daoe);
			throw daoe;
		} 
	}
	
	public static Document commentsToXML(List<QPCommentsData> list)
	{
		Document doc = XMLHandler.createDocument();
		Element eRowsets = doc.createElement("Rowsets");
		// One timestamp is read and reused so that DateCreated, StartDate and EndDate are
		// identical.
		String Now = LHUtilFunctions.dateNow();
		eRowsets.setAttribute("DateCreated", Now);
		eRowsets.setAttribute("StartDate", Now);
		eRowsets.setAttribute("EndDate", Now);
		eRowsets.setAttribute("Version", VersionInfo.getFullVersion());
		doc.appendChild(eRowsets);
		
		// Metadata columns are declared before any row, in the same order the loop adds row items;
		// Created and Modified are declared BIGINT because they hold millisecond counts.
		Element eLimitRowset = IllumXmlUtilities.addRowset(doc);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ChartName", "ChartName", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ChartType", "ChartType", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ElementKey", "ElementKey", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "CreatedBy", "CreatedBy", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "Created", "Created", Types.BIGINT, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ModifiedBy", "ModifiedBy", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "Modified", "Modified", Types.BIGINT, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "Comments", "Comments", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "Deleted", "Deleted", Types.VARCHAR, 0, 1);

		for(QPCommentsData data: list)
		{
			Element eRow = IllumXmlUtilities.addRow(doc, eLimitRowset);
			
			IllumXmlUtilities.addItem(doc, eRow, "ChartName", data.getChartName());
			IllumXmlUtilities.addItem(doc, eRow, "ChartType", data.getChartType());
			IllumXmlUtilities.addItem(doc, eRow, "ElementKey", data.getElementKey());
			IllumXmlUtilities.addItem(doc, eRow, "CreatedBy", data.getCreatedBy());
			// getCreated() must be non-null for every record, since its getTime() is called
			// without a check.
			IllumXmlUtilities.addItem(doc, eRow, "Created", data.getCreated().getTime());
			IllumXmlUtilities.addItem(doc, eRow, "ModifiedBy", data.getModifiedBy());
			// A null Modified is written as an empty string rather than a number; Comments
			// likewise falls back to an empty string.
			IllumXmlUtilities.addItem(doc, eRow, "Modified", (data.getModified() == null)?"":data.getModified().getTime());
			IllumXmlUtilities.addItem(doc, eRow, "Comments", (StringUtil.isNullOrEmpty(data.getComments()))?"":data.getComments());
			IllumXmlUtilities.addItem(doc, eRow, "Deleted", data.getDeleted());
		}
		
		return doc;
	}
	
	/**
	 * Rebuilds comment records from every Row found under the given element. A row that lacks a
	 * chart name, chart type or element key throws a plain Exception, which discards the rows
	 * already parsed. Absent optional values get defaults: the current time, the importing user's
	 * name, a single-space comment and a Deleted flag of "F".
	 */
	public static List<QPCommentsData> commentsFromXML(Element rowset, User user) throws Exception
	{
		List<QPCommentsData> comments = new ArrayList<QPCommentsData>();
		
		XPathEvaluator eval = new XPathEvaluator(rowset);
		
		NodeList list = eval.selectList("//Row");
		for(int i = 0; i < list.getLength(); i++)
		{
			Element element = (Element)list.item(i);
			
			// These four lookups are unguarded, so a ParseException from any of them propagates
			// and ends the import.
			String chartName = XMLUtil.extractElementText(element, "ChartName");
			String chartType = XMLUtil.extractElementText(element, "ChartType");
			String key = XMLUtil.extractElementText(element, "ElementKey");
			String comment = XMLUtil.extractElementText(element, "Comments");
			
			String created = "";
			// If reading Created throws ParseException, DateCreated is tried instead; if that also
			// throws, created stays empty and the current time is used further down.
			try
			{
				created = XMLUtil.extractElementText(element, "Created");
			}
			catch(ParseException pEx)
			{
				try
				{
					created = XMLUtil.extractElementText(element, "DateCreated");
				}
				catch(ParseException e)
				{
					//ignore
				}
			}
			
			String createdBy = "";
			// Same fallback pattern for the creator: CreatedBy first, then UserName, else empty so
			// the importing user is substituted.
			try
			{
				createdBy = XMLUtil.extractElementText(element, "CreatedBy");
			}
			catch(ParseException pEx)
			{
				try
				{
					createdBy = XMLUtil.extractElementText(element, "UserName");
				}
				catch(ParseException e)
				{
					//ignore
				}
			}
			
			String modified = "";
			try
			{
				modified = XMLUtil.extractElementText(element, "Modified");
			}
			catch(ParseException e)
			{
				//ignore
			}
			
			String modifiedBy = "";
			try
			{
				modifiedBy = XMLUtil.extractElementText(element, "ModifiedBy");
			}
			catch(ParseException e)
			{
				//ignore
			}
			
			// Deleted defaults to "F" when the lookup throws, and the check below also maps an
			// empty or null value to "F".
			String deleted = "F";
			try
			{
				deleted = XMLUtil.extractElementText(element, "Deleted");
			}
			catch(ParseException e)
			{
				//ignore
			}
			if(StringUtil.isNullOrEmpty(deleted)) deleted = "F";
			
			Timestamp createdDate = null;
			// Validation comes after all lookups, so the log line can report which of the three
			// required values came back empty.
			if(StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(chartType) || StringUtil.isNullOrEmpty(key))
			{
				LOG.error("Unable to import, bad XML format [chartName=" + chartName + ", chartType=" + chartType + ",, id=" + key);
				throw new Exception("Not all required columns are provided, unable to parse XML data");
			}
			if(!StringUtil.isNullOrEmpty(created))
			{
				long time = 0;
				try
				{
					// The value is first read as a calendar; if VariantData cannot convert it that
					// way, it is read as a long, which matches the millisecond count written by
					// commentsToXML.
					time = new VariantData(created).calendarValue().getTimeInMillis();
				}
				catch(DataConversionException dcEx)
				{
					time = new VariantData(created).longValue();
				}
				createdDate = new Timestamp(time);
			}
			else createdDate = new Timestamp(new Date().getTime());
			// createdBy falls back to the importing user, so user must be non-null whenever a row
			// has no creator.
			if(StringUtil.isNullOrEmpty(createdBy)) 
				createdBy = user.getName();
			// An empty comment is stored as a single space, not as null or an empty string.
			if(StringUtil.isNullOrEmpty(comment)) comment = " ";
			QPCommentsData data = new QPCommentsData(chartName, chartType, createdBy, createdDate);
			data.setElementKey(key);
			data.setComments(comment);
			data.setDeleted(deleted);
			// Modified is read only when ModifiedBy is present, and then it must be a decimal
			// millisecond count: an empty or non-numeric value makes Long.parseLong throw
			// NumberFormatException and ends the import.
			if(!StringUtil.isNullOrEmpty(modifiedBy))
			{
				Timestamp modifiedDate = new Timestamp(Long.parseLong(modified));
				data.setModifiedBy(modifiedBy);
				data.setModified(new Timestamp(modifiedDate.getTime()));
			}
			
			comments.add(data);
		}
		
		return comments;
	}
	
	/**
	 * Same Rowsets layout as commentsToXML but with four columns; every record needs a non-null
	 * Created value for getTime().
	 */
	public static Document suppressPointsToXML(List<QPSuppressedPointData> list)
	{
		Document doc = XMLHandler.createDocument();
		Element eRowsets = doc.createElement("Rowsets");
		String Now = LHUtilFunctions.dateNow();
		eRowsets.setAttribute("DateCreated", Now);
		eRowsets.setAttribute("StartDate", Now);
		eRowsets.setAttribute("EndDate", Now);
		eRowsets.setAttribute("Version", VersionInfo.getFullVersion());
		doc.appendChild(eRowsets);
		
		Element eLimitRowset = IllumXmlUtilities.addRowset(doc);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ChartName", "ChartName", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "ElementKey", "ElementKey", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "CreatedBy", "CreatedBy", Types.VARCHAR, 0, 1);
		IllumXmlUtilities.addMetaDataItem(doc, eLimitRowset, "Created", "Created", Types.BIGINT, 0, 1);
		
		for(QPSuppressedPointData data: list)
		{
			Element eRow = IllumXmlUtilities.addRow(doc, eLimitRowset);
		
			IllumXmlUtilities.addItem(doc, eRow, "ChartName", data.getChartName());
			IllumXmlUtilities.addItem(doc, eRow, "ElementKey", data.getElementKey());
			IllumXmlUtilities.addItem(doc, eRow, "CreatedBy", data.getCreatedBy());
			IllumXmlUtilities.addItem(doc, eRow, "Created", data.getCreated().getTime());
		}
		
		return doc;
	}
	
	/**
	 * Mirror of commentsFromXML for suppressed points: chart name and element key are required,
	 * and creation time and creator fall back to the current time and the importing user.
	 */
	public static List<QPSuppressedPointData> suppressedPointsFromXML(Element rowset, User user) throws Exception
	{
		List<QPSuppressedPointData> points = new ArrayList<QPSuppressedPointData>();
		
		XPathEvaluator eval = new XPathEvaluator(rowset);
		
		NodeList list = eval.selectList("//Row");
		for(int i = 0; i < list.getLength(); i++)
		{
			Element element = (Element)list.item(i);
			
			// These two lookups are unguarded, so a ParseException from either one propagates out
			// of the import.
			String chartName = XMLUtil.extractElementText(element, "ChartName");
			String key = XMLUtil.extractElementText(element, "ElementKey");
			String created = "";
			try
			{
				created = XMLUtil.extractElementText(element, "Created");
			}
			catch(ParseException pEx)
			{
				try
				{
					created = XMLUtil.extractElementText(element, "DateCreated");
				}
				catch(ParseException e)
				{
					//ignore
				}
			}
			
			String createdBy = "";
			try
			{
				createdBy = XMLUtil.extractElementText(element, "CreatedBy");
			}
			catch(ParseException pEx)
			{
				try
				{
					createdBy = XMLUtil.extractElementText(element, "UserName");
				}
				catch(ParseException e)
				{
					//ignore
				}
			}
			
			Timestamp createdDate = null;
			if(StringUtil.isNullOrEmpty(chartName) || StringUtil.isNullOrEmpty(key))
			{
				LOG.error("Unable to import, bad XML format [chartName=" + chartName + ", id=" + key);
				throw new Exception("Not all required columns are provided, unable to parse XML data");
			}
			// Parsed like in commentsFromXML: calendar form first, then a millisecond count, for
			// example "2000" gives 2 seconds after the epoch.
			if(!StringUtil.isNullOrEmpty(created))
			{
				long time = 0;
				try
				{
					time = new VariantData(created).calendarValue().getTimeInMillis();
				}
				catch(DataConversionException dcEx)
				{
					time = new VariantData(created).longValue();
				}
				createdDate = new Timestamp(time);
			}
			else createdDate = new Timestamp(new Date().getTime());
			if(StringUtil.isNullOrEmpty(createdBy)) 
				createdBy = user.getName();
			
			// Creation time and creator are set after construction because the constructor takes
			// only the chart name and element key.
			QPSuppressedPointData data = new QPSuppressedPointData(chartName, key);
			data.setCreated(createdDate);
			data.setCreatedBy(createdBy);
			
			points.add(data);
		}
		
		return points;
	}
}
