/*
 * Keeps shift patterns and their lists of shift schedules in step as single units: create, read,
 * update, delete, and XML export and import. Each write method begins a JTAHandler transaction,
 * takes one connection from XMIIDataSource, hands that same connection to every DAO and manager
 * call, and closes it in finally. Reads load the pattern row first and then attach its schedules
 * by pattern id. Export writes patterns and schedules under a ShiftPatternRoot element, and import
 * reads that same shape back, overwriting a stored pattern of the same name or creating a new one.
 */
package com.sap.xmii.shift.manager;

import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.shift.ShiftPattern;
import com.sap.xmii.shift.ShiftSchedule;
import com.sap.xmii.shift.dao.ShiftDetDAO;
import com.sap.xmii.shift.dao.ShiftPatternDAO;
import com.sap.xmii.shift.dao.ShiftScheduleDAO;
import com.sap.xmii.shift.exceptions.ShiftScheduleNotFoundException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.exceptions.ExportException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;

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

public class ShiftPatternManager {
	private static Logger LOG = new Logger(ShiftPatternManager.class, LogCategory.SHIFT);

	public static long createPatternSchedule(ShiftPattern sp) throws SQLException, ETCValidationException,
			ShiftScheduleNotFoundException {
		// Inserts the pattern row first because its generated id must be known before any schedule
		// can point to it. When the insert yields no id above zero, nothing else is written and 0
		// is returned. A ServiceLocatorException is logged and rolled back but not rethrown, so
		// the caller gets whatever patternId held at that moment.
		Connection conn = null;
		long patternId = 0L;

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			patternId = ShiftPatternDAO.createShiftRule(sp, conn);
			if (patternId > 0L) {
				for (ShiftSchedule shiftS : sp.getShiftScheduleList()) {
					shiftS.setPatternId(patternId);
					ShiftScheduleManager.createShiftSchedule(shiftS, conn);
				}

				// Runs only after every schedule has been saved under the new id, on the same
				// connection, so a failure of a declared type here also rolls back the pattern and
				// its schedules.
				ShiftDetManager.generateShiftDetFromPatternId(patternId, conn);
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			LOG.error(e.getMessage());
			trans.rollback();
		} catch (ShiftScheduleNotFoundException e) {
			trans.rollback();
			throw e;
		} catch (ETCValidationException e) {
			trans.rollback();
			throw e;
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

		return patternId;
	}

	public static ShiftPattern getShiftPatternById(Long shiftPatternId) throws SQLException {
		// The pattern row and its schedules come from two separate DAO reads, neither of which
		// uses a transaction.
		ShiftPattern sp = ShiftPatternDAO.getShiftPatternById(shiftPatternId);
		List<ShiftSchedule> ss = new ArrayList<ShiftSchedule>();
		ss = ShiftScheduleDAO.getShiftSchedulesByPatternId(shiftPatternId.longValue());
		sp.setShiftScheduleList(ss);

		return sp;
	}

	public static ShiftPattern getShiftPatternByName(String patternName) throws SQLException {
		ShiftPattern sp = ShiftPatternDAO.getShiftPatternByName(patternName);
		List<ShiftSchedule> ss = new ArrayList<ShiftSchedule>();
		// The schedules are looked up by the id of the pattern that was loaded by name.
		ss = ShiftScheduleDAO.getShiftSchedulesByPatternId(sp.getId());

		sp.setShiftScheduleList(ss);

		return sp;
	}

	public static long deleteShiftPatternById(long patternId) throws SQLException {
		Connection conn = null;
		long count = 0L;

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// The child rows are removed only when the pattern delete actually hit a row.
			count = ShiftPatternDAO.deleteShiftPatternById(patternId, conn);
			if (count > 0L) {
				ShiftScheduleDAO.deleteShiftScheduleByPatternId(patternId, conn);
				// This overwrites count with the number of deleted shift detail rows, so the value
				// returned is that number. For example, one pattern with 14 detail rows returns
				// 14, and a pattern with no details returns 0 even though it was deleted.
				count = ShiftDetDAO.deleteShiftDetsByPatternId(patternId, conn);
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			LOG.error(e.getMessage());
			trans.rollback();
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

		return count;

	}

	public static List<ShiftPattern> getAllShiftPattern() throws SQLException {
		List<ShiftPattern> spList = ShiftPatternDAO.getAllShiftPattern();

		// Runs one schedule query per pattern, so ten patterns cost eleven reads.
		for (ShiftPattern sp : spList) {
			List<ShiftSchedule> ssList = ShiftScheduleDAO.getShiftSchedulesByPatternId(sp.getId());
			sp.setShiftScheduleList(ssList);

		}

		return spList;
	}

	//method for update
	public static long updateShiftPattern(ShiftPattern sp) throws SQLException, LocalizedException{
		
		Connection conn = null;
		long count = 0L;
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection(); 
			// The method returns this row count from the pattern update, and schedules and details
			// are rewritten only when it is above zero.
			count = ShiftPatternDAO.updateShiftPattern(sp, conn);
			if (count>0L){
				// The old schedules are dropped and then rebuilt from sp's list. A count of 0
				// still passes the check, so a pattern that had no schedules still gets its new
				// ones.
				long result = ShiftScheduleDAO.deleteShiftScheduleByPatternId(sp.getId(), conn);
				if (result >= 0l) {
					for (ShiftSchedule ss:sp.getShiftScheduleList()){
						ss.setPatternId(sp.getId());
						ShiftScheduleManager.createShiftSchedule(ss, conn);
					}
					// Details are updated only after the full new schedule set is stored.
					ShiftDetManager.updateShiftDetsByPatternId(sp.getId(), conn);
				}	
			}
			trans.commit();
		}catch(ServiceLocatorException e){
			LOG.error(e.getMessage());
			trans.rollback();
		}catch(SQLException e){
			trans.rollback();
			throw e;
		}catch(LocalizedException e){
			trans.rollback();
			throw e;
		}finally {
			XMIIDataSource.close(conn);
		}	
		return count;

	}
	
	//methods for used by PIC
	public static boolean checkPatternUsedByPIC(String patternName) throws SQLException{
		// Delegates to ETCLiveManager, matching on the pattern name rather than the id.
		return  ETCLiveManager.checkPatternPropertyUsed(patternName);

	}
	
	//method for checking name
	public static boolean checkPatternNameExisted(String patternName, Long patternId) throws SQLException {
		return ShiftPatternDAO.checkPatternNameExisted(patternName, patternId);

	}
	
	//methods for import & export
	public static Document toXML() throws ExportException {
		Document document = null;
		try {
			// Loads patterns with their schedules through getAllShiftPattern, so each exported
			// pattern carries its full schedule list.
			List<ShiftPattern> shiftPatterns = getAllShiftPattern();
			document = XMLUtil.createDocument();
			Element rootElement = document.createElement("ShiftPatternRoot");
			document.appendChild(rootElement);
			for (ShiftPattern sp : shiftPatterns) {
				Element spElement = document.createElement("ShiftPattern");
				// Ids are not written, so an import matches patterns only by Name. The attribute
				// names here are the exact ones parseShiftPatternXML reads back.
				spElement.setAttribute("Name", sp.getPatternName());
				spElement.setAttribute("Description", sp.getDescription());
				for (ShiftSchedule ss : sp.getShiftScheduleList()) {
					Element ssElement = document.createElement("ShiftSchedule");
					ssElement.setAttribute("Name", ss.getScheduleName());
					ssElement.setAttribute("ValidFromDate", ss.getFromDate());
					ssElement.setAttribute("ValidToDate", ss.getToDate());
					spElement.appendChild(ssElement);
				}
				rootElement.appendChild(spElement);
			}
			return document;
		} catch (SQLException e) {
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		} catch (ParserConfigurationException e) {
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		}
	}

	public static List<String> fromXML(ZipFile file, User loggedinuser, String fileName) throws Exception {
		List<String> errorlist = new ArrayList<String>();
		ZipEntry entry = file.getEntry(fileName);
		// When the zip has no entry named fileName, nothing is read or written and an empty list
		// is returned.
		if (entry != null) {
			Document doc = XMLUtilities.getDocumentFromIS(file.getInputStream(entry));
			Locale locale = loggedinuser.getLocale();
			// The user's locale is used only to localize the messages added to errorlist. The JVM
			// default locale is the fallback when the user has none.
			if (locale == null)
				locale = Locale.getDefault();

			JTAHandler trans = new JTAHandler();

			try {
				trans.begin();
				List<ShiftPattern> shiftPatterns = parseShiftPatternXML(doc, loggedinuser);
				for (ShiftPattern sp : shiftPatterns) {
					// The parsed pattern's id is whatever a new ShiftPattern holds, because
					// parseShiftPatternXML never sets one.
					if (checkPatternNameExisted(sp.getPatternName(), sp.getId())) {
						ShiftPattern existShiftPattern = getShiftPatternByName(sp.getPatternName());
						// Copying the stored id onto the parsed pattern makes updateShiftPattern
						// overwrite that row and replace its schedules.
						sp.setId(existShiftPattern.getId());
						LOG.info(loggedinuser.getName() + " importing and overwriting shift pattern: "
								+ existShiftPattern.getPatternName());
						updateShiftPattern(sp);
					} else {
						createPatternSchedule(sp);
					}
				}
				trans.commit();
			} catch (ServiceLocatorException e) {
				trans.rollback();
				errorlist.add(new Localizer(locale).getError("XMSG_SHIFT_PATTERN_IMP_ERR"));
				LOG.error("Error while importing shift pattern", e);
			} catch (SQLException e) {
				trans.rollback();
				errorlist.add(new Localizer(locale).getError("XMSG_SHIFT_PATTERN_IMP_ERR"));
				LOG.error("Error while importing shift pattern", e);
			} catch(ShiftScheduleNotFoundException e) {
				trans.rollback();
				// The message names the schedule that the exception reports as missing.
				errorlist.add(new Localizer(locale).getError("XMSG_SHIFT_PATTERN_IMP_DEP_ERR", e.getShiftSchedule()));
				LOG.error("Unable to import Shift Pattern configuration. Miss Time Period Schedule configurations " + e.getShiftSchedule()+"Try to create related time period schedules or export Time Period and Time Period Schedules together from source server.", e);
			} catch (LocalizedException e) {
				trans.rollback();
				throw e;
			}

		}
		return errorlist;
	}

	private static List<ShiftPattern> parseShiftPatternXML(Document doc, User loggedinuser) throws SQLException {
		// Walks the DOM three levels deep: a ShiftPatternRoot element, then ShiftPattern children,
		// then ShiftSchedule children. Names are compared without regard to case, and any other
		// nodes, such as whitespace text, are skipped by the name checks.
		List<ShiftPattern> shiftPatterns = new ArrayList<ShiftPattern>();
		NodeList childNodes = doc.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String rootNodeName = rootNode.getNodeName();
			if ("ShiftPatternRoot".equalsIgnoreCase(rootNodeName)) {
				NodeList shiftPatternNodes = rootNode.getChildNodes();
				List<ShiftSchedule> shiftSchedules;
				for (int j = 0; j < shiftPatternNodes.getLength(); j++) {
					Node shiftPatternNode = shiftPatternNodes.item(j);
					String shiftPatternNodeName = shiftPatternNode.getNodeName();
					if ("ShiftPattern".equalsIgnoreCase(shiftPatternNodeName)) {
						// getNamedItem returns null for an absent attribute, so every ShiftPattern
						// must carry both Name and Description, and every ShiftSchedule must carry
						// Name, ValidFromDate and ValidToDate. Otherwise the chained getNodeValue
						// call throws.
						String shiftPatternName = shiftPatternNode.getAttributes().getNamedItem("Name").getNodeValue();
						String shiftPatternDesc = shiftPatternNode.getAttributes().getNamedItem("Description")
								.getNodeValue();
						NodeList shiftScheduleList = shiftPatternNode.getChildNodes();
						// A fresh list is created for each pattern so that schedules never carry
						// over from one pattern to the next.
						shiftSchedules = new ArrayList<ShiftSchedule>();
						for (int k = 0; k < shiftScheduleList.getLength(); k++) {
							Node shiftScheduleNode = shiftScheduleList.item(k);
							String shiftScheduleNodeName = shiftScheduleNode.getNodeName();
							if ("ShiftSchedule".equalsIgnoreCase(shiftScheduleNodeName)) {
								String shiftScheduleName = shiftScheduleNode.getAttributes().getNamedItem("Name")
										.getNodeValue();
								String shiftScheduleFrom = shiftScheduleNode.getAttributes().getNamedItem("ValidFromDate").getNodeValue();
								String shiftScheduleTo = shiftScheduleNode.getAttributes().getNamedItem("ValidToDate").getNodeValue();		
								// No pattern id is set here; createPatternSchedule or
								// updateShiftPattern assigns it once the target id is known.
								ShiftSchedule shiftSchedule = new ShiftSchedule();
								shiftSchedule.setFromDate(shiftScheduleFrom);
								shiftSchedule.setToDate(shiftScheduleTo);
								shiftSchedule.setScheduleName(shiftScheduleName);
								shiftSchedules.add(shiftSchedule);

							}

						}
						ShiftPattern shiftPattern = new ShiftPattern();
						shiftPattern.setPatternName(shiftPatternName);
						shiftPattern.setDescription(shiftPatternDesc);
						shiftPattern.setShiftScheduleList(shiftSchedules);
						shiftPatterns.add(shiftPattern);
					}
				}
			}
		}
		return shiftPatterns;
	}

}
