/*
 * Represents a text file of one of three catalog document classes (reference documents, reference
 * schemas and SVG objects) and keeps the class name as a string alongside the numeric file type.
 * The constructors derive one from the other: an int type is mapped to its class name, and a class
 * name passed as docType sets the matching int type. save() writes the content through the catalog
 * service only in web or meta folders. Before writing, it pulls XML from a structured editor for
 * ProjectInfo.xml, Roles.xml and jobsconfig.xml in meta paths. The class name also chooses the
 * icon and the loader named by getActionComponentName().
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.properties.editors.ProjectInfoPanel;
import com.sap.xmii.xacute.properties.editors.RolesPanel;
import com.sap.xmii.xacute.scheduler.template.ScheduleTemplateEditorPanel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JScrollPane;

public class XacuteFileInfo extends UserContentInfo {
  /**
   * Catalog class name sent with every save and used to pick the icon and the loader; null when an
   * unknown int type was given.
   */
  private String sClass = "";

  public XacuteFileInfo(String fullname, int type, String subtype) {
    super(fullname, type, subtype);
    // Derives the class name from the numeric type; for example, REF_SCHEMA_TYPE gives
    // "ReferenceSchema".
    setClassType( type );
    setContentType( TEXT_TYPE );
  }

  public XacuteFileInfo(WorkbenchFolder folder, String name, int type, String doctype) {
    super(folder, name, type, doctype);
    // Here the class name is taken directly from doctype, and the int type is left as the
    // superclass constructor set it.
    setClassType( doctype );
    setContentType( TEXT_TYPE );
  }
  
  public XacuteFileInfo(WorkbenchFolder folder, String name, String docType) {
    super(folder, name, docType);
    // Maps the class name to its int type; any other docType leaves the type as the superclass
    // constructor set it.
    if ( docType.equals( "ReferenceDocument"))
    	setType(IFileInfo.REF_DOC_TYPE);
    else if	( docType.equals( "ReferenceSchema"))
    	setType(IFileInfo.REF_SCHEMA_TYPE);
    else if ( docType.equals("SVGObject") )
    	setType(IFileInfo.SVG_OBJECT_TYPE);
    
    setClassType( docType );
    setContentType( TEXT_TYPE );
  }

  public String getClassType() {
    return sClass;
  }
  public void setClassType( String sClass ) {
    this.sClass = sClass;
  }
  private void setClassType( int type ) {
    switch( type ) {
      case IFileInfo.SVG_OBJECT_TYPE : sClass = "SVGObject";			break;
      case IFileInfo.REF_DOC_TYPE : sClass = "ReferenceDocument";	break;
      case IFileInfo.REF_SCHEMA_TYPE : sClass = "ReferenceSchema";		break;
      // Any other type leaves no class name, so getIcon() and saves receive null.
      default			  : sClass = null;
    }
  }

  public Icon getIcon() {
      return WorkbenchUtils.getIconForFileType(sClass);
  }

  /**
   * @see com.sap.xmii.Illuminator.gui.workbench.core.FileInfo#save()
   */
  public void save() throws Exception {
	  if (HostConnection.isReadOnly()) {
		    throw new LHException("READONLY_ACCESS_ERROR");
		  }
    // Saving is allowed only in web or meta folders that are not the project folder itself;
    // anywhere else the else branch throws FILETYPE_INVALID_FOR_LOC.
    if ( !getFolder().isProject( ) &&
         ( getFolder().isWebFolder() || getFolder().isMetaFolder() ) ) {
    	// For three known metadata files, the XML is rebuilt from the structured editor before
    	// saving. The parent path is split on '/' to test whether it is a meta path.
    	if	( com.sap.xmii.system.Path.isMetaPath( this.getParentFullPath().split( "/" ) ) && getName().equals( "ProjectInfo.xml" ) ) {
    		// The focusable component is cast to JScrollPane, so any other component throws
    		// ClassCastException. If the view inside is not the matching panel type, the existing
    		// content is saved unchanged.
    		Component comp = ((JScrollPane)getFocusableComponent()).getViewport().getView();
    		if	( comp instanceof ProjectInfoPanel ) {
    			String sContent = ((ProjectInfoPanel)comp).toXML();
    			// Null or empty XML from the panel keeps the previous content instead of replacing
    			// it with nothing.
    			if	( !StringUtil.isNullOrEmpty( sContent ) )
    				this.setContent( sContent );
    		}
    	}
    	else	if	( com.sap.xmii.system.Path.isMetaPath( this.getParentFullPath().split( "/" ) ) && getName().equals( "Roles.xml" ) ) {
    		Component comp = ((JScrollPane)getFocusableComponent()).getViewport().getView();
    		if	( comp instanceof RolesPanel ) {
    			String sContent = ((RolesPanel)comp).toXML();
    			if	( !StringUtil.isNullOrEmpty( sContent ) )
    				this.setContent( sContent );
    		}
    	}
    	else if	( com.sap.xmii.system.Path.isMetaPath( this.getParentFullPath().split( "/" ) ) && getName().equals( "jobsconfig.xml" ) ) {
    		Component comp = ((JScrollPane)getFocusableComponent()).getViewport().getView();
    		if	( comp instanceof ScheduleTemplateEditorPanel ) {
    			String sContent = ((ScheduleTemplateEditorPanel)comp).getContentXML();
    			if	( !StringUtil.isNullOrEmpty( sContent ) )
    				this.setContent( sContent );
    		}
    	}
    	// Content is saved as text under the class type, and the changes flag is cleared only if
    	// the save does not throw.
    	ClientCatalogUtilities.GenericSave( WorkbenchFrame.getServiceConnection( ) , getClassType( ) , getFullName( ) , getContent( ) );
    	setHasChanges(false);
    }
    else
    	throw new LHException( "FILETYPE_INVALID_FOR_LOC" );
  }

  /**
   * Saves the current file with a new name.
   * 
   * @param  targetFullPath  The full path of the new file includeing the name
   */
  public String saveAs(String targetFullPath) throws Exception {	  
	  if (HostConnection.isReadOnly()) {
	    throw new LHException("READONLY_ACCESS_ERROR");
	  }
	  //scan parent folders for name duplicates 
	  targetFullPath = WorkbenchUtils.checkExistsAndRename(getClassType(),getIcon(),targetFullPath);

    // A new handle of the same int type and class name is built for the target path; the cast
    // assumes the factory returns an XacuteFileInfo.
    XacuteFileInfo newUserContent = 
      (XacuteFileInfo)FileInfoFactory.getFileObject(targetFullPath, getType(), getClassType() );

    newUserContent.setContent(getContent());
    newUserContent.setObjType(getObjType());
    // The copy is saved through its own save(), so the read-only and folder checks apply to the
    // target location; this handle's changes flag is not touched.
    newUserContent.save();
    return targetFullPath;
  }

  public String getActionComponentName() {
	  String filename = getFileName();
	  // Reference documents pick a loader by extension: a file name for which getExtension returns
	  // null gets RefDocLoader, and any other name gets XmlLoader.
	  if	( sClass.equals( "ReferenceDocument" ) ) { 
		  String extension = FileConstants.getExtension( filename );
		  if	( extension == null ) return "RefDocLoader";
		  else return "XmlLoader";
	  }
	  if	( sClass.equals( "ReferenceSchema" ) ) {
		  return "RefSchemaLoader";
	  }
    if ( sClass.equals("SVGObject")){
	    return "XmlLoader";
    } else {
    	// Any other class name falls back to the superclass's loader name.
    	return super.getActionComponentName();
    }
  }

  public int getType() {
    // Returns the int type field as set through the constructors.
    return this.type;
  }
  

}
