package com.sap.xmii.Illuminator.templates;

/**
 * Each constant carries the exact case-sensitive property name that contains() and
 * getPropertyName() compare against.
 */
public enum TemplateLocalizedProperties {
	COLUMNHEADINGS("ColumnHeadings"),
	ROWHEADINGS("RowHeadings"),
	TITLE("Title"),
	LEGENDDESCRIPTIONLABEL("LegendDescriptionLabel"),
	XAXISLABEL("XAxisLabel"),
	YAXISLABEL("YAxisLabel"),
	CHARTNAME("ChartName"),
	DESCRIPTION("Description"),
	LABEL("Label"),
	SEARCHCRITERIA("SearchCriteria");
	
	private final String propertyName;       

    private TemplateLocalizedProperties(String s) {
    	propertyName = s;
    }

    public String getPropertyName(){
       return propertyName;
    }    

	/**
	 * Check to see if a specific property name is part of this enum
	 *
	 * @param propertyName the property name to look for
	 * @return boolean true/false
	 */
	public static boolean contains(String propertyName) {
	    // Linear scan over the ten constants; a null argument returns false because equals(null)
	    // is false.
	    for (TemplateLocalizedProperties name : TemplateLocalizedProperties.values()) {
	        if (name.getPropertyName().equals(propertyName)) 
	            return true;
	    }
	    return false;
	}
}
