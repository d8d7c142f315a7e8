package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.io.FolderInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.Icon;

/**
 *  Folder class for the workbench.
 */
public class WorkbenchFolder extends FolderInfo
                             implements WorkbenchHandle {

  /**
   *  Is {@code true} if this folder can contain browsable templates
   */
   private boolean isWebURL = false;
   private boolean isMetaURL = false;
   private boolean isMDOURL = false;
   
  private int childFolderCount = 0;
  private int childFileCount = 0;
  private boolean isShared = false; // whether the project is shared
  private boolean isDeployed = false; 
  private String state = "Local"; // default state is Local
  
  private void init() {
  isWebURL = false;
  isMetaURL = false;
  isMDOURL = false;
  try {
    // Each flag is derived from the path segments, e.g. "Proj/WEB/x" splits into
    // ["Proj","WEB","x"].
    this.isWebURL  = com.sap.xmii.system.Path.isWebPath( this.FolderPath.split( "/" ) );
    this.isMetaURL = com.sap.xmii.system.Path.isMetaPath( this.FolderPath.split( "/" ) );
    this.isMDOURL = com.sap.xmii.system.Path.isMDOPath( this.FolderPath.split( "/" ) );
  } catch ( Throwable t ) {
    this.isWebURL = false;
    this.isMetaURL = false;
    this.isMDOURL = false;
  }
  }

  /**
   *  Constructs an empty Workbenchfolder object.
   *
   *  @param  fullPath  full folder URL
   */
  public WorkbenchFolder( String fullPath ) {
    super( fullPath );
    init();
  }
  
  /**
   *  Constructs an empty Workbenchfolder object.
   *
   *  @param  fullPath  full folder URL
   */
  public WorkbenchFolder( String fullPath, boolean isWebPath ) {
    // This constructor skips init(), so only the web flag is set and the meta and MDO flags stay
    // false.
    super( fullPath );
    this.isWebURL = isWebPath;
  }
  /**
   *  Constructs an empty Workbenchfolder object.
   *
   *  @param  folderName  folder name
   *  @param  parentFolderName  parent folder name
   *  @param  folderPath  folder URL
   *  @param  parentFolderPath  parent folder URL
   */
  public WorkbenchFolder( String folderName, String parentFolderName, String folderPath, String parentFolderPath ) {
    super( folderName, parentFolderName, folderPath, parentFolderPath );
    init();
  }
    
  public WorkbenchFolder( String folderName, 
						  String parentFolderName, 
						  String folderPath, 
						  String parentFolderPath,
						  boolean isWebURL,
						  boolean isMetaURL,
						  boolean isMDOURL,
						  int    childFolderCount, 
						  int    childFileCount, 
						  boolean isShared, 
						  boolean isDeployed, 
						  String state ) {
	// Takes all flags and counts as given, with no path classification; used when the values are
	// already known.
	super( folderName, parentFolderName, folderPath, parentFolderPath );
	this.isWebURL = isWebURL;
	this.isMetaURL = isMetaURL;
	this.isMDOURL = isMDOURL;
	this.childFolderCount = childFolderCount;
	this.childFileCount = childFileCount;
	this.isShared = isShared;
	this.isDeployed = isDeployed;
	this.state = state;
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getIcon()
   */
  public Icon getIcon() {
	  if (isProject())
		  return WorkbenchIcons.PROJECT_FOLDER_ICON;
	  return WorkbenchIcons.FOLDER_ICON;
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#hasChanges()
   */
  public boolean hasChanges() {
    return false;
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getType()
   */
  public int getType() {
    return WorkbenchHandle.FOLDER;
  }

  /**
   *  Answers whether this Workbenchfolder represents a file or not.
   *
   *  @return <code>false</code>, at all time
   */
  public boolean isFile() {
    return false;
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getFullPath()
   */
  public String getFullPath() {
    return FolderPath;
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getName()
   */
  public String getName() {
    return FolderName;
  }
  public String getDisplayName() {
    return FolderName;
  } 
  
  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getParentFullPath()
   */
  public String getParentFullPath() {
    return ParentFolderPath;
  }

  public boolean isWebFolder() {
    return isWebURL;
  }

  public boolean isMetaFolder() {
    return isMetaURL;
  }
  public boolean isMDOFolder() {
    return isMDOURL;
  }
  
  /**
   * A folder without a parent folder is a project.
   */
  public boolean isProject() {
    // An empty or null parent name marks a project root.
    return (ParentFolderName == null || ParentFolderName.length() == 0);
  }
  
  public int getChildFolderCount(){
	  return childFolderCount;
  }

  public void setChildFolderCount(int i){
	  childFolderCount = i;
  }

  public int getChildFileCount(){
	  return childFileCount;
  }

  public void setChildFileCount(int i){
	  childFileCount = i;
  }

  /**
   * These rely on counts set by the caller; they are 0 until set, so a fresh folder reports no
   * children.
   */
  public boolean hasFolders(){
	  return (getChildFolderCount() > 0 );
  }

  public boolean hasFiles(){
	  return (getChildFileCount() > 0);
  }

  public boolean hasChildren(){
	  return (hasFolders() || hasFiles());
  }
  
  /**
   *  @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#isUntitled()
   */
  public boolean isUntitled() {
    return false;
  }

  /**
   * Returns the project name, the first segment of the folder path.
   */
  public String getProject(){
	  if ( isProject() )
		  return FolderName ;
	  
	  // The limit of -1 keeps trailing empty segments; only the first segment is used, e.g.
	  // "Proj/a/b" gives "Proj". For a path without '/' the whole path is returned.
	  String[] spit = FolderPath.split( "/" , -1 );
	  return spit[0];
  }
  
  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#isShared()
   */
  public boolean isShared() {
  	return isShared;
  }

  public boolean isDeployed(){
	  return isDeployed;
  }
 
  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#getState()
   * @return JCP State of the project 
   */
  public String getState (){
  	return state;  	
  }
  
  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle#setState(String)
   * @param state key in Localizer of JCP State
   */
  public void setState (String state){
  	this.state=state;
  }
  
  /**
   * @param isShared boolean to set the project as shared 
   */
  public void setShared(boolean isShared){
  	this.isShared=isShared;
  }
  
  
}
