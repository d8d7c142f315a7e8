/*
 * Supplies localized button and field captions for shared editor components: each static method
 * passes one fixed resource key to the workbench localizer and returns the text it yields. Nothing
 * is cached, so every call looks the key up again and returns whatever the localizer gives at that
 * moment.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

/**
 * Holds no state; all members are static lookups, so callers need no instance.
 */
public class GUIResources {
	/**
	 * Every getter here follows the same one-line pattern, so a new caption needs only a new
	 * method with its key.
	 */
	public static String getOKLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_OK" );
	};
	
	public static String getCancelLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_CANCEL" );
	};
	
	public static String getAddLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_ADD" );
	};
	
	public static String getEditLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_EDIT" );
	};
	
	public static String getUpdateLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_UPDATE" );
	};
	
	public static String getDeleteLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_DELETE" );
	};
	
	public static String getBackLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_BACK" );
	};
	
	public static String getNextLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_NEXT" );
	};
	
	public static String getFinishLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_FINISH" );
	};
	
	public static String getMoveUpLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_MOVE_UP" );
	};
	
	public static String getMoveDownLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_MOVE_DOWN" );
	};
	
	public static String getAssignValueLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_ASSIGN_VALUE" );
	};
	

	public static String getAssignXMLLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_ASSIGN_XML" );
	};
	
	public static String getAppendXMLLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_APPEND_XML" );
	};
	
	public static String getAppendAfterXMLLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_APPEND_AFTER_XML" ); 
	};

	
	public static String getReplaceXMLLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_REPLACE_XML" ); 
	};
	
	public static String getRemoveXMLLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_REMOVE_XML" ); 
	};
	
	/**
	 * Reads the generic close key, so this caption matches any other button that reads that same
	 * key.
	 */
	public static String getCloseLinkEditorLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_CLOSE" ); 
	};
	
	public static String getDynamicLinkLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_DYNAMIC_LINK" ); 
	};
	
	public static String getPropertyValueLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_PROPERTY_VALUE" ); 
	};
	
	public static String getEvaluateLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_EVALUATE" ); 
	};
	
	public static String getShowExpressionEditorLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_SHOW_EXP_EDITOR" ); 
	};

	/**
	 * Reads a key with the XFLD prefix rather than XBUT, so its text sits in a different key group
	 * from the other captions.
	 */
	public static String getFunctionsLabel() {
		return  Workbench.getLocalizer().getLabel( "XFLD_FUNCTIONS" ); 
	};
	
	/**
	 * Reads the same key as getShowExpressionEditorLabel, so both return identical text;
	 * getContractLabel below reads the matching hide key.
	 */
	public static String getExpandLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_SHOW_EXP_EDITOR" ); 
	};
	
	public static String getContractLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_HIDE_EXP_EDITOR" ); 
	};
		
	public static String getHelpLabel() {
		return  Workbench.getLocalizer().getLabel( "XBUT_HELP" ); 
	};
}
