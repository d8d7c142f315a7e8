/*
 * Manages PDF fonts in two places: configured fonts stored through `FontsDAO`, and deployed fonts
 * and encodings reported by a PDF font loader fetched by class name from the component catalog.
 * Query results are turned into single-rowset XML documents with `IllumXmlUtilities`. `insert` and
 * `delete` change stored fonts and then call `sendReloadMessage`, which sends a service update
 * naming `publishFonts`. `publishFonts` rebuilds the web `Fonts` directory by deleting it and
 * writing one file per configured font. Most read paths log failures and return empty lists or
 * null, while write paths let exceptions propagate.
 */
package com.sap.xmii.Illuminator.fonts;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.io.FileUtil;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.dao.reader.ObjectReader;
import com.sap.xmii.sqlj.FontsDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.VirusChecker;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.transaction.IFontLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class used with the FontManager service, and to (try to) load
 * the PDF Font Library.
 */
public class FontManager {

	private static final Logger LOG = new Logger(FontManager.class);
	
	private static final String CONFIGNAME_LABEL = "ConfigName";
	private static final String FONTNAME_LABEL = "FontName";
	private static final String ENCODING_LABEL = "Encoding";
	private static final String EMBEDDED_LABEL = "Embedded";
	
	private static IFontLoader loadPDFFontLoader() throws Exception {
		ComponentCatalogManager.getLocalInstance();
  		// The lookup result is checked here, so callers either get a loader or an `LHException`;
  		// they never receive null.
  		IFontLoader fontLoader = (IFontLoader)ComponentCatalogManager.getActionInstance("com.lighthammer.xacute.pdf.fonts.PDFFontLoader");
  		if(fontLoader == null)
  			throw new LHException("CANNOT_LOAD_FONT_LOADER"); 
  		return fontLoader;
	}
	
	/**	
	 * Returns a list of FontInfo objects, one for each 
	 * Font configured in Illuminator.
	 * 
	 * @return List - list of FontInfo objects
	 */
	public static List getConfiguredFontList(){
		// Any DAO failure is logged and replaced by an empty list. `publishFonts` therefore writes
		// no files when the fonts cannot be read.
		try{
			return FontsDAO.getConfiguredFonts();
		}catch(Exception ex){
			LOG.error("Font Manager", ex);
			return new ArrayList();
		}
	}
	
	public static ObjectList<FontInfo> getCustomFontList(ObjectQuery<FontInfo> objectQuery) throws DAOException {
		// Delegates the caller's query to a database-backed reader; DAO failures propagate as
		// `DAOException`.
		ObjectReader<FontInfo> reader = new DatabaseObjectReader<FontInfo>(null);
		return reader.getObjects(objectQuery);
	}

	
	/**
	 * Returns a list of names of configured fonts. 
	 * @return String[]  - array of configured font names.
	 * @throws Exception
	 */
	public static String[] getConfiguredFontNameList() throws Exception{
		List list = getConfiguredFontList();
		if(list == null)
			return new String[0];
		// The result has the same length and order as the list. Entries that are not `FontInfo`
		// are stringified, so a null entry becomes "null".
		String[] results = new String[list.size()];
		for(int i = 0, n = list.size(); i < n; i++){
			Object obj = list.get(i);
			if(obj instanceof FontInfo){
				results[i] = ((FontInfo)obj).getFontName();
			}else{
				results[i] = String.valueOf(obj);
			}
		}
		return results;
	}
	
	
	/**
	 * Returns the FontInfo, given a Font Configuration Name
	 *
	 */	
	public static FontInfo getConfiguredFontInfo(String sConfigName) {
		try {
			// Returns null on any failure, which `buildFontInfoDoc` turns into `FONT_NOT_FOUND`.
			return FontsDAO.getFont(sConfigName);
		} catch(Exception ex) {
			LOG.error("Cannot Load Font Info", ex);
			return null;
		}
	}
	
		
	public static String[] getEncodings(String sFontName){
		try{
			// A missing loader also lands in the catch and gives null; `buildEncodingDoc` then
			// yields a document with metadata but no rows.
			IFontLoader fontLoader = loadPDFFontLoader();
			return fontLoader.getEncodings(sFontName);
		}catch(Exception ex){
			LOG.error("Cannot Load Encoding List", ex);
			return null;
		}
	}
	
	
	
