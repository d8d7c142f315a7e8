package com.sap.xmii.bls.executables.actions.file;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.io.FileDescriptor;
import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.tc.adobe.pdfdocument.api.IPDFDocument;
import com.sap.tc.adobe.pdfdocument.api.IPDFDocumentHandler;
import com.sap.tc.adobe.pdfdocument.api.IPDFExecutionEnvironment;
import com.sap.tc.adobe.pdfdocument.api.IPDLCreationContext;
import com.sap.tc.adobe.pdfdocument.api.PDFADSProtocolScheme;
import com.sap.tc.adobe.pdfdocument.api.PDFDocumentFactory;
import com.sap.tc.adobe.pdfdocument.api.PDLDestination;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.executables.actions.file.dialogs.AdvancedFlatFileParserDialog;
import com.sap.xmii.bls.executables.actions.file.dialogs.GetFileListConfigurationDialog;
import com.sap.xmii.bls.executables.actions.file.dialogs.PrintByADSDialog;
import com.sap.xmii.bls.executables.actions.file.dialogs.WriteFileDialog;
import com.sap.xmii.bls.executables.actions.file.refDocGen.GetFileListRefDocGen;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class which has the implementation of individual file actions
 * 
 */
public class FileActions
{
	public static final String		MODE_CREATE						= "CREATE";
	public static final String		MODE_APPEND						= "APPEND";
	public static final String[]	MODE_ARRAY						= { MODE_CREATE, MODE_APPEND };
	private final static Logger		LOG								= new Logger(FileActions.class);
	
