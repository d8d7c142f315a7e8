/*
 * Holds the request parameter names, column names and mode values shared by the file browser
 * request processors; most are package-private, and only the Base parameter and the two mode names
 * are public.
 */
package com.sap.xmii.Illuminator.services.fileBrowser;

public class FileSystemConstants
{
  //parameter names 
  static final String MODE_PARAMETER = "Mode";
  static final String TEXTMODE_PARAMETER = "TextMode";
  static final String FOLDER_PARAMETER = "Folder";
  static final String MASK_PARAMETER = "Mask";
  public static final String BASE_PARAMETER = "Base";
    
  static final String FILE_NAME = "FileName";
  static final String FOLDER_NAME = "FolderName";
  static final String PARENTFOLDER_NAME = "ParentFolderName";
  
  //dir list constants
  public static final String  MODE_FILELIST = "FileList";
  public static final String MODE_DIRECTORYLIST = "DirectoryList";

  static final String COMMA_DELIMITER = ",";

  static final String SCRATCHFILE_NAME = "SCRATCH.DAT";
}
