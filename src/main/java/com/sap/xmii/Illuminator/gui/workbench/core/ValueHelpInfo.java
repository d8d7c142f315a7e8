package com.sap.xmii.Illuminator.gui.workbench.core;

/**
 *	Represents a ValueHelp info object.
 */
public class ValueHelpInfo extends TemplateInfo {
  private static final long serialVersionUID = 1L;	

  /**
   * Constructs a ValueHelpInfo object from the given information.
   */
  public ValueHelpInfo(WorkbenchFolder folder, String name, int type, String doctype) {
    super(folder, name, type, doctype);
  }

  /**
   * Builds the info from a full path, type and document type; the parent constructor does all
   * setup.
   */
  public ValueHelpInfo(String fullName, int type, String doctype) {
    super(fullName, type, doctype);
  }
  
  /**
   * Builds the info from a full path only; the parent constructor fills in the rest.
   */
  public ValueHelpInfo(String fullName) {
    super(fullName);
  }
}