	/**
	 * This action saves a string to a file.<br>
	 * It supports FileManager URLs as well.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param mode - Specifies whether the file is to be newly created or if the string is to be appended to an existing file.
	 * @param path - The name of the file, including the path to the file.<br>
	 *            <b>Note:</b> You have to make sure that the user who executes this WriteFile step, and the user who runs the
	 *            SAP ME LiveHolon server have the required rights.
	 * @param text - The string that is to be saved in the file.
	 * @param useBOM - Whether a byte order mark is written at the start of a newly created file.
	 * @return Boolean value indicating whether or not the WriteFile method was executed successfully.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "WriteFile", icon = "/com/sap/xmii/bls/executables/actions/file/icons/WriteFile.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(dialogClass = WriteFileDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean writeFile(IActionInstance action, @Input(name = "Mode", defaultValue = MODE_CREATE) String mode,
			@Input(name = "Path") String path, @Input(name = "Text") String text, @Input(name = "UseBOM") boolean useBOM)
			throws InvalidVariableException, DataConversionException
	{
		String errorMessage = "";
		boolean succeeded = false;
		boolean bAppend = false;
		
		// Any mode other than exactly "APPEND", including a different letter case, is treated as
		// create.
		if (mode.equals(FileActions.MODE_APPEND))
			bAppend = true;
		// The byte order mark is added only when creating a file, because appending it would put
		// U+FEFF in the middle of existing text. Written as UTF-8 it becomes the three bytes EF BB
		// BF.
		if (useBOM && !bAppend)
			text = '\uFEFF' + text;
		
		if (DbFileUtils.isDBFileURL(path))
		{
			try
			{
				int behavior = -1;
				if (bAppend)
					behavior = 1; // append
				else
					behavior = 0; // overwrite
				
				DbFileUtils.saveString(path, text, behavior, null, action.getUser());
				succeeded = true;
			}
			catch (Exception ex)
			{
				errorMessage = "WriteFile error: " + ex.getMessage();
				action.log(LogLevel.ERROR, errorMessage);
			}
			action.setActionResult("LastErrorMessage", errorMessage);
		}
		else
		{
			
			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
			// The path is corrected before the access check, so the check applies to the same path
			// that is then opened.
			path = fileSystemAccess.checkAndCorrectFilePath(path);
			
			if (!fileSystemAccess.isFilePathAccessAllowed(path))
			{
				errorMessage = "WriteFile: Access to the file path " + path + " is not allowed";
				action.log(LogLevel.ERROR, errorMessage);
				LOG.error(errorMessage);
				action.setActionResult("LastErrorMessage", errorMessage);
				
				return false;
			}
			
			FileOutputStream outputStream = null;
			OutputStreamWriter writer = null;
			try
			{
				// With bAppend false an existing file is truncated. With bAppend true the text is
				// added at its end.
				outputStream = new FileOutputStream(path, bAppend);
				// UTF-8 is fixed here, so the platform default charset never affects the bytes
				// written.
				writer = new OutputStreamWriter(outputStream, "UTF-8");
				writer.write(text);
				succeeded = true;
				
			}
			catch (Exception ex)
			{
				action.log(LogLevel.ERROR, "WriteFile error: " + ex.getMessage(), ex);
				errorMessage = ex.getMessage();
			}
			finally
			{
				// The writer is closed first so that characters still buffered in the encoder
				// reach the stream. Closing the underlying stream afterwards covers the case where
				// the writer was never created.
				try
				{
					if (writer != null)
					{
						writer.flush();
						writer.close();
					}
				}
				catch (Exception ignore)
				{}
				try
				{
					if (outputStream != null)
					{
						outputStream.flush();
						outputStream.close();
					}
				}
				catch (Exception ignore)
				{}
				// This runs in finally, so LastErrorMessage is always set: an empty string on
				// success, the exception text on failure.
				action.setActionResult("LastErrorMessage", errorMessage);
			}
		}
		return succeeded;
	}
	
	/**
	 * This action reads information about files contained in a certain folder.<br>
	 * The format of the file date is determined by the input parameter (see the examples below).<br>
	 * It supports FileManager URLs as well.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param folder - The folder which is to be searched for the file.
	 * @param mask - The filtering condition used to specify which files found in the folder are to be returned.
	 * @param dateTimeFormat - The date format for the date fields, such as "yyyy-MM-dd HH:mm:ss.SSS" for
	 *            "2000-10-31 00:00:00.000"<br>
	 *            If the date format is left blank, then "yyyy-MM-dd HH:mm:ss.SSS" is the default format.
	 * @return Boolean value indicating whether the file list was created; the list itself is set as the FileList output.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "GetFileList", icon = "/com/sap/xmii/bls/executables/actions/file/icons/GetFileList.png", referenceDocumentGenerator = GetFileListRefDocGen.class)
	@Outputs(names = { "FileList", "LastErrorMessage" }, types = { VariantDataTypes.XML, VariantDataTypes.STRING })
	@ConfigurationDialog(dialogClass = GetFileListConfigurationDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean listFiles(IActionInstance action, @Input(name = "Folder") String folder,
			@Input(name = "Mask") String mask, @Input(name = "DateTimeFormat") String dateTimeFormat) throws InvalidVariableException,
			DataConversionException
	{
		Document targetDoc = null;
		XMLDataType fileList = null;
		boolean succeeded = false;
		String errMsg = "";
		
		try
		{
			// Both inputs are required. The exception is caught below and returned through
			// LastErrorMessage with a false result.
			if (StringUtil.isNullOrEmpty(folder) || StringUtil.isNullOrEmpty(mask))
				throw new IllegalArgumentException("Folder and Mask are both required");
			if (dateTimeFormat == null || dateTimeFormat.isEmpty())
				dateTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
			
			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException. That is handled like any other failure.
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
			
			if (DbFileUtils.isDBFileURL(folder))
			{
				if (mask.indexOf("*") > -1)
				{
					// FileManager browsing receives the mask without asterisks, so "*.xml" becomes
					// ".xml".
					mask = mask.replaceAll("\\*", "");
				}
				
				// browse the FileManager folder
				targetDoc = DbFileUtils.browseDirectory(folder, mask, action, dateFormat);
			}
			else
			{
				// create the basic document that holds all files
				targetDoc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
				Element eRowset = IllumXmlUtilities.addRowset(targetDoc);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "Name", "Name", Types.CHAR, 0, 0);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "Date", "Date", Types.TIMESTAMP, 0, 0);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "Size", "Size", Types.INTEGER, 0, 100);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "LastWriteDate", "LastWriteDate",
						Types.TIMESTAMP, 0, 0);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "ReadOnly", "ReadOnly", Types.INTEGER, 0,
						1);
				IllumXmlUtilities.addMetaDataItem(targetDoc, eRowset, "FullPath", "FullPath", Types.CHAR, 0,
						0);
				
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				// Normalised before the access check and before listing, so both use the same
				// folder path.
				folder = fileSystemAccess.checkAndCorrectFilePath(folder);
				
				if (!fileSystemAccess.isFilePathAccessAllowed(folder))
				{
					errMsg = "GetFileList: Access to the file path " + folder + " is not allowed";
					action.log(LogLevel.ERROR, errMsg);
					LOG.error(errMsg);
					action.setActionResult("LastErrorMessage", errMsg);
					
					return false;
				}
				
				// for local file system use java.io.File
				FileDescriptor[] files = FileUtil.getFiles(folder, mask);
				File f = null;
				
				int n = files.length;
				for (int i = 0; i < n; i++)
				{
					f = new File(files[i].getPath());
					Element eRow = IllumXmlUtilities.addRow(targetDoc, eRowset);
					// File.lastModified is in milliseconds and is reduced to whole seconds here.
					// For example, 1500 ms becomes 1 second, so the sub-second part is lost.
					Calendar lastModified = TimeUtil.secondsToCalendar((int) (f.lastModified() / 1000));
					
					// name
					IllumXmlUtilities.addItem(targetDoc, eRow, "Name", f.getName());
					// date (last modified)
					IllumXmlUtilities.addItem(targetDoc, eRow, "Date", lastModified, null, dateFormat);
					// size
					IllumXmlUtilities.addItem(targetDoc, eRow, "Size", Long.toString(f.length()));
					// last modified
					IllumXmlUtilities.addItem(targetDoc, eRow, "LastWriteDate", lastModified, null, dateFormat);
					// readonly
					if (f.canWrite())
						IllumXmlUtilities.addItem(targetDoc, eRow, "ReadOnly", "0");
					else
						IllumXmlUtilities.addItem(targetDoc, eRow, "ReadOnly", "1");
					// full path
					IllumXmlUtilities.addItem(targetDoc, eRow, "FullPath", f.getPath());
				}
			}
			// convert the XML doc into XMLDataType object
			if (targetDoc != null)
				fileList = new XMLDataType(targetDoc, false, false);
			else
				throw new Exception("Could Not Construct File List");
			succeeded = true;
		}
		catch (Exception es)
		{
			action.log(LogLevel.ERROR, "GetFileList error:" + es.toString(), es);
			errMsg = es.getMessage();
		}
		
		// On failure FileList is set to null, so callers must check the returned flag or
		// LastErrorMessage before using it.
		action.setActionResult("FileList", fileList);
		action.setActionResult("LastErrorMessage", errMsg);
		
		return succeeded;
	}
	
	/**
	 * This action deletes a file. It supports FileManager URLs as well.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param path - The name of the file that is to be deleted, including the path to the file.
	 * @return Boolean value indicating whether or not the file has been deleted successfully.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "DeleteFile", icon = "/com/sap/xmii/bls/executables/actions/file/icons/DeleteFile.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean deleteFile(IActionInstance action, @Input(name = "Path") String path) throws InvalidVariableException,
			DataConversionException
	{
		boolean succeeded = false;
		String msg = "";
		
		try
		{
			if (DbFileUtils.isDBFileURL(path))
			{
				succeeded = DbFileUtils.deleteFromDatabase(path, action.getUser());
			}
			else
			{
				// check for access validation
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				path = fileSystemAccess.checkAndCorrectFilePath(path);
				if (!fileSystemAccess.isFilePathAccessAllowed(path))
				{
					msg = "DeleteFile: Access to the file path " + path + " is not allowed";
					action.log(LogLevel.ERROR, msg);
					LOG.error(msg);
					action.setActionResult("LastErrorMessage", msg);
					return false;
				}
				
				File file = new File(path);
				// A missing file is not counted as deleted. The action returns false with an
				// explanatory message.
				if (file.exists())
				{
					// The boolean result of delete is not used. Success is decided by checking
					// again whether the path still exists.
					file.delete();
					succeeded = true;
					
					// verify
					try
					{
						File f = new File(path);
						succeeded = !f.exists();
						if (!succeeded)
						{
							action.log(LogLevel.ERROR, "Deletion of file failed");
							LOG.error("Deletion of file failed");
						}
					}
					catch (Exception ex)
					{}
				}
				else
				{
					msg = "DeleteFile error: File [" + path + "] did not exist";
					action.log(LogLevel.ERROR, msg);
				}
				
			}
			
		}
		catch (Exception ex)
		{
			action.log(LogLevel.ERROR, "DeleteFile error: " + ex.getMessage(), ex);
			msg = ex.getMessage();
		}
		
		action.setActionResult("LastErrorMessage", msg);
		return succeeded;
	}
	
	/**
	 * This action creates a file directory. It supports FileManager URLs as well. The step looks for the directory path that you
	 * specify. It creates the directory if the directory does not exist.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param path - The name of the directory (folder) that you create, including the path to the directory.
	 * @return Boolean value indicating whether or not the CreateDirectory method was executed successfully.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "CreateDirectory", icon = "/com/sap/xmii/bls/executables/actions/file/icons/CreateDirectory.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean createDirectory(IActionInstance action, @Input(name = "DirectoryPath") String path)
			throws InvalidVariableException, DataConversionException
	{
		boolean succeeded = false;
		String errMsg = "";
		
		try
		{
			// FileManager URLs create the directory with the calling user's rights. Local paths
			// must pass the access check first.
			if (DbFileUtils.isDBFileURL(path))
				succeeded = DbFileUtils.createDirectory(path, action.getUser());
			else
			{
				// check for access validation
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				path = fileSystemAccess.checkAndCorrectFilePath(path);
				if (fileSystemAccess.isFilePathAccessAllowed(path))
					succeeded = FileUtil.createDirectory(path);
				else
				{
					errMsg = "CreateDirectory: Access to the file path " + path + " is not allowed";
					action.log(LogLevel.ERROR, errMsg);
					LOG.error(errMsg);
				}
			}
		}
		catch (Exception ex)
		{
			action.log(LogLevel.ERROR, "CreateDirectory", ex);
			errMsg = ex.getMessage();
		}
		
		action.setActionResult("LastErrorMessage", errMsg);
		return succeeded;
	}
	
	/**
	 * This action parses a string that it receives as an input.<br>
	 * The step splits the string into an <tt>XMLDataType</tt> object so that each text line is stored in its own row.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param input - The string that is to be parsed.
	 * @return Boolean value indicating whether the input was parsed successfully.<br>
	 *         The parsed data is set as the Output result in XML format. Each ROW XML element contains two items:
	 *         <ul>
	 *         <li>LineNumber, which is the line number (counted from the first line)</li>
	 *         <li>Line, which is the text line</li>
	 *         </ul>
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "FlatFileParser", icon = "/com/sap/xmii/bls/executables/actions/file/icons/FlatFileParser.png")
	@Outputs(names = { "Output", "LastErrorMessage" }, types = { VariantDataTypes.XML, VariantDataTypes.STRING })
	public static boolean flatFileParser(IActionInstance action, @Input(name = "Input") String input) throws InvalidVariableException,
			DataConversionException
	{

		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LineNumber", "LineNumber", Types.SMALLINT, 0, 0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Line", "Line", Types.CHAR, 0, 0);

		// A null input makes the StringReader constructor throw before the loop, so the exception
		// leaves the action. An empty string gives a rowset with no rows.
		BufferedReader lr = new BufferedReader(new StringReader(input));
		boolean bDone = false;
		int nLineNumber = 0;
		boolean succeeded = true;
		String errorMessage = "";
		
		do
		{
			try
			{
				// readLine accepts "\n", "\r" and "\r\n" as line ends, so mixed line endings all
				// split lines the same way.
				String sLine = lr.readLine(); // remove the linefeed at the end
				if (sLine == null)
					bDone = true;
				else
				{
					// Line numbers start at 1 for the first line.
					++nLineNumber;
					
					Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
					IllumXmlUtilities.addItem(doc, eRow, "LineNumber", Integer.toString(nLineNumber));
					IllumXmlUtilities.addItem(doc, eRow, "Line", sLine);
				}
			}
			catch (Exception e)
			{
				action.log(LogLevel.ERROR, e.getMessage(), e);
				// A read error ends parsing. Rows added up to that point are still returned in
				// Output.
				succeeded = false;
				bDone = true;
				errorMessage = e.getMessage();
			}
		}
		while (!bDone);
		
		action.setActionResult("Output", new XMLDataType(doc, false, false));
		action.setActionResult("LastErrorMessage", errorMessage);
		return succeeded;
	}
	
	/**
	 * This action packs a given file into a ZIP archive. If the zipped archive does not exist, it is created. If it already
	 * exists, the new file is added to the archive. <br>
	 * It supports FileManager URLs as well.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param source - The name of the file that is to be zipped, including the path to the file.
	 * @param file - The name that is to be assigned to the (new or existing) Zip file, including the path to the file.
	 * @param flatten - Boolean value that indicates whether the path information is removed from the entry name inside the archive.
	 *   <br>
	 *   <ul>
	 *   <li><b>false:</b> The path of the file is kept in the entry name inside the archive.</li>
	 *   <li><b>true:</b> The path information in the file name is removed when adding the file to the Zip archive.<br>
	 *   The string "C:\temp\File2.txt" (where "c:\temp\" involves the relative path) would result in "File2.txt" being added to
	 *   the Zip archive.</li>
	 *   </ul>
	 *            
	 * @return Boolean value indicating whether the Zipper method has been executed successfully.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "Zipper", icon = "/com/sap/xmii/bls/executables/actions/file/icons/Zipper.png")
	@Outputs(names = "LastErrorMessage", types = VariantDataTypes.STRING)
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean createZipArchive(IActionInstance action, @Input(name = "SourceFileName") String source,
			@Input(name = "ZipFileName") String file, @Input(name = "RemovePath") boolean flatten) throws InvalidVariableException,
			DataConversionException
	{
		boolean succeeded = false;
		String errorMessage = "";
		try
		{
			// Both names must be non-empty. A null name throws and is reported through the catch
			// below.
			if (!source.equals("") && !file.equals(""))
			{
				// check access validation only for local file system files
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				// Only local paths are normalised and checked against the allowed file paths.
				// FileManager URLs go through DbFileUtils with the user's rights instead.
				if (!DBFileUtils.isDBFileURL(source))
				{
					source = fileSystemAccess.checkAndCorrectFilePath(source);
					if (!fileSystemAccess.isFilePathAccessAllowed(source))
					{
						errorMessage = "CreateZipArchive: Access to the file path " + source
								+ " in Source File Name is not allowed";
						action.log(LogLevel.ERROR, errorMessage);
						LOG.error(errorMessage);
						action.setActionResult("LastErrorMessage", errorMessage);
						
						return false;
					}
				}
				
				if (!DBFileUtils.isDBFileURL(file))
				{
					file = fileSystemAccess.checkAndCorrectFilePath(file);
					if (!fileSystemAccess.isFilePathAccessAllowed(file))
					{
						errorMessage = "CreateZipArchive: Access to the file path " + file + " in Zip File Name is not allowed";
						action.log(LogLevel.ERROR, errorMessage);
						LOG.error(errorMessage);
						action.setActionResult("LastErrorMessage", errorMessage);
						
						return false;
					}
				}
				
				// This existence check selects between building a new archive and merging into an
				// existing one. It works for both local paths and FileManager URLs.
				if (!DbFileUtils.exists(file))
				{
					createZip(action, file, new String[] { source }, flatten);
				}
				else
				{
					addToZip(action, file, new String[] { source }, flatten);
				}
				succeeded = true;
			}
			else
			{
				errorMessage = "Zipper error: No File Names Specified";
				action.log(LogLevel.ERROR, errorMessage);
			}
		}
		catch (Exception ex)
		{
			action.log(LogLevel.ERROR, "Zipper error: " + ex.getMessage(), ex);
			errorMessage = ex.getMessage();
		}
		
		action.setActionResult("LastErrorMessage", errorMessage);
		return succeeded;
	}
	
	/**
	 * This action breaks File content received as string into XML; each line is stored in a different ROW element.<br>
	 * The step accepts delimited or fixed length file depending on the format of the file.<br>
	 * It transposes the metadata specification arranged under the input "Column Specifications" in the same order within the
	 * files.<br>
	 * 
	 * @param action - the action (will be injected automatically)
	 * @param inputText - The string that is to be parsed.
	 * @param eofChar - The end of line character that separates the lines of the string.
	 * @param delim - The delimiter that is to separate values in the string.
	 * @param isColumnPresent - Indicates whether the first line in the file is to be used as column data.
	 * @param isAutoExpand - Boolean value indicating whether a loosely typed step output field is automatically expanded to the
	 * length of the longest string.
	 * @param colNames - The names of the columns that are to be used.<br>
	 * <b>Example:</b> If the data is to be written to the columns Col1, Col2, and Col3, and a plus sign (+) is used as delimiter,
	 * you would enter Col1+Col2+Col3.<br>
	 * <b>Note:</b> Make sure you enter the column names in the order in which the columns are arranged in the file.
	 * @param colSpecs - Data specific metadata information defining the Name, Type, Length, Scale and Update Required of the
	 * items. This information is to be specified for each file dataset.
	 * @return Boolean value indicating whether the input was parsed successfully.
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(name = "AdvancedFlatFileParser", icon = "/com/sap/xmii/bls/executables/actions/file/icons/FlatFileParser.png")
	@ConfigurationDialog(dialogClass = AdvancedFlatFileParserDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	@Outputs(names = { "OutputXML", "Success", "LastErrorMessage", "TruncatedData"}, types = { VariantDataTypes.XML, VariantDataTypes.BOOLEAN, VariantDataTypes.STRING,VariantDataTypes.BOOLEAN})
	public static boolean advancedFlatFileParser(IActionInstance action, @Input(name = "InputText") String inputText,
			@Input(name = "EndOfLineChar") String eofChar, @Input(name = "Delimiter") String delim,
			@Input(name = "HasColumns") boolean isColumnPresent,
			@Input(name = "AutoExpandDocument") boolean isAutoExpand, @Input(name = "ColumnNames") String colNames,
			@Input(name = "ColumnSpecifications") XMLDataType colSpecs) throws InvalidVariableException, DataConversionException, Exception
	{
		FileParserUtils fp = new FileParserUtils();
		// All parsing, the outputs and the result are handled by FileParserUtils.
		return fp.beginTransaction(action, colSpecs, colNames, inputText, eofChar, delim, isColumnPresent, isAutoExpand);
	}
	
	/**
	 * This action will trigger printing through ADS (Document Service), and return a PDF stream if required.
	 * 
	 * @param action					-	The step, or action.
	 * @param input						-	The ADS data XML DataType.
	 * @param xdpFilePath				-	Path to get the selected XDP resource file (form template) from catalog service. 
	 * @param isSavedAsPDF				-	Whether any PDF file will be saved based on current input.
	 * @param pdfPathName				-	Path for output PDF.
	 * @param isPrintedToPrinter		-	Whether the document will be printed based on current input.
	 * @param printerName				-	Printer name to print.
	 * @param printFormat				-	Print format of the current printer.
	 * @param xdcFileName				-	The XDC resource file name on ADS server to be used to print.
	 * @param printingCopies			-	The input field "PrintingCopies" for the number of copies (the default value is 1).
	 * @param isOutput					-	Whether the PDF is returned Base64 encoded in the EncodedPDF output. 
	 */
	@Action(name = "PrintByADS", icon = "/com/sap/xmii/bls/executables/actions/file/icons/PrintByADS.png")
	@ConfigurationDialog(dialogClass = PrintByADSDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	@Outputs(names = { "isSaved", "isPrinted", "EncodedPDF", "ActionSuccess"}, types = { VariantDataTypes.BOOLEAN, VariantDataTypes.BOOLEAN, VariantDataTypes.STRING, VariantDataTypes.BOOLEAN})
	public static void printByADS(IActionInstance action, 
			@Input(name = "Input", type = VariantDataTypes.XML) XMLDataType input, 
			@Input(name = "XDPFilePath", type = VariantDataTypes.STRING) String xdpFilePath, 
			@Input(name = "Save", type = VariantDataTypes.BOOLEAN) boolean isSavedAsPDF, 
			@Input(name = "PDFFilePath", type = VariantDataTypes.STRING) String pdfPathName, 
			@Input(name = "Print", type = VariantDataTypes.BOOLEAN) boolean isPrintedToPrinter, 
			@Input(name = "PrinterName", type = VariantDataTypes.STRING) String printerName, 
			@Input(name = "PrintingFormat", type = VariantDataTypes.STRING) String printFormat, 
			@Input(name = "XDCFilePath", type = VariantDataTypes.STRING) String xdcFileName, 
			@Input(name = "PrintingCopies", type = VariantDataTypes.INTEGER, defaultValue="1") int printingCopies, 
			@Input(name = "Output", type = VariantDataTypes.BOOLEAN) boolean isOutput
			)
			throws InvalidVariableException, DataConversionException 
	{
		Logger ADSLogger = new Logger(FileActions.class, LogCategory.ADS_PRINTING);
		ADSLogger.info("Starting to run FileActions.printByADS()...");
		String errorMessage = "";
		
		/**
		 * If no output and no action, then do nothing. *
		 */
		if(!isSavedAsPDF && !isPrintedToPrinter && !isOutput)
		{
			try
			{
				action.setActionResult("isSaved", false);
				action.setActionResult("isPrinted", false);
				action.setActionResult("EncodedPDF", (String)null);
				action.setActionResult("ActionSuccess", true);
			}
			catch (InvalidVariableException e)
			{
				ADSLogger.error("Exception thrown from FileActions.printByADS()", e);
				errorMessage = e.getMessage();
			}
			catch (DataConversionException e)
			{
				ADSLogger.error("Exception thrown from FileActions.printByADS()", e);
				errorMessage = e.getMessage();
			}
			
			action.log(LogLevel.INFO, Workbench.getLocalizer().getMessage("SUCCESS_BUT_DOING_NOTHING"));
			return;
		}
		
		
		String xmlContent;
		boolean successFlag = true;
		boolean saveFlag = false;
		boolean printFlag = false;
		InputStream pdlFileStream = null, pdlPrintStream = null;
		
		try
		{
			// Convert XML content to string and then to byte array.
			if (input == null||input.isEmpty())
			{
				action.log(LogLevel.INFO, Workbench.getLocalizer().getMessage("DATA_SOURCE_EMPTY"));
			}

			xmlContent = ConversionUtil.xmlToString(input);
			
			// The data XML is sent to ADS as UTF-8 bytes.
			byte[] dataByteArray = xmlContent.getBytes("UTF-8");
			ADSLogger.info("Length of dataByteArray is " + dataByteArray.length);
			
			// Get form template from catalog server.
            DBFileContent fileContent = FileManager.selectContent(xdpFilePath);
            // A missing or empty template ends the action before anything is rendered. The catch
            // below records the error.
            if (fileContent == null) {
                successFlag = false;
                throw new LHException("MISSING_TEMPLATE");
            }
            byte[] templateByteArray = fileContent.getBytes();
            
            if (templateByteArray == null || templateByteArray.length == 0) {
            	successFlag = false;
            	throw new LHException("TEMPLATE_EMPTY");
            }           
            ADSLogger.info("Length of templateByteArray is " + templateByteArray.length);
			
            // Render the file.
			if (isSavedAsPDF || isOutput)
			{
				ADSLogger.info("Saving PDF.");
				try 
				{
					// The PDF is rendered once and used both for saving and for the EncodedPDF
					// output. The stream is kept open until the finally block.
					pdlFileStream = CatalogUtilities.generatePDFStream(dataByteArray, templateByteArray);
					ADSLogger.info("PDL InputStream has been returned from ADS");
					
					if (isSavedAsPDF) 
					{
						ADSPrintingUtils.saveAsPDF(action, pdlFileStream, pdfPathName);
						saveFlag = true;
						ADSLogger.info("PDF is saved.");
					}
				} 
				catch(Exception e) 
				{
					action.log(LogLevel.ERROR, e.getLocalizedMessage());
					ADSLogger.error("Exception thrown from FileActions.printByADS()", e);
					errorMessage = e.getLocalizedMessage();
				}
				
				if((isSavedAsPDF && !saveFlag) || pdlFileStream == null)
				{
					successFlag = false;
				}
			}
			
			if (isPrintedToPrinter) 
			{
				ADSLogger.info("Printing PDF.");
				try 
				{
					// Printing renders its own PDL stream with the print format and XDC. The PDF
					// stream above is not reused for it.
					pdlPrintStream = generatePDLStream(dataByteArray, templateByteArray, printFormat, xdcFileName);
					ADSLogger.info("PDL InputStream has been returned from ADS");
					
					// Print PDF when successful.
					ADSPrintingUtils.printPDF(action, pdlPrintStream, printingCopies, printerName, false);
					printFlag = true;
					ADSLogger.info("PDF is printed.");
				} 
				catch(Exception e) 
				{
					action.log(LogLevel.ERROR, e.getLocalizedMessage());
					ADSLogger.error("Exception thrown from FileActions.printByADS()", e);
					errorMessage = e.getLocalizedMessage();
				}
				
				if(!printFlag)
				{
					successFlag = false;
				}
			}	
		} 
		catch (Exception e) 
		{
			action.log(LogLevel.ERROR, e.getLocalizedMessage());
			ADSLogger.error("Exception thrown from FileActions.printByADS()", e);
			errorMessage = e.getLocalizedMessage();
		} finally 
		{
			// The outputs are set in finally, so isSaved, isPrinted and ActionSuccess are always
			// reported, whichever step failed.
			try
			{
				action.setActionResult("isSaved", saveFlag);
				action.setActionResult("isPrinted", printFlag);
				
				if(isOutput && pdlFileStream != null)
				{
					BinaryData outputBinary = ADSPrintingUtils.inputStreamToBinary(pdlFileStream);
					action.setActionResult("EncodedPDF", new String(Base64Util.encode(outputBinary.getData()), "UTF-8"));
				}
				
				if(pdlFileStream != null)
				{
					// Both streams are closed here, whether or not rendering or printing
					// succeeded.
					StringUtil.closeStream(pdlFileStream);
				}
				
				if(pdlPrintStream != null)
				{
					StringUtil.closeStream(pdlPrintStream);
				}
				
				action.setActionResult("ActionSuccess", successFlag);
			}
			catch (Exception e) 
			{
				action.log(LogLevel.ERROR, Workbench.getLocalizer().getError("STREAM_CLOSE_ERROR"));
				ADSLogger.error("Exception thrown from FileActions.printByADS(): ", e);
				errorMessage = e.getLocalizedMessage();
			}
			
			action.setActionResult("LastErrorMessage", errorMessage);
		}		
	}
	
	/**
	 * Generate an input stream for print.
	 * @param data -
	 *            data byte array
	 * @param template -
	 *            template byte array
	 * @param printFormat -
	 *            printFormat
	 * @param xdcFileName -
	 *            xdcFileName            
	 * @return InputStream -
	 *            print InputStream
	 * @throws Exception 
	 */
	private static InputStream generatePDLStream(byte[] data, byte[] template, String printFormat, String xdcFileName) throws Exception {
		
		// Check if print format or xdc file is illegal
		if(StringUtil.isNullOrEmpty(xdcFileName)) {
			// An explicit XDC name takes priority. Without one, the XDC is looked up from the
			// print format, and a format without a known XDC is rejected.
			if(StringUtil.isNullOrEmpty(printFormat)) {
				throw new LHException("MISSING_PRINTFORMAT_OR_XDCFILE_NAME");
			} else {
				if(StringUtil.isNullOrEmpty(ADSPrintingUtils.getXDCFileName(printFormat))) {
					throw new LHException("PRINTFORMAT_NOT_FOUND");
				}
			}
			
			xdcFileName = ADSPrintingUtils.getXDCFileName(printFormat);
		} else {
			// Locale.ENGLISH keeps the lower-casing independent of the server locale, for example
			// in Turkish, so names like "FILE.XDC" are accepted.
			if(!xdcFileName.toLowerCase(Locale.ENGLISH).endsWith(".xdc")) {
				throw new LHException("XDC_FILE_NAME_NOT_END_WITH_XDC");
			}
		}
		
		IPDFDocumentHandler pdfDocHandler = PDFDocumentFactory.getDocumentHandler();
		IPDLCreationContext pdlContext = pdfDocHandler.getPDLCreationContext();

		pdlContext.setData(data);
		pdlContext.setTemplate(template);

		PDLDestination pdlDest = getPdlDestination(printFormat);
		pdlContext.setPrintFormat(pdlDest);
		pdlContext.setXDC(xdcFileName);

		IPDFExecutionEnvironment exeEnv = pdfDocHandler.getExecutionEnvironment();
		// ADS is contacted over HTTPS only when secure connections are enabled in the system
		// properties. Otherwise the execution environment's default scheme is used.
		if (SystemPropertyManager.getSystemProperties().getSecureADSConnectionEnabled()) {
			exeEnv.setADSProtocolScheme(PDFADSProtocolScheme.HTTPS);
		}

		IPDFDocument pdfDoc = pdlContext.execute(exeEnv);
		return pdfDoc.getPDLDocument().getPDLAsStream();
	}
	
	/**
	 * Maps the printing format to a PDL destination; PS is used when the format is blank or unknown.
	 * 
	 * @param printingFormat - the printing format
	 * @return the PDL destination
	 */
	private static PDLDestination getPdlDestination(String printingFormat) {
		// A null or blank format falls back to PS. So does any name PDLDestination does not
		// recognise, which is handled below.
		if(printingFormat == null || printingFormat.trim().length() <= 0) {
			printingFormat = "PS";
		}
		
		// Upper-cased so that, for example, "pcl" and "PCL" select the same destination.
		PDLDestination dest = PDLDestination.getDestination(printingFormat.toUpperCase(Locale.ENGLISH));
		if(dest == null) {
			dest = PDLDestination.PS;
		}
		return dest;
	}
	
	/**
	 * Get entry name based on file name and flatten settings.
	 * Supports FileManager URLs.
	 * <p>
	 * If flatten boolean is true, return stripped file name. 
	 * If flatten is false, entry name depends on source:
	 * <li>	- If the source is not a FileManager URL, return the full path with the disk letter stripped
	 * <li>	- If the source is a FileManager URL, return full DB file path</ul>
	 * 
	 * @param source 	- source name
	 * @param flatten 	- flatten entry name
	 * @return entry name
	 * @throws Exception
	 */
	private static String getEntryName(String source, boolean flatten) throws Exception {
		String zipEntryName = null;
		if (flatten) // remove path
		{
			// With flatten, only the file name is kept. For example, "C:\temp\File2.txt" becomes
			// "File2.txt".
			zipEntryName = FileUtil.getFileName(source);
		} 
		else // non-flatten
		{
			if (DbFileUtils.isDBFileURL(source))
				zipEntryName = DbFileUtils.getZipPath(source);
			else
				zipEntryName = FileUtil.stripDriveLetter(source);
		}
		
		return zipEntryName;
	}
	
	/**
	 * Creates a zip archive from the given files.
	 * Creates a temporary local file to work on
	 * 
	 * @param action	- the step instance (action)
	 * @param zipName 	- zip file
	 * @param files		- files to be zipped
	 * @param flatten	- zip entry name format: with or without path
	 * @throws Exception
	 */
	private static void createZip(IActionInstance action, String zipName, String[] files, boolean flatten) throws Exception
	{
		if (files == null || files.length == 0)
			throw new Exception("No files specified");

		// Create temp file to store zip in local file system
		java.io.File tmpZipFile = java.io.File.createTempFile("___", "_zip.tmp");

		// Create the output streams (ZipOutput & the tmp local file)
		ZipOutputStream tmpZOS = new ZipOutputStream(new FileOutputStream(tmpZipFile));

		//Loop through the files and add to zip
		InputStream in = null;
		String zipEntryName;
		int fileCount = 0;

		try
		{
			for (int i = 0; i < files.length; i++)
			{
				try
				{
					// Compute the new entry name
					zipEntryName = getEntryName(files[i], flatten);
						
					// Add the entry and write the file to the zip
					in = DbFileUtils.getFileInputStream(files[i]);
					tmpZOS.putNextEntry(new ZipEntry(zipEntryName));
					FileUtil.copyInputStream(in, tmpZOS);
					in.close();
					tmpZOS.closeEntry();
					fileCount++;
				}
				catch (Exception ex)
				{
					action.log(LogLevel.ERROR, "Error creating zip", ex);
					if (tmpZOS != null)
						tmpZOS.closeEntry(); // this should enable continue using the stream
					if (in != null)
						in.close();
				}
			}

			tmpZOS.close();

			// If no source file could be added, the destination is neither created nor
			// overwritten.
			if (fileCount > 0)
			{
				// write the zip to original file (DB File) or to new file
				// in case the source file list contains no valid files -> an error is thrown below
				OutputStream srcOut = null;
				InputStream inZip = null;
				try
				{
					srcOut = DbFileUtils.getFileOutputStream(zipName, action.getUser());
					inZip = new FileInputStream(tmpZipFile);
					FileUtil.copyInputStream(inZip, srcOut);
				}
				catch (Exception ex)
				{
					action.log(LogLevel.ERROR, "Error writing zip file - " + tmpZipFile, ex);
					// Rethrown so that the calling Zipper action reports failure instead of
					// success.
					throw ex; // rethrow!
				}
				finally
				{
					StringUtil.closeStream(srcOut);
					StringUtil.closeStream(inZip);
					// Free memory and delete tmp file
					tmpZipFile.delete();
					tmpZOS = null;
					tmpZipFile = null;
				}
			}
			else
				throw new Exception("None of the source files could be added to the zip");
		} finally
		{
			StringUtil.closeStream(tmpZOS);
			StringUtil.closeStream(in);
		}
	}

	/**
	 * Adds the given files to an existing zip archive, or creates the archive if it does not exist.
	 * 
	 * @param action		- 	the step instance (action)
	 * @param zipName		- 	the zip archive name
	 * @param files			- 	the files which have to be added to zip archive
	 * @param flatten		-	if true only the file name will be included in the archive; 
	 * 							if false the included files will have the respective folder as a part of their name. 
	 * @throws Exception
	 */
	private static void addToZip(IActionInstance action, String zipName, String[] files, boolean flatten) throws Exception
	{
		// An empty or null file list leaves the archive untouched.
		if (files == null || files.length == 0)
			return;

		//If output Zip file doesnt exist, create one and return
		if (!DbFileUtils.exists(zipName))
		{
			createZip(action, zipName, files, flatten);
			return;
		}

		//Otherwise, add files to existing zip archive
		Map<String, String> fileMap = new HashMap<String, String>();
		for (String s : files)
			fileMap.put(getEntryName(s, flatten), s);

		// Create a temp file to store zip in local file system
		java.io.File tmpZipFile = java.io.File.createTempFile("___", "_zip.tmp");

		// Create the output streams (ZipOutput)
		ZipOutputStream tmpZOS = new ZipOutputStream(new FileOutputStream(tmpZipFile));

		//Open the original ZIP file (DBFile)
		InputStream zipIS = DbFileUtils.getFileInputStream(zipName);
		// Entries are read from the existing archive and rewritten to a local temp file. The
		// result is then copied back over zipName.
		ZipInputStream originalZip = new ZipInputStream(zipIS);

		ZipEntry entry = null;
		InputStream dataIn = null;

		// Read zip entries and copy
		while ((entry = originalZip.getNextEntry()) != null)
		{
			String name = entry.getName();
			// A fresh entry carrying only the name is written instead of the one read from the
			// original archive. The output stream then works out size, compressed size and CRC
			// from the bytes actually written, which matters when the content is replaced by a new
			// file.
			ZipEntry zipEntry = new ZipEntry(name);

			// an existing entry with the same name gets the new file content;
			// it is removed from the map so it is not added a second time
			if (fileMap.containsKey(name))
			{
				String originalFileName = fileMap.get(name);
				try
				{
					dataIn = DbFileUtils.getFileInputStream(originalFileName);
				}
				catch (Exception exc)
				{
					action.log(LogLevel.ERROR, "Couldn't read input file - " + originalFileName, exc);
				}
				fileMap.remove(name);
			}
			else
				dataIn = null;

			try
			{
				// Add ZIP entry to output stream
				tmpZOS.putNextEntry(zipEntry);

				// Read entry data
				if (dataIn != null)
					FileUtil.copyInputStream(dataIn, tmpZOS);
				else
					FileUtil.copyInputStream(originalZip, tmpZOS);

				// Complete the entry
				tmpZOS.closeEntry();
			}
			catch (Exception err)
			{
				action.log(LogLevel.ERROR, "Couldn't write entry file - " + zipEntry.getName(), err);
			}
			finally
			{
				if (dataIn != null)
					dataIn.close();
			}
		} // end while - read original zip
		// Add remaining files to ZIP
		try
		{
			InputStream in = null;
			for (Map.Entry<String, String> me : fileMap.entrySet())
			{
				// Sources that no longer exist are logged and skipped. They do not fail the whole
				// action.
				if (DbFileUtils.exists(me.getValue()))
				{
					entry = new ZipEntry(me.getKey());
					tmpZOS.putNextEntry(entry);
					try
					{
						in = DbFileUtils.getFileInputStream(me.getValue());
						FileUtil.copyInputStream(in, tmpZOS);
						in.close();
						tmpZOS.closeEntry();
					}
					catch (Exception ex)
					{
						action.log(LogLevel.ERROR, "Couldn't load file - " + me.getValue(), ex);
					}
					finally {
						StringUtil.closeStream(in);
					}
				}
				else
					action.log(LogLevel.ERROR, "File not found - " + me.getValue());
			}

			tmpZOS.close();
			originalZip.close();
			OutputStream srcOut = null;
			InputStream inZip = null;
			try
			{
				srcOut = DbFileUtils.getFileOutputStream(zipName, action.getUser());
				inZip = DbFileUtils.getFileInputStream(tmpZipFile.toString());
				FileUtil.copyInputStream(inZip, srcOut);
			}
			catch (Exception e)
			{
				action.log(LogLevel.ERROR, "Error copying zip file", e);
				throw e; // rethrow!
			}
			finally
			{
				StringUtil.closeStream(srcOut);
				StringUtil.closeStream(inZip);
				if (tmpZipFile != null && tmpZipFile.exists())
					tmpZipFile.delete();
			}
		}
		finally
		{
			StringUtil.closeStream(originalZip);
			StringUtil.closeStream(tmpZOS);
		}
	}
}
