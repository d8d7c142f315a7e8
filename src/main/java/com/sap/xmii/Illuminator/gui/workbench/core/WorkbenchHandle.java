package com.sap.xmii.Illuminator.gui.workbench.core;

import javax.swing.Icon;

/**
 *  Represents a general Workbench object and provides access
 *  to some generally used properties of those objects.
 */
public interface WorkbenchHandle {
  /**
   * Constant that denotes a folder.
   */
  public static final int FOLDER = 0;

  
  /**
   * Retrieves the icon that represents this object (e.g. to display it in a tree).
   *
   * @return the icon for this object
   */
  public Icon getIcon();

  /**
   * Returns a value indicating whether this object has unsaved changes.
   *
   * @return <code>true</code> if this object has unsaved changes,
   *         <code>false</code> otherwise.
   */
  public boolean hasChanges();

  /**
   * Retrieves this object's type. This is either FileInfo (for files, e.g.
   * a saved configuration or an untitled instance), or Folder (for folders).
   *
   * @return FILE for files (belonging to a folder); FOLDER for folders.
   */
  public int getType();

  /**
   * Returns a value indicating whether this object represents a file.
   *
   * @return <code>true</code> if this object represents a file,
   * <code>false</code> otherwise.
   */
  public boolean isFile();

  /**
   * Retrieves the full path of this object's parent. This will be the full path
   * of the parent folder for files, and the full path of the parent folder
   * for folders. For folders on top level (project folders), the method
   * returns <code>null</code>.
   *
   * @return the full path of this object's parent
   */
  public String getParentFullPath();

  /**
   * Retrieves the full path of this object. This will be the full path
   * of the folder for folders, and the full path of the file for files.
   *
   * @return the full path of this object
   */
  public String getFullPath();

  /**
   * Retrieves the name of this object. The name is either the file name
   * (including the extension) for files, or the folder name for folders.
   *
   * @return the name of this object
   */
  public String getName();
  /**
   * Name shown to the user; may equal getName().
   */
  public String getDisplayName();

  /**
   * Returns a value indicatint whether this object represents an
   * untitled file or not.
   *
   * @return <code>true</code>, if this object is an untitled file;
   * <code>false</code> otherwise.
   */
  public boolean isUntitled();

  /**
   * Returns a value indicating whether this object is shared or not.
   *
   * @return <code>true</code> if this object is shared
   * <code>false</code> otherwise.
   */
  public boolean isShared();
  
  /**
   * Returns a value indicating the state of the object.
   *
   * @return String where the state of the object is specified.
   */
  public String getState();
  
  /**
   * Sets the state to the given value.
   *
   */
  public void setState(String value);
}
