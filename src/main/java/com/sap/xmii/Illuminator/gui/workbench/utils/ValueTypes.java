/*
 * Integer codes naming kinds of editor widgets, from single fields through composite list, loader
 * and color panels. Callers compare these plain ints directly, so each new code must stay distinct
 * from every existing one.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

/**
 * This class is merely a device to store all the constants
 * used for preferences
 */
public class ValueTypes {
	public static final int TEXTFIELD				= 0;
	public static final int TEXTAREA                = 1;
	public static final int CHECKBOX				= 2;
	public static final int CALENDAR			= 3;
	
	public static final int COLOR					= 4;

	public static final int NUMERIC_TEXTFIELD       = 5;
	public static final int SEPARATOR               = 6;
	public static final int HIDDEN                  = 7;
	public static final int PASSWORDFIELD			= 8;

	/**
	 * No constant uses 9, so the codes do not form a contiguous range and cannot be treated as
	 * array indexes without a gap.
	 */
	public static final int COMBOBOX				= 10;
	public static final int EDITABLE_COMBOBOX       = 11;
	public static final int ADDABLE_LIST            = 12;
	
	public static final int SINGLE_SELECT_LIST      = 13;
	public static final int MULTIPLE_SELECT_LIST    = 14;
	
	
	public static final int BUTTONED_LIST_PANEL     = 15;
	
	public static final int RADIO_BUTTON_PANEL      = 16;
	
    /**
     * The loader, combo and panel codes from here on continue the same numbering; nothing in this
     * class groups or validates them.
     */
    public static final int FILE_LOADER_PANEL       = 17;

    public static final int FILE_LOADER_AREA_PANEL       = 18;    
    
    public static final int ADDABLE_COMBO_BOX = 19;
    
    public static final int SRCLIST_COMBO_BOX = 20;
    
    public static final int SINGLE_SELECT_LIST_PANEL      = 21;
    
    public static final int MULTIPLE_SELECT_LIST_PANEL      = 22;
    
    public static final int CALENDAR_PANEL = 23;
    
    public static final int NO_FORMAT_NUMERIC_FIELD = 24;
    
    public static final int CONTEXT_EDITOR_PANEL = 25;    
    
    public static final int REFRESHABLE_COMBO_BOX = 26;

    public static final int LOAD_DELETE_PASTE_LIST_LOADER_PANEL = 27;
    public static final int LOAD_PASTE_BUTTON_PANEL = 28;
    /**
     * The highest code listed is 29; a new constant needs a value not already taken above.
     */
    public static final int BUTTONED_COLOR_LIST_PANEL = 29;

}