	public static Document buildFontDoc() throws Exception{
		return buildDocument(FONTNAME_LABEL, getDeployedFontNameList());
	}
	
	public static Document buildEncodingDoc(String fontName) throws Exception{
		return buildDocument(ENCODING_LABEL, getEncodings(fontName));
	}
	
	private static Document buildDocument(String fieldName, List list) throws Exception{
		if(list == null){
			// The cast picks the array overload, so this call does not recurse into itself.
			return buildDocument(fieldName, (String[])null);
		}
		// Every element must be a `String`, or `toArray` throws `ArrayStoreException`.
		return buildDocument(fieldName, (String[]) list.toArray(new String[0]));
	}
	
	private static Document buildDocument(String fieldName, String[] list) throws Exception{
		// Both document time arguments are set to the current time. One CHAR column named after
		// `fieldName` is declared, then one row is added per array entry; a null array produces no
		// rows.
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
	   	IllumXmlUtilities.addMetaDataItem(doc, eRowset, fieldName, fieldName, Types.CHAR, 0, 1);		
		if(list != null){
			for(int i = 0, nParams = list.length; i < nParams; i++){
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, fieldName, list[i]);
			}	
		}
		return doc;
	}	
	
	
	public static Document buildFontInfoDoc(String sFontName) throws Exception{
		FontInfo fontInfo = getConfiguredFontInfo(sFontName);
		if(fontInfo == null)
			throw new LHException("FONT_NOT_FOUND");
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
	   	IllumXmlUtilities.addMetaDataItem(doc, eRowset, CONFIGNAME_LABEL, CONFIGNAME_LABEL, Types.CHAR, 0, 1);		
	   	IllumXmlUtilities.addMetaDataItem(doc, eRowset, FONTNAME_LABEL, FONTNAME_LABEL, Types.CHAR, 0, 1);		
	   	IllumXmlUtilities.addMetaDataItem(doc, eRowset, ENCODING_LABEL, ENCODING_LABEL, Types.CHAR, 0, 1);		
	   	IllumXmlUtilities.addMetaDataItem(doc, eRowset, EMBEDDED_LABEL, EMBEDDED_LABEL, Types.CHAR, 0, 1);		
	 	
	 	if(fontInfo != null){
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, CONFIGNAME_LABEL, fontInfo.getConfigName());
			IllumXmlUtilities.addItem(doc, eRow, FONTNAME_LABEL, fontInfo.getFontName());
			IllumXmlUtilities.addItem(doc, eRow, ENCODING_LABEL, fontInfo.getEncoding());
			// The boolean embedded flag is written as "Y" or "N" text to fit the CHAR column.
			IllumXmlUtilities.addItem(doc, eRow, EMBEDDED_LABEL, fontInfo.isEmbedded() ? "Y" 
					: "N");
		}
		return doc;
	}
	
	public static void insert(File fontFile,  String userName) throws Exception{
		LOG.debug("FontManager Insert "+fontFile.toString()+" "+userName);
		// The virus check runs before storage, so if it throws, nothing is inserted and no reload
		// message is sent.
		VirusChecker.checkFile(fontFile);
		FontsDAO.insert(fontFile, userName);
		sendReloadMessage();
	}
	
	public static void delete(String fontName) throws Exception{
		LOG.debug("FontManager Delete "+fontName);
		// The reload message follows the delete, so a failed delete sends nothing.
		FontsDAO.delete(fontName);
		sendReloadMessage();
	}
	
	/**
	 * @throws Exception
	 */
	public static void sendReloadMessage() throws Exception{
		if(LOG.isDebugEnabled())
			LOG.debug("Sending server update message for catalog RELOAD");
		ServiceUpdateMessageSender.getInstance().sendMessage("PDF_FONTS", "publishFonts", null);		
	}
	

	/**
	 * @throws Exception
	 * @throws LHException
	 */
	public static void publishFonts() throws Exception{
		if(LOG.isDebugEnabled())
			LOG.debug("publishFonts()");

		// The whole directory is removed first so that fonts no longer configured do not remain on
		// disk.
		removeFontsDirectory();
		
		File dir = new File(WebInfo.getRealPath("Fonts"));
		if(!dir.exists())
			dir.mkdir();
		
		List list = getConfiguredFontList();
		for(Iterator i = list.iterator(); i.hasNext();){
			// Each entry is cast to `FontInfo`. The first write that returns false aborts with the
			// config name, leaving earlier files written and later ones unwritten.
			FontInfo font = (FontInfo)i.next();
			boolean result = writeFile(font);
			if(!result){
				throw new LHException("COULD_NOT_PUBLISH_FONT "+font.getConfigName());
			}
		}
	}
	
	
	private static final void removeFontsDirectory(){
		//remove Fonts directory
		File rootdir = new File(WebInfo.getRealPath("Fonts"));
		if(rootdir.exists()){
			if(LOG.isDebugEnabled())
				LOG.debug("Delete old contents of "+rootdir.getAbsolutePath());
			FileUtil.deleteDirectory(rootdir);
		}
	}
	
	private static final boolean writeFile(FontInfo fontFile) throws Exception{
		FileOutputStream fos = null;
		boolean result = false;
		// The file is named after the font name, not the config name, so two configs sharing a
		// font name write the same path.
		String fullFilePath = WebInfo.getRealPath("Fonts")+"/"+fontFile.getFontName();
		if(LOG.isDebugEnabled())
			LOG.debug("Writing file "+fontFile.getFontName());		
		
		// Bytes missing from the `FontInfo` are fetched by config name and cached on the object
		// before writing.
		if(fontFile.getBytes() == null)
			fontFile.setBytes(FontsDAO.getFontFile(fontFile.getConfigName()));
		
		// Only `IOException` becomes a false result; other exceptions reach `publishFonts`. The
		// stream is closed in `finally`, and close errors are ignored.
		try{
			fos = new FileOutputStream(fullFilePath);
			fos.write(fontFile.getBytes());
			result = true;
		}catch(IOException e){
			LOG.error("Unable to write file "+fullFilePath, e);
		}finally{
			try{
				if(fos != null){
					fos.close();
				}
			}catch(Exception e){
				//ignore close failure
			}
		} 
		return result;
	}
	
	public static List getDeployedFontList() throws Exception{
    	IFontLoader fontLoader = loadPDFFontLoader();
		return fontLoader.getFontList();
	}
	
	public static String[] getDeployedFontNameList() throws Exception{
		// Uses the same conversion as `getConfiguredFontNameList`, but a loader failure propagates
		// here instead of being logged.
		List list = getDeployedFontList();
		if(list == null)
			return new String[0];
		String[] results = new String[list.size()];
		for(int i = 0, n = list.size(); i < n; i++){
			Object obj = list.get(i);
			if(obj instanceof FontInfo){
				results[i] = ((FontInfo)obj).getFontName();
			}else{
				results[i] = String.valueOf(obj);
			}
		}
		return results;
	}
	
	
	/**
	 * @return True if the Font Library is loaded.
	 */
	public static boolean isFontLibraryLoaded(){
		// Catches `Throwable`, so errors as well as exceptions raised while loading the loader
		// give false.
		try{
			loadPDFFontLoader();
			return true;
		}catch(Throwable t){
			LOG.debug("PDF Font Library Not Loaded", t);
			return false;
		}
	}
	
}
